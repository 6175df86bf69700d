/*
 * Robolectric tests that drive the venue floor-map screens without a real device and check them by
 * the intents they start. The first test opens the rooms list from the home grid, checks its rows
 * and the overview map loaded into the web view, then taps map areas and list rows and checks each
 * intent. Each intent taken from SessionScreens.nextStarted() is either checked or passed to
 * TestApp.start, so the test opens every screen itself. The second test opens the pin screen with
 * a room number, checks its text, map and script call, then picks a room from the rooms screen's
 * search dialog.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Floor maps: the rooms, a room's map with its sessions, a pin on a room. */
@RunWith(RobolectricTestRunner.class)
public class VenueFloorMapTest {

    /**
     * The map web view must be child 0 of the kaijo_map layout; the cast fails if that layout
     * holds anything else there.
     */
    private static TouchableWebView map(android.app.Activity a) {
        return (TouchableWebView) ((LinearLayout) a.findViewById(R.id.kaijo_map)).getChildAt(0);
    }

    @Test
    public void homeFloorMapIconOpensTheRoomsAndARoomsMapWithItsSessions() {
        MainActivity main = TestApp.launch();
        View home = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        // Gives the home window an exact 480×800 size and lays it out, so the grid has a size and
        // items before the test looks for it and clicks it.
        home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 480, 800);
        // The home content may appear later, so this waits up to 5000 ms for a GridView before
        // clicking it.
        TestApp.waitFor(() -> TestApp.find(home, GridView.class) != null, 5000);
        // Position 2 is the third icon; the click only records an intent, which the next line uses
        // to start the rooms screen.
        TestApp.find(home, GridView.class).performItemClick(null, 2, 2);
        KaijoListActivity rooms = TestApp.start(KaijoListActivity.class, SessionScreens.nextStarted());

        ListView lv = rooms.findViewById(R.id.list_view);
        // Seven rows, each followed by a newline: five floor maps, the overview and the exhibition
        // hall.
        assertEquals("1階フロアマップ\n2階フロアマップ\n3階フロアマップ\n4階フロアマップ\n5階フロアマップ\n会場全体図\n展示会場\n", TestApp.rows(lv));
        // The overview image path is matched with its closing double quote, while the floor maps
        // below are matched with a single quote.
        assertTrue(shadowOf(map(rooms)).getLastLoadDataWithBaseURL().data.contains("/img/place_all_ja.png\""));

        // a tap on room 2's area of the overview, the last row, and the first row
        map(rooms).touchedAction(400, 100);
        // touchedAction(400, 100) lands in room 2's area of the overview, so the started intent
        // carries the int extra zumenId = 2.
        assertEquals(2, SessionScreens.nextStarted().getExtras().getInt("zumenId"));
        // Row 6, the last row, opens TenjiHallActivity with update = true instead of a floor map.
        lv.performItemClick(null, 6, 6);
        Intent hall = SessionScreens.nextStarted();
        assertEquals(TenjiHallActivity.class.getName(), hall.getComponent().getClassName());
        assertTrue(hall.getExtras().getBoolean("update"));
        // Row 0 is the first-floor map, whose intent starts the session image screen.
        lv.performItemClick(null, 0, 0);
        KaijoKaisaiSessionImageActivity floor1 = TestApp.start(KaijoKaisaiSessionImageActivity.class, SessionScreens.nextStarted());

        // floor 1: its map, and the sessions of its room by day
        assertTrue(shadowOf(map(floor1)).getLastLoadDataWithBaseURL().data.contains("/img/place_1_ja.png'"));
        // The list mixes day headers with sessions, so positions count headers too.
        ListView sessions = floor1.findViewById(R.id.kaijoSessionList);
        assertEquals("3月25日（木）\n10:00-11:00 特別講演1 これからの地域保健【更新】\n13:00-15:00 シンポジウム1 災害時の保健活動\n"
                + "3月26日（金）\n10:00-11:00 特別講演2 地域看護の研究と実践\n13:00-15:00 ワークショップ1 地域診断の進め方\n"
                + "3月27日（土）\n10:00-12:00 シンポジウム2 地域包括ケアと看護\n", TestApp.rows(sessions));
        // Row 0 is the first day's header and row 1 is 特別講演1, so position 2 is シンポジウム1, whose
        // intent carries text "102".
        sessions.performItemClick(null, 2, 2);
        assertEquals("102", SessionScreens.nextStarted().getStringExtra("text"));
        // a tap on the room on the floor map lists the room's sessions
        map(floor1).touchedAction(300, 200);
        // Unlike zumenId, kaijoNo is passed as a String, so the check is "1" and not the int 1.
        Intent room = SessionScreens.nextStarted();
        assertEquals(KaijoKaisaiSessionListActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("1", room.getStringExtra("kaijoNo"));
    }

    @Test
    public void roomIsPinnedOnItsFloorMap() {
        TestApp.launch();
        // as the beacon list asks for room 2
        PinDropMapActivity pin = TestApp.start(PinDropMapActivity.class, new Intent(TestApp.context(), PinDropMapActivity.class).putExtra("no", Integer.valueOf(2)));
        // The texts of every view in the window are joined, and the first lines must be the room
        // name, the day, then time and title pairs.
        String texts = TestApp.texts(pin.getWindow().getDecorView());
        assertTrue(texts, texts.startsWith("第2会場（中ホール）\n3月25日（木）\n10:00-11:30\n一般演題1 母子保健\n13:00-14:30\n"));
        assertTrue(shadowOf(map(pin)).getLastLoadDataWithBaseURL().data.contains("/img/place_2_ja.png'"));
        // Robolectric's web view loads no page, so onPageFinished is called by hand, and the
        // client answers by loading javascript:dropPin().
        shadowOf(map(pin)).getWebViewClient().onPageFinished(map(pin), "about:blank");
        assertEquals("javascript:dropPin();", shadowOf(map(pin)).getLastLoadedUrl());

        // the rooms screen's search button: a room picked from the dialog is pinned on its map
        KaijoListActivity rooms = TestApp.start(KaijoListActivity.class, new Intent(TestApp.context(), KaijoListActivity.class));
        // The header's right icon opens the room picker dialog, found here as the latest
        // AlertDialog.
        rooms.findViewById(R.id.headerrighticon).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("第1会場（メインホール）\n第2会場（中ホール）\n第3会場（会議室301）\nポスター会場（展示ホールA）\nE-ポスター閲覧コーナー\n", TestApp.rows(dialog.getListView()));
        // Item 2 is 第3会場, so both pkMstKaijo and zumenId must be 3.
        shadowOf(dialog).clickOnItem(2);
        Intent picked = SessionScreens.nextStarted();
        assertEquals(3, picked.getExtras().getInt("pkMstKaijo"));
        assertEquals(3, picked.getExtras().getInt("zumenId"));
    }
}
