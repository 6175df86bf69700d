/*
 * Exercises the session page for session 102 through the SessionScreens helpers: the HTML it hands
 * to its WebView, the calls made by its JavaScript bridge and its URL handler, the my-list button,
 * and the "+" popup. Robolectric's WebView runs no script, so each test reads the loaded HTML and
 * the last javascript: URL, and calls the bridge or the WebViewClient directly, as a tap on a link
 * would. Started activities are taken one at a time from the application's queue with nextStarted,
 * so each check consumes the intent of the action just before it.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The session page (SessionInfoActivity), as the program, search and lists open it. */
@RunWith(RobolectricTestRunner.class)
public class SessionPageTest {

    /** Its data, chairs, presentations, attributes and icons; the chair, attribute, same-time and Q&A links. */
    @Test
    public void pageShowsSessionAndItsLinksGoOn() {
        TestApp.launch();
        // The read status is stored before the page opens, so it is already there when the page
        // sets its icons after loading.
        ReadStatus.setEndaiReadStatus(TestApp.context(), 1022, ReadStatus.STATUS_READ_LATER);
        SessionInfoActivity act = session("102");
        WebView wv = sessionWebView(act);
        String html = html(wv);
        assertTrue(html.contains("<div class=\"title\">シンポジウム1 災害時の保健活動</div>"));
        assertTrue(html.contains("日本地域公衆衛生ケア学会 / シンポジウム"));
        assertTrue(html.contains("3月25日（木） 13:00 - 15:00"));
        assertTrue(html.contains("Android.searchSessionByZatyo('2');\">\n座長）木村 さやか<br>北山県立保健福祉大学"));
        assertTrue(html.contains("Android.showEndai('1022');\">\n<img name=\"readstatus\""));
        assertTrue(html.contains("<span class=\"endaiNo\">S1-2</span><span class=\"endaiName\">災害時要配慮者の把握と支援</span>"));
        assertTrue(html.contains("佐藤 健<br>みなと市保健所/国立地域保健研究所"));
        assertTrue(html.contains("Android.showOtherList('3');\">若手研究者企画</a>"));
        assertTrue(html.contains("<span class=\"lang\">日本語</span>"));
        // No {NAME}-style template placeholder may be left unfilled; (?s) lets .* span the
        // newlines of the page.
        assertFalse(html, html.matches("(?s).*\\{[A-Z_0-9]+\\}.*"));
        // once loaded, the page gets each presentation's read-status icon
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "about:blank");
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("editReadStatus(0,2,0);"));

        // Calling the bridge stands in for the chair link's onclick: chair id 2 goes in, and the
        // person page that starts gets the chair's name as its "name" extra.
        bridge(act).searchSessionByZatyo("2");
        Intent next = nextStarted();
        assertEquals(ZachoEnjaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("木村 さやか", next.getStringExtra("name"));
        bridge(act).showOtherList("3");
        assertEquals(OtherListActivity.class.getName(), nextStartedClass());
        // shouldOverrideUrlLoading returns true when the page handles the custom sametime scheme
        // itself, here by starting the same-time session list.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "sametime://1"));
        assertEquals(TimePeriodSessionActivity.class.getName(), nextStartedClass());

        // Q&A: without a web account the page asks for one first
        View qa = act.findViewById(R.id.qaImageVIew);
        // The Q&A icon is shown for this session, and the rest of the test drives the account gate
        // in front of it.
        assertEquals(View.VISIBLE, qa.getVisibility());
        qa.performClick();
        assertEquals(act.getString(R.string.ja_setAccountForQA), alertMessage());
        // Accepting the prompt opens the account settings instead of Q&A; once a web user id is
        // stored, the same icon opens Q&A directly.
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingAccountActivity.class.getName(), nextStartedClass());
        SysSettei.setWebUserId(act, "user01");
        qa.performClick();
        assertEquals(QandAActivity.class.getName(), nextStartedClass());
    }

    /** My list takes the whole session or one presentation; taking the session's bookmarks off clears its alert. */
    @Test
    public void bookmarkSessionAndEachPresentationUnbookmarkClearsAlert() {
        TestApp.launch();
        SessionInfoActivity act = session("102");
        WebView wv = sessionWebView(act);
        SQLiteDatabase db = TestApp.db();
        // Alert takes the page as its context and the alarm service; it sets the session's alert
        // before each removal, so the test can see the removal clear it.
        Alert alert = new Alert(act, (AlarmManager) act.getSystemService(Context.ALARM_SERVICE));

        View myList = act.findViewById(R.id.mylistbutton);
        // Bookmarking the whole session also marks each presentation, and the page is told so with
        // all three flags true through a javascript: call.
        myList.performClick();
        assertTrue(Bookmark.isSessionBookmarked(102, db));
        assertEquals("javascript:editBookmark(true, true, true);", shadowOf(wv).getLastLoadedUrl());
        alert.setAlert(102, db);
        myList.performClick();
        // After the session's bookmarks are taken off, bookmarkStatus is 0, and the alert set just
        // above is gone too.
        assertEquals(0, Bookmark.bookmarkStatus(102, db));
        assertFalse(Alert.isAlerted(102, db));
        assertEquals("javascript:editBookmark(false, false, false);", shadowOf(wv).getLastLoadedUrl());

        // one presentation, from its abstract page
        AbstractsActivity abs = abstracts("1022");
        // Bookmarking one presentation from its abstract page leaves the session with status 1,
        // not the 0 seen after the full removal.
        abs.findViewById(R.id.mylistbutton).performClick();
        assertEquals(1, Bookmark.bookmarkStatus(102, db));
        alert.setAlert(102, db);
        // Taking off the session's only remaining bookmark clears the alert, just as the
        // whole-session removal did.
        abs.findViewById(R.id.mylistbutton).performClick();
        assertFalse(Bookmark.isEndaiBookmarked(1022, db));
        assertFalse(Alert.isAlerted(102, db));
    }

    /** The "+" list: tags through the tag check list, and the session's memo. */
    @Test
    public void tagsAndMemoFromPopup() {
        TestApp.launch();
        // The tag must exist before the check list opens, because the list is expected to hold
        // exactly this one row.
        assertEquals(TagName.OK, TagName.insertTagNameWithOnConflict(TestApp.context(), "防災"));
        SessionInfoActivity act = session("102");
        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListTag);
        // The popup only queues the tag list's intent, so the test starts it itself to get the
        // activity.
        TagCheckListActivity tags = TestApp.start(TagCheckListActivity.class, nextStarted());
        ListView list = (ListView) tags.findViewById(R.id.tagCheckList);
        // The adapter is set some time after the start, so the wait checks that it is non-null
        // before counting rows.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("防災\n", TestApp.texts(row));
        ((CheckBox) row.findViewById(R.id.check)).setChecked(true);
        // Checking the box writes the session tag at once, with no save step, and unchecking it
        // removes the tag again.
        assertTrue(Tag.isExistSessionTag(act, 102));
        ((CheckBox) row.findViewById(R.id.check)).setChecked(false);
        assertFalse(Tag.isExistSessionTag(act, 102));

        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListMemo);
        Intent memo = nextStarted();
        assertEquals(MemoActivity.class.getName(), memo.getComponent().getClassName());
        // The memo screen gets the session id and a type extra, which together select this
        // session's memo.
        assertEquals("102", memo.getStringExtra("memoId"));
        assertEquals("1", memo.getStringExtra("type"));
    }
}
