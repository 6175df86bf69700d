package jp.co.prineza.myschedule.model;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionAlertTest {

    @Test
    public void alertNotificationOpensListOfBookmarkedPresentations() throws Exception {
        TestApp.launch();
        Context ctx = TestApp.context();
        SQLiteDatabase db = TestApp.db();
        db.execSQL("UPDATE mst_nittei SET kaisaibi_naibu = '2099/3/25' WHERE pk_mst_nittei = 1");
        SessionInfoActivity act = session("102");
        act.findViewById(R.id.mylistbutton).performClick();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        new Alert(act, am).setAlert(102, db);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        System.out.println("alarm " + alarm);
        alarm.operation.send();
        TestApp.waitFor(() -> true, 0);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        System.out.println("notes " + all);
        Notification n = all.get(0);
        System.out.println("text " + shadowOf(n).getContentText());
        List<Intent> stack = shadowOf(n.contentIntent).getSavedIntents() == null ? null : java.util.Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
        System.out.println("stack " + stack);
        Intent open = stack.get(stack.size() - 1);
        AlertShowActivity list = TestApp.start(AlertShowActivity.class, open);
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        System.out.println("count " + lv.getAdapter().getCount());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            System.out.println("row " + TestApp.texts(lv.getAdapter().getView(i, null, lv)));
        }
        System.out.println(TestApp.texts(list.getWindow().getDecorView()));
    }
}
