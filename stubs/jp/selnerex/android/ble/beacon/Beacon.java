// Stand-in for the selnerex BLE beacon SDK's Beacon (the SDK is not to be had): one reading of an iBeacon-style
// beacon, as the stand-in BeaconLocationManager is handed it.
package jp.selnerex.android.ble.beacon;

import java.util.UUID;

public class Beacon {

	public enum Proximity {
		Immediate,
		Near,
		Far,
		Unknown
	}

	final UUID uuid;
	private final int major;
	private final int minor;
	private final Proximity proximity;
	private final double accuracy;

	/**
	 * @param accuracy estimated distance in metres
	 */
	public Beacon(UUID uuid, int major, int minor, Proximity proximity, double accuracy) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.proximity = proximity;
		this.accuracy = accuracy;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public Proximity getProximity() {
		return proximity;
	}

	public double getAccuracy() {
		return accuracy;
	}
}
