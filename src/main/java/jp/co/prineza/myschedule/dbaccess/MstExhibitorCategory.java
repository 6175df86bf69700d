/*
 * Names the columns of mst_exhibitor_category and clears, bulk-loads and counts that table.
 * insertAll binds each record map to a three-placeholder INSERT in getColumnArray's order, so that
 * order must match the table's column order. deleteAll and insertAll work on an open database
 * supplied by the caller and let SQLiteException reach it, while getCount opens and closes its own
 * helper.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class MstExhibitorCategory {

    public static final String TABLE_NAME = "mst_exhibitor_category";
    public static final String PK_MST_EXHIBITOR_CATEGORY_I = "pk_mst_exhibitor_category";
    public static final String CATEGORY_NAME_S = "category_name";
    public static final String DISPLAY_ORDER_I = "display_order";

    /**
     * 出展社カテゴリマスタを全件削除
     * @param db SQLiteDatabaseオブジェクト
     */
    public static void deleteAll(@NonNull SQLiteDatabase db) throws SQLiteException {
        db.delete(TABLE_NAME,null,null);
    }

    /**
     * Returns a new array on each call; each column's 1-based position in it is its bind index in
     * insertAll.
     */
    public static String[] getColumnArray() {
        return new String[] {
                PK_MST_EXHIBITOR_CATEGORY_I,
                CATEGORY_NAME_S,
                DISPLAY_ORDER_I
        };
    }

    public static int insertAll(@NonNull SQLiteDatabase db, @NonNull List<Map<String, Object>> recordList) throws SQLiteException {
        // Returns -1 for a null argument, a missing primary key, a non-numeric number, a
        // non-String name or a failed insert, and 0 otherwise. Rows inserted before a failure
        // remain unless the caller wraps the call in a transaction.
        if (db == null || recordList == null) {
            return -1;
        }
        String[] columns = getColumnArray();
        String sql = "INSERT INTO " +
                TABLE_NAME +
                " values(?,?,?)";
        SQLiteStatement sqlStat = db.compileStatement(sql);
        try {
            for (Map<String, Object> record : recordList) {
                // A null or empty map is skipped without inserting anything.
                if (record == null || record.isEmpty()) {
                    continue;
                }
                for (int i = 1; i <= columns.length; i++) {
                    String col = columns[i - 1];
                    Object colValue = record.get(col);
                    switch (col) {
                        // A missing primary key aborts the whole call. A present one falls through
                        // to the numeric case below and is bound as a long.
                        case PK_MST_EXHIBITOR_CATEGORY_I: {
                            if (colValue == null) {
                                return -1;
                            }
                        }
                        // 主キーが存在すれば表示順と同じく数値として登録する
                        case DISPLAY_ORDER_I:
                            // A missing display order defaults to 1. Values pass through
                            // String.valueOf and then Long.parseLong, so the Integer 3 or the text
                            // "3" both bind 3, while "3.0" or "abc" make the call return -1.
                            long longVal = 1;
                            try {
                                if (colValue != null) {
                                    String strVal = String.valueOf(colValue);
                                    longVal = Long.parseLong(strVal);
                                }
                                sqlStat.bindLong(i, longVal);
                            } catch (NumberFormatException e) {
                                return -1;
                            }
                            break;
                        case CATEGORY_NAME_S: {
                            // A name that is not a String throws ClassCastException, which ends
                            // the call with -1; whatever StringUtils.isEmpty treats as empty is
                            // bound as empty text.
                            String strVal = (String) colValue;
                            if (StringUtils.isEmpty(strVal)) {
                                strVal = "";
                            }
                            sqlStat.bindString(i, strVal);
                            break;
                        }
                    }
                }
                // executeInsert reports -1 when no row was inserted, and that stops the whole
                // load.
                if (sqlStat.executeInsert() == -1) {
                    return -1;
                }
            }
        } catch (ClassCastException cce) {
            return -1;
        } finally {
            sqlStat.close();
        }
        return 0;
    }


    /**
     * 出展社カテゴリマスタの件数を取得する
     * @param context コンテキスト
     * @return 件数を返す
     */
    public static int getCount(Context context)
            throws SQLiteException {
        // Counts every row. A SQLiteException from opening or querying propagates after the cursor
        // and helper are closed.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase mDB = null;
        Cursor cursor = null;
        int count = 0;
        try {
            mDB = helper.getReadableDatabase();
            String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
            cursor = mDB.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mDB != null) {
                helper.close();
            }
        }
        return count;
    }

}
