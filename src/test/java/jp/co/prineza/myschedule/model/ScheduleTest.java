package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * Schedule tab: the sessions put on the my list from their pages, with their talks, by
 * day and time; removing one; the empty day; a tap on the tab returns to today.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    static final String EMPTY = "この日のスケジュールはありません。\nセッションや演題をマイリストに登録すると、ここに時刻順に表示されます。\n";

    /** The my-list button of a session's page, as the user taps it. */
    static void toggleMyList(String sessionId) {
        Intent intent = new Intent(TestApp.context(), SessionInfoActivity.class).putExtra("text", sessionId);
        TestApp.start(SessionInfoActivity.class, intent).findViewById(R.id.mylistbutton).performClick();
    }

    /** Back to the schedule tab from another tab (as after using a page). */
    static TimeTableActivity scheduleTab(MainActivity main) {
        main.getTabHost().setCurrentTab(0);
        main.getTabHost().setCurrentTab(3);
        TestApp.waitFor(() -> true, 0);
        return (TimeTableActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    static String day(TimeTableActivity schedule, int day) {
        ((ViewGroup) schedule.findViewById(R.id.nitteis)).getChildAt(day - 1).performClick();
        TestApp.waitFor(() -> true, 0);
        View list = schedule.findViewById(R.id.scheduleList);
        return TestApp.texts(list.isShown() ? list : schedule.findViewById(R.id.noSchedule));
    }

    @Test
    public void bookmarkedSessionsShowByDayAndTimeAndGoWhenRemoved() {
        MainActivity main = TestApp.launch();
        TimeTableActivity schedule = scheduleTab(main);
        assertEquals(EMPTY, day(schedule, 1));

        toggleMyList("105");
        toggleMyList("101");
        toggleMyList("201");
        schedule = scheduleTab(main);
        String day1 = "特別講演1 これからの地域保健【更新】\n第1会場（メインホール）\n10:00 - 11:00\n"
                + "SL1\nこれからの地域保健 ―人口減少社会の保健活動―\n"
                + "ランチョンセミナー1 地域で使うデジタルヘルス【共催：サンプル製薬株式会社】\n第3会場（会議室301）\n12:00 - 12:50\n"
                + "LS1\n地域保健で使うデジタルヘルスの基本\n";
        assertEquals(day1, day(schedule, 1));
        assertEquals("特別講演2 地域看護の研究と実践\n第1会場（メインホール）\n10:00 - 11:00\n"
                + "SL2\n研究を実践へ ―地域看護のこれから―\n", day(schedule, 2));

        // a session row opens its page
        ((ListView) schedule.findViewById(R.id.scheduleList)).performItemClick(null, 0, 0);
        assertEquals("201", SessionScreens.nextStarted().getStringExtra("text"));

        toggleMyList("201");
        schedule = scheduleTab(main);
        assertEquals(EMPTY, day(schedule, 2));
        assertEquals(day1, day(schedule, 1));
    }

    @Test
    public void tappingTheScheduleTabReturnsToToday() {
        MainActivity main = TestApp.launch();
        // today, as the app reads the clock, is made the second conference day
        SQLiteDatabase db = TestApp.db();
        db.execSQL("UPDATE mst_nittei SET kaisaibi_sort = '2000010' || pk_mst_nittei WHERE pk_mst_nittei IN (1, 3)");
        db.execSQL("UPDATE mst_nittei SET kaisaibi_sort = ? WHERE pk_mst_nittei = 2",
                new Object[] {new SimpleDateFormat("yyyyMMdd").format(new Date())});
        db.close();
        toggleMyList("201");

        TimeTableActivity schedule = scheduleTab(main);
        assertEquals(EMPTY, day(schedule, 3));
        // coming back without a tap keeps the day shown
        schedule = scheduleTab(main);
        assertEquals(EMPTY, TestApp.texts(schedule.findViewById(R.id.noSchedule)));

        // a tap on the schedule tab returns to today
        main.getTabHost().setCurrentTab(0);
        View tab = main.getTabHost().getTabWidget().getChildAt(3);
        long now = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.waitFor(() -> main.getTabHost().getCurrentTab() == 3, 5000);
        assertEquals("特別講演2 地域看護の研究と実践\n第1会場（メインホール）\n10:00 - 11:00\n"
                + "SL2\n研究を実践へ ―地域看護のこれから―\n",
                TestApp.texts(schedule.findViewById(R.id.scheduleList)));
    }
}
