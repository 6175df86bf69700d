/*
 * Exercises keyword search end to end. Home's grid icon switches to the search tab; a keyword is
 * typed and the search button pressed; the per-category counts are read from the category list's
 * DTOs. Tapping a category starts KeySearchActivity from the recorded intent, and tapping its
 * first real item gives the intent of the page it opens. Tests write to the database directly
 * (extra sessions, history timestamps) to reach the too-many case and a fixed history order.
 * Helpers depend on fixed positions: icon 5 for search, icon 6 for speakers, and list row =
 * category number - 1.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.IdNameIconNumberDto;
import jp.co.prineza.myschedule.dto.KeySearchListItemDto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search tab, keyword search: per-category counts, the hits of a category
 * (KeySearchActivity), a hit's page, the keyword history; no hits, too many hits, empty keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchKeywordTest {

    /** Taps an icon of Home's first page. */
    static void homeIcon(MainActivity main, int position) {
        // Looks for Home's icon grid in the view tree of the current tab activity, not the main
        // window.
        GridView icons = find(main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView());
        icons.performItemClick(null, position, position);
    }

    private static GridView find(View view) {
        // Only a GridView with exactly nine items is taken, so any other grid in the tree is
        // skipped.
        if (view instanceof GridView && ((GridView) view).getAdapter().getCount() == 9) {
            return (GridView) view;
        }
        // Depth-first, children in order; the loop condition also stops at non-ViewGroups, so
        // leaves return null unless they are the grid.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Home's search icon opens the search tab in keyword mode. */
    static SearchActivity keywordTab(MainActivity main) {
        // Grid position 5 is the search icon; afterwards the current tab must be SearchActivity
        // with its keyword layout shown.
        homeIcon(main, 5);
        SearchActivity search = (SearchActivity) main.getLocalActivityManager().getCurrentActivity();
        assertTrue(search.findViewById(R.id.keywordLayout).isShown());
        return search;
    }

    /** Types a keyword and presses the search button; returns the count of each category 1-9. */
    static List<Integer> search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.keyword)).setText(keyword);
        search.findViewById(R.id.keywordSearch).performClick();
        ListView categories = search.findViewById(R.id.categoryList);
        List<Integer> counts = new ArrayList<>();
        // If the category list is hidden, as for a blank keyword, the loop never runs and an empty
        // list is returned; otherwise index 0 holds category 1.
        for (int i = 0; categories.isShown() && i < categories.getAdapter().getCount(); i++) {
            counts.add(((IdNameIconNumberDto) categories.getAdapter().getItem(i)).getNumber());
        }
        return counts;
    }

    /** Opens a category's hit list from the count list, as a tap does. */
    static KeySearchActivity hits(SearchActivity search, int category) {
        ListView categories = search.findViewById(R.id.categoryList);
        // Categories are 1-based and rows 0-based, so category 2 is row 1.
        categories.performItemClick(null, category - 1, category - 1);
        KeySearchActivity hits = TestApp.start(KeySearchActivity.class, SessionScreens.nextStarted());
        // Waits up to 10000 ms until either the hit list has an adapter or an error message view
        // exists, whichever the screen ends up showing.
        TestApp.waitFor(() -> ((ListView) hits.findViewById(R.id.listView)).getAdapter() != null
                || hits.findViewById(R.id.errorMessage) != null, 10000);
        return hits;
    }

    /** Taps the first hit (not a heading) and returns what it starts. */
    static Intent tapFirstHit(KeySearchActivity hits) {
        ListView list = hits.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows whose DTO is not an item are headings and are skipped; if no item row exists
            // nothing is clicked, and nextStarted is still returned.
            if (((KeySearchListItemDto) list.getAdapter().getItem(i)).isItem()) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        TestApp.waitFor(() -> true, 0);
        return SessionScreens.nextStarted();
    }

    @Test
    public void keywordGivesCountsHitsAndTheAbstractBehindThePassword() {
        SearchActivity search = keywordTab(TestApp.launch());

        // sessions, presentations, people, affiliations, abstracts, fields, exhibitors, facilities, numbers
        assertEquals(List.of(1, 2, 0, 0, 1, 0, 0, 0, 0), search(search, "地域診断"));

        KeySearchActivity hits = hits(search, 2);
        String screen = TestApp.texts(hits.getWindow().getDecorView());
        assertTrue(screen, screen.contains("演題名\n3月26日（金）\n既存統計を使った地域診断\n13:00 - 15:00 / 第1会場（メインホール）\n住民インタビューによる地域診断"));

        // a presentation opens its abstract only with the society's password
        assertNull(tapFirstHit(hits));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("jsphcs2027");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true, 0);
        Intent abstracts = SessionScreens.nextStarted();
        assertEquals(AbstractsActivity.class.getName(), abstracts.getComponent().getClassName());
        assertEquals("1221", abstracts.getStringExtra("text"));

        // the keyword went into the history, shown when the field is cleared
        ((EditText) search.findViewById(R.id.keyword)).setText("");
        ListView history = search.findViewById(R.id.historyList);
        assertTrue(history.isShown());
        assertEquals("地域診断", history.getAdapter().getItem(0));
    }

    @Test
    public void eachKindOfHitOpensItsPage() {
        SearchActivity search = keywordTab(TestApp.launch());
        // Each row: keyword, 1-based category, page class, extra key, expected value; values are
        // Integer or String to match the extra's type.
        Object[][] cases = {
                // keyword, category, page, extra, value
                {"特別講演", 1, SessionInfoActivity.class, "text", "101"},
                {"加藤", 3, ZachoEnjaActivity.class, "name", "加藤 誠"},
                {"みなと市", 4, ShozokuActivity.class, "name", "みなと市保健所"},
                {"精神", 6, BunyaListActivity.class, "pkMstBunya", 3},
                {"出版", 7, TenjiActivity.class, "id", 2},
                {"カフェ", 8, ShisetuBookmarkActivity.class, "id", 7},
        };
        for (Object[] c : cases) {
            search(search, (String) c[0]);
            Intent page = tapFirstHit(hits(search, (Integer) c[1]));
            assertEquals(((Class<?>) c[2]).getName(), page.getComponent().getClassName());
            // get returns the boxed extra and assertEquals uses equals, so an Integer 3 would not
            // match a String "3".
            assertEquals(c[4], page.getExtras().get((String) c[3]));
        }
        // presentation numbers and abstract texts open the password check, like titles
        search(search, "WS1");
        tapFirstHit(hits(search, 9));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void homeSpeakersIconSearchesPeopleOnly() {
        MainActivity main = TestApp.launch();
        homeIcon(main, 6);
        SearchActivity speakers = TestApp.start(SearchActivity.class, SessionScreens.nextStarted());
        assertEquals("座長・演者", TestApp.texts(speakers.findViewById(R.id.headertitle)).trim());
        // The speakers screen yields a single count, for people only.
        assertEquals(List.of(1), search(speakers, "加藤"));
        // the one category's hits open at once
        assertEquals(3, SessionScreens.nextStarted().getIntExtra(KeySearchActivity.INTENT_CATEGORY, 0));
    }

    @Test
    public void historyRefusesEmptyKeywordAndReplacesARepeatedOne() {
        SearchActivity search = keywordTab(TestApp.launch());
        ListView history = search.findViewById(R.id.historyList);

        // an empty keyword (spaces only) is not searched and not kept
        assertEquals(List.of(), search(search, " \u3000"));
        assertTrue(history.isShown());
        assertEquals(0, history.getAdapter().getCount());

        search(search, "保健");
        search(search, "地域");
        SQLiteDatabase db = TestApp.db();
        // Fixes both stamps in the past so their order does not depend on when the searches ran;
        // searching 保健 again must then move it ahead of 地域.
        db.execSQL("UPDATE trn_search_history SET last_modified = '2001/01/01 00:00:00' WHERE keyword = ?", new Object[] {"保健"});
        db.execSQL("UPDATE trn_search_history SET last_modified = '2001/01/02 00:00:00' WHERE keyword = ?", new Object[] {"地域"});
        db.close();

        // searching a kept keyword again keeps it once, as the newest
        search(search, "保健");
        ((EditText) search.findViewById(R.id.keyword)).setText("");
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("保健", history.getAdapter().getItem(0));
        assertEquals("地域", history.getAdapter().getItem(1));

        // typing narrows the history; tapping a keyword searches it
        ((EditText) search.findViewById(R.id.keyword)).setText("地");
        assertEquals(1, history.getAdapter().getCount());
        // Tapping a history entry puts it in the field and runs the search, so the category list
        // appears.
        history.performItemClick(null, 0, 0);
        assertTrue(search.findViewById(R.id.categoryList).isShown());
        assertEquals("地域", ((EditText) search.findViewById(R.id.keyword)).getText().toString());
    }

    @Test
    public void noHitsAndTooManyHitsShowAMessageInsteadOfTheList() {
        SearchActivity search = keywordTab(TestApp.launch());
        search(search, "加藤");
        // 加藤 matches no session, so category 1 shows the error text instead of the list.
        KeySearchActivity none = hits(search, 1);
        assertFalse(none.findViewById(R.id.listView).isShown());
        assertEquals("該当するデータはありません。", TestApp.texts(none.findViewById(R.id.errorMessage)).trim());

        SQLiteDatabase db = TestApp.db();
        // Inserts 201 sessions with the same name prefix; the category count still reports 201,
        // but the hit screen shows a too-many message instead of listing them.
        for (int i = 0; i < 201; i++) {
            ContentValues v = new ContentValues();
            v.put("pk_trn_session", 5000 + i);
            v.put("session_name", "多数セッション" + i);
            v.put("fk_mst_keisiki", 3);
            v.put("fk_mst_nittei", 1);
            v.put("fk_mst_kaijo", 1);
            v.put("fk_mst_gakkai", 1);
            v.put("start_time", "09:00");
            v.put("end_time", "09:30");
            db.insert("trn_session", null, v);
        }
        db.close();
        assertEquals(201, (int) search(search, "多数セッション").get(0));
        KeySearchActivity many = hits(search, 1);
        assertFalse(many.findViewById(R.id.listView).isShown());
        assertEquals("検索結果が多すぎます。キーワードを追加してください。", TestApp.texts(many.findViewById(R.id.errorMessage)).trim());
    }
}
