package jp.co.prineza.myschedule.model;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The alert list (AlertShowActivity), opened from the notification that a session's alert posts. */
@RunWith(RobolectricTestRunner.class)
public class SessionAlertTest {

    @Test
    public void alertNotificationOpensListOfBookmarkedPresentations() throws Exception {
        TestApp.launch();
        Context ctx = TestApp.context();
        SQLiteDatabase db = TestApp.db();
        // the session's day moved to the future, so the alarm is set whatever today is
        db.execSQL("UPDATE mst_nittei SET kaisaibi_naibu = '2099/3/25' WHERE pk_mst_nittei = 1");
        SessionInfoActivity act = session("102");
        assertTrue(Bookmark.setBookmark(1021, db, act));
        assertTrue(Bookmark.setBookmark(1023, db, act));
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        new Alert(act, am).setAlert(102, db);

        // the alarm goes off: NotificationReceiver posts the notification
        shadowOf(am).getNextScheduledAlarm().operation.send();
        TestApp.waitFor(() -> true, 0);
        List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(ctx.getString(R.string.ja_ItWillBeStartSessionAfterTenMinutes), shadowOf(posted.get(0)).getContentText());

        // tapping it opens the alert list of the session's bookmarked presentations
        Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        AlertShowActivity list = TestApp.start(AlertShowActivity.class, stack[stack.length - 1]);
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        assertEquals(3, lv.getAdapter().getCount());
        assertTrue(TestApp.texts(lv.getAdapter().getView(0, null, lv)).startsWith("シンポジウム\nシンポジウム1 災害時の保健活動\n"));
        assertTrue(TestApp.texts(lv.getAdapter().getView(1, null, lv)).startsWith("S1-1\n"));
        assertTrue(TestApp.texts(lv.getAdapter().getView(2, null, lv)).startsWith("S1-3\n"));

        // a presentation of the list opens behind the conference password
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        assertEquals(ctx.getString(R.string.ja_passwordTitle), shadowOf(latestAlert()).getTitle().toString());
        assertNull(nextStarted());
    }
}
