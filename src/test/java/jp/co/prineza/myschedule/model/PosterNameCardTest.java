/*
 * Checks the e-poster name-card screen end to end. The activity loads the login page into its
 * WebView, and the page's app-qrread: link is intercepted to read a QR code. A text shaped like a
 * card number then loads that card's page. The server pages are also fetched directly, to show
 * that the app-authok: link appears only after the agreement is sent for a known card. Following
 * that link finishes the activity with RESULT_OK and stores the card number and the agreement flag
 * in sys_settei.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-poster name-card check (PosterVPWCheckActivity), passed by the card's QR code. */
@RunWith(RobolectricTestRunner.class)
public class PosterNameCardTest {
    /**
     * Root of the poster pages on the local test server; every URL asserted in this test is built
     * from it.
     */
    static final String BASE = "http://127.0.0.1:18080/poster/";

    @Test
    public void qrCodeOfAKnownCardPasses() throws Exception {
        TestApp.launch();
        PosterVPWCheckActivity a = TestApp.start(PosterVPWCheckActivity.class, new Intent(TestApp.context(), PosterVPWCheckActivity.class));
        WebView web = a.findViewById(R.id.webview);
        assertEquals(BASE + "posterlogin.php", shadowOf(web).getLastLoadedUrl());

        // a QR text that is no name-card number is ignored
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app-qrread:"));
        // readQr is shared with LuncheonTest; a URL is not taken as a card number, so the last
        // loaded URL stays the login page.
        LuncheonTest.readQr(a, "http://example.jp/");
        assertEquals(BASE + "posterlogin.php", shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app-qrread:"));
        LuncheonTest.readQr(a, "C3001");
        String url = shadowOf(web).getLastLoadedUrl();
        // The card number read from the QR code goes into login_id, with act=edit.
        assertEquals(BASE + "1_poster.php?login_id=C3001&act=edit", url);
        // the server asks for the agreement before it lets the card pass
        assertFalse(TestApp.http(url, null).contains("app-authok:"));
        assertFalse(TestApp.http(BASE + "1_poster.php", "act=agree&login_id=C3001").contains("app-authok:"));
        // Only this request, with doui=on and the known card C3001, returns the link, and its href
        // carries the card number that the app stores.
        assertTrue(TestApp.http(BASE + "1_poster.php", "act=agree&login_id=C3001&doui=on").contains("<a href=\"app-authok://C3001\">"));
        assertFalse(TestApp.http(BASE + "1_poster.php", "act=agree&login_id=Z9999&doui=on").contains("app-authok:"));

        // True means the WebView does not load app-authok: itself; the activity handles it by
        // finishing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app-authok://C3001"));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("C3001", PosterVideoFlatTest.settei("e_poster_loginid"));
        assertEquals("1", PosterVideoFlatTest.settei("e_poster_agree"));
    }
}
