/*
 * Drives the pages that a keyword search opens, using the SearchKeywordTest helpers to run a
 * search, take the intent of the first hit and start that page through TestApp. Each test checks
 * what the page renders as text, follows one link from it, and toggles its my-list button. It then
 * reads the bookmark storage to confirm that the toggle was stored. The expected counts, day
 * labels and session lists all come from the seeded conference data, so they change if that data
 * does.
 */
package jp.co.prineza.myschedule.model;

import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pages that keyword hits open: a field's talks by day with its my-list
 * button (BunyaListActivity), a person's and an affiliation's sessions and talks with theirs
 * (ZachoEnjaActivity, ShozokuActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPagesTest {

    /**
     * Reads the label of the page's my-list button, which the tests use as the visible sign of the
     * bookmark state because it flips between the register text and the release text.
     */
    static String myList(android.app.Activity page) {
        return ((Button) page.findViewById(R.id.mylistbutton)).getText().toString();
    }

    @Test
    public void fieldPageListsTalksByDayAndTogglesItsMyList() {
        // keywordTab switches the launched main screen to its keyword search tab, and every search
        // in this test runs on that one SearchActivity.
        SearchActivity search = SearchKeywordTest.keywordTab(TestApp.launch());
        SearchKeywordTest.search(search, "精神");
        // tapFirstHit returns the intent that the first hit would start, and TestApp.start runs
        // that intent as the field page.
        BunyaListActivity field = TestApp.start(BunyaListActivity.class,
                SearchKeywordTest.tapFirstHit(SearchKeywordTest.hits(search, 6)));
        ViewGroup days = field.findViewById(R.id.bunyaContent);
        // The day rows appear after the page starts, so the test polls for up to ten seconds until
        // both days are present before it reads the scroll area's text.
        TestApp.waitFor(() -> days.getChildCount() == 2, 10000);
        // Each day line carries its talk count in the trailing parentheses, which means two talks
        // on each of the two days.
        assertEquals("3月26日（金）（2）\n3月27日（土）（2）\n", TestApp.texts(field.findViewById(R.id.bunyaScroll)));

        // a day opens to its talks; a talk opens the password check
        ViewGroup day3 = (ViewGroup) days.getChildAt(1);
        // Clicking child 0 of the second day, its header, expands it; the talks are filled into
        // child 1 of the same group after the click, hence the second wait.
        day3.getChildAt(0).performClick();
        ViewGroup talks = (ViewGroup) day3.getChildAt(1);
        TestApp.waitFor(() -> talks.getChildCount() == 2, 10000);
        String screen = TestApp.texts(talks);
        assertTrue(screen, screen.contains("認知症の人を支える地域づくり") && screen.contains("若者の自殺予防ゲートキーパー研修"));
        // The talk's table view is its tap target, and only the dialog's showing state is checked,
        // not its content.
        talks.getChildAt(0).findViewById(R.id.table).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the my-list button registers the field and takes it off again
        assertEquals("マイリスト登録", myList(field));
        field.findViewById(R.id.mylistbutton).performClick();
        assertEquals("マイリスト解除", myList(field));
        // The toggle is confirmed in storage through the context, not only by the label; 3 is the
        // field id that this search's first hit leads to.
        assertTrue(BookmarkOther.isBookmarked(BookmarkOther.TYPE_BUNYA, 3, TestApp.context()));
        field.findViewById(R.id.mylistbutton).performClick();
        assertEquals("マイリスト登録", myList(field));
        assertFalse(BookmarkOther.isBookmarked(BookmarkOther.TYPE_BUNYA, 3, TestApp.context()));
    }

    @Test
    public void personAndAffiliationPagesListTheirSessionsAndTalks() {
        SearchActivity search = SearchKeywordTest.keywordTab(TestApp.launch());

        // a chair: the sessions chaired, by day and time; a session opens its page
        SearchKeywordTest.search(search, "加藤");
        ZachoEnjaActivity person = TestApp.start(ZachoEnjaActivity.class,
                SearchKeywordTest.tapFirstHit(SearchKeywordTest.hits(search, 3)));
        // startsWith is used because the window's text goes on past these lines; the prefix is the
        // name, then each day header followed by its sessions' title line and time/room line.
        String screen = TestApp.texts(person.getWindow().getDecorView());
        assertTrue(screen, screen.startsWith("加藤 誠\n3月25日（木）\n"
                + "ランチョンセミナー1 地域で使うデジタルヘルス【共催：サンプル製薬株式会社】\n12:00 - 12:50 / 第3会場（会議室301）\n"
                + "シンポジウム1 災害時の保健活動\n13:00 - 15:00 / 第1会場（メインホール）\n"
                + "3月27日（土）\n一般演題5 健康危機管理\n13:00 - 14:00 / 第2会場（中ホール）\n"));
        ListView rows = person.findViewById(R.id.listView);
        // With day headers counted as rows, position 4 is the only session on the second day, and
        // its page is started with 302 as the "text" extra.
        rows.performItemClick(null, 4, 4);
        assertEquals("302", SessionScreens.nextStarted().getStringExtra("text"));
        // The chair's my-list starts unregistered; it is checked in the database at the end of the
        // test, together with the affiliation's.
        person.findViewById(R.id.mylistbutton).performClick();
        assertEquals("マイリスト解除", myList(person));

        // an affiliation: its authors' talks under their sessions; a talk opens the password check
        SearchKeywordTest.search(search, "さくら訪問");
        ShozokuActivity affiliation = TestApp.start(ShozokuActivity.class,
                SearchKeywordTest.tapFirstHit(SearchKeywordTest.hits(search, 4)));
        screen = TestApp.texts(affiliation.getWindow().getDecorView());
        // The affiliation page nests a talk's number and title under the session header it belongs
        // to, as the last two lines of the prefix show.
        assertTrue(screen, screen.startsWith("さくら訪問看護ステーション\n3月25日（木）\n"
                + "一般演題8 在宅療養支援\n9:00 - 9:50 / 第3会場（会議室301）\n"
                + "一般演題1 母子保健\n10:00 - 11:30 / 第2会場（中ホール）\nO1-1\n乳幼児健診未受診児への家庭訪問の効果\n"));
        rows = affiliation.findViewById(R.id.listView);
        // Counting the day header and the two session rows, position 3 is the first talk row,
        // which raises the password dialog instead of starting a page.
        rows.performItemClick(null, 3, 3);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        affiliation.findViewById(R.id.mylistbutton).performClick();

        // Person and affiliation bookmarks are looked up by their displayed names, unlike the
        // field bookmark above, which is looked up by type and id.
        SQLiteDatabase db = TestApp.db();
        assertTrue(BookmarkPerson.isBookmarked("加藤 誠", db));
        assertTrue(BookmarkShozoku.isBookmarked("さくら訪問看護ステーション", db));
        db.close();
    }
}
