/*
 * Tests of ResourceConverter's switch between Japanese (LANGUAGE_MODE 1) and English (0). In
 * English mode, Japanese resource ids and file names are mapped to their English twins, and those
 * without one are kept. convertLanguage must store the choice, move the app to the English
 * database and carry a settings row across.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.TestApp;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResourceConverterTest {

    /**
     * LANGUAGE_MODE is static and shared by every test, so it goes back to 1 after each one.
     */
    @After
    public void japanese() {
        ResourceConverter.LANGUAGE_MODE = 1;
    }

    @Test
    public void englishModeTurnsJapaneseResourcesIntoTheirTwins() {
        Context context = TestApp.context();
        ResourceConverter.LANGUAGE_MODE = 1;
        // In mode 1, ids and file names come back unchanged.
        assertEquals(R.string.ja_homeTab, ResourceConverter.convertId(R.string.ja_homeTab));
        assertEquals("whats_ja.html", ResourceConverter.convertFile("whats_ja.html"));
        assertEquals("ja", ResourceConverter.getLanguageCode());

        ResourceConverter.LANGUAGE_MODE = 0;
        // The twin is compared by its text, since the ids of two string resources are not the
        // expected id itself.
        assertEquals(context.getString(R.string.homeTab), context.getString(ResourceConverter.convertId(R.string.ja_homeTab)));
        assertEquals(R.array.menuNames, ResourceConverter.convertId(R.array.ja_menuNames));
        assertEquals(R.drawable.topimg_en, ResourceConverter.convertId(R.drawable.topimg_ja));
        // no twin: the id itself
        assertEquals(R.drawable.btn_home, ResourceConverter.convertId(R.drawable.btn_home));
        // Only names with "_ja" are swapped for "_en"; session_endai.html has no twin and stays.
        assertEquals("whats_en.html", ResourceConverter.convertFile("whats_ja.html"));
        assertEquals("session_endai.html", ResourceConverter.convertFile("session_endai.html"));
        assertEquals("en", ResourceConverter.getLanguageCode());
    }

    @Test
    public void convertLanguageSwitchesTheDatabaseAndKeepsTheSettings() {
        Context context = TestApp.launch();
        SQLiteDatabase db = TestApp.db();
        // Row 3 of sys_settei is changed before the switch, so reading it from the English
        // database shows the values were carried over.
        db.execSQL("UPDATE sys_settei SET font_size=18, web_userid='a@example.com' WHERE pk_sys_settei=3");
        db.close();

        ResourceConverter.convertLanguage(context, 0);

        assertEquals(0, ResourceConverter.getLanguageFromPreferences(context));
        assertEquals(MySQLiteOpenHelper.DB_NAME_EN, new MySQLiteOpenHelper(context).getDatabaseName());
        db = TestApp.db();
        Cursor c = db.rawQuery("SELECT font_size, web_userid FROM sys_settei WHERE pk_sys_settei=3", null);
        c.moveToFirst();
        assertEquals(18, c.getInt(0));
        assertEquals("a@example.com", c.getString(1));
        c.close();
        c = db.rawQuery("SELECT session_name FROM trn_session WHERE pk_trn_session=102", null);
        c.moveToFirst();
        // Printable ASCII only (0x20 to 0x7e) shows that session 102 now comes from the English
        // data.
        assertEquals(true, c.getString(0).matches("[\\x20-\\x7e]+"));
        c.close();
        db.close();
    }
}
