/*
 * Holds the column names of mst_kaijo_zahyo and static helpers for it: a bulk insert from lists of
 * integer maps, deletion of the rows whose zumen_no is 100, and a lookup of the smallest zumen_no
 * between 1 and 10. insertAll and deleteTenjiAll work on a database the caller opened and do not
 * close it. getMinDetailMapNumber opens and closes its own MySQLiteOpenHelper from the context.
 * The order returned by getColumnArray sets the bind positions that insertAll uses.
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

/**
 * column「pk_mst_kaijo_zahyo」「fk_mst_kaijo」「zumen_no」「x1」「y1」「x2」「y2」 and method「insertAll」「deleteTenjiAll」「getColumnArray」<br>
 *
 */
public class MstKaijoZahyo {

    // My SQLite table name
    public final static String TABLE_NAME = "mst_kaijo_zahyo";
    // My SQLite table collumn
    public final static String PK_MST_KAIJO_ZAHYO_I = "pk_mst_kaijo_zahyo";
    public final static String FK_MST_KAIJO_I = "fk_mst_kaijo";
    public final static String ZUMEN_NO_I = "zumen_no";
    public final static String X1_I = "x1";
    public final static String Y1_I = "y1";
    public final static String X2_I = "x2";
    public final static String Y2_I = "y2";

    /**
     * mst_kaijo_zahyoテーブルの「pk_mst_kaijo_zahyo」「fk_mst_kaijo」「zumen_no」「x1」「y1」「x2」「y2」を配列で返却するメソッド<br>
     **/
    public static String[] getColumnArray() {
        // The order matters because insertAll binds by position into an INSERT with no column
        // list, so this array must follow the table's column order.
        return new String[]{PK_MST_KAIJO_ZAHYO_I,
                FK_MST_KAIJO_I,
                ZUMEN_NO_I,
                X1_I,
                Y1_I,
                X2_I,
                Y2_I};
    }

    /**
     * ユーザーが入力した会場座標情報のみを削除するメソッド<br>
     * <p>
     * <br>
     * 引数１(db) SQLiteDatabaseオブジェクト<br>
     * <p>
     * 引数db:nullの場合はこのメソッドを呼び出す前にcatchが必須<br>
     **/
    public static void deleteTenjiAll(@NonNull SQLiteDatabase db) throws SQLiteException {

        // DELETE FROM mst_kaijo_zahyo WHERE zumen_no=100
        final String whereClauseKaijoZahyo = ZUMEN_NO_I + "=?";
        // Only rows with zumen_no 100 are deleted and rows with any other number stay; the number
        // of deleted rows is not passed back.
        final String[] whereArgs = new String[]{Integer.toString(100)};
        db.delete(TABLE_NAME, whereClauseKaijoZahyo, whereArgs);
    }

    /**
     * リスト型で渡されたデータを一括でinsertするメソッド<br>
     * <p>
     * <br>
     * 引数１(db) SQLiteDatabaseオブジェクト<br>
     * 引数２(recordList) リスト会場座標データ<br>
     * <p>
     * 引数db:nullの場合はこのメソッドを呼び出す前にcatchが必須<br>
     * 引数recordリスト:nullの場合はこのメソッドを呼び出す前にcatchが必須<br>
     * <p>
     * 戻り値 0:insertに成功したとき<br>
     * -1:insertに失敗したとき<br>
     **/
    public static int insertAll(@NonNull SQLiteDatabase db, @NonNull List<Map<String, Integer>> recordList) throws SQLiteException {

        // 他のテーブルと統一するためreturnでメソッドを抜ける
        if(db == null || recordList == null){
            // Despite the @NonNull annotations, null arguments give -1 instead of an exception.
            return -1;
        }

        String[] resutField = getColumnArray();

        // There are seven placeholders, one for each entry of getColumnArray.
        final String sql = "INSERT INTO " + TABLE_NAME + " values(?,?,?,?,?,?,?)";
        SQLiteStatement sqlStat = db.compileStatement(sql);

        // The finally block closes the compiled statement on every exit, including the early -1
        // returns and thrown SQLiteExceptions.
        try {
        for (Map<String, Integer> record : recordList) {
            // TODO Web側からデータが返ってこなったときMapが空になるので値を参照する前に必ずチェックをする
            if(record == null || record.isEmpty()){
                // Null or empty maps are skipped, so a list holding only empty maps inserts
                // nothing and still returns 0.
                continue;
            }
            Integer value;
            // SQLiteStatement bind indexes start at 1, so the key for position i is read from
            // index i - 1.
            for (int i = 1; i <= resutField.length; i++) {
                final String key = resutField[i - 1];
                value = record.get(key);

                // PK_MST_KAIJO_ZAHYOがnullの場合は戻り値-1を返す
                // それ以外のカラムがnullの場合は0とする
                switch (key) {
                    case PK_MST_KAIJO_ZAHYO_I:
                        if(value == null){
                            // This return happens in the middle of the list, so records already
                            // inserted stay in the table unless the caller runs the call inside a
                            // transaction.
                            return -1;
                        }
                        break;
                    default:
                        break;
                }

                // A missing value for any column except the key is stored as 0. For example,
                // {pk_mst_kaijo_zahyo:5, x1:10} binds 5, 0, 0, 10, 0, 0, 0.
                long lValue = (value == null) ? 0 : value;
                // Every position is bound again for each record, so no value is carried over from
                // the previous row.
                sqlStat.bindLong(i, lValue);
            }
            // The loop stops at the first insert that fails.
            if (sqlStat.executeInsert() == -1) {
                return -1;
            }
        }
        } finally {
            sqlStat.close();
        }
        return 0;
    }

    /**
     * 会場座標データ(zumen_no 1～10)で一番番号が若いZumenNoを返却するメソッド<br>
     * <p>
     * <br>
     * 引数１(context) context<br>
     * <p>
     * 引数context:nullの場合はこのメソッドを呼び出す前にcatchが必須<br>
     * <p>
     * 戻り値 zumen_no 一番番号が若いzumen_no<br>
     * <p>
     * -1はこのメソッドの異常時値<br>
     **/
    public static int getMinDetailMapNumber(Context context) {

        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        // The value stays -1 when no zumen_no falls between 1 and 10 or when the query throws.
        int read_status = -1;
        try {
            db = dbHelper.getReadableDatabase();
             // MIN always returns exactly one row, and that row is NULL when nothing is in range,
             // which is why isNull is checked before getInt.
             cur = db.rawQuery("SELECT MIN(" + ZUMEN_NO_I + ") FROM mst_kaijo_zahyo" + " WHERE " + ZUMEN_NO_I + " BETWEEN 1 AND 10 ORDER BY " + ZUMEN_NO_I , null);
            if (cur.moveToFirst() && !cur.isNull(0)) {
                read_status = cur.getInt(0);
            }
        } catch (SQLiteException e) {
            // The SQLiteException is swallowed, and the finally block still closes the cursor and
            // the helper before -1 is returned.
            return read_status;
        } finally {
            if(cur != null){
                cur.close();
            }
            // db is non-null only after getReadableDatabase succeeded, and only then is the helper
            // closed.
            if(db != null){
                dbHelper.close();
            }
        }
        return read_status;
    }
}
