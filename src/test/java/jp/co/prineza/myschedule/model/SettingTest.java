/*
 * Robolectric tests of the settings list: deleting search history through a confirmation dialog,
 * opening the privacy policy page, and switching between Japanese and English. The language switch
 * changes the open database file but must keep account and sync settings.
 * ResourceConverter.LANGUAGE_MODE is a static shared by every test in the run, so the @After hook
 * puts it back to 1, the Japanese mode as the asserts show, whatever a test left behind.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings list: search history, privacy policy; the language switch (font size: FontSizeTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @After
    public void japaneseForTheNextTest() {
        // Without this, a test that ends in English would leave later tests starting in mode 0.
        ResourceConverter.LANGUAGE_MODE = 1;
    }

    private static SettingListActivity settings() {
        // The list is opened through its own createIntent, the same intent the app builds for it.
        return TestApp.start(SettingListActivity.class, SettingListActivity.createIntent(TestApp.context()));
    }

    @Test
    public void deleteSearchHistory() {
        TestApp.launch();
        SQLiteDatabase db = TestApp.db();
        // One history row is inserted so the delete has something to remove; the handle is closed
        // before the screen opens.
        db.execSQL("INSERT INTO trn_search_history VALUES ('地域看護', '2027/03/01 10:00:00')");
        db.close();
        SettingListActivity list = settings();
        ((ListView) list.findViewById(R.id.menulist)).performItemClick(null, 3, 3);
        // Row 3 of the menu is the history delete, and its confirmation must show the question
        // before OK is pressed.
        TestApp.waitFor(() -> TestApp.dialog(list, "confirm_dialog") != null, 5000);
        assertTrue(TestApp.texts(TestApp.dialog(list, "confirm_dialog").getWindow().getDecorView())
                .contains(list.getString(R.string.ja_isDeleteSearchHistory)));
        ((AlertDialog) TestApp.dialog(list, "confirm_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The count is awaited rather than read once, so the check holds whether the delete runs
        // at once or later.
        TestApp.waitFor(() -> "0".equals(SyncTest.query("SELECT count(*) FROM trn_search_history")), 5000);
    }

    private static WebView page(WebViewActivity a) {
        ViewGroup box = a.findViewById(R.id.LinearLayout02);
        // The WebView is taken as the last child of LinearLayout02, so a view added after it would
        // break this lookup.
        return (WebView) box.getChildAt(box.getChildCount() - 1);
    }

    @Test
    public void privacyPolicy() {
        TestApp.launch();
        SettingListActivity list = settings();
        ((ListView) list.findViewById(R.id.menulist)).performItemClick(null, 4, 4);
        // Row 4 opens the policy; nextStarted gives the started intent so the test can build that
        // screen itself.
        WebViewActivity policy = TestApp.start(WebViewActivity.class, SessionScreens.nextStarted());
        // Robolectric's WebView keeps the last loadDataWithBaseURL call, so the HTML the screen
        // built can be read back.
        String html = shadowOf(page(policy)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>プライバシーポリシー</h1>") && html.contains("font-size:14px"));
        assertEquals(policy.getString(R.string.ja_privacyPolicy),
                ((android.widget.TextView) policy.findViewById(R.id.headertitle)).getText().toString());
    }

    /** Home → help → next → the introduction's language button (its first page). */
    private static void switchLanguage(MainActivity main) {
        // The home tab's activity is found by the current tab tag; the pager fragment at position
        // 1 is looked up by FragmentPagerAdapter's android:switcher:<pager id>:<position> tag, and
        // its view is an AdapterView of icons.
        Activity home = main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
        AdapterView<?> icons = (AdapterView<?>) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        // Icon 2 opens help.
        icons.performItemClick(null, 2, 2);
        WebViewActivity help = TestApp.start(WebViewActivity.class, SessionScreens.nextStarted());
        help.findViewById(R.id.headerrighticon).performClick();
        IntroductionActivity intro = TestApp.start(IntroductionActivity.class, SessionScreens.nextStarted());
        // The left button on the introduction's first page switches language and asks for
        // MainActivity to start again, which the assert below checks.
        intro.findViewById(R.id.leftButton).performClick();
        Intent restart = SessionScreens.nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void languageSwitch_changesTextsAndDatabase_keepsSettings() {
        MainActivity main = TestApp.launch();
        Context ctx = TestApp.context();
        // A login id and auto sync for type 2 are set before the switch so the test can show both
        // survive it.
        SysSettei.setWebUserId(ctx, "hachiro@example.jp");
        SysSettei.setAutoSync(ctx, 2, true);
        // Session 102's name differs between the two databases, so it tells which one is open.
        String session = "SELECT session_name FROM trn_session WHERE pk_trn_session=102";
        assertEquals("シンポジウム1 災害時の保健活動", SyncTest.query(session));

        switchLanguage(main);
        // Mode 0 with the _en file means English, and session 102 now reads from that file.
        assertEquals(0, ResourceConverter.LANGUAGE_MODE);
        assertTrue(TestApp.db().getPath().endsWith("schedule1_en.sqlite"));
        assertTrue(SyncTest.query(session).startsWith("Symposium 1"));
        assertEquals("hachiro@example.jp", SysSettei.getWebUserId(ctx));
        assertTrue(SysSettei.isAutoSync(ctx, 2));
        // The settings screen's first text is the English setting string.
        assertTrue(TestApp.texts(settings().getWindow().getDecorView()).startsWith(ctx.getString(R.string.setting)));

        // back to Japanese, with a setting changed in English
        SysSettei.setWebUserId(ctx, "hachiro.n@example.jp");
        // The id was changed while in English; after switching back, the final check shows that
        // change carried over to the Japanese side.
        main = TestApp.launch();
        switchLanguage(main);
        assertEquals(1, ResourceConverter.LANGUAGE_MODE);
        assertTrue(TestApp.db().getPath().endsWith("schedule1_ja.sqlite"));
        assertEquals("hachiro.n@example.jp", SysSettei.getWebUserId(ctx));
        // The settings screen now starts with the Japanese setting string.
        assertTrue(TestApp.texts(settings().getWindow().getDecorView()).startsWith(ctx.getString(R.string.ja_setting)));
    }
}
