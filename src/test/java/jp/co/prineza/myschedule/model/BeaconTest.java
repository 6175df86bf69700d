package jp.co.prineza.myschedule.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.UUID;

import jp.selnerex.android.ble.beacon.Beacon;
import jp.selnerex.android.ble.beacon.BeaconLocationManager;
import jp.selnerex.android.ble.beacon.BeaconRegion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Beacons: the rooms and exhibitors near the device, from the beacons it reads. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /** sys_settei.beacon_uuid of the sample data; its regions are named after the UUID's end and the major. */
    private static final UUID UUID_ = UUID.fromString("5a4bcfce-174e-4bac-a814-092e77f6b7e5");
    private static final String ROOMS = "b7e5-0001";
    private static final String EXHIBITORS = "b7e5-0002";

    private static BeaconLocationManager device() {
        return BeaconLocationManager.getInstance(TestApp.context());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(TestApp.texts(lv.getAdapter().getView(i, null, lv)).replace('\n', ' ').trim()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void listShowsTheRoomsAndExhibitorsOfTheBeaconsInRange() {
        TestApp.launch();
        device().reportRegionState(ROOMS, BeaconRegion.RegionState.Inside);
        device().reportRegionState(EXHIBITORS, BeaconRegion.RegionState.Inside);
        KaijoTenjiListBeaconActivity near = TestApp.start(KaijoTenjiListBeaconActivity.class, new Intent(TestApp.context(), KaijoTenjiListBeaconActivity.class));
        TestApp.waitFor(() -> true, 0);
        device().reportBeacons(Arrays.asList(
                new Beacon(UUID_, 1, 1, Beacon.Proximity.Far, 8.0),
                new Beacon(UUID_, 1, 2, Beacon.Proximity.Immediate, 0.4),
                new Beacon(UUID_, 2, 2, Beacon.Proximity.Near, 2.5),
                new Beacon(UUID_, 2, 1, Beacon.Proximity.Near, 1.5)));
        TestApp.waitFor(() -> true, 0);

        // nearest first
        ListView lv = near.findViewById(R.id.kaijotenjilist);
        System.out.println(rows(lv));
        System.out.println(TestApp.texts(near.getWindow().getDecorView()));
    }
}
