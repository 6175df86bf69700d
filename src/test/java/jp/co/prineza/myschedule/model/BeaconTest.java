/*
 * Feeds region states and beacon readings into the BeaconLocationManager singleton and checks what
 * KaijoTenjiListBeaconActivity shows. In each test, region states are reported before the activity
 * is built and beacons after it, with waitFor between the steps. The first test expects rooms and
 * exhibitors ordered nearest first, and checks where row taps and map buttons lead. The second
 * expects the not-found message when no region is inside. After an error is reported, it expects
 * an error text and a Bluetooth-off dialog.
 */
package jp.co.prineza.myschedule.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
    /**
     * The region names join the UUID's last four hex digits with the major as four digits: major 1
     * gives the rooms region and major 2 the exhibitors region.
     */
    private static final String ROOMS = "b7e5-0001";
    private static final String EXHIBITORS = "b7e5-0002";

    private static BeaconLocationManager device() {
        return BeaconLocationManager.getInstance(TestApp.context());
    }

    @Test
    public void listShowsTheRoomsAndExhibitorsOfTheBeaconsInRange() {
        TestApp.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device().reportRegionState(ROOMS, BeaconRegion.RegionState.Inside);
        device().reportRegionState(EXHIBITORS, BeaconRegion.RegionState.Inside);
        ActivityController<KaijoTenjiListBeaconActivity> c = Robolectric.buildActivity(KaijoTenjiListBeaconActivity.class,
                new Intent(TestApp.context(), KaijoTenjiListBeaconActivity.class)).setup();
        KaijoTenjiListBeaconActivity near = c.get();
        TestApp.waitFor(() -> true, 0);
        // Sorting by distance gives the room with minor 2 at 0.4, the exhibitors at 1.5 and 2.5,
        // and the room with minor 1 at 8.0. That is the row order asserted below.
        device().reportBeacons(Arrays.asList(
                new Beacon(UUID_, 1, 1, Beacon.Proximity.Far, 8.0),
                new Beacon(UUID_, 1, 2, Beacon.Proximity.Immediate, 0.4),
                new Beacon(UUID_, 2, 2, Beacon.Proximity.Near, 2.5),
                new Beacon(UUID_, 2, 1, Beacon.Proximity.Near, 1.5)));
        TestApp.waitFor(() -> true, 0);

        // nearest first, rooms by name, exhibitors with their booth
        ListView lv = near.findViewById(R.id.kaijotenjilist);
        assertEquals("第2会場（中ホール）\nサンプル医療機器株式会社 A 01\nヘルスデータシステムズ B 01\n第1会場（メインホール）\n", TestApp.rows(lv));
        // Once rows are shown, the latest dialog is no longer showing.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // a room opens its sessions, an exhibitor its page; the map buttons pin them
        lv.performItemClick(null, 0, 0);
        assertEquals("2", SessionScreens.nextStarted().getStringExtra("kaijoNo"));
        // Row 2, the exhibitor at 2.5, opens its exhibitor page with id 3.
        lv.performItemClick(null, 2, 2);
        Intent page = SessionScreens.nextStarted();
        assertEquals(TenjiActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(3, page.getExtras().getInt("id"));
        // getView builds a fresh row for position 0 so that its map button can be clicked. For a
        // room, this pins room number 2 on PinDropMapActivity.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.placeexhibitormap).performClick();
        Intent room = SessionScreens.nextStarted();
        assertEquals(PinDropMapActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(2, room.getExtras().getInt("no"));
        // Row 1, the exhibitor at 1.5, opens the hall map with id 1 and update set to true.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.placeexhibitormap).performClick();
        Intent booth = SessionScreens.nextStarted();
        assertEquals(TenjiHallActivity.class.getName(), booth.getComponent().getClassName());
        assertEquals(1, booth.getExtras().getInt("id"));
        assertTrue(booth.getExtras().getBoolean("update"));
        c.pause().stop().destroy();
    }

    @Test
    public void noBeaconRegionInRangeOrBluetoothTurnedOffIsSaid() {
        TestApp.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With one region Outside and the other Unknown, nothing counts as in range, so only the
        // not-found message is shown.
        device().reportRegionState(ROOMS, BeaconRegion.RegionState.Outside);
        device().reportRegionState(EXHIBITORS, BeaconRegion.RegionState.Unknown);
        ActivityController<KaijoTenjiListBeaconActivity> c = Robolectric.buildActivity(KaijoTenjiListBeaconActivity.class,
                new Intent(TestApp.context(), KaijoTenjiListBeaconActivity.class)).setup();
        KaijoTenjiListBeaconActivity near = c.get();
        TestApp.waitFor(() -> true, 0);
        assertEquals("近くの出展社\n近くに出展社が見つかりませんでした。\n", TestApp.texts(near.getWindow().getDecorView()));

        // Bluetooth goes off while the regions are watched
        device().reportError(ROOMS, false, BeaconLocationManager.ERROR_BLUETOOTH_OFF);
        TestApp.waitFor(() -> true, 0);
        assertEquals("近くの出展社\nエラーが発生しました（エラーコード：-2）。\n", TestApp.texts(near.getWindow().getDecorView()));
        assertEquals("Bluetoothがオフです", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        c.pause().stop().destroy();
    }
}
