/*
 * Tests the screens that list sessions by time, with ProgramClock fixing now. These are the
 * what's-on-now screen reached from Home, with its 10-minute previous, next and current steps; the
 * same-time-period screen opened from a session page; and the Q&A list of sessions taking
 * questions now. Each screen is read through list, which waits for KaisaiSessionFragment's loader
 * and its list or message, lays the window out and returns all the texts without the stepper's
 * button labels. tearDown restores the default time zone.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prineza.myschedule.dbaccess.SysSettei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What's on now (Home's icon, 10-minute steps), the same time period of a session page and the
 * Q&A sessions now, with "now" set by ProgramClock. Sample day 1 (rooms 1-4): 09:00-09:50 room 3
 * sessions 106/107, 10:00 room 1 session 101 and room 2 session 103, 12:00 room 3, 13:00 rooms 1
 * and 2 (102 is a Q&A session); room 4 has nothing that day.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramNowTest {

    @After
    public void tearDown() {
        // ProgramClock changes the JVM-wide default time zone; restoring it keeps the next test on
        // the real clock.
        ProgramClock.reset();
    }

    @Test
    public void whatsOnNowFromHomeStepsTenMinutes() {
        MainActivity main = TestApp.launch();
        // 10:05 on day 1: 101 and 103 began at 10:00, room 3's morning slot has ended and its
        // 12:00 session has not started.
        ProgramClock.set(1, 10, 5);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        // Home is laid out so its icon grid can be found; item 0 is the what's-on-now icon.
        screen(main);
        TestApp.find(home.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        KaisaiSessionList2Activity now = TestApp.start(KaisaiSessionList2Activity.class, SessionScreens.nextStarted());
        assertEquals("10:05 開催中のセッション\n"
                + "第1会場（メインホール）\n10:00-11:00\n特別講演1 これからの地域保健【更新】\n"
                + "第2会場（中ホール）\n10:00-11:30\n一般演題1 母子保健\n"
                + "第3会場（会議室301）\n現在開催中のセッションはありません。\n"
                + "ポスター会場（展示ホールA）\n本日のセッションは終了しました。\n", list(now));

        now.findViewById(R.id.nextBtn).performClick();
        // One step forward shows 10:15, ten minutes after 10:05, and 101 is still on in room 1.
        assertTrue(list(now).startsWith("10:05の10分後に開催中のセッション\n第1会場（メインホール）\n10:00-11:00\n"));
        // back to 09:05, the first step of the day: the morning sessions of room 3
        for (int i = 0; i < 7; i++) {
            now.findViewById(R.id.previousBtn).performClick();
        }
        // Seven steps back from 10:15 reach 09:05, one hour before 10:05. The first step of the
        // day disables the previous button.
        assertFalse(now.findViewById(R.id.previousBtn).isEnabled());
        String morning = list(now);
        assertTrue(morning, morning.startsWith("10:05の1時間前に開催中のセッション\n第1会場（メインホール）\n現在開催中のセッションはありません。\n"));
        assertTrue(morning, morning.contains("第3会場（会議室301）\n9:00-9:50\n一般演題7 地域看護教育\n9:00-9:50\n一般演題8 在宅療養支援\n"));

        now.findViewById(R.id.currentBtn).performClick();
        // currentBtn returns to now, 10:05, whatever step was shown.
        assertTrue(list(now).startsWith("10:05 開催中のセッション\n第1会場（メインホール）\n10:00-11:00\n"));
        ListView lv = now.findViewById(R.id.listView);
        // Position 1 is 101 in room 1, and its tap starts the session page with 101 in the text
        // extra.
        lv.performItemClick(null, 1, 0);
        assertEquals("101", SessionScreens.nextStarted().getStringExtra("text"));
    }

    @Test
    public void stepperTakenOffTheWindowAndPutBackStillSteps() {
        TestApp.launch();
        ProgramClock.set(1, 10, 5);
        KaisaiSessionList2Activity now = TestApp.start(KaisaiSessionList2Activity.class, new Intent());
        // list is called first, so the fragment and its stepper exist before the view is detached
        // and re-added at the same index.
        list(now);
        View stepper = now.findViewById(R.id.page_stepper_view);
        ViewGroup parent = (ViewGroup) stepper.getParent();
        int index = parent.indexOfChild(stepper);
        parent.removeView(stepper);
        parent.addView(stepper, index);
        now.findViewById(R.id.nextBtn).performClick();
        assertTrue(list(now).startsWith("10:05の10分後に開催中のセッション\n"));
    }

    @Test
    public void whatsOnNowBeforeAfterAndOutsideSessionHours() {
        TestApp.launch();
        // Day 0 is the day before the conference: every room shows the waiting message, and both
        // steps are disabled.
        ProgramClock.set(0, 10, 5);
        KaisaiSessionList2Activity before = TestApp.start(KaisaiSessionList2Activity.class, new Intent());
        assertEquals("10:05 開催中のセッション\n第1会場（メインホール）\n学会開催までお待ちください。\n"
                + "第2会場（中ホール）\n学会開催までお待ちください。\n第3会場（会議室301）\n学会開催までお待ちください。\n"
                + "ポスター会場（展示ホールA）\n学会開催までお待ちください。\n", list(before));
        assertFalse(before.findViewById(R.id.previousBtn).isEnabled());
        assertFalse(before.findViewById(R.id.nextBtn).isEnabled());

        // Day 4 is the day after the last day, so room 1 reports that every program has finished.
        ProgramClock.set(4, 10, 5);
        String after = list(TestApp.start(KaisaiSessionList2Activity.class, new Intent()));
        assertTrue(after, after.startsWith("10:05 開催中のセッション\n第1会場（メインホール）\n全てのプログラムが終了しました。\n"));

        // a conference day after its last session: every room has finished, and the steps reach back into the day
        ProgramClock.set(1, 18, 0);
        KaisaiSessionList2Activity evening = TestApp.start(KaisaiSessionList2Activity.class, new Intent());
        assertEquals("18:00 開催中のセッション\n第1会場（メインホール）\n本日のセッションは終了しました。\n"
                + "第2会場（中ホール）\n本日のセッションは終了しました。\n第3会場（会議室301）\n本日のセッションは終了しました。\n"
                + "ポスター会場（展示ホールA）\n本日のセッションは終了しました。\n", list(evening));
        assertFalse(evening.findViewById(R.id.nextBtn).isEnabled());
        // Eighteen steps of 10 minutes back from 18:00 reach 15:00. 102 ends at 15:00, so room 1
        // still shows finished; one more step, to 14:50, shows 102.
        for (int i = 0; i < 18; i++) {
            evening.findViewById(R.id.previousBtn).performClick();
        }
        // a session is on from its start up to, not including, its end (102: 13:00-15:00)
        assertTrue(list(evening).startsWith("18:00の3時間前に開催中のセッション\n第1会場（メインホール）\n本日のセッションは終了しました。\n第2会場（中ホール）\n"));
        evening.findViewById(R.id.previousBtn).performClick();
        String afternoon = list(evening);
        assertTrue(afternoon, afternoon.startsWith("18:00の3時間10分前に開催中のセッション\n第1会場（メインホール）\n13:00-15:00\nシンポジウム1 災害時の保健活動\n"));
    }

    @Test
    public void sameTimePeriodFromSessionPage() {
        TestApp.launch();
        Intent page = new Intent(TestApp.context(), SessionInfoActivity.class).putExtra("text", "101");
        SessionInfoActivity info = TestApp.start(SessionInfoActivity.class, page);
        WebView web = TestApp.find(info.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("href=\"sametime://1\""));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sametime://1"));

        TimePeriodSessionActivity period = TestApp.start(TimePeriodSessionActivity.class, SessionScreens.nextStarted());
        assertEquals("同時間帯のセッション\n"
                + "第1会場（メインホール）\n10:00-11:00\n特別講演1 これからの地域保健【更新】\n"
                + "第2会場（中ホール）\n10:00-11:30\n一般演題1 母子保健\n"
                + "第3会場（会議室301）\n同じ時間帯のセッションはありません。\n"
                + "ポスター会場（展示ホールA）\n同じ時間帯のセッションはありません。\n", list(period));
        ((ListView) period.findViewById(R.id.listView)).performItemClick(null, 3, 0);
        // Position 3 in the same-time list is 103 in room 2.
        assertEquals("103", SessionScreens.nextStarted().getStringExtra("text"));
    }

    @Test
    public void qaSessionsNowWithTheirMessages() {
        TestApp.launch();
        // 13:30 on day 1: only 102 in room 1 takes questions, so the list holds one session.
        ProgramClock.set(1, 13, 30);
        KaisaiQASessionListActivity qa = TestApp.start(KaisaiQASessionListActivity.class, new Intent());
        assertEquals("質問・ツイート\n第1会場（メインホール）\n13:00-15:00\nシンポジウム1 災害時の保健活動\n", list(qa));
        ListView lv = qa.findViewById(R.id.listView);
        // Child 1 is the row of that session, whose Q&A icon is visible.
        View row = lv.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.qaImageVIew).getVisibility());

        // without a linked account the icon asks to link one, whose "yes" opens the account settings
        row.findViewById(R.id.qaImageVIew).performClick();
        TestApp.waitFor(() -> true, 0);
        // The confirmation is a support DialogFragment found by its tag; its positive button
        // starts SettingAccountActivity.
        DialogFragment confirm = (DialogFragment) qa.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true, 0);
        assertEquals(SettingAccountActivity.class.getName(), SessionScreens.nextStarted().getComponent().getClassName());
        // with an account it opens the Q&A page of the session's first presentation
        SysSettei.setWebUserId(TestApp.context(), "u1");
        // Once a web user id is stored, the icon skips the confirmation and starts QandAActivity
        // at once.
        row.findViewById(R.id.qaImageVIew).performClick();
        Intent qanda = SessionScreens.nextStarted();
        assertEquals(QandAActivity.class.getName(), qanda.getComponent().getClassName());
        // The id extra is the id of the session's first presentation, not the session id 102.
        assertEquals(1021, qanda.getIntExtra("id", 0));

        // 10:05 has no Q&A session on, day 0 is before the conference and day 4 after it; each
        // case has its own message.
        ProgramClock.set(1, 10, 5);
        assertEquals("質問・ツイート\nこの画面から開催中のセッションへ質問を投稿できます。\n\n現在、質問を受け付けているセッションはありません。\n",
                list(TestApp.start(KaisaiQASessionListActivity.class, new Intent())));
        ProgramClock.set(0, 13, 30);
        assertEquals("質問・ツイート\nこの画面から開催中のセッションへ質問を投稿できます。\n\nこの機能は学会開催期間中にご利用いただけます。\n",
                list(TestApp.start(KaisaiQASessionListActivity.class, new Intent())));
        ProgramClock.set(4, 13, 30);
        assertEquals("質問・ツイート\n質問の受付は終了しました。\n",
                list(TestApp.start(KaisaiQASessionListActivity.class, new Intent())));
    }

    /** Waits for the session fragment's loader, lays the screen out and returns its texts (title and list). */
    private static String list(FragmentActivity activity) {
        // Waits until the fragment exists with no running loader and either the list holds more
        // than one row or the error message is visible. A count of one is not taken as loaded.
        TestApp.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
            if (f == null || f.getLoaderManager().hasRunningLoaders()) {
                return false;
            }
            View lv = activity.findViewById(R.id.listView);
            View message = activity.findViewById(R.id.errorMessage);
            return (lv != null && ((ListView) lv).getAdapter() != null && ((ListView) lv).getAdapter().getCount() > 1)
                    || (message != null && message.getVisibility() == View.VISIBLE);
        }, 10000);
        screen(activity);
        // The texts cover the whole window, the stepper included, and the labels are removed by
        // exact text, so a change in those labels or their order leaves them in the result.
        String texts = TestApp.texts(activity.getWindow().getDecorView());
        // the stepper's buttons of the what's-on-now screen are not part of the list
        return texts.replace("10分前\n10分後\n現在\n", "");
    }

    /**
     * Lays the window out at 480x1600 so that list rows exist and TestApp.texts can read them.
     */
    private static void screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

}
