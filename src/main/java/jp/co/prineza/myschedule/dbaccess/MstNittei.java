/*
 * Reads the mst_nittei schedule table in three ways: it maps a display sort key to its primary
 * key, maps a primary key to its kaisaibi_naibu text, and places a sort key against the range of
 * stored sort keys. Each method builds its own MySQLiteOpenHelper from the context. Each closes
 * the cursor and then the helper in nested finally blocks, so the helper is closed even if closing
 * the cursor throws. getPkMstNittei turns an SQLiteException into -1, while the other two let it
 * reach the caller.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class MstNittei {

    // Table name
    public static String TABLE_NAME = "mst_nittei";

    // Columns
    public static String PK_MST_NITEI = "pk_mst_nittei";
    public static String KAISAIBI_SORT = "kaisaibi_sort";
    public static String KAISAIBI_NAIBU = "kaisaibi_naibu";

    /**
     * 表示ソートでの日程マスタのキーを返す
     *
     * @param context context
     * @param kaisaibiSort 開催日の表示ソート
     * @return int 開催日のデータがない場合は-1<br>
     */
    public static int getPkMstNittei(Context context, String kaisaibiSort){

        // The value stays -1 when no row has this sort key. If several rows share the key, the
        // first row returned decides the result.
        int pkVal = -1;

        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;

        try {
            db = dbHelper.getReadableDatabase();
            String[] columns = { PK_MST_NITEI };
            String where = KAISAIBI_SORT + "=?";
            String[] selectionArgs = { kaisaibiSort };

            cur = db.query(TABLE_NAME, columns, where, selectionArgs, null, null, null);

            if(cur.moveToFirst()){
                pkVal = cur.getInt(0);
            }
        } catch (SQLiteException e) {
            // This return takes effect only after the finally blocks have closed the cursor and
            // the helper.
            return -1;
        } finally {
            try {
                if (cur != null) {
                    cur.close();
                }
            } finally {
                if (db != null) {
                    dbHelper.close();
                }
            }
        }

        return pkVal;
    }

    /**
     * DBのキー情報より開催日(例:7/21[日])を返す.<br>
     *
     * @param pkMstNittei DBのキー
     * @param context コンテキスト
     * @return 開催日(例:7/21[日]) 開催日報データが存在しない場合は空文字<br>
     * @throws SQLiteException
     */
    public static String getKaisaibiNaibu(Context context, int pkMstNittei) throws SQLiteException{

        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        // The empty string is what the caller gets when no row has this primary key.
        String result = "";

        try {
            // -- 1stレコード取得
            // column:KAISAIBI_NAIBU where:PK_MST_NITEI condition:equal val:pkMstNittei
            db = dbHelper.getReadableDatabase();
            String columns[] = { KAISAIBI_NAIBU };
            String where = PK_MST_NITEI + "=?";
            String selectionArgs[] = { Integer.toString(pkMstNittei) };

            cur = db.query(TABLE_NAME, columns, where, selectionArgs, null, null, null);

            if(cur.moveToFirst()){
                result = cur.getString(0);
            }
        } finally {
            try {
                if (cur != null) {
                    cur.close();
                }
            } finally {
                if (db != null) {
                    dbHelper.close();
                }
            }
        }

        return result;
    }

    /**
     * 引数のkaisaibiSortと日程マスタに登録されているKAISAIBI_SORTの値を比較
     *
     * @param context context
     * @param kaisaibiSort 日程マスタと比較したい文字列
     * @return 引数のkaisaibiSortの値が日程マスタの範囲に含まれる場合は0<br>
     * 日程マスタに登録されているKAISAIBI_SORTより大きい場合は1<br>
     * 日程マスタのKAISAIBI_SORTのレコードが存在しない場合は-2 <br>
     * 引数のkaisaibiSortが未設定の場合は-1<br>
     * 上記以外の場合は-1<br>
     */
    public static int compareKaisaibiSort(Context context, String kaisaibiSort) throws SQLiteException
    {

        // A null or empty key is rejected before any database is opened, and it shares the -1
        // result used for keys below the stored range.
        if(StringUtils.isEmpty(kaisaibiSort)){
            return -1;
        }

        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;

        try {
            // column:(KAISAIBI_SORT) where:PK_MST_NITEI condition:!=
            db = dbHelper.getReadableDatabase();
            String[] columns = { KAISAIBI_SORT };
            String where = PK_MST_NITEI + "!=?";
            // Rows whose primary key is 99 are left out of the range being compared.
            String[] selectionArgs = { Integer.toString(99) };

            // Rows are sorted by kaisaibi_sort, so the first row is the minimum and the last row
            // is the maximum. The comparison uses String.compareTo, which works character by
            // character, so "10" sorts before "9".
            cur = db.query(TABLE_NAME, columns, where, selectionArgs, null, null, KAISAIBI_SORT);

            if (cur != null && cur.getCount() > 0) {
                // Example: if the stored keys are "0720" and "0722", then "0719" gives -1, "0721"
                // gives 0, and "0723" gives 1.
                if (cur.moveToFirst() && kaisaibiSort.compareTo(cur.getString(0)) < 0) {
                    return -1;
                }
                if (cur.moveToLast() && kaisaibiSort.compareTo(cur.getString(0)) > 0) {
                    return 1;
                }
                return 0;
            } else {
                // -2 means no rows remain after the row with primary key 99 is excluded.
                return -2;
            }
        } finally {
            try {
                if (cur != null) {
                    cur.close();
                }
            } finally {
                if (db != null) {
                    dbHelper.close();
                }
            }
        }
    }
}
