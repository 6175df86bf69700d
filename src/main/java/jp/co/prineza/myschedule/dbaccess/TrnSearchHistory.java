/*
 * Keeps the search keyword history in trn_search_history: stored keywords are listed newest first
 * and can be filtered by a substring, each insert stamps a keyword with the current date-time, and
 * the whole history can be deleted. Each method creates its own helper and database and closes it
 * in finally. SQLiteException is not caught and reaches the caller.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class TrnSearchHistory {

    public static final String TABLE = "trn_search_history";
    public static final String KEYWORD = "keyword";
    public static final String LAST_MODIFIED = "last_modified";

    public static List<String> getKeywords(Context context, CharSequence keyword) throws SQLiteException {
        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;

        try {
            db = helper.getReadableDatabase();

            List<String> res = new ArrayList<>();
            String[] colName = {
                    KEYWORD
            };
            String where = null;
            String[] whereArg = null;
            boolean emptyKeyword = false;
            // An empty keyword leaves the query unfiltered, so every stored keyword is returned;
            // otherwise the LIKE pattern wraps it in %, so "ab" matches both "tab" and "abc".
            if (StringUtils.isEmpty(keyword)) {
                emptyKeyword = true;
            }
            if (!emptyKeyword) {
                where = KEYWORD + " LIKE ?";
                whereArg = new String[]{"%" + keyword + "%"};
            }

            String orderBy = LAST_MODIFIED + " DESC";

            cur = db.query(TABLE, colName, where, whereArg, null, null, orderBy);
            // Only one column is selected, so index 0 reads each row's keyword; an empty table
            // yields an empty list, never null.
            int index = 0;
            while (cur.moveToNext()) {
                res.add(cur.getString(index));
            }

            return res;
        } finally {
            if (cur != null) cur.close();
            if (db != null) helper.close();
        }
    }

    // Return: 0:success, -1:failed
    public static int insertOrUpdateKeyword(Context context, String keyword) throws SQLiteException {
        // An empty keyword is never stored; -1 is returned without touching the database.
        if (StringUtils.isEmpty(keyword)) {
            return -1;
        }

        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(KEYWORD, keyword);
            String currentDateTime = Common.getCurrentDateTime();
            cv.put(LAST_MODIFIED, currentDateTime);

            // CONFLICT_REPLACE lets a row that clashes on a unique constraint be replaced by the
            // new one with a fresh last_modified, which moves it to the front of getKeywords'
            // ordering.
            long ret = db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            if (ret != -1) {
                return 0;
            }
        } finally {
            if (db != null) helper.close();
        }
        return -1;
    }

    /**
     * Deletes every row, clearing the whole history.
     */
    public static void deleteKeywords(Context context) throws SQLiteException {
        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase();
            db.delete(TABLE, null, null);
        } finally {
            if (db != null) helper.close();
        }
    }
}
