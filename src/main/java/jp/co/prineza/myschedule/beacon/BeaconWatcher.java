package jp.co.prineza.myschedule.beacon;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;

import jp.selnerex.android.ble.beacon.Beacon;
import jp.selnerex.android.ble.beacon.BeaconLocationManager;
import jp.selnerex.android.ble.beacon.BeaconRegion;

/**
 * Watches the beacon regions of MyScheduleBeaconRegion (by name) through the SDK's
 * BeaconLocationManager and passes every event on to the handler as a Message:
 * what=1 monitoring started (obj = BeaconRegion); what=4 monitoring error, 5 ranging updated,
 * 6 ranging error, 7 determined state (obj = RegionStateHolder).
 */
public class BeaconWatcher implements BeaconLocationManager.Callback {

    private static final int EVENT_MONITORING_STARTED = 1;
    private static final int EVENT_MONITORING_ERROR = 4;
    private static final int EVENT_RANGING_UPDATED = 5;
    private static final int EVENT_RANGING_ERROR = 6;
    private static final int EVENT_DETERMINED_STATE = 7;

    private BeaconLocationManager Manager_;
    private Handler Handler_ = null;
    /** Names of the regions being ranged. */
    private HashSet<String> Ranging_ = new HashSet<String>();

    public BeaconWatcher(Context context) {
        Manager_ = BeaconLocationManager.getInstance(context);
        Manager_.setCallback(this);
    }

    /**
     * A null handler drops the events.
     */
    public void setHandler(Handler handler) {
        Handler_ = handler;
    }

    public void startMonitoring(String name) {
        Manager_.startMonitoring(getRegion(name));
    }

    public void stopMonitoring(String name) {
        Manager_.stopMonitoring(getRegion(name));
    }

    public void startRanging(String name) {
        Ranging_.add(name);
        Manager_.startRanging(getRegion(name));
    }

    public void stopRanging(String name) {
        Ranging_.remove(name);
        Manager_.stopRanging(getRegion(name));
    }

    public void stopAll() {
        Ranging_.clear();
        Manager_.stopAll();
    }

    private BeaconRegion getRegion(String name) {
        return MyScheduleBeaconRegion.getInstance().getRegion(name);
    }

//SDKからのコールバック
    @Override
    public void onMonitoringStarted(BeaconRegion region) {
        send(EVENT_MONITORING_STARTED, region);
    }

    @Override
    public void onDeterminedState(BeaconRegion region, BeaconRegion.RegionState state) {
        send(EVENT_DETERMINED_STATE, new RegionStateHolder(region, state, 0, isRanging(region), null));
    }

    @Override
    public void onMonitoringError(BeaconRegion region, int error) {
        send(EVENT_MONITORING_ERROR, new RegionStateHolder(region, BeaconRegion.RegionState.Unknown, error, isRanging(region), null));
    }

    @Override
    public void onRangingUpdated(BeaconRegion region, ArrayList<Beacon> beacons) {
        send(EVENT_RANGING_UPDATED, new RegionStateHolder(region, BeaconRegion.RegionState.Inside, 0, isRanging(region), beacons));
    }

    @Override
    public void onRangingError(BeaconRegion region, int error) {
        send(EVENT_RANGING_ERROR, new RegionStateHolder(region, BeaconRegion.RegionState.Unknown, error, isRanging(region), null));
    }

    private boolean isRanging(BeaconRegion region) {
        return Ranging_.contains(region.getIdentifier());
    }

    private void send(int what, Object obj) {
        Handler handler = Handler_;
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * One region's state at one event: the state, the error code of an error event
     * (-1 fatal, -2 Bluetooth off, -3 retry), whether the region is being ranged, and the
     * beacons of a ranging update (null for other events).
     */
    public static class RegionStateHolder {
        private BeaconRegion Region_;
        private BeaconRegion.RegionState RegionState_;
        private int MonitorError_;
        private boolean IsRanging_;
        private ArrayList<Beacon> Beacons_;

        RegionStateHolder(BeaconRegion region, BeaconRegion.RegionState state, int error, boolean ranging, ArrayList<Beacon> beacons) {
            Region_ = region;
            RegionState_ = state;
            MonitorError_ = error;
            IsRanging_ = ranging;
            Beacons_ = beacons;
        }

        public BeaconRegion getRegion() {
            return Region_;
        }

        public BeaconRegion.RegionState getRegionState() {
            return RegionState_;
        }

        public int getMonitorError() {
            return MonitorError_;
        }

        public boolean isRanging() {
            return IsRanging_;
        }

        public ArrayList<Beacon> getBeacons() {
            return Beacons_;
        }
    }
}
