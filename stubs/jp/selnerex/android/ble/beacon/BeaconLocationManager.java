// Stand-in for the selnerex BLE beacon SDK's BeaconLocationManager (the SDK and a Bluetooth LE radio are not to be
// had): it stands for the device. It monitors and ranges the regions the app asks for and reports to the app's
// Callback, on the main thread, the region states and beacon readings that it is handed through reportRegionState,
// reportBeacons and reportError. Starting needs Bluetooth on, as on a device.
package jp.selnerex.android.ble.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeaconLocationManager {

	/** Error: the device cannot scan (no Bluetooth). */
	public static final int ERROR_FATAL = -1;
	/** Error: Bluetooth is off. */
	public static final int ERROR_BLUETOOTH_OFF = -2;
	/** Error: the scan failed for now; starting again may work. */
	public static final int ERROR_RETRY = -3;

	private static final String LOG_TAG = "BeaconSdk";

	public static class Config {

		private static volatile boolean sLogEnabled = false;

		private Config() {
		}

		public static void setLogEnabled(boolean enabled) {
			sLogEnabled = enabled;
		}
	}

	/**
	 * What the manager reports. Every call comes on the main thread.
	 */
	public interface Callback {

		void onMonitoringStarted(BeaconRegion region);

		void onDeterminedState(BeaconRegion region, BeaconRegion.RegionState state);

		void onMonitoringError(BeaconRegion region, int error);

		void onRangingUpdated(BeaconRegion region, ArrayList<Beacon> beacons);

		void onRangingError(BeaconRegion region, int error);
	}

	private static BeaconLocationManager sInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, BeaconRegion> mMonitored = new LinkedHashMap<String, BeaconRegion>();
	private final Map<String, BeaconRegion> mRanged = new LinkedHashMap<String, BeaconRegion>();
	private final Map<String, BeaconRegion.RegionState> mStates = new LinkedHashMap<String, BeaconRegion.RegionState>();
	private volatile Callback mCallback;

	private BeaconLocationManager() {
	}

	/** There is one device, so there is one manager. */
	public static synchronized BeaconLocationManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BeaconLocationManager();
		}
		return sInstance;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Starts watching the region: reports onMonitoringStarted, then the region's state if the device knows it.
	 */
	public synchronized void startMonitoring(final BeaconRegion region) {
		final int error = checkBluetooth();
		if (error != 0) {
			post(new Runnable() {
				@Override
				public void run() {
					Callback cb = mCallback;
					if (cb != null) cb.onMonitoringError(region, error);
				}
			});
			return;
		}
		log("startMonitoring " + region.getIdentifier());
		mMonitored.put(region.getIdentifier(), region);
		final BeaconRegion.RegionState state = mStates.get(region.getIdentifier());
		post(new Runnable() {
			@Override
			public void run() {
				Callback cb = mCallback;
				if (cb == null) return;
				cb.onMonitoringStarted(region);
				if (state != null) cb.onDeterminedState(region, state);
			}
		});
	}

	public synchronized void stopMonitoring(BeaconRegion region) {
		log("stopMonitoring " + region.getIdentifier());
		mMonitored.remove(region.getIdentifier());
	}

	public synchronized void startRanging(final BeaconRegion region) {
		final int error = checkBluetooth();
		if (error != 0) {
			post(new Runnable() {
				@Override
				public void run() {
					Callback cb = mCallback;
					if (cb != null) cb.onRangingError(region, error);
				}
			});
			return;
		}
		log("startRanging " + region.getIdentifier());
		mRanged.put(region.getIdentifier(), region);
	}

	public synchronized void stopRanging(BeaconRegion region) {
		log("stopRanging " + region.getIdentifier());
		mRanged.remove(region.getIdentifier());
	}

	public synchronized void stopAll() {
		log("stopAll");
		mMonitored.clear();
		mRanged.clear();
	}

	// ---- the device side of the stand-in ----

	/**
	 * The device finds itself inside or outside the region with this identifier. The state is kept, and reported
	 * while the region is monitored.
	 */
	public synchronized void reportRegionState(String identifier, final BeaconRegion.RegionState state) {
		mStates.put(identifier, state);
		final BeaconRegion region = mMonitored.get(identifier);
		if (region == null) return;
		post(new Runnable() {
			@Override
			public void run() {
				Callback cb = mCallback;
				if (cb != null) cb.onDeterminedState(region, state);
			}
		});
	}

	/**
	 * One scan's readings. Every ranged region gets the readings of its beacons (maybe none) in a list of its own.
	 */
	public synchronized void reportBeacons(List<Beacon> beacons) {
		for (final BeaconRegion region : mRanged.values()) {
			final ArrayList<Beacon> inRegion = new ArrayList<Beacon>();
			for (Beacon beacon : beacons) {
				if (region.contains(beacon)) inRegion.add(beacon);
			}
			post(new Runnable() {
				@Override
				public void run() {
					Callback cb = mCallback;
					if (cb != null) cb.onRangingUpdated(region, inRegion);
				}
			});
		}
	}

	/**
	 * A scan failure for the region with this identifier (one of the ERROR_ codes), reported for its monitoring or
	 * its ranging, whichever is running.
	 */
	public synchronized void reportError(String identifier, final boolean ranging, final int error) {
		final BeaconRegion region = (ranging ? mRanged : mMonitored).get(identifier);
		if (region == null) return;
		post(new Runnable() {
			@Override
			public void run() {
				Callback cb = mCallback;
				if (cb == null) return;
				if (ranging) cb.onRangingError(region, error);
				else cb.onMonitoringError(region, error);
			}
		});
	}

	private int checkBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) return ERROR_FATAL;
		if (!adapter.isEnabled()) return ERROR_BLUETOOTH_OFF;
		return 0;
	}

	private void post(Runnable r) {
		mMainHandler.post(r);
	}

	private void log(String message) {
		if (Config.sLogEnabled) Log.d(LOG_TAG, message);
	}
}
