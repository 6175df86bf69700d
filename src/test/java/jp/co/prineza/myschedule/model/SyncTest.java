/*
 * Tests web sync between the app's database and the test server's accounts, which are read back
 * through WebAccounts. The package-wide helpers query, syncNow, synced and postSync are used by
 * other tests as well. syncNow clears the isRefresh preferences before it taps, so synced then
 * waits only on the isUpdate flag set by that sync. The first test syncs four kinds of records up,
 * empties the app's data folder, and syncs them down into the second install. The others cover
 * auto sync at launch and the alerts for no account, no network, an unknown account, a non-200
 * answer and a timeout.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import conferenceserver.WebAccounts;
import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.host.DeviceCalendarProvider;
import jp.co.prineza.myschedule.model.util.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web sync: what syncs, sync now, a second install, auto sync at start, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Gives the first column of the first row, or null when no row comes back; args fill the ?
     * placeholders. The handle is closed on every call, so each query opens the database afresh.
     */
    static String query(String sql, String... args) {
        SQLiteDatabase db = TestApp.db();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** Taps a sync button and answers its confirmation with OK. */
    static void syncNow(FragmentActivity a, int button) {
        // Clearing isRefresh first lets synced tell this sync from an earlier one: isUpdate then
        // reads false until the app sets it again.
        TestApp.context().getSharedPreferences("isRefresh", Context.MODE_PRIVATE).edit().clear().commit();
        a.findViewById(button).performClick();
        // The confirmation is found by its confirm_dialog tag, and OK on it starts the sync.
        TestApp.waitFor(() -> TestApp.dialog(a, "confirm_dialog") != null, 5000);
        ((AlertDialog) TestApp.dialog(a, "confirm_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for a sync to end well (the app then marks its bookmark screens for refresh). */
    static void synced() {
        // Up to 20 s is allowed for the round trip to the server.
        TestApp.waitFor(() -> TestApp.context().getSharedPreferences("isRefresh", Context.MODE_PRIVATE)
                .getBoolean("isUpdate", false), 20000);
    }

    /** Posts records to the account's sync as another device would (request strings need no escaping). */
    static void postSync(String uid, String arrays) throws Exception {
        // The body is one JSON_smart_sync form field, and arrays is spliced in raw after
        // smart_data_version, e.g. "bookmark":[{...}], so it must be valid JSON members.
        String url = SysSettei.getPostUrl(TestApp.context()) + "sync_data";
        HttpUtils.getStringUsingPost(url, "JSON_smart_sync={\"smart_gakkai\":\"smart_gakkai\",\"smart_uid\":\"" + uid
                + "\",\"smart_language\":\"ja\",\"smart_sync\":{\"bookmark\":1,\"memo\":0,\"read_status\":0,\"tag\":0},"
                + "\"smart_data_version\":2," + arrays + "}");
    }

    /**
     * Children are deleted first because File.delete fails on a directory that still has entries;
     * listFiles gives null for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** A second install: the app's data folder (databases, files, preferences) emptied. */
    private static void freshInstall() {
        Context ctx = TestApp.context();
        // These preference files are cleared through the API before their files are deleted, so
        // the values the context caches in memory are emptied too.
        for (String name : new String[] {"model", "isRefresh", "com.google.android.gcm"}) {
            ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        // Everything under the folder above files goes: databases, files, shared_prefs and any
        // other folder there.
        for (File f : ctx.getFilesDir().getParentFile().listFiles()) {
            delete(f);
        }
    }

    /**
     * Collects one field from each record the server holds for this account and array, in the
     * server's order.
     */
    private static List<Object> server(String uid, String array, String field) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> r : WebAccounts.records("smart_gakkai", uid, array)) {
            values.add(r.get(field));
        }
        return values;
    }

    @Test
    public void dataMadeOnOneInstallReachesASecondInstall() throws Exception {
        MainActivity main = TestApp.launch();
        String uid = "shiro.t@example.jp";
        SettingAccountTest.createOnServer(uid);
        SysSettei.setWebUserId(main, uid);
        SQLiteDatabase db = TestApp.db();
        // Bookmarking session 102 gives presentations 1021 to 1023, as the server check below
        // shows.
        Bookmark.setAllBookmarks(102, db, main);
        Memo.setMemo(db, "101", "1", "受付で資料を受け取る", "");
        // A read status of 2 for presentation 1011 is inserted directly.
        db.execSQL("INSERT INTO trn_endai_read VALUES (1011, 2, '2027/03/01 10:00:00')");
        TagName.insertTagNameWithOnConflict(main, "重要");
        Tag.insertSessionTag(main, 102, TagName.getTagNameRecordId(db, "重要"));
        db.close();

        // choose what to sync, then sync now
        SettingSyncActivity sync = TestApp.start(SettingSyncActivity.class, new Intent(main, SettingSyncActivity.class));
        // Each switch is clicked once, and the assert after it shows all four types, 1 to 4, end
        // up on.
        for (int id : new int[] {R.id.switchBookmark, R.id.switchMemo, R.id.switchTag, R.id.switchReadStatus}) {
            ((Switch) sync.findViewById(id)).performClick();
        }
        assertTrue(SysSettei.isAutoSync(sync, 1) && SysSettei.isAutoSync(sync, 2) && SysSettei.isAutoSync(sync, 3) && SysSettei.isAutoSync(sync, 4));
        syncNow(sync, R.id.btnSync);
        synced();
        // The server gives numbers as Long (1021L, 2L) and the tag id as a String, so the expected
        // lists use those types to be equal.
        assertEquals(List.of(1021L, 1022L, 1023L), server(uid, "bookmark", "endai_no"));
        assertEquals(List.of("受付で資料を受け取る"), server(uid, "memo", "memo"));
        assertEquals(List.of("重要"), server(uid, "tag_name", "tag_name"));
        assertEquals(List.of("102"), server(uid, "tag", "id"));
        assertEquals(List.of(2L), server(uid, "read_status", "status"));
        // The server also keeps the account's choice of kinds, each set to 1.
        assertEquals(Map.of("bookmark", 1L, "memo", 1L, "read_status", 1L, "tag", 1L),
                WebAccounts.settings("smart_gakkai", uid).get("smart_sync"));

        // a second install with the same account gets it all on its first sync
        freshInstall();
        main = TestApp.launch();
        // The fresh launch starts with no bookmarks, so any found later came down in the sync.
        assertEquals("0", query("SELECT count(*) FROM trn_bookmark"));
        SysSettei.setWebUserId(main, uid);
        // The same four types are turned on directly this time, without the switches.
        for (int type = 1; type <= 4; type++) {
            SysSettei.setAutoSync(main, type, true);
        }
        // sync from the my-list tab's footer
        main.getTabHost().setCurrentTab(4);
        // Tab 4's current activity has the footer's mylistbutton, which syncNow taps and confirms.
        syncNow((FragmentActivity) main.getLocalActivityManager().getCurrentActivity(), R.id.mylistbutton);
        synced();
        assertEquals("1021,1022,1023", query("SELECT group_concat(fk_trn_endai) FROM trn_bookmark WHERE deleted=0"));
        assertEquals("受付で資料を受け取る", query("SELECT memo FROM trn_memo WHERE pk_trn_memo=101 AND type=1 AND deleted=0"));
        // The tag row joins to its name, so both tables must have come down from the server.
        assertEquals("102", query("SELECT id FROM trn_tag INNER JOIN trn_tag_name ON fk_trn_tag_name=pk_trn_tag_name WHERE tag_name='重要' AND type=1"));
        assertEquals("2", query("SELECT status FROM trn_endai_read WHERE fk_trn_endai=1011"));
    }

    @Test
    public void autoSyncAtStart_onlyWithAccountAndCalendar() throws Exception {
        // One device calendar, named 仕事, is installed before any launch.
        DeviceCalendarProvider.install("仕事");
        TestApp.launch();
        String uid = "goro.m@example.jp";
        SettingAccountTest.createOnServer(uid);
        // A bookmark of 1011 from another device is put on the server first, so a sync at launch
        // has something to bring down.
        postSync(uid, "\"bookmark\":[{\"endai_no\":1011,\"last_modified\":\"2027/03/01 09:00:00\",\"deleted\":0}]");
        Context ctx = TestApp.context();
        SysSettei.setWebUserId(ctx, uid);
        SysSettei.setAutoSync(ctx, 1, true);
        // Account, auto sync type 1 and the calendar link are set, but not the calendar name.
        SysSettei.setCalRenkei(ctx, true);

        // calendar link on, but no calendar chosen: the start does not sync
        TestApp.launch();
        // Still no bookmark: this launch did not sync.
        assertEquals("0", query("SELECT count(*) FROM trn_bookmark"));
        SysSettei.setCalName(ctx, "仕事");

        TestApp.launch();
        // With the name set, the next launch brings the bookmark down, and its event appears in
        // the calendar.
        assertEquals("1011", query("SELECT group_concat(fk_trn_endai) FROM trn_bookmark WHERE deleted=0"));
        try (Cursor c = ctx.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.TITLE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The title doubles as the assert's message, so a failure shows what was found.
            assertTrue(c.getString(0), c.getString(0).contains("特別講演1 これからの地域保健"));
        }

        // no post URL: nothing to sync with, and the start still comes to the tabs
        SQLiteDatabase db = TestApp.db();
        // post_url in row 3 is emptied; the test passes if the launch below ends without an
        // exception.
        db.execSQL("UPDATE sys_settei SET post_url=? WHERE pk_sys_settei=3", new Object[] {""});
        db.close();
        TestApp.launch();
    }

    private static String failedSync(SettingListActivity list) {
        // The failure text is read from alert_dialog, which is then dismissed and awaited gone so
        // the next case starts with no dialog open.
        syncNow(list, R.id.mylistbutton);
        String text = SettingAccountTest.alert(list);
        ((AlertDialog) TestApp.dialog(list, "alert_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> TestApp.dialog(list, "alert_dialog") == null, 5000);
        return text;
    }

    @Test
    public void syncErrors_noAccountNoNetworkUnknownAccountServerError() throws Exception {
        TestApp.launch();
        Context ctx = TestApp.context();
        SysSettei.setAutoSync(ctx, 1, true);
        SettingListActivity list = TestApp.start(SettingListActivity.class, SettingListActivity.createIntent(ctx));

        // no login ID: the app offers the account screen
        syncNow(list, R.id.mylistbutton);
        // 20 s is allowed for the confirmation that offers the account screen.
        TestApp.waitFor(() -> TestApp.dialog(list, "confirm_dialog") != null, 20000);
        assertTrue(TestApp.texts(TestApp.dialog(list, "confirm_dialog").getWindow().getDecorView())
                .contains(list.getString(R.string.ja_canNotSyncMove)));
        ((AlertDialog) TestApp.dialog(list, "confirm_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> TestApp.dialog(list, "confirm_dialog") == null, 5000);
        // OK on that offer starts SettingAccountActivity.
        assertEquals(SettingAccountActivity.class.getName(), SessionScreens.nextStarted().getComponent().getClassName());

        // no network: nothing is asked or sent
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after this case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // A plain click instead of syncNow: with no network the alert comes at once and no
        // confirmation is asked.
        list.findViewById(R.id.mylistbutton).performClick();
        assertTrue(SettingAccountTest.alert(list).contains(list.getString(R.string.ja_noConnectNetwork)));
        ((AlertDialog) TestApp.dialog(list, "alert_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> TestApp.dialog(list, "alert_dialog") == null, 5000);
        shadowOf(cm).setActiveNetworkInfo(network);

        // an account the server does not know: the server's message
        SysSettei.setWebUserId(ctx, "nobody.x@example.jp");
        String text = failedSync(list);
        // The alert joins the app's sync error string with the server's text, and the server made
        // no settings for the unknown id.
        assertTrue(text, text.contains(list.getString(R.string.ja_syncError)) && text.contains("登録されていません"));
        assertNull(WebAccounts.settings("smart_gakkai", "nobody.x@example.jp"));

        // the server does not answer 200
        SQLiteDatabase db = TestApp.db();
        // The test server gives this path an answer other than 200.
        db.execSQL("UPDATE sys_settei SET post_url=? WHERE pk_sys_settei=3", new Object[] {"http://127.0.0.1:18080/nothing/"});
        db.close();
        assertTrue(failedSync(list).contains(list.getString(R.string.ja_serverResponseError)));
    }

    @Test
    public void syncTimeout() throws Exception {
        TestApp.launch();
        Context ctx = TestApp.context();
        SysSettei.setAutoSync(ctx, 1, true);
        SysSettei.setWebUserId(ctx, "shiro.t@example.jp");
        // a server that takes the request and never answers
        try (ServerSocket silent = new ServerSocket(0)) {
            List<Socket> held = new ArrayList<>();
            // Every connection is accepted and its socket kept in held, so it stays open and gets
            // no reply; closing the server socket makes accept throw, which ends the loop.
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        held.add(silent.accept());
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // As a daemon, the thread does not keep the JVM alive after the test.
            t.setDaemon(true);
            t.start();
            SQLiteDatabase db = TestApp.db();
            db.execSQL("UPDATE sys_settei SET post_url=? WHERE pk_sys_settei=3",
                    new Object[] {"http://127.0.0.1:" + silent.getLocalPort() + "/smart_gakkai/"});
            db.close();
            SettingListActivity list = TestApp.start(SettingListActivity.class, SettingListActivity.createIntent(ctx));
            syncNow(list, R.id.mylistbutton);
            // Up to 70 s is allowed, so the test passes only if the app's own timeout fires within
            // that.
            TestApp.waitFor(() -> TestApp.dialog(list, "alert_dialog") != null, 70000);
            assertTrue(SettingAccountTest.alert(list).contains(list.getString(R.string.ja_timeoutConnect)));
        }
    }
}
