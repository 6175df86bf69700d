/*
 * Checks the launch path from MainActivity to its five tabs against the test server. A first start
 * copies the asset databases and files, applies the server's data version 2, and starts the
 * introduction for a result; finishing it and handing the result back brings the tabs and clears
 * the first-launch flag. A later start in the same test must leave edited data and files in place
 * and start nothing. The two failure tests preset first_launch to false, then check that a stopped
 * server or no network shows its dialog while data_version stays 1 and the tabs still come.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start chain from the launcher: copy, update, introduction on the first start, the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static boolean tabs(MainActivity main) {
        // Five tabs are taken as the end of the chain; the null check lets this be polled early.
        return main.getTabHost().getTabWidget() != null && main.getTabHost().getTabWidget().getTabCount() == 5;
    }

    private static String query(String sql) {
        SQLiteDatabase db = TestApp.db();
        // This reads the first column of the first row. On an empty result moveToFirst is false
        // and getString throws, so callers only ask for rows known to exist. Each call opens and
        // closes its own handle.
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    private static MainActivity startToTabs() {
        // setup runs create, start and resume; the tabs come later, so the helper waits up to 30
        // s.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor(() -> tabs(main), 30000);
        return main;
    }

    @Test
    public void firstStartCopiesUpdatesShowsIntroductionThenTabs_laterStartSkipsCopyAndIntroduction() throws Exception {
        TestApp.server();
        Context ctx = TestApp.context();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start the introduction is started for a result before the tabs. The copy and
        // update checked below are done by then.
        TestApp.waitFor(() -> shadowOf((Activity) main).peekNextStartedActivityForResult() != null, 30000);

        // the asset databases and img/html were copied, and the server's version 2 applied
        File dataDir = ctx.getFilesDir().getParentFile();
        // The databases folder sits beside files, under the app's data folder.
        assertTrue(new File(dataDir, "databases/schedule1_ja.sqlite").isFile());
        assertTrue(new File(dataDir, "databases/schedule1_en.sqlite").isFile());
        assertTrue(new File(MyResources.getImgPath(ctx), "intro_1_ja.png").isFile());
        assertTrue(new File(MyResources.getHtmlPath(ctx), "whats_ja.html").isFile());
        // The copied assets hold version 1, as the failure tests show; 2 in row 3 means the
        // server's update ran.
        assertEquals("2", query("SELECT data_version FROM sys_settei WHERE pk_sys_settei=3"));
        // With the updated data, session 101's name ends in 【更新】.
        assertTrue(query("SELECT session_name FROM trn_session WHERE pk_trn_session=101").endsWith("【更新】"));

        // the introduction, paged to its end and finished, then the tabs
        Intent intro = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        assertFalse(tabs(main));
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        Button right = introduction.findViewById(R.id.rightButton);
        right.performClick();
        // Two taps reach the page where the right button shows the finish string; the third tap
        // finishes the activity.
        right.performClick();
        assertEquals(ctx.getString(R.string.ja_finishIntro), right.getText().toString());
        right.performClick();
        assertTrue(introduction.isFinishing());
        // The introduction's own result code is handed back by hand with receiveResult, which then
        // brings up the tabs.
        shadowOf((Activity) main).receiveResult(intro, shadowOf(introduction).getResultCode(), null);
        assertTrue(tabs(main));
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        // With the flag cleared, the later start below runs as a returning one.
        assertFalse(IntroductionActivity.isFirstLaunch(ctx));

        // a later start: no copy over what is there, no introduction
        SQLiteDatabase db = TestApp.db();
        // This row and the appended marker stand for user changes; a later start that copied the
        // assets again would lose both, and the last two asserts would fail.
        db.execSQL("INSERT OR REPLACE INTO trn_news_read VALUES (99, 'kept')");
        db.close();
        File html = new File(MyResources.getHtmlPath(ctx), "whats_ja.html");
        try (FileWriter w = new FileWriter(html, true)) {
            w.write("<!--kept-->");
        }
        MainActivity later = startToTabs();
        // Nothing started for a result means no introduction this time.
        assertNull(shadowOf((Activity) later).getNextStartedActivityForResult());
        assertEquals("kept", query("SELECT last_modified FROM trn_news_read WHERE pk_trn_news_read=99"));
        assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8").endsWith("<!--kept-->"));
    }

    @Test
    public void serverDown_updateErrorShownAndTabsStillCome() {
        TestApp.stopServer();
        // With first_launch already false, the start skips the introduction and goes straight to
        // the update.
        TestApp.context().getSharedPreferences("model", Context.MODE_PRIVATE).edit()
                .putBoolean("first_launch", false).commit();
        try {
            startToTabs();
            // getLatestAlertDialog gives the last alert Robolectric saw; for a stopped server the
            // failure string is its title.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(TestApp.context().getString(R.string.ja_canNotUpadteData),
                    shadowOf(dialog).getTitle().toString());
            // data_version stays at the copied 1 because no update was applied.
            assertEquals("1", query("SELECT data_version FROM sys_settei WHERE pk_sys_settei=3"));
        } finally {
            // The finally restarts the server so later tests find it up even when an assert
            // failed.
            TestApp.server();
        }
    }

    @Test
    public void noNetwork_appMessageShownAndTabsStillCome() {
        TestApp.server();
        ConnectivityManager cm = (ConnectivityManager) TestApp.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; here the string is the dialog's
        // message, not its title.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestApp.context().getSharedPreferences("model", Context.MODE_PRIVATE).edit()
                .putBoolean("first_launch", false).commit();
        startToTabs();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestApp.context().getString(R.string.ja_noConnectNetwork),
                shadowOf(dialog).getMessage().toString());
        assertEquals("1", query("SELECT data_version FROM sys_settei WHERE pk_sys_settei=3"));
    }
}
