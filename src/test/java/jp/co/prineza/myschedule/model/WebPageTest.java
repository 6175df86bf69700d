/*
 * Robolectric tests of the app's two web screens, which check how their WebViewClients route links
 * and handle errors and downloads. The local information page is checked for its rewritten web
 * link and for which URLs go to other apps rather than the page. The browser screen is checked for
 * its title, first load and reload, the error page after a failed load, and a PDF link. PDF links
 * must be downloaded and handed to a viewer that viewer() registers with the shadow package
 * manager.
 */
package jp.co.prineza.myschedule.model;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The links of the local information pages (WebViewActivity) and the browser screen (WebViewBrowserActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * The page is found as the last child of LinearLayout02, so a view added after the web view
     * would break the lookup.
     */
    static WebView page(WebViewActivity a) {
        LinearLayout box = a.findViewById(R.id.LinearLayout02);
        return (WebView) box.getChildAt(box.getChildCount() - 1);
    }

    /** Makes the device have an app that views type (and scheme, when not null). */
    static void viewer(String type, String scheme) throws Exception {
        // ACTION_VIEW plus CATEGORY_DEFAULT is what an implicit view intent needs to resolve to
        // the fake activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // Each type gets its own activity name, e.g. "text/html" becomes viewer.app.Viewtext_html.
        ComponentName viewer = new ComponentName("viewer.app", "viewer.app.View" + type.replace('/', '_'));
        shadowOf(TestApp.context().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(TestApp.context().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void webScheduleLinksLeaveThePage() throws Exception {
        TestApp.launch();
        WebViewActivity a = TestApp.start(WebViewActivity.class,
                new Intent(TestApp.context(), WebViewActivity.class).putExtra("title", "Web版マイスケジュール").putExtra("file", "myschedule_ja.html"));
        String data = shadowOf(page(a)).getLastLoadDataWithBaseURL().data;
        // The page's {RENKEI} placeholder must be replaced by the server address, with none left
        // over.
        assertTrue(data.contains("href=\"http://127.0.0.1:18080/smart_gakkai/\"") && !data.contains("{RENKEI}"));

        // the web link goes to the device's browser, an image to the figure viewer, tel: to the phone
        viewer("text/html", "http");
        WebViewClient client = shadowOf(page(a)).getWebViewClient();
        // True means the WebView does not load the link itself; the intent goes to the http viewer
        // registered above.
        assertTrue(client.shouldOverrideUrlLoading(page(a), "http://127.0.0.1:18080/smart_gakkai/"));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals("viewer.app", browser.getComponent().getPackageName());
        assertEquals("http://127.0.0.1:18080/smart_gakkai/", browser.getDataString());
        // A bare image file name opens the figure viewer, which gets the name as imgFileName.
        assertTrue(client.shouldOverrideUrlLoading(page(a), "fig_1021.png"));
        assertEquals("fig_1021.png", shadowOf(a).getNextStartedActivity().getStringExtra("imgFileName"));
        assertTrue(client.shouldOverrideUrlLoading(page(a), "tel:0312345678"));
        assertEquals(Uri.parse("tel:0312345678"), shadowOf(a).getNextStartedActivity().getData());
        // Asset pages return false, so the WebView keeps loading them in place.
        assertFalse(client.shouldOverrideUrlLoading(page(a), "file:///android_asset/top.html"));
    }

    @Test
    public void browserScreen() throws Exception {
        TestApp.launch();
        String url = "http://127.0.0.1:18080/weather/index.html";
        WebViewBrowserActivity a = TestApp.start(WebViewBrowserActivity.class,
                WebViewBrowserActivity.createIntent(TestApp.context(), url, "天気"));
        WebView web = a.findViewById(R.id.webview);
        assertEquals("天気", ((TextView) a.findViewById(R.id.headertitle)).getText().toString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        a.findViewById(R.id.headerrighticon).performClick();
        // One click on the header's right icon calls reload() once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // a failed load shows the error page; reload then loads the address again
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A refused connection followed by onPageFinished puts the error description inside a <p>
        // of the page loaded with loadDataWithBaseURL.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        client.onPageFinished(web, url);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>net::ERR_CONNECTION_REFUSED</p>"));
        a.findViewById(R.id.headerrighticon).performClick();
        // After the error, the same button leaves the reload count at 1 and loads url again, so
        // the error page is not simply reloaded.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // a PDF link is downloaded from the server (to the device's storage) and handed to a PDF viewer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No scheme is given, so the filter is on the type alone.
        viewer("application/pdf", null);
        // True here means the download runs in the background, while the page stays where it is.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/textpdf/text_105.pdf"));
        // Waits up to 10000 ms for the viewer intent; peek leaves it for the next line to take.
        TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The file keeps the name of the server's file; the full URI is the failure message.
        assertTrue(view.getData().toString(), view.getData().getPath().endsWith("/text_105.pdf"));
    }
}
