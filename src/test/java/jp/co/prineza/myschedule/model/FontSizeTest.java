/*
 * Tests the font-size buttons on a WebViewActivity page: each click moves the size by 2, stores it
 * in sys_settei.font_size of row 3, pushes it into the page through a javascript: URL, and
 * disables a button at its end of the range. After another launch, the size is read back from the
 * database and used to build the next page.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Font size (FontUtil on a page's small/large buttons): 12-20 by 2, kept in sys_settei across starts. */
@RunWith(RobolectricTestRunner.class)
public class FontSizeTest {

    private static WebViewActivity outline() {
        Context ctx = TestApp.context();
        return TestApp.start(WebViewActivity.class, new Intent(ctx, WebViewActivity.class)
                .putExtra("title", "outline").putExtra("file", "outline_ja.html"));
    }

    private static WebView webView(WebViewActivity page) {
        return (WebView) ((LinearLayout) page.findViewById(R.id.LinearLayout02)).getChildAt(0);
    }

    /**
     * Reads font_size straight from sys_settei row 3 and closes the database in finally, even when
     * the read fails.
     */
    private static int stored() {
        SQLiteDatabase db = TestApp.db();
        try (Cursor c = db.rawQuery("SELECT font_size FROM sys_settei WHERE pk_sys_settei=3", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void sizeGoesUpAndDownWithinItsRangeAndIsKeptAcrossStarts() {
        TestApp.launch();
        WebViewActivity page = outline();
        ImageView small = page.findViewById(R.id.small);
        ImageView large = page.findViewById(R.id.large);
        // The first click gives 16, so the size starts at 14; three clicks reach 20, where the
        // large button is disabled.
        for (int size = 16; size <= 20; size += 2) {
            large.performClick();
            assertEquals(size, stored());
            assertEquals(size, MyFontSize.getFontSize(page));
            assertEquals("javascript:document.body.style.fontSize=" + size + " + 'px';", shadowOf(webView(page)).getLastLoadedUrl());
        }
        assertFalse(large.isEnabled());
        // Four clicks step from 18 down to 12, where the small button is disabled and the large
        // one is enabled again; the three large clicks after that leave the size at 18.
        for (int size = 18; size >= 12; size -= 2) {
            small.performClick();
            assertEquals(size, stored());
        }
        assertFalse(small.isEnabled());
        assertTrue(large.isEnabled());
        large.performClick();
        large.performClick();
        large.performClick();

        // a later start takes the stored size (sys_settei.font_size) for every page
        page.getSharedPreferences("model", Context.MODE_PRIVATE).edit().remove("fontSize").commit();
        TestApp.launch();
        assertEquals(18, MyFontSize.getFontSize(TestApp.context()));
        assertTrue(shadowOf(webView(outline())).getLastLoadDataWithBaseURL().data.contains("font-size:18px"));
    }
}
