/*
 * Checks the my-list tab of MainActivity: its menu labels and counts, the activity each entry
 * starts, and the empty page each empty list shows. It also checks how bookmarking session 102
 * changes the count and the bookmark list. open clicks a menu row and returns the intent the tab
 * activity started, and startFrom starts the activity named in that intent. rows joins one text
 * view of every adapter row with a bar, so a whole column can be compared at once.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My-list tab: the menu with live counts, each entry opening its list, empty lists with the empty page. */
@RunWith(RobolectricTestRunner.class)
public class MyListMenuTest {

    @Test
    public void menuCountsAndListsFromTheMyListTab() throws Exception {
        MainActivity main = TestApp.launch();
        main.getTabHost().setCurrentTab(4);
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        ListView menu = (ListView) tab.findViewById(R.id.menulist);
        assertEquals("同期設定|マイアブスト|プログラム|人|所属|分野|メモ一覧|タグ一覧|後で読む|最近読んだ演題|", rows(menu, R.id.text));
        // On a fresh start every count is empty.
        assertEquals("||||||||||", rows(menu, R.id.text2));

        // each entry opens its list; the empty ones show the empty page of their kind
        String[][] entries = {
                {"SettingListActivity", null}, {"MyAbstractOneActivity", null},
                {"BookmarkListHolderActivity", "program"}, {"BookmarkListHolderActivity", "author"},
                {"BookmarkListHolderActivity", "affiliation"}, {"BookmarkListHolderActivity", "field"},
                {"MemoListActivity", "note"}, {"TagListActivity", "tag"},
                {"ReadLaterListActivity", "readlater"}, {"LastReadEndaiListActivity", "history"}};
        // Entries follow menu order. Each pairs the class the intent must target with the body
        // class of its empty page, or null where no empty page is checked.
        for (int i = 0; i < entries.length; i++) {
            Intent intent = open(tab, menu, i);
            assertEquals(MyListMenuTest.class.getPackage().getName() + "." + entries[i][0], intent.getComponent().getClassName());
            if (entries[i][1] != null) {
                Activity list = startFrom(intent);
                WebView empty = (WebView) list.findViewById(R.id.emptywebview);
                assertEquals(View.VISIBLE, empty.getVisibility());
                // The empty page is HTML loaded with a base URL, and its body class names the kind
                // of list.
                assertTrue(shadowOf(empty).getLastLoadDataWithBaseURL().data.contains("<body class=\"" + entries[i][1] + "\">"));
            }
        }

        // a session put on the list from its page shows in the count and in the bookmark list
        Intent sessionIntent = new Intent(TestApp.context(), SessionInfoActivity.class).putExtra("text", "102");
        SessionInfoActivity session = TestApp.start(SessionInfoActivity.class, sessionIntent);
        // The session page's my-list button bookmarks the session.
        session.findViewById(R.id.mylistbutton).performClick();
        // Switching to another tab and back is expected to refresh the menu's counts.
        main.getTabHost().setCurrentTab(0);
        main.getTabHost().setCurrentTab(4);
        TestApp.waitFor(() -> true, 0);
        // Only the program entry now shows a count, 3.
        assertEquals("||3||||||||", rows(menu, R.id.text2));

        Activity bookmarks = startFrom(open(tab, menu, 2));
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmarkList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(5, list.getAdapter().getCount()); // day, session, its three presentations
        // Row 1, after the day row, is the session. Clicking it opens SessionInfoActivity with the
        // session key in the text extra.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(SessionInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("text"));
    }

    private static Intent open(Activity tab, ListView menu, int position) {
        menu.performItemClick(null, position, position);
        return shadowOf(tab).getNextStartedActivity();
    }

    private static Activity startFrom(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = TestApp.start(cls, intent);
        TestApp.waitFor(() -> true, 0);
        return activity;
    }

    /** The texts of one view of every row, as the adapter binds them. */
    private static String rows(ListView list, int id) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView gets no recycled view, so each row is built anew and the text is what the
            // adapter binds for that position.
            sb.append(((android.widget.TextView) adapter.getView(i, null, list).findViewById(id)).getText()).append('|');
        }
        return sb.toString();
    }
}
