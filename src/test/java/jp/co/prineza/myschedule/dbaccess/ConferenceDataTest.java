/*
 * Checks the shipped conference database through the dbaccess readers: a session's presentations,
 * a presentation's authors with their affiliations, and keyword search in both languages. Each
 * test calls TestApp.launch first so the database is in place before any query. The after-hook
 * puts the static language mode back to 1, undoing the switch to 0 made by the search test.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.TestApp;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shipped conference database, copied by the app's start and read through its dbaccess classes. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceDataTest {

    @After
    public void japanese() {
        // LANGUAGE_MODE is static, so without this reset a mode set in one test would carry into
        // later tests run in the same JVM.
        ResourceConverter.LANGUAGE_MODE = 1;
    }

    @Test
    public void aSessionsPresentationsAuthorsAndAffiliationsJoinUp() {
        TestApp.launch();
        SQLiteDatabase db = TestApp.db();
        // Session 102 must hold exactly presentations 1021, 1022 and 1023, in that order;
        // getSessionIdFromEndai then maps 1021 back to 102.
        List<Integer> endai = TrnEndai.getEndaiListFromSession(db, 102);
        assertEquals(Arrays.asList(1021, 1022, 1023), endai);
        assertEquals(102, TrnEndai.getSessionIdFromEndai(db, 1021));

        // presentation 1021 lists all its authors (kyodo_clear), the second in affiliations 1 and 2
        List<String[]> authors = TrnChosha.getPostEnjaShozoku(db, 1021);
        assertEquals(2, authors.size());
        // Each author row is a String array: index 1 holds the name, and index 2 holds the key
        // passed to getShozokuNames to list that author's affiliations.
        assertEquals("佐藤 健", authors.get(1)[1]);
        assertEquals(Arrays.asList("みなと市保健所", "国立地域保健研究所"),
                TrnChoshaShozoku.getShozokuNames(db, 1021, authors.get(1)[2]));
        db.close();
    }

    @Test
    public void keywordSearchFindsTheSampleRowsInBothLanguages() {
        Context context = TestApp.launch();
        Tuple2<Integer, List<KeySearchListItemDto>> ja = TrnSession.searchByKey(context, new String[]{"災害"});
        // first is the hit count and second the result rows, which titles() joins into
        // newline-separated text so contains can look for a single title.
        assertEquals(1, (int) ja.first);
        assertTrue(titles(ja.second).contains("災害時の保健活動"));

        // After the mode is switched to 0, searchByKey matches English terms and returns English
        // titles.
        ResourceConverter.convertLanguage(context, 0);
        Tuple2<Integer, List<KeySearchListItemDto>> en = TrnSession.searchByKey(context, new String[]{"Disasters"});
        assertEquals(1, (int) en.first);
        assertTrue(titles(en.second).contains("Public Health Activities in Disasters"));
    }

    private static String titles(List<KeySearchListItemDto> items) {
        StringBuilder sb = new StringBuilder();
        for (KeySearchListItemDto item : items) {
            sb.append(item.getTitle()).append('\n');
        }
        return sb.toString();
    }
}
