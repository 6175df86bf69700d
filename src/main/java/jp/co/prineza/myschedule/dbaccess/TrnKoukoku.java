/*
 * Reads advertisement rows from trn_koukoku: a URL lookup by primary key, and a step to the next
 * record in display order so entries can be cycled. Each method creates its own helper and
 * readable database and closes the cursor and the helper in a finally block, so calls are
 * independent and need no setup. SQLiteException from a query is not caught and reaches the
 * caller.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class TrnKoukoku {
    /**
     * Sentinel for getNextDisplayOrderRecord: passing it drops the display_order filter, so the
     * row with the lowest order is returned and the sequence can start or restart.
     */
    public static final int MIN_DISPLAY_ORDER = -1;

    private static String TABLE_NAME = "trn_koukoku";
    public static String PK_TRN_KOUKOKU_I = "pk_trn_koukoku";
    public static String IMAGE_FILE_S = "image_file";
    public static String URL_S = "url";
    public static String DISPLAY_ORDER_I = "display_order";

    @Nullable
    public static String getUrl(Context context, int pk) throws SQLiteException {
        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = helper.getReadableDatabase();

            final String[] COLUMNS = {
                    URL_S,
            };
            String where = PK_TRN_KOUKOKU_I + "=?";
            String[] whereArgs = {Integer.toString(pk)};

            cur = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null, null);

            // Gives the url of the row with this key, or falls through to null when no row
            // matches.
            if (cur.moveToFirst()) {
                return cur.getString(0);
            }
        } finally {
            if (cur != null) cur.close();
            if (db != null) helper.close();
        }
        return null;
    }

    @Nullable
    public static Map<String,Object> getNextDisplayOrderRecord(Context context, int currentOrder) throws SQLiteException {
        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = helper.getReadableDatabase();

            final String[] COLUMNS = {
                    PK_TRN_KOUKOKU_I,
                    IMAGE_FILE_S,
                    URL_S,
                    DISPLAY_ORDER_I,
            };
            String where = null;
            String[] whereArgs = null;
            // With orders 1, 3 and 5: currentOrder 3 selects the row with 5, currentOrder 5 finds
            // nothing and returns null, and MIN_DISPLAY_ORDER selects 1.
            if (currentOrder != MIN_DISPLAY_ORDER) {
                where = DISPLAY_ORDER_I + " > ?";
                whereArgs = new String[]{Integer.toString(currentOrder)};
            }
            // Sorting by pk after display_order makes the pick fixed when rows share an order; the
            // next call filters with a strict >, so rows after the returned one that share its
            // order are not reached.
            String ordrBy = DISPLAY_ORDER_I + ", " + PK_TRN_KOUKOKU_I;
            String limit = "1";

            cur = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null, ordrBy, limit);

            if (cur.moveToFirst()) {
                // Map keys are the column-name constants; pk and display_order are stored as
                // Integer, image_file and url as String.
                Map<String,Object> data = new HashMap<>();
                data.put(PK_TRN_KOUKOKU_I, cur.getInt(cur.getColumnIndex(PK_TRN_KOUKOKU_I)));
                data.put(IMAGE_FILE_S, cur.getString(cur.getColumnIndex(IMAGE_FILE_S)));
                data.put(URL_S, cur.getString(cur.getColumnIndex(URL_S)));
                data.put(DISPLAY_ORDER_I, cur.getInt(cur.getColumnIndex(DISPLAY_ORDER_I)));
                return data;
            }
        } finally {
            if (cur != null) cur.close();
            if (db != null) helper.close();
        }
        return null;
    }
}
