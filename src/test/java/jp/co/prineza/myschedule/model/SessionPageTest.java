package jp.co.prineza.myschedule.model;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionPageTest {

    /** The page of a session: its data, chairs, presentations, attributes and icons, and where its links go. */
    @Test
    public void pageShowsSessionAndLinksGoOn() {
        TestApp.launch();
        SessionInfoActivity act = session("102");
        WebView wv = sessionWebView(act);
        String html = html(wv);
        assertTrue(html.contains("<div class=\"title\">シンポジウム1 災害時の保健活動</div>"));
        assertTrue(html.contains("日本地域公衆衛生ケア学会 / シンポジウム"));
        assertTrue(html.contains("3月25日（木） 13:00 - 15:00"));
        assertTrue(html.contains("座長）木村 さやか<br>北山県立保健福祉大学"));
        assertTrue(html.contains("Android.showEndai('1023');"));
        assertTrue(html.contains("<span class=\"endaiNo\">S1-2</span><span class=\"endaiName\">災害時要配慮者の把握と支援</span>"));
        assertTrue(html.contains("佐藤 健<br>みなと市保健所/国立地域保健研究所"));
        assertTrue(html.contains("Android.showOtherList('3');\">若手研究者企画</a>"));
        assertTrue(html.contains("<span class=\"lang\">日本語</span>"));
        assertFalse(html, html.matches("(?s).*\\{[A-Z_0-9]+\\}.*"));
        assertEquals(View.VISIBLE, act.findViewById(R.id.qaImageVIew).getVisibility());

        SessionInfoActivity.JavaScriptInterface js =
                (SessionInfoActivity.JavaScriptInterface) shadowOf(wv).getJavascriptInterface("Android");
        js.searchSessionByZatyo("2");
        Intent next = nextStarted();
        assertEquals(ZachoEnjaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("木村 さやか", next.getStringExtra("name"));
        js.showOtherList("3");
        assertEquals(OtherListActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "sametime://1"));
        next = nextStarted();
        assertEquals(TimePeriodSessionActivity.class.getName(), next.getComponent().getClassName());

        // Q&A without a web account asks for one first
        act.findViewById(R.id.qaImageVIew).performClick();
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        SysSettei.setWebUserId(act, "user01");
        act.findViewById(R.id.qaImageVIew).performClick();
        next = nextStarted();
        assertEquals(QandAActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("QA extras " + next.getExtras());
    }

    /** My list takes the whole session; taking it off again also clears the session's alert. */
    @Test
    public void bookmarkWholeSessionAndUnbookmarkClearsAlert() {
        TestApp.launch();
        SessionInfoActivity act = session("102");
        WebView wv = sessionWebView(act);
        View myList = act.findViewById(R.id.mylistbutton);
        myList.performClick();
        SQLiteDatabase db = TestApp.db();
        assertTrue(Bookmark.isSessionBookmarked(102, db));
        assertEquals("javascript:editBookmark(true, true, true);", shadowOf(wv).getLastLoadedUrl());

        new Alert(act, (AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).setAlert(102, db);
        assertTrue(Alert.isAlerted(102, db));
        myList.performClick();
        assertFalse(Bookmark.isEndaiBookmarked(1021, db));
        assertFalse(Alert.isAlerted(102, db));
        assertEquals("javascript:editBookmark(false, false, false);", shadowOf(wv).getLastLoadedUrl());
    }

    /** The "+" list: tags through the tag check list, and the session's memo. */
    @Test
    public void tagsAndMemoFromPopup() {
        TestApp.launch();
        assertEquals(TagName.OK, TagName.insertTagNameWithOnConflict(TestApp.context(), "防災"));
        SessionInfoActivity act = session("102");
        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListTag);
        Intent tags = nextStarted();
        TagCheckListActivity tagList = TestApp.start(TagCheckListActivity.class, tags);
        ListView list = (ListView) tagList.findViewById(R.id.tagCheckList);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        View row = list.getAdapter().getView(0, null, list);
        System.out.println(TestApp.texts(row));
        ((android.widget.CheckBox) row.findViewById(R.id.check)).setChecked(true);
        assertTrue(Tag.isExistSessionTag(act, 102));

        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListMemo);
        Intent memo = nextStarted();
        assertEquals(MemoActivity.class.getName(), memo.getComponent().getClassName());
        assertEquals("102", memo.getStringExtra("memoId"));
        assertEquals("1", memo.getStringExtra("type"));
    }
}
