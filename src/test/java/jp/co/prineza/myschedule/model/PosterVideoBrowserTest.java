/*
 * Drives the e-poster viewer with a name card already stored. The activity appends the stored
 * login id and device=appli to the poster URL it is given. The server's page links an HLS
 * playlist. The WebViewClient leaves ordinary pages to the WebView but turns the playlist link
 * into a start of VideoPlayActivity. The test then plays that video once the prepared callback
 * fires, and checks that the page's app-logout: link empties the stored login id and finishes the
 * viewer.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-poster viewer (PosterVideoBrowserActivity): the poster page, its video in VideoPlayActivity, the logout link. */
@RunWith(RobolectricTestRunner.class)
public class PosterVideoBrowserTest {

    @Test
    public void ePosterPageAndItsVideo() {
        TestApp.launch();
        // Stores a card so the viewer has a login id to add; A1001 then appears in the loaded URL
        // as &loginid=A1001.
        TestApp.db().execSQL("UPDATE sys_settei SET e_poster_loginid = 'A1001' WHERE pk_sys_settei = 3");
        String poster = "http://127.0.0.1:18080/eposter/EP-02.html?no=EP-02";
        PosterVideoBrowserActivity b = TestApp.start(PosterVideoBrowserActivity.class,
                PosterVideoBrowserActivity.createIntent(TestApp.context(), poster));
        WebView web = b.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(poster + "&loginid=A1001&device=appli", url);

        // the page that the server gives links its video, an HLS playlist with its segment
        assertTrue(TestApp.http(url, null).contains("<a href=\"EP-02.m3u8\">"));
        String video = "http://127.0.0.1:18080/eposter/EP-02.m3u8";
        // The result of TestApp.http begins with the status code and a newline, so
        // "200\n#EXTM3U\n" means a successful response whose body is a playlist.
        assertTrue(TestApp.http(video, null).startsWith("200\n#EXTM3U\n"));
        assertTrue(TestApp.http("http://127.0.0.1:18080/eposter/EP-02_0.ts", null).startsWith("200\n"));

        // following it plays it, at once when ready
        WebViewClient client = shadowOf(web).getWebViewClient();
        // False: another poster page is left to the WebView to load, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/eposter/EP-01.html?no=EP-01"));
        assertTrue(client.shouldOverrideUrlLoading(web, video));
        Intent play = shadowOf(b).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayActivity v = TestApp.start(VideoPlayActivity.class, play);
        VideoView view = v.findViewById(R.id.videoView);
        assertEquals(video, shadowOf(view).getVideoURIString());
        // The shadow VideoView does not prepare media, so the prepared callback is fired by hand
        // to reach the activity's start call.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // the page's logout link logs the e-poster name card out and closes the viewer
        assertTrue(client.shouldOverrideUrlLoading(web, "app-logout:"));
        assertTrue(b.isFinishing());
        // Logging out leaves the column as an empty string, as read through
        // PosterVideoFlatTest.settei.
        assertEquals("", PosterVideoFlatTest.settei("e_poster_loginid"));
    }
}
