/*
 * Tests the news screens against a local ConferenceServer that serves a news TSV from a temporary
 * folder, with row dates relative to the current time. setUpNews launches the app and writes the
 * file. It then starts the server on port 0, reads back the port it got, and points the news URL
 * in sys_settei row 3 at it. stopNewsServer stops the server after each test. newsPage waits for
 * the list page's WebView, and readStamp reads the stamp the app saves in trn_news_read for a news
 * id. The tests cover the list's unread and read marks, a detail opened by news id, and the
 * offline messages.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import conferenceserver.ConferenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News (WhatsNewActivity, WhatsNewDetailActivity): the news file from a server replacement whose
 * rows are dated around now (News keeps the rows whose date has passed and drop date has not).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only when setUpNews runs; the offline test leaves it null, and stopNewsServer allows for
     * that.
     */
    private ConferenceServer newsServer;

    /**
     * Formats now plus the offset, in local time, as yyyy/MM/dd HH:mm:ss; a negative offset gives
     * a past time.
     */
    private static String at(long offsetMillis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /** The app, and a news server with: 1 important, 2 with a detail page, 3 without, 4 dropped, 5 not yet out. */
    private String[] setUpNews() throws Exception {
        TestApp.launch();
        // One day in milliseconds: 24 * 3600 * 1000 = 86400000.
        long day = 24L * 3600 * 1000;
        // stamps[i] is the date of row i for rows 1 to 3, so an index equals a news id; index 0 is
        // unused.
        String[] stamps = {null, at(-day), at(-2 * day), at(-3 * day)};
        // Columns are tab-separated, with a {SERVER} token in the detail URLs. Row 4's drop date a
        // day ago and row 5's date a day ahead must keep both rows off the list. Row 1's drop date
        // a day ahead keeps it on.
        String tsv = "1\t\t1\tImportant one\t" + stamps[1] + "\t" + at(day) + "\t{SERVER}/upload/n1.html\tSecretariat\t" + stamps[1] + "\n"
                + "2\t\t0\tSecond one\t" + stamps[2] + "\t\t{SERVER}/upload/n2.html\tCommittee\t" + stamps[2] + "\n"
                + "3\t\t0\tThird one\t" + stamps[3] + "\t\t\tSecretariat\t" + stamps[3] + "\n"
                + "4\t\t0\tDropped one\t" + at(-3 * day) + "\t" + at(-day) + "\t\tSecretariat\t" + at(-3 * day) + "\n"
                + "5\t\t0\tFuture one\t" + at(day) + "\t\t\tSecretariat\t" + at(day) + "\n";
        File upload = tmp.newFolder("upload");
        Files.write(new File(upload, "news_ja.tsv").toPath(), tsv.getBytes(StandardCharsets.UTF_8));
        newsServer = ConferenceServer.start(0, tmp.getRoot());
        SQLiteDatabase db = TestApp.db();
        // Only the stored file URL changes, so the app fetches its news from this server.
        db.execSQL("UPDATE sys_settei SET whatsnew_file_url=? WHERE pk_sys_settei=3",
                new Object[] {"http://127.0.0.1:" + newsServer.getPort() + "/upload/news_ja.tsv"});
        db.close();
        return stamps;
    }

    @After
    public void stopNewsServer() {
        if (newsServer != null) {
            newsServer.stop();
        }
    }

    private static WebView newsPage(WhatsNewActivity activity) {
        LinearLayout list = activity.findViewById(R.id.LinearLayout02);
        // The page is added only after the news is fetched, so the wait allows up to 60000 ms.
        TestApp.waitFor(() -> list.getChildCount() > 0, 60000);
        return (WebView) list.getChildAt(0);
    }

    private static String readStamp(int id) {
        SQLiteDatabase db = TestApp.db();
        try (Cursor c = db.rawQuery("SELECT last_modified FROM trn_news_read WHERE pk_trn_news_read=?", new String[] {"" + id})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void listShowsCurrentNewsUnread_aRowsDetailMarksItRead() throws Exception {
        String[] stamps = setUpNews();
        WhatsNewActivity list = TestApp.start(WhatsNewActivity.class, new Intent(TestApp.context(), WhatsNewActivity.class));
        WebView page = newsPage(list);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Important one") && html.contains("Second one") && html.contains("Third one"));
        assertFalse(html.contains("Dropped one") || html.contains("Future one"));
        // Each row is a table whose id is the news id and whose class is list while it is unread.
        assertTrue(html.contains("<table id=\"2\" class=\"list\">"));
        assertTrue(html.contains("<img id=\"icon_2\" src=\"whats_midoku.png\""));

        // the row's tap script: Android.writeStatus(id, update), then Android.showDetail(url)
        WhatsNewActivity.JavaScriptInterface bridge = (WhatsNewActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android");
        String url = "http://127.0.0.1:" + newsServer.getPort() + "/upload/n2.html";
        bridge.writeStatus(2, stamps[2]);
        bridge.showDetail(url);
        // writeStatus stores the given stamp for the id, which is what marks the row read.
        assertEquals(stamps[2], readStamp(2));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(WhatsNewDetailActivity.class.getName(), detail.getComponent().getClassName());
        WhatsNewDetailActivity detailScreen = TestApp.start(WhatsNewDetailActivity.class, detail);
        assertEquals(url, shadowOf((WebView) detailScreen.findViewById(R.id.webView)).getLastLoadedUrl());

        // back on the list (onStart loads it again): the row is read
        html = shadowOf(newsPage(TestApp.start(WhatsNewActivity.class, new Intent(TestApp.context(), WhatsNewActivity.class))))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<table id=\"2\" class=\"read\">"));
        assertTrue(html.contains("<img id=\"icon_2\" src=\"whats_kidoku.png\""));
        // Row 1 was never opened, so it keeps the list class.
        assertTrue(html.contains("<table id=\"1\" class=\"list\">"));
    }

    @Test
    public void detailByNewsIdFromANotificationOpensItAndMarksItRead() throws Exception {
        String[] stamps = setUpNews();
        // Only the news id is passed. The detail screen must find row 1's URL and stamp itself and
        // store the stamp, which is why the test waits on readStamp(1).
        Intent intent = new Intent(TestApp.context(), WhatsNewDetailActivity.class).putExtra(GCMIntentService.INTENT_NEWS_ID, 1);
        WhatsNewDetailActivity detail = TestApp.start(WhatsNewDetailActivity.class, intent);
        TestApp.waitFor(() -> stamps[1].equals(readStamp(1)), 60000);
        assertEquals("http://127.0.0.1:" + newsServer.getPort() + "/upload/n1.html",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void noNetwork_listAndDetailShowTheAppsMessage() {
        TestApp.launch();
        Context ctx = TestApp.context();
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestApp.start(WhatsNewActivity.class, new Intent(ctx, WhatsNewActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.ja_canNotGetNews), shadowOf(dialog).getTitle().toString());
        assertEquals(ctx.getString(R.string.ja_NewsNeedInternet), shadowOf(dialog).getMessage().toString());

        // With no network, the detail screen shows its message in errorMessage rather than the
        // page.
        WhatsNewDetailActivity detail = TestApp.start(WhatsNewDetailActivity.class,
                new Intent(ctx, WhatsNewDetailActivity.class).putExtra("url", "http://127.0.0.1:18080/upload/news_1_ja.html"));
        assertEquals(ctx.getString(R.string.ja_noConnectNetwork),
                ((TextView) detail.findViewById(R.id.errorMessage)).getText().toString());
    }
}
