/*
 * Drives the detailed search form of the search tab under Robolectric. Each search sets spinners
 * by their item text and edit texts by id, presses a search button, and starts the list screen
 * from the intent that the button fired. Results are checked through the list's count label, the
 * "count" extra of its result intent, and the texts on screen. Spinner and text values stay on the
 * same SearchActivity between searches, so each block resets the fields the block before it set.
 * The second test seeds the database with 101 presentations and with literal % and _ characters.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.prineza.myschedule.dbaccess.ReadStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search tab, detailed search: sessions (SessionListActivity) and presentations
 * (EndaiListActivity) by day, room, type, field, society, read status and texts; the result count;
 * too many presentations; texts holding LIKE wildcards.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDetailTest {

    /**
     * Launches the app and selects tab index 1, then casts the current local activity to
     * SearchActivity, so this relies on that tab order.
     */
    static SearchActivity detailTab() {
        MainActivity main = TestApp.launch();
        main.getTabHost().setCurrentTab(1);
        return (SearchActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Picks a spinner item by its text. */
    static void choose(SearchActivity search, int spinnerId, String name) {
        Spinner spinner = search.findViewById(spinnerId);
        // Scans the adapter and compares each item to name with equals, so items must be strings
        // exactly equal to the shown label; the first match is selected.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        // Fails with the missing label rather than leaving the previous selection, so a mistyped
        // label cannot silently widen a search.
        throw new AssertionError(name);
    }

    static void type(SearchActivity search, int editTextId, String text) {
        ((EditText) search.findViewById(editTextId)).setText(text);
    }

    /**
     * Clicks the button, takes the next started intent and starts the given list class with it;
     * the caller names the class it expects.
     */
    static <T extends Activity> T open(SearchActivity search, int buttonId, Class<T> list) {
        search.findViewById(buttonId).performClick();
        return TestApp.start(list, SessionScreens.nextStarted());
    }

    static String resultCount(EndaiListActivity list) {
        return ((TextView) list.findViewById(R.id.resultCount)).getText().toString();
    }

    @Test
    public void sessionsAndPresentationsBySpinnersAndTexts() {
        SearchActivity search = detailTab();
        assertTrue(search.findViewById(R.id.detailLayout).isShown());

        // sessions: day, room, type and chair's name
        choose(search, R.id.nitteiSpinner, "3月26日（金）");
        choose(search, R.id.kaijoSpinner, "第2会場（中ホール）");
        choose(search, R.id.keisikiSpinner, "一般演題（口演）");
        type(search, R.id.sikaiNameText, "清水");
        SessionListActivity sessions = open(search, R.id.sessionSearch, SessionListActivity.class);
        // The hit count comes back as the "count" extra of the result intent; the default -1 would
        // show the extra is missing.
        assertEquals(1, shadowOf(sessions).getResultIntent().getIntExtra("count", -1));
        String screen = TestApp.texts(sessions.getWindow().getDecorView());
        assertTrue(screen, screen.contains("一般演題3 精神保健\n第2会場（中ホール）\n3月26日（金） 10:00 - 11:30\n座長）清水 明日香"));
        sessions.getListView().performItemClick(null, 0, 0);
        assertEquals("203", SessionScreens.nextStarted().getStringExtra("text"));

        // presentations: the same day (with the e-posters of every day), room and type, by a chair's name
        type(search, R.id.enjaNameText, "清水");
        // Day, room and type still hold the values from the session search, so this presentation
        // search is narrowed by them as well as by the name.
        EndaiListActivity byDay = open(search, R.id.endaiSearch, EndaiListActivity.class);
        assertEquals("検索結果：1件", resultCount(byDay));
        assertTrue(TestApp.texts(byDay.getWindow().getDecorView()).contains("O3-1\nひきこもり支援における多職種連携"));

        // field, society and read status
        choose(search, R.id.nitteiSpinner, "すべて");
        choose(search, R.id.kaijoSpinner, "すべて");
        choose(search, R.id.keisikiSpinner, "すべて");
        // Clears the name set above, because text fields also persist between searches.
        type(search, R.id.enjaNameText, "");
        choose(search, R.id.bunyaSpinner, "感染症対策");
        choose(search, R.id.gakkaiSpinner, "日本地域公衆衛生ケア学会");
        assertEquals("検索結果：4件", resultCount(open(search, R.id.endaiSearch, EndaiListActivity.class)));
        // Marks presentation 1322 read-later directly before searching; of the 4 hits for this
        // field and society, 1 is then read-later and the other 3 are unread.
        ReadStatus.setEndaiReadStatus(TestApp.context(), 1322, ReadStatus.STATUS_READ_LATER);
        choose(search, R.id.readStatusSpinner, "後で読む");
        EndaiListActivity later = open(search, R.id.endaiSearch, EndaiListActivity.class);
        assertEquals("検索結果：1件", resultCount(later));
        assertTrue(TestApp.texts(later.getWindow().getDecorView()).contains("O5-2\n集団食中毒発生時の初動対応"));
        choose(search, R.id.readStatusSpinner, "未読");
        assertEquals("検索結果：3件", resultCount(open(search, R.id.endaiSearch, EndaiListActivity.class)));

        // texts: number, title, author and affiliation; a presentation row opens the password check
        choose(search, R.id.bunyaSpinner, "すべて");
        choose(search, R.id.gakkaiSpinner, "すべて");
        choose(search, R.id.readStatusSpinner, "すべて");
        type(search, R.id.endaiNoText, "S2");
        type(search, R.id.endaiNameText, "地域");
        type(search, R.id.enjaNameText, "渡辺翔太");
        type(search, R.id.shozokuNameText, "サンプル大学");
        EndaiListActivity texts = open(search, R.id.endaiSearch, EndaiListActivity.class);
        assertEquals("検索結果：1件", resultCount(texts));
        texts.getListView().performItemClick(null, 1, 1);
        TestApp.waitFor(() -> true, 0);
        // The row tap is expected to open an AlertDialog, the password check, instead of starting
        // a screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void tooManyPresentationsAndWildcardTexts() {
        SearchActivity search = detailTab();
        SQLiteDatabase db = TestApp.db();
        // Adds 101 presentations under session 101, each with one author, all sharing the title
        // prefix searched below, to reach the too-many case.
        for (int i = 0; i < 101; i++) {
            ContentValues endai = new ContentValues();
            endai.put("pk_trn_endai", 8000 + i);
            endai.put("fk_trn_session", 101);
            endai.put("fk_mst_bunya", 1);
            endai.put("endai_number", "X-" + i);
            endai.put("endai_name", "多数演題" + i);
            db.insert("trn_endai", null, endai);
            ContentValues chosha = new ContentValues();
            chosha.put("fk_trn_endai", 8000 + i);
            chosha.put("display_order", 1);
            chosha.put("chosha_name", "多数 演者");
            db.insert("trn_chosha", null, chosha);
        }
        // Puts a literal % in the abstract of 1031 and a literal _ in the number of 1032; the
        // single-hit assertions below depend on these characters matching only themselves.
        db.execSQL("UPDATE trn_endai SET shoroku = '受診率は50%から62%に上昇した。' WHERE pk_trn_endai = 1031");
        db.execSQL("UPDATE trn_endai SET endai_number = 'O1_2' WHERE pk_trn_endai = 1032");
        db.close();

        type(search, R.id.endaiNameText, "多数演題");
        EndaiListActivity many = open(search, R.id.endaiSearch, EndaiListActivity.class);
        // When there are too many hits, the count label shows a message instead of a number, the
        // empty view explains it, and the count extra is 0.
        assertEquals("該当件数が多すぎます", resultCount(many));
        assertEquals("該当する演題が多すぎます。条件を絞り込んでください。",
                ((TextView) many.findViewById(android.R.id.empty)).getText().toString());
        assertEquals(0, shadowOf(many).getResultIntent().getIntExtra("count", -1));

        // % and _ typed in a text are searched as themselves
        type(search, R.id.endaiNameText, "");
        type(search, R.id.shorokuText, "50%");
        assertEquals("検索結果：1件", resultCount(open(search, R.id.endaiSearch, EndaiListActivity.class)));
        type(search, R.id.shorokuText, "");
        type(search, R.id.endaiNoText, "O1_");
        assertEquals("検索結果：1件", resultCount(open(search, R.id.endaiSearch, EndaiListActivity.class)));
    }
}
