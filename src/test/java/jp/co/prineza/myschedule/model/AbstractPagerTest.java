/*
 * Drives the abstract pager end to end. A presentation tapped on session 102 asks for the society
 * password, and after entry only society 1 counts as matched. The started AbstractsActivity holds
 * one WebView page per presentation of the session. The test then checks that showing a page marks
 * it read, and that the my-list button bookmarks the page now shown. It also checks that the
 * header popup changes that page's read status and opens the tag and memo screens for it. page()
 * reaches a page's WebView through the adapter, so the checks read the rendered HTML directly.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The abstracts (AbstractsActivity with a page of AbstractFragment per presentation of the session). */
@RunWith(RobolectricTestRunner.class)
public class AbstractPagerTest {

    /** The society's password opens the pager; paging, read status, my list, tags and memo act on the page shown. */
    @Test
    public void passwordOpensPagerToPageMarkBookmarkTagAndMemo() {
        TestApp.launch();
        bridge(session("102")).showEndai("1021");
        enterPassword("jsphcs2027");
        // The password counts for society 1 only; society 2 still reads as not matched.
        assertTrue(Gakkai.IsMatchedPassword(TestApp.context(), 1));
        assertFalse(Gakkai.IsMatchedPassword(TestApp.context(), 2));
        Intent intent = nextStarted();
        assertEquals("1021", intent.getStringExtra("text"));
        AbstractsActivity act = TestApp.start(AbstractsActivity.class, intent);
        TestApp.waitFor(() -> true, 0);

        ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
        // There are three pages, one for each of 1021, 1022 and 1023.
        assertEquals(3, pager.getAdapter().getCount());
        // The page opened first, 1021, is already marked read before any swipe.
        assertEquals(ReadStatus.STATUS_READ, ReadStatus.getEndaiReadStatus(act, 1021));
        String html = html(page(act, 0));
        assertTrue(html.contains("<div class=\"endaiName\">避難所における感染症対策の実際</div>"));
        // The second author links to searchEndaiByChosha with id 2, and both affiliations are
        // joined by a slash. These are the same author and affiliations that ConferenceDataTest
        // reads from the database.
        assertTrue(html.contains("Android.searchEndaiByChosha('2');\">\n佐藤 健\n</a><span class=\"shozoku\">\nみなと市保健所/国立地域保健研究所"));
        assertTrue(html.contains("【結論】平時の訓練が重要である。"));

        // a swipe to the next page marks it read
        pager.setCurrentItem(1, true);
        TestApp.waitFor(() -> ReadStatus.getEndaiReadStatus(act, 1022) == ReadStatus.STATUS_READ, 10000);

        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListReadStatus);
        // Choice index 2 of the read-status list sets STATUS_READ_LATER. The page then reflects it
        // through a JavaScript URL ending in editReadStatus(2);.
        tapPopupText(act.getResources().getStringArray(R.array.ja_popupListReadStatusDetail)[2]);
        TestApp.waitFor(() -> ReadStatus.getEndaiReadStatus(act, 1022) == ReadStatus.STATUS_READ_LATER, 10000);
        TestApp.waitFor(() -> shadowOf(page(act, 1)).getLastLoadedUrl().endsWith("editReadStatus(2);"), 10000);

        act.findViewById(R.id.mylistbutton).performClick();
        // Only the page shown, 1022, is bookmarked; 1021 is left unmarked.
        assertTrue(Bookmark.isEndaiBookmarked(1022, TestApp.db()));
        assertFalse(Bookmark.isEndaiBookmarked(1021, TestApp.db()));

        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListTag);
        Intent tags = nextStarted();
        assertEquals(TagCheckListActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals(1022, tags.getIntExtra("id", 0));
        // The tag screen receives the presentation id and type 2 as int extras. The memo screen
        // below gets the same values as strings, plus the page's title.
        assertEquals(2, tags.getIntExtra("type", 0));

        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListMemo);
        Intent memo = nextStarted();
        assertEquals(MemoActivity.class.getName(), memo.getComponent().getClassName());
        assertEquals("1022", memo.getStringExtra("memoId"));
        assertEquals("2", memo.getStringExtra("type"));
        assertEquals("災害時要配慮者の把握と支援", memo.getStringExtra("title"));
    }

    /** The WebView of the pager's page at position. */
    static WebView page(AbstractsActivity act, int position) {
        ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
        // For a position the pager has already built, instantiateItem hands back that fragment,
        // and its view holds the WebView.
        Fragment f = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        return (WebView) f.getView().findViewById(R.id.abstractView);
    }
}
