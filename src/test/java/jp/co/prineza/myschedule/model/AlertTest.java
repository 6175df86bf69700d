/*
 * Covers two routes to a notification. In the first, a session alert arrives from the test server
 * by sync and is armed as an alarm ten minutes before session 103. When it fires, the notification
 * opens the alert list, and AlertService arms it again when the app starts after the alarm is
 * lost. In the second, a push message is broadcast to the app's GCM receiver, and the service it
 * starts is run by hand. Its notification opens either one news item or the news list. opened()
 * reads the last intent saved in a notification's PendingIntent to see which screen it starts.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.prineza.myschedule.dbaccess.SysSettei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session alerts that a sync brings in, and push messages: notifications that open their screens. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    /**
     * A PendingIntent may carry several intents; the last saved one is the activity shown on top.
     */
    private static Intent opened(Notification n) {
        Intent[] saved = shadowOf(n.contentIntent).getSavedIntents();
        return saved[saved.length - 1];
    }

    @Test
    public void syncedAlertIsArmed_firesTenMinutesBefore_opensAlertList_AlertServiceRearms() throws Exception {
        TestApp.launch();
        Context ctx = TestApp.context();
        // the first day of the conference is tomorrow (session 103 starts at 10:00)
        Calendar start = Calendar.getInstance();
        // The first conference day is moved to tomorrow, so that the alarm time lies in the future
        // whenever the test runs.
        start.add(Calendar.DAY_OF_MONTH, 1);
        SQLiteDatabase db = TestApp.db();
        db.execSQL("UPDATE mst_nittei SET kaisaibi_naibu=? WHERE pk_mst_nittei=1",
                new Object[] {new SimpleDateFormat("yyyy/M/d").format(start.getTime())});
        db.close();
        // The expected trigger is tomorrow at 9:50, ten minutes before the 10:00 start.
        // Milliseconds are cleared so the value compares exactly with the alarm's trigger time.
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 9, 50, 0);
        start.set(Calendar.MILLISECOND, 0);

        String uid = "rokuro.a@example.jp";
        SettingAccountTest.createOnServer(uid);
        // The server copy holds bookmarks on presentations 1031 and 1032, and an alert switched on
        // for session 103. The sync started below brings them into the app.
        SyncTest.postSync(uid, "\"bookmark\":[{\"endai_no\":1031,\"last_modified\":\"2027/03/01 09:00:00\",\"deleted\":0},"
                + "{\"endai_no\":1032,\"last_modified\":\"2027/03/01 09:00:00\",\"deleted\":0}],"
                + "\"alert\":[{\"session_no\":103,\"on_off\":1,\"last_modified\":\"2027/03/01 09:00:00\"}]");
        SysSettei.setWebUserId(ctx, uid);
        SysSettei.setAutoSync(ctx, 1, true);
        SettingListActivity list = TestApp.start(SettingListActivity.class, SettingListActivity.createIntent(ctx));
        SyncTest.syncNow(list, R.id.mylistbutton);
        SyncTest.synced();
        // deleted 0 in trn_alerm shows that the synced alert row arrived active.
        assertEquals("0", SyncTest.query("SELECT deleted FROM trn_alerm WHERE fk_trn_session=103"));

        // armed ten minutes before the start
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm is scheduled after the sync, and it is the one for session 103.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(start.getTimeInMillis(), alarm.triggerAtTime);

        // it fires: a notification that opens the session's list
        alarms.fireAlarm(alarm);
        TestApp.waitFor(() -> true, 0);
        ShadowNotificationManager nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification n = nm.getNotification(103);
        assertEquals(ctx.getString(R.string.ja_ItWillBeStartSessionAfterTenMinutes), shadowOf(n).getContentText().toString());
        AlertShowActivity shown = TestApp.start(AlertShowActivity.class, opened(n));
        String texts = TestApp.texts(shown.getWindow().getDecorView());
        assertTrue(texts, texts.contains("乳幼児健診未受診児への家庭訪問の効果") && texts.contains("産後うつのスクリーニング体制の構築"));

        // the alarm is gone (a device restart); AlertService, started at the app's start, arms it again
        alarms.getNextScheduledAlarm();
        // getNextScheduledAlarm has removed the alarm. Launching again starts services, and the
        // loop skips other started services until it reaches AlertService's intent.
        TestApp.launch();
        Intent service;
        do {
            service = shadowOf((Application) ctx).getNextStartedService();
        } while (!AlertService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric only records started services, so the service is built and run by hand with
        // the recorded intent.
        Robolectric.buildService(AlertService.class, service).create().startCommand(0, 1);
        // AlertService re-arms the same 9:50 trigger from the stored alert.
        assertEquals(start.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    /** The push service delivers a message to the app's GCM receiver; its service posts the notification. */
    private static Notification push(String message, String pageId, int notificationId) {
        Context ctx = TestApp.context();
        // The intent has the shape of a GCM delivery: the RECEIVE action, addressed to this
        // package, with a message extra and an optional page_id.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(ctx.getPackageName())
                .addCategory(ctx.getPackageName()).putExtra("message", message);
        if (pageId != null) {
            push.putExtra("page_id", pageId);
        }
        ctx.sendBroadcast(push);
        TestApp.waitFor(() -> true, 0);
        Intent service;
        do {
            service = shadowOf((Application) ctx).getNextStartedService();
        } while (!push.getAction().equals(service.getAction()));
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        ShadowNotificationManager nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is polled for up to five seconds rather than read at once.
        TestApp.waitFor(() -> nm.getNotification(notificationId) != null, 5000);
        Notification n = nm.getNotification(notificationId);
        assertEquals(message, shadowOf(n).getContentText().toString());
        return n;
    }

    @Test
    public void pushMessageShowsNotificationThatOpensNews() {
        TestApp.launch();
        Intent open = opened(push("早期参加登録の締切を延長しました", "1", 1));
        assertEquals(WhatsNewDetailActivity.class.getName(), open.getComponent().getClassName());
        // page_id "1" becomes the int news-id extra, and the notification is posted under id 1.
        assertEquals(1, open.getIntExtra(GCMIntentService.INTENT_NEWS_ID, 0));

        // without a news id: the news list
        open = opened(push("お知らせを更新しました", null, Integer.MAX_VALUE));
        assertEquals(WhatsNewActivity.class.getName(), open.getComponent().getClassName());
    }
}
