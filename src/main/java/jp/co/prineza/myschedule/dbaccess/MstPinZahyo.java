/*
 * Holds the column names of mst_pin_zahyo and static helpers for it: a bulk insert from lists of
 * integer maps through one compiled statement, and deletion of the rows whose type is 2. Both
 * helpers work on a database the caller opened and leave it open. The order returned by
 * getColumnArray sets the bind positions of the INSERT.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * column「pk_mst_pin_zahyo」「fk_mst_kaijo」「type」「x」「y」 and method「insertAll」「getColumnArray」<br>
 *
 */
public class MstPinZahyo {

    // My SQLite table name
    public final static String TABLE_NAME = "mst_pin_zahyo";
    // My SQLite table collumn
    public final static String PK_MST_PIN_ZAHYO_I = "pk_mst_pin_zahyo";
    public final static String TYPE_I = "type";
    public final static String FK_MST_KAIJO_I = "fk_mst_kaijo";
    public final static String X_I = "x";
    public final static String Y_I = "y";

    @NonNull
    /**
     * ピン座標テーブルのcolumnを配列で返却するメソッド<br>
     **/
    public static String[] getColumnArray() {
        // type comes before fk_mst_kaijo here. insertAll binds by this order, so it must match the
        // table's column order rather than the order in which the constants are declared.
        return new String[]{PK_MST_PIN_ZAHYO_I,
                TYPE_I,
                FK_MST_KAIJO_I,
                X_I,
                Y_I};
    }

    /**
     * リスト型で渡されたデータを一括でinsertするメソッド<br>
     * <p>
     * <br>
     * 引数１(db) SQLiteDatabaseオブジェクト<br>
     * 引数２(recordList) リストピン座標データ<br>
     * <p>
     * 引数db:nullの場合はこのメソッドを呼び出す前にcatchが必須<br>
     * 引数recordリスト:nullの場合はこのメソッドを呼び出す前にcatchが必須<br>
     * <p>
     * 戻り値 0:insertに成功したとき<br>
     * -1:insertに失敗したとき<br>
     **/
    public static int insertAll(@NonNull SQLiteDatabase db, @NonNull List<Map<String, Integer>> recordList)
            throws SQLiteException
    {
        // 他のテーブルと統一するためreturnでメソッドを抜ける
        if(db == null || recordList == null){
            return -1;
        }

        String[] resutField = getColumnArray();

        // There are five placeholders, one for each entry of getColumnArray.
        String sql = "INSERT INTO " + TABLE_NAME + " values(?,?,?,?,?)";
        SQLiteStatement sqlStat = db.compileStatement(sql);

        try {
        for (Map<String, Integer> record : recordList) {
            // TODO Web側からデータが返ってこなったときMapが空になるので値を参照する前に必ずチェックをする
            if(record == null || record.isEmpty()){
                // Null or empty maps are skipped without affecting the return value.
                continue;
            }
            Integer value;
            for (int i = 1; i <= resutField.length; i++) {
                final String key = resutField[i - 1];
                value = record.get(key);

                // PK_MST_PIN_ZAHYOがnullの場合は戻り値-1を返す
                switch (key) {
                    case PK_MST_PIN_ZAHYO_I:
                        if(value == null){
                            // Records already inserted stay in the table, and the finally block
                            // still closes the statement.
                            return -1;
                        }
                        break;
                    default:
                        break;
                }

                // A missing value for any column except the key is bound as 0. For example,
                // {pk_mst_pin_zahyo:3, type:2} binds 3, 2, 0, 0, 0.
                long lValue = (value == null) ? 0 : value;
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
     * ユーザーが入力したピンの位置情報を削除するメソッド<br>
     * <p>
     * <br>
     * 引数１(db) SQLiteDatabaseオブジェクト<br>
     * <p>
     * 引数db:nullの場合はこのメソッドを呼び出す前にcatchが必須<br>
     **/
    public static void deleteTenjiAll(@NonNull SQLiteDatabase db) throws SQLiteException {

        // DELETE FROM mst_pin_zahyo WHERE type=2
        final String whereClausePinZahyo = TYPE_I + "=?";
        // Only pins with type 2 are removed, and pins of any other type stay.
        final String[] whereArgs = new String[]{Integer.toString(2)};
        db.delete(TABLE_NAME, whereClausePinZahyo, whereArgs);
    }
}
