/*
 * Records a news item as read by storing its id with a last-modified string in trn_news_read,
 * opening and closing its own writable database on each call.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class TrnNewsRead {
    public static final String TABLE_NAME = "trn_news_read";
    public static final String PK_TRN_NEWS_READ = "pk_trn_news_read";
    public static final String LAST_MODIFIED = "last_modified";

    public static int setRead(Context context, int id, String lastMod) {
        // A missing context or an empty timestamp is rejected with -1 before any database is
        // opened.
        if (context == null || lastMod == null || lastMod.isEmpty()) {
            return -1;
        }

        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(TrnNewsRead.PK_TRN_NEWS_READ, id);
            cv.put(TrnNewsRead.LAST_MODIFIED, lastMod);

            // CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of
            // failing; a -1 from the insert, or any SQLiteException, becomes the -1 status,
            // otherwise 0.
            long ret = db.insertWithOnConflict(TrnNewsRead.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            if (ret == -1) {
                return -1;
            }
            return 0;
        } catch (SQLiteException ex) {
            return -1;
        } finally {
            if (db != null) helper.close();
        }
    }
}
