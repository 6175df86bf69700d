/*
 * Tests the web account screens against the conference server's account store, which is read
 * through WebAccounts. New accounts go through the new-account page's WebView. Its submit link
 * triggers the URL handler, which loads a script that would call the bridge, so the test calls
 * that bridge method by reflection. Logins go through the account screen's edit dialog. Each path
 * ends in a fragment dialog tagged alert_dialog, whose text alert waits for, and success shows as
 * the web user id stored in SysSettei.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import conferenceserver.WebAccounts;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web account (settings → account): a new account, and logging in with an existing one. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountTest {

    /** The alert dialog's texts, once it shows. */
    static String alert(FragmentActivity a) {
        // The dialog is a tagged fragment shown after the server's reply, so it is polled for by
        // tag for up to ten seconds.
        TestApp.waitFor(() -> TestApp.dialog(a, "alert_dialog") != null, 10000);
        return TestApp.texts(TestApp.dialog(a, "alert_dialog").getWindow().getDecorView());
    }

    /** Makes the account on the server as another device would. */
    static void createOnServer(String address) throws Exception {
        // The endpoint is the app's post URL with create_uid appended, and the body is one form
        // field holding a JSON object with the society key, the address and the language.
        String url = SysSettei.getPostUrl(TestApp.context()) + "create_uid";
        HttpUtils.getStringUsingPost(url, "JSON_smart_create_id={\"smart_gakkai\":\"smart_gakkai\",\"smart_uid\":\""
                + address + "\",\"smart_language\":\"ja\"}");
        assertTrue(WebAccounts.exists("smart_gakkai", address));
    }

    /** Types an address into the new-account page and taps its submit link (the page's script calls the bridge). */
    private static void submit(SettingNewAccountActivity page, String address) throws Exception {
        WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("id=\"mailaddress\""));
        // The submit link is handled in shouldOverrideUrlLoading, which answers by loading a
        // javascript: URL that passes the field's value to the bridge.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://submit");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("Android.onGetLoginId(document.getElementById(\"mailaddress\").value)"));
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The bridge is held as an Object, so onGetLoginId is found and invoked by reflection,
        // with setAccessible in case its class is not public.
        Method m = bridge.getClass().getMethod("onGetLoginId", String.class);
        m.setAccessible(true);
        m.invoke(bridge, address);
    }

    @Test
    public void newAccountFromHomeSettings_takenOrNonAddressRefused() throws Exception {
        MainActivity main = TestApp.launch();
        // MainActivity hosts its tabs as local activities, and the current one is the home screen.
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        // Home, second icon page: settings
        AdapterView<?> icons = (AdapterView<?>) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        // Position 1 on the second icon page is settings; its queued intent is started by the
        // test.
        icons.performItemClick(null, 1, 1);
        SettingListActivity list = TestApp.start(SettingListActivity.class, SessionScreens.nextStarted());
        ((ListView) list.findViewById(R.id.menulist)).performItemClick(null, 0, 0);
        // Row 0 of the settings menu opens the account screen.
        SettingAccountActivity account = TestApp.start(SettingAccountActivity.class, SessionScreens.nextStarted());

        String address = "hanako.s@example.jp";
        account.findViewById(R.id.headerrighticon).performClick();
        // The new-account page is started for a result, and its intent is kept both to start the
        // page again and to return the page's result to the account screen.
        ShadowActivity.IntentForResult open = shadowOf(account).getNextStartedActivityForResult();
        SettingNewAccountActivity page = TestApp.start(SettingNewAccountActivity.class, open.intent);
        submit(page, address);
        assertTrue(alert(page).contains(page.getString(R.string.ja_registeredLoginId)));
        assertTrue(WebAccounts.exists("smart_gakkai", address));
        // A successful registration stores the address as the web user id at once, before the
        // dialog is dismissed.
        assertEquals(address, SysSettei.getWebUserId(page));
        ((AlertDialog) TestApp.dialog(page, "alert_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingNewAccountActivity done = page;
        TestApp.waitFor(done::isFinishing, 5000);
        // The page's result code and intent are passed to the account screen by hand, after which
        // the screen shows the new login id.
        shadowOf(account).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(address, ((TextView) account.findViewById(R.id.textLoginId)).getText().toString());

        // the same address again: the server refuses it
        page = TestApp.start(SettingNewAccountActivity.class, open.intent);
        // Submitting the same address again is refused by the server, and the alert shows the
        // server's message together with the app's error text.
        submit(page, address);
        String text = alert(page);
        assertTrue(text, text.contains(page.getString(R.string.ja_createAccountError)) && text.contains("既に登録されています"));

        // not an e-mail address: refused before anything is sent
        page = TestApp.start(SettingNewAccountActivity.class, open.intent);
        // Input that is not an e-mail address is caught in the app, so the alert names the problem
        // and the server never gets such an account.
        submit(page, "hanako");
        assertTrue(alert(page).contains(page.getString(R.string.ja_notMailAddress)));
        assertFalse(WebAccounts.exists("smart_gakkai", "hanako"));
    }

    /**
     * Tapping the shown login id opens a fragment edit dialog; the helper fills its field and
     * presses OK.
     */
    private static void enterLoginId(SettingAccountActivity account, String text) {
        account.findViewById(R.id.textLoginId).performClick();
        TestApp.waitFor(() -> TestApp.dialog(account, "simple_edittext_dialog") != null, 5000);
        Dialog edit = TestApp.dialog(account, "simple_edittext_dialog");
        ((EditText) edit.findViewById(R.id.editText)).setText(text);
        ((AlertDialog) edit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logInWithExistingAccount_unknownOrNonAddressRefused() throws Exception {
        TestApp.launch();
        // The account is made on the server first, so only the last login, with its address,
        // succeeds.
        createOnServer("jiro.k@example.jp");
        SettingAccountActivity account = TestApp.start(SettingAccountActivity.class,
                SettingAccountActivity.createIntent(TestApp.context()));

        enterLoginId(account, "nobody@example.jp");
        String text = alert(account);
        assertTrue(text, text.contains(account.getString(R.string.ja_loginError)) && text.contains("登録されていません"));
        // A failed login leaves the stored web user id empty.
        assertEquals("", SysSettei.getWebUserId(account));

        enterLoginId(account, "jiro");
        assertTrue(alert(account).contains(account.getString(R.string.ja_loginNotMailAddress)));
        assertEquals("", SysSettei.getWebUserId(account));

        enterLoginId(account, "jiro.k@example.jp");
        // No dialog is checked on success, so the test waits for the stored id to become the
        // address.
        TestApp.waitFor(() -> "jiro.k@example.jp".equals(SysSettei.getWebUserId(account)), 10000);
    }
}
