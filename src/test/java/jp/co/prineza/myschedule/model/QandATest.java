package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Q&A page and the tweet page of a session (QandAActivity), opened from the session page. */
@RunWith(RobolectricTestRunner.class)
public class QandATest {
    static final String SERVER = "http://127.0.0.1:18080/smart_gakkai/";

    /** Makes the web account at the server and sets it as the app's login ID. */
    static void account(String email) {
        assertEquals("200\n{\"web_result\":0,\"web_message\":\"\"}", TestApp.http(SERVER + "create_uid",
                "JSON_smart_create_id={\"smart_gakkai\":\"smart_gakkai\",\"smart_uid\":\"" + email + "\",\"smart_language\":\"ja\"}"));
        TestApp.db().execSQL("UPDATE sys_settei SET web_userid = ? WHERE pk_sys_settei = 3", new Object[] {email});
    }

    /** Taps the Q&A icon of a session page and starts the screen it asks for. */
    static QandAActivity fromSessionPage(String sessionId) {
        SessionInfoActivity s = TestApp.start(SessionInfoActivity.class,
                new Intent(TestApp.context(), SessionInfoActivity.class).putExtra("text", sessionId));
        s.findViewById(R.id.qaImageVIew).performClick();
        Intent qa = shadowOf(s).getNextStartedActivity();
        assertEquals(QandAActivity.class.getName(), qa.getComponent().getClassName());
        return TestApp.start(QandAActivity.class, qa);
    }

    /** How often the server replacement has recorded record (its records are shared by the whole run). */
    static int recorded(String handler, String method, String... record) {
        int n = 0;
        for (Object r : TestApp.serverRecord(handler, method)) {
            if (Arrays.equals(record, (String[]) r)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void questionPage() {
        TestApp.launch();
        account("qa.question@example.jp");
        QandAActivity a = fromSessionPage("102");
        WebView web = a.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(SERVER + "qa/gateway?type=session&program_id=1021&email=qa.question%40example.jp&device=appli&lang=ja", url);
        String page = TestApp.http(url, null);
        assertTrue(page.contains("<h2>S1 シンポジウム1 災害時の保健活動</h2>") && page.contains("まだ質問はありません"));

        // a question posted by the page's form is kept and listed
        int asked = recorded("QandAHandler", "questions", "session", "1021", "qa.question@example.jp", "訓練の頻度は？");
        assertTrue(TestApp.http(SERVER + "qa/post", "type=session&program_id=1021&email=qa.question%40example.jp&lang=ja"
                + "&question=" + "%E8%A8%93%E7%B7%B4%E3%81%AE%E9%A0%BB%E5%BA%A6%E3%81%AF%EF%BC%9F").startsWith("303\ngateway?"));
        assertEquals(asked + 1, recorded("QandAHandler", "questions", "session", "1021", "qa.question@example.jp", "訓練の頻度は？"));
        assertTrue(TestApp.http(url, null).contains("<li>訓練の頻度は？</li>"));

        // an e-mail without a web account sees no questions
        page = TestApp.http(url.replace("qa.question", "nobody"), null);
        assertTrue(page.contains("Webアカウントが必要です") && !page.contains("<form"));

        // the page's close link closes the screen
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qaclose:"));
        assertTrue(a.isFinishing());
    }

    static String tweetUrl(Activity a) {
        WebView web = a.findViewById(R.id.webview);
        TestApp.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void tweetPage() {
        TestApp.launch();
        account("qa.tweet@example.jp");
        String url = tweetUrl(fromSessionPage("201"));
        assertEquals(SERVER + "tweet/201/username/qa.tweet", url);
        assertTrue(TestApp.http(url, null).contains("<h2>SL2 特別講演2 地域看護の研究と実践</h2>"));
        int tweeted = recorded("TweetHandler", "tweets", "201", "qa.tweet", "よくわかった");
        assertTrue(TestApp.http(url, "tweet=%E3%82%88%E3%81%8F%E3%82%8F%E3%81%8B%E3%81%A3%E3%81%9F").startsWith("303\n"));
        assertEquals(tweeted + 1, recorded("TweetHandler", "tweets", "201", "qa.tweet", "よくわかった"));
        assertTrue(TestApp.http(url, null).contains("<li><b>qa.tweet</b>：よくわかった</li>"));

        // an e-mail without a web account gets no name, and the page no form
        TestApp.db().execSQL("UPDATE sys_settei SET web_userid = 'nobody@example.jp' WHERE pk_sys_settei = 3");
        url = tweetUrl(TestApp.start(QandAActivity.class, QandAActivity.createTweetIntent(TestApp.context(), 201)));
        assertEquals(SERVER + "tweet/201/username/", url);
        assertFalse(TestApp.http(url, null).contains("<form"));
    }
}
