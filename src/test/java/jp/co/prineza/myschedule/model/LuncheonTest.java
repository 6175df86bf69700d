/*
 * Tests the luncheon web app shown by LuncheonActivity against the stub server's pages. Since no
 * JavaScript runs under Robolectric, each server page is fetched through TestApp.http and checked
 * separately, and the values the page's script would pass back are handed to the JavaScript bridge
 * by report. The app-qrread:, app-session:, app-textdownload: and app-authok: URLs are caught by
 * the WebViewClient and lead to the QR reader, a session page, and the IC check followed by a
 * save-as-document flow. The stored login and agreement in sys_settei decide which page the next
 * start loads.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The luncheon web app (LuncheonActivity): login by name card and by its QR code, the seminar texts. */
@RunWith(RobolectricTestRunner.class)
public class LuncheonTest {
    /**
     * Root of the stub server's luncheon pages; every URL the tests expect is built from it.
     */
    static final String BASE = "http://127.0.0.1:18080/luncheon/";

    static LuncheonActivity luncheon() {
        return TestApp.start(LuncheonActivity.class,
                LuncheonActivity.createIntent(TestApp.context(), LuncheonActivity.TYPE_LUNCHEON, "ランチョンセミナー"));
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.webview);
    }

    /** What the page's script reports after a load (the hidden inputs loginid and doui_check). */
    static void report(WebView web, String loginId, String doui) {
        // Finishing the page makes the client load a javascript: URL that reads the two hidden
        // inputs; after checking that script, the test calls the bridge itself with the values the
        // page would have given.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("Android.setLoginIdAndAgreement("
                + "document.getElementById('loginid').value, document.getElementById('doui_check').value)"));
        ((LuncheonActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android"))
                .setLoginIdAndAgreement(loginId, doui);
    }

    @Test
    public void nameCardLogin() {
        TestApp.launch();
        LuncheonActivity a = luncheon();
        WebView web = web(a);
        assertEquals(BASE + "login.php", shadowOf(web).getLastLoadedUrl());
        String page = TestApp.http(BASE + "login.php", null);
        assertTrue(page.contains("<a href=\"app-qrread:\">") && page.contains("id=\"loginid\" value=\"\""));
        // Error texts from the server for an unknown card and for a login without the agreement.
        assertTrue(TestApp.http(BASE + "login.php", "act=login&login_id=Z9999&doui=on").contains("この名札番号は登録されていません"));
        assertTrue(TestApp.http(BASE + "login.php", "act=login&login_id=A1002").contains("利用規約への同意が必要です"));

        // a known name card with the agreement: the seminars, and the app keeps the login
        page = TestApp.http(BASE + "login.php", "act=login&login_id=A1002&doui=on");
        assertTrue(page.contains("id=\"loginid\" value=\"A1002\"") && page.contains("id=\"doui_check\" value=\"on\""));
        assertTrue(page.contains("<a href=\"app-session://105\">LS1 ランチョンセミナー1 地域で使うデジタルヘルス</a>"));
        report(web, "A1002", "on");
        // An agreement of "on" is stored as 1, and the next start goes straight to the seminar
        // page of the stored card.
        assertEquals("A1002", PosterVideoFlatTest.settei("luncheon_loginid"));
        assertEquals("1", PosterVideoFlatTest.settei("luncheon_agree"));
        assertEquals(BASE + "1.php?login_id=A1002&act=edit", shadowOf(web(luncheon())).getLastLoadedUrl());

        // a seminar opens its session page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app-session://105"));
        Intent session = shadowOf(a).getNextStartedActivity();
        assertEquals(SessionInfoActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("105", session.getStringExtra("text"));

        // logout: the page reports "xxx"
        assertTrue(TestApp.http(BASE + "1.php?login_id=A1002&act=logout", null).contains("id=\"loginid\" value=\"xxx\""));
        // The logout page's login id "xxx" clears the stored login and sets the agreement to 0, so
        // the next start loads the login page again.
        report(web, "xxx", "");
        assertEquals("", PosterVideoFlatTest.settei("luncheon_loginid"));
        assertEquals("0", PosterVideoFlatTest.settei("luncheon_agree"));
        assertEquals(BASE + "login.php", shadowOf(web(luncheon())).getLastLoadedUrl());
    }

    /** A camera preview frame (NV21, 640x480) showing the QR code of text. */
    static byte[] qrFrame(String text) throws Exception {
        // NV21 holds a w*h luminance plane followed by interleaved chroma of half that size:
        // 640*480*3/2 = 460800 bytes.
        int w = 640, h = 480;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Every byte starts light (200); dark modules are written as 20 into the luminance plane
        // only, leaving the chroma neutral.
        Arrays.fill(nv21, (byte) 200);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (m.get(x, y)) {
                    // The 300x300 code is centred: (640-300)/2 = 170 columns and (480-300)/2 = 90
                    // rows of margin.
                    nv21[(y + 90) * w + x + 170] = 20;
                }
            }
        }
        return nv21;
    }

    /** Runs the QR reader that a started for result on a frame of text, and hands a its result. */
    static void readQr(Activity a, String text) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QRCodeReaderActivity.class.getName(), started.intent.getComponent().getClassName());
        // The reader must be the next activity started for a result; it is built from that same
        // intent.
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, started.intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) reader.findViewById(R.id.qrPreview)).getFakeSurfaceHolder();
        // The fake holder never creates a surface on its own, so each registered callback is told
        // it exists before a frame is fed in.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        reader.onPreviewFrame(qrFrame(text), null);
        assertTrue(reader.isFinishing());
        // The reader's result is handed back to the caller under the intent it was started with.
        shadowOf(a).receiveResult(started.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
    }

    @Test
    public void qrCodeLogin() throws Exception {
        TestApp.launch();
        LuncheonActivity a = luncheon();
        WebView web = web(a);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app-qrread:"));
        readQr(a, "B2001");
        // The code's text is used as the login id, and the seminar page for it is loaded at once.
        assertEquals(BASE + "1.php?login_id=B2001&act=edit", shadowOf(web).getLastLoadedUrl());

        // not agreed yet: the agreement first, then the seminars
        String page = TestApp.http(BASE + "1.php?login_id=B2001&act=edit", null);
        // A card not yet agreed gets the agreement form, with an empty login id for the bridge;
        // after agreeing, the page reports the card.
        assertTrue(page.contains("name=\"act\" value=\"agree\"") && page.contains("id=\"loginid\" value=\"\""));
        assertTrue(TestApp.http(BASE + "1.php", "act=agree&login_id=B2001&doui=on").contains("id=\"loginid\" value=\"B2001\""));
        report(web, "B2001", "on");
        assertEquals("B2001", PosterVideoFlatTest.settei("luncheon_loginid"));

        // a code's text handed in at the start opens that card's page in the same way
        assertEquals(BASE + "1.php?login_id=A1002&act=edit", shadowOf(web(TestApp.start(LuncheonActivity.class,
                LuncheonActivity.createIntent(TestApp.context(), "A1002")))).getLastLoadedUrl());
    }

    @Test
    public void icTextDownload() throws Exception {
        TestApp.launch();
        // Stores a login with agreement, so the text download starts from a logged-in state.
        TestApp.db().execSQL("UPDATE sys_settei SET luncheon_loginid = 'A1001', luncheon_agree = 1 WHERE pk_sys_settei = 3");
        LuncheonActivity a = luncheon();
        WebView web = web(a);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app-textdownload://105"));
        // The download first asks for the society password in a dialog whose view is the EditText.
        AlertDialog society = ShadowAlertDialog.getLatestAlertDialog();
        PosterVideoTest.enter(society, (EditText) shadowOf(society).getView(), "jsphcs2027");

        // the IC name-card check: only a known card with the agreement leads on
        ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
        LuncheonICPWCheckActivity ic = TestApp.start(LuncheonICPWCheckActivity.class, check.intent);
        String url = shadowOf(web(ic)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18080/textdl/textlogin.php", url);
        // Without doui the login page gives no app-authok link; with it, the link carries the card
        // number.
        assertFalse(TestApp.http(url, "act=login&login_id=A1001").contains("app-authok:"));
        assertTrue(TestApp.http(url, "act=login&login_id=A1001&doui=on").contains("<a href=\"app-authok://A1001\">"));
        // Catching app-authok: finishes the check screen and stores the card and its agreement as
        // the download login.
        assertTrue(shadowOf(web(ic)).getWebViewClient().shouldOverrideUrlLoading(web(ic), "app-authok://A1001"));
        assertTrue(ic.isFinishing());
        assertEquals("A1001", PosterVideoFlatTest.settei("download_loginid"));
        assertEquals("1", PosterVideoFlatTest.settei("download_agree"));
        shadowOf(a).receiveResult(check.intent, shadowOf(ic).getResultCode(), shadowOf(ic).getResultIntent());

        // the place to save, then the text from the server
        ShadowActivity.IntentForResult save = shadowOf(a).getNextStartedActivityForResult();
        // The text is saved through the system's create-document flow, suggesting the name
        // text_105.pdf.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals("text_105.pdf", save.intent.getStringExtra(Intent.EXTRA_TITLE));
        File dest = new File(TestApp.context().getCacheDir(), "saved.pdf");
        // A file Uri in the cache directory plays the chosen place, so the written bytes can be
        // read back.
        shadowOf(a).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dest)));
        // Waits up to 10 s for the download to write the file, which must then equal the stub
        // server's PDF byte for byte.
        TestApp.waitFor(() -> dest.length() > 0, 10000);
        assertArrayEquals(Files.readAllBytes(new File("stubs/conferenceserver/data/textpdf/text_105.pdf").toPath()),
                Files.readAllBytes(dest.toPath()));
    }
}
