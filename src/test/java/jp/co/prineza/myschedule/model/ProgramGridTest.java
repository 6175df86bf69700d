/*
 * Exercises the program tab's day grid. It covers which session labels are drawn for day 1 and
 * where, and what a tap on a label or a room name starts. It also covers the day tabs, the filter
 * dialog in each category, how a filter carries over to new activity instances, and the list mode.
 * Each test reaches the tab through programTab, which launches the app, fixes now at day 1 10:30
 * with ProgramClock and switches to tab 2; tearDown puts the time zone back. Helpers drive the
 * filter dialog by item text and read labels, room labels, rows and started intents.
 */
package jp.co.prineza.myschedule.model;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program tab (NitteihyoActivity, tab 2 of MainActivity): the day grid, its filters and its
 * list mode. Today is set to day 1 (ProgramClock), the tab's default day. Sample day 1: room 1
 * 101 (10:00-11:00, special lecture) and 102, room 2 103 (10:00-11:30, oral) and 104, room 3 the
 * shared slot of 106 (society 1) and 107 (society 2) at 09:00-09:50, and 105.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramGridTest {
    /**
     * These are the label texts of day 1; labels() keys by them, so any change to a title in the
     * sample data must be mirrored here.
     */
    private static final String SL1 = "特別講演1 これからの地域保健【更新】";
    private static final String S1 = "シンポジウム1 災害時の保健活動";
    private static final String O1 = "一般演題1 母子保健";
    private static final String O2 = "一般演題2 成人・高齢者保健";
    private static final String LS1 = "ランチョンセミナー1 地域で使うデジタルヘルス【共催：サンプル製薬株式会社】";
    private static final String SLOT = "一般演題7・8（同時進行）";
    /**
     * Every label of day 1 with no filter. It is compared as a set, because labels() sorts by
     * text, not by grid position.
     */
    private static final String[] DAY1 = { SL1, S1, O1, O2, LS1, SLOT };

    /**
     * Set by programTab and used by listModeOfADay to reach the Home tab and the tab host.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // ProgramClock replaces the process-wide default time zone, so it is restored after each
        // test; otherwise later tests would run on the shifted clock.
        ProgramClock.reset();
    }

    private NitteihyoActivity programTab() {
        main = TestApp.launch();
        // Called after launch, because ProgramClock writes the conference dates into the app's
        // database. Day 1 at 10:30 makes the tab open on the first conference day.
        ProgramClock.set(1, 10, 30);
        main.getTabHost().setCurrentTab(2);
        return (NitteihyoActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void dayGridPlacesSessionsByRoomAndTimeAndOpensThem() {
        NitteihyoActivity grid = programTab();
        assertEquals("3月25日（木）", ((TextView) grid.findViewById(R.id.TextView01)).getText().toString());
        Map<String, TextView> labels = labels(grid);
        assertEquals(new TreeSet<>(Arrays.asList(DAY1)), labels.keySet());

        // in the type's colour; room 1, 2, 3 one row apart; 09:00, 10:00, 11:00 one hour apart
        TextView sl1 = labels.get(SL1);
        TextView o1 = labels.get(O1);
        TextView slot = labels.get(SLOT);
        // Each background colour follows the session type: a special lecture for 101, an oral
        // session for 103.
        assertEquals(0xC0C0392B, ((GradientDrawable) sl1.getBackground()).getColor().getDefaultColor());
        assertEquals(0xC028B463, ((GradientDrawable) o1.getBackground()).getColor().getDefaultColor());
        // A label is one pixel wider than its duration on the grid, so the width minus 1 of the
        // 60-minute 101 is the pixel width of one hour. row is the vertical step from room 1 to
        // room 2.
        int hour = sl1.getLayoutParams().width - 1;
        int row = margins(o1)[1] - margins(sl1)[1];
        assertTrue(hour > 0 && row > 0);
        assertEquals(margins(sl1)[0], margins(o1)[0]);
        // 103 lasts 90 minutes against 101's 60, so its width minus 1 equals hour*3/2, with one
        // pixel allowed for rounding.
        assertEquals(hour * 3 / 2, o1.getLayoutParams().width - 1, 1);
        // The shared slot starts at 09:00, one hour before 101, so its left margin is one hour
        // less. Room 3 is two rows below room 1.
        assertArrayEquals(new int[] { margins(sl1)[0] - hour, margins(sl1)[1] + 2 * row }, margins(slot));

        sl1.performClick();
        // A label's tap starts SessionInfoActivity with the session id in the text extra.
        assertEquals("101", nextStarted(SessionInfoActivity.class).getStringExtra("text"));

        // a room label: that room's sessions by day
        sideLabel(grid, "第3会場").performClick();
        KaijoKaisaiSessionListActivity room = TestApp.start(KaijoKaisaiSessionListActivity.class, nextStarted(KaijoKaisaiSessionListActivity.class));
        ListView roomList = room.getListView();
        assertEquals("第3会場（会議室301）", ((TextView) room.findViewById(R.id.headertitle)).getText().toString());
        // Rows are grouped under a date header row, and each row's texts end with "|". The room
        // has nothing on day 2, so that day has no header.
        assertEquals("3月25日（木）\n|9:00-9:50\n一般演題7 地域看護教育\n|9:00-9:50\n一般演題8 在宅療養支援\n|12:00-12:50\n" + LS1
                + "\n|3月27日（土）\n|10:30-11:30\n一般演題6 母子・精神保健\n|", rows(roomList));
        // Position 3 counts the header, the two 9:00 rows and then the 12:00 row, which is session
        // 105.
        roomList.performItemClick(null, 3, 0);
        assertEquals("105", nextStarted(SessionInfoActivity.class).getStringExtra("text"));

        // the shared slot (before 10:00): its sessions
        slot.performClick();
        PosterSessionListActivity shared = TestApp.start(PosterSessionListActivity.class, nextStarted(PosterSessionListActivity.class));
        String sessions = rows(shared.getListView());
        assertTrue(sessions, sessions.contains("一般演題7 地域看護教育") && sessions.contains("一般演題8 在宅療養支援"));
        // Exactly the two sessions of the slot, with no header rows.
        assertEquals(2, shared.getListView().getAdapter().getCount());

        // day tabs
        ((ViewGroup) grid.findViewById(R.id.nitteis)).getChildAt(1).performClick();
        // Child 1 of the day tabs is day 2, and its labels replace day 1's.
        assertEquals("3月26日（金）", ((TextView) grid.findViewById(R.id.TextView01)).getText().toString());
        assertEquals(new TreeSet<>(Arrays.asList("特別講演2 地域看護の研究と実践", "ワークショップ1 地域診断の進め方",
                "一般演題3・4（同時進行）", "ポスター発表1")), labels(grid).keySet());
    }

    @Test
    public void filtersAreKeptAcrossStartsUntilCleared() {
        NitteihyoActivity grid = programTab();
        // On day 1 only the special lecture matches the type, and the filter button switches to
        // its on image.
        filter(grid, "形式", "特別講演");
        assertEquals(Arrays.asList(SL1), list(labels(grid)));
        assertEquals(R.drawable.filter_on, image(grid.findViewById(R.id.filter)));

        // A new instance started with an empty intent shows the same filter, so the choice is kept
        // outside the activity instance.
        NitteihyoActivity again = TestApp.start(NitteihyoActivity.class, new Intent());
        assertEquals(Arrays.asList(SL1), list(labels(again)));

        again.findViewById(R.id.filter).performClick();
        // filterClear takes effect here without filterSelect being pressed: the labels and the
        // icon reset at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.filterClear).performClick();
        assertEquals(new TreeSet<>(Arrays.asList(DAY1)), labels(again).keySet());
        assertEquals(R.drawable.filter_off, image(again.findViewById(R.id.filter)));
        // The cleared state also carries over to a fresh instance.
        assertEquals(new TreeSet<>(Arrays.asList(DAY1)), labels(TestApp.start(NitteihyoActivity.class, new Intent())).keySet());
    }

    @Test
    public void filtersByFieldOtherBookmarkAndSociety() {
        NitteihyoActivity grid = programTab();
        // field: a shared slot whose sessions both match stays one label, and passes the field on
        filter(grid, "分野", "成人・高齢者保健");
        assertEquals(new TreeSet<>(Arrays.asList(O2, SLOT)), labels(grid).keySet());
        labels(grid).get(SLOT).performClick();
        Intent slot = nextStarted(PosterSessionListActivity.class);
        // The slot's intent passes the filtered field on as the bunya extra, here "2", and the
        // list it opens still holds both sessions.
        assertEquals("2", slot.getStringExtra("bunya"));
        assertEquals(2, TestApp.start(PosterSessionListActivity.class, slot).getListView().getAdapter().getCount());
        clear(grid);

        filter(grid, "その他", "同時通訳あり");
        assertEquals(Arrays.asList(SL1), list(labels(grid)));
        clear(grid);

        SQLiteDatabase db = TestApp.db();
        // Bookmarks session 103 in the database. After that, "registered" shows only O1 and "not
        // registered" shows the other five labels.
        Bookmark.setAllBookmarks(103, db, grid);
        db.close();
        filter(grid, "マイリスト", "マイリスト登録あり");
        assertEquals(Arrays.asList(O1), list(labels(grid)));
        clear(grid);
        filter(grid, "マイリスト", "マイリスト登録なし");
        assertEquals(new TreeSet<>(Arrays.asList(SL1, S1, O2, LS1, SLOT)), labels(grid).keySet());
        clear(grid);

        // society: the shared slot splits, society 2's session stands alone
        filter(grid, "学会", "地域看護研究会");
        assertEquals(new TreeSet<>(Arrays.asList(O2, "一般演題8 在宅療養支援")), labels(grid).keySet());
    }

    @Test
    public void listModeOfADay() {
        NitteihyoActivity grid = programTab();
        // switchBtn hides the grid body and shows the same day's sessions as a list.
        grid.findViewById(R.id.switchBtn).performClick();
        assertEquals(View.GONE, grid.findViewById(R.id.relativeLayout01).getVisibility());
        ListView list = grid.findViewById(R.id.sessionlist);
        assertEquals(View.VISIBLE, list.getVisibility());
        // List mode orders by start time across rooms, so room 3's two 09:00 sessions come first
        // and 101 is at position 2.
        assertEquals("一般演題7 地域看護教育\n第3会場（会議室301）\n09:00 - 09:50\n|一般演題8 在宅療養支援\n第3会場（会議室301）\n09:00 - 09:50\n|"
                + SL1 + "\n第1会場（メインホール）\n10:00 - 11:00\n|" + O1 + "\n第2会場（中ホール）\n10:00 - 11:30\n|"
                + LS1 + "\n第3会場（会議室301）\n12:00 - 12:50\n|" + S1 + "\n第1会場（メインホール）\n13:00 - 15:00\n|"
                + O2 + "\n第2会場（中ホール）\n13:00 - 14:30\n|", rows(list));
        list.performItemClick(null, 2, 0);
        assertEquals("101", nextStarted(SessionInfoActivity.class).getStringExtra("text"));

        // nothing matches: the message instead of the list
        filter(grid, "マイリスト", "マイリスト登録あり");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("該当するセッションはありません。", ((TextView) grid.findViewById(R.id.noSesseionList)).getText().toString());
        clear(grid);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Home's "program overview" icon brings the tab back to the grid of today
        ((ViewGroup) grid.findViewById(R.id.nitteis)).getChildAt(2).performClick();
        main.getTabHost().setCurrentTab(0);
        View home = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        // Home is laid out by hand so that its icon GridView can be found; item 1 is the program
        // overview icon.
        home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 480, 800);
        TestApp.waitFor(() -> TestApp.find(home, GridView.class) != null, 5000);
        TestApp.find(home, GridView.class).performItemClick(null, 1, 1);
        // The same NitteihyoActivity instance comes back in grid mode on day 1, even though the
        // day tab was changed before leaving.
        assertSame(grid, main.getLocalActivityManager().getCurrentActivity());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.relativeLayout01).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("3月25日（木）", ((TextView) grid.findViewById(R.id.TextView01)).getText().toString());
    }

    /** Picks items in one category of the filter dialog, as the user does, and applies them. */
    private static void filter(NitteihyoActivity grid, String category, String... items) {
        // Opens the dialog, picks a category by its text, then takes the latest dialog again for
        // the item list. Items are ticked one by one and applied with filterSelect.
        grid.findViewById(R.id.filter).performClick();
        // The category ListView is the first child of filterCategoryList, not the view itself; the
        // same holds for filterList below.
        ListView categories = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.filterCategoryList)).getChildAt(0);
        categories.performItemClick(null, position(categories.getAdapter(), category), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.filterList)).getChildAt(0);
        for (String item : items) {
            list.performItemClick(null, position(list.getAdapter(), item), 0);
        }
        dialog.findViewById(R.id.filterSelect).performClick();
    }

    /**
     * Unlike the direct clear in filtersAreKeptAcrossStartsUntilCleared, this also presses
     * filterSelect, so the dialog is applied as well.
     */
    private static void clear(NitteihyoActivity grid) {
        grid.findViewById(R.id.filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.filterClear).performClick();
        dialog.findViewById(R.id.filterSelect).performClick();
    }

    /**
     * Matches adapter items by equals, so the items must be the displayed strings; no match fails
     * the test with the missing text.
     */
    private static int position(ListAdapter adapter, String item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + item);
    }

    /** The grid's session and shared-slot labels by their text. */
    private static Map<String, TextView> labels(NitteihyoActivity grid) {
        // A TreeMap keeps the keys in String order, so list() returns titles sorted by text, not
        // by time.
        Map<String, TextView> labels = new TreeMap<>();
        RelativeLayout body = grid.findViewById(R.id.relativeLayoutBody);
        for (int i = 0; i < body.getChildCount(); i++) {
            View v = body.getChildAt(i);
            // Session and slot labels are told apart from other views in the grid body by a
            // leading newline, which is cut off for the key.
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("\n")) {
                labels.put(((TextView) v).getText().toString().substring(1), (TextView) v);
            }
        }
        return labels;
    }

    private static List<String> list(Map<String, TextView> labels) {
        return new ArrayList<>(labels.keySet());
    }

    /**
     * Room names must match a side label's whole text; a missing room fails the test.
     */
    private static TextView sideLabel(NitteihyoActivity grid, String name) {
        ViewGroup side = grid.findViewById(R.id.relativeLayoutSide);
        for (int i = 0; i < side.getChildCount(); i++) {
            if (side.getChildAt(i) instanceof TextView && name.equals(((TextView) side.getChildAt(i)).getText().toString())) {
                return (TextView) side.getChildAt(i);
            }
        }
        throw new AssertionError("no room " + name);
    }

    /**
     * The resource the drawable was created from, to tell filter_on from filter_off.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Left margin gives the time position and top margin the room row; the other margins are not
     * read.
     */
    private static int[] margins(View label) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) label.getLayoutParams();
        return new int[] { lp.leftMargin, lp.topMargin };
    }

    /** The texts of each row of a list, rows ended by "|". */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row anew, so rows are read without the
            // list being laid out and even when they are off screen.
            sb.append(TestApp.texts(list.getAdapter().getView(i, null, list))).append('|');
        }
        return sb.toString();
    }

    private static Intent nextStarted(Class<?> cls) {
        // Reads from the application's shadow, so it sees starts made by the tab's child
        // activities and by separately started instances. Each call takes the next queued start
        // and checks its class.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
