package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.fragment.AbstractFragment;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbstractPagerTest {

    /** From a presentation on the session page, the society's password opens the pager of the session's abstracts. */
    @Test
    public void passwordOpensPagerToPageMarkBookmarkTagAndMemo() {
        TestApp.launch();
        SessionInfoActivity session = session("102");
        ((SessionInfoActivity.JavaScriptInterface) shadowOf(sessionWebView(session)).getJavascriptInterface("Android"))
                .showEndai("1021");
        enterPassword("jsphcs2027");
        Intent intent = nextStarted();
        assertEquals(AbstractsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1021", intent.getStringExtra("text"));

        AbstractsActivity act = TestApp.start(AbstractsActivity.class, intent);
        ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
        TestApp.waitFor(() -> true, 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(ReadStatus.STATUS_READ, ReadStatus.getEndaiReadStatus(act, 1021));
        String html = html(pageWebView(act, 0));
        System.out.println(html);
        assertTrue(html.contains("避難所における感染症対策の実際"));

        System.out.println("width " + pager.getWidth());
        pager.setCurrentItem(1, true);
        TestApp.waitFor(() -> ReadStatus.getEndaiReadStatus(act, 1022) == ReadStatus.STATUS_READ, 10000);

        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListReadStatus);
        tapPopupText(act.getResources().getStringArray(R.array.ja_popupListReadStatusDetail)[2]);
        TestApp.waitFor(() -> ReadStatus.getEndaiReadStatus(act, 1022) == ReadStatus.STATUS_READ_LATER, 10000);
        System.out.println("url " + shadowOf(pageWebView(act, 1)).getLastLoadedUrl());

        act.findViewById(R.id.mylistbutton).performClick();
        assertTrue(Bookmark.isEndaiBookmarked(1022, TestApp.db()));

        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListTag);
        Intent tags = nextStarted();
        assertEquals(TagCheckListActivity.class.getName(), tags.getComponent().getClassName());
        System.out.println("tags " + tags.getExtras());

        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListMemo);
        Intent memo = nextStarted();
        assertEquals(MemoActivity.class.getName(), memo.getComponent().getClassName());
        assertEquals("1022", memo.getStringExtra("memoId"));
        assertEquals("2", memo.getStringExtra("type"));
    }

    static WebView pageWebView(AbstractsActivity act, int position) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof AbstractFragment && f.getArguments() != null && f.getView() != null) {
                System.out.println("frag " + f.getArguments());
            }
        }
        ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
        Object f = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        return (WebView) ((Fragment) f).getView().findViewById(R.id.abstractView);
    }
}
