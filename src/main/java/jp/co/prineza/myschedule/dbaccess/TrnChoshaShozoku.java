package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * Affiliation (shozoku) name lookups for chosha, and keyword search over both chosha and sikai
 * affiliations.
 */
public class TrnChoshaShozoku {

    /**
     *Get list of affiliated names
     *
     * @param db DB connection object
     * @param fkTrnEndai ID of the endai
     * @param displayOrderList The order of issue to be retrieved
     * @return The name of the affiliation group.
     *    In case of parameter error: null
     *    In case of database operation error: null
     *    List of 0 length when target DB record does not exist
     *    Affiliated group list when the target DB record is hit
     */
    public static List<String> getShozokuNames(SQLiteDatabase db, int fkTrnEndai, String displayOrderList){
        if (db == null || displayOrderList == null) {
            return null;
        }

        List<String> shozokuList = new ArrayList<>();

        // An empty displayOrderList returns an empty list without querying. Its text becomes the
        // IN list as is, e.g. "1,3" gives IN(1,3).
        if (!displayOrderList.isEmpty()) {
            // Get affiliation
            String sql = "SELECT shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai=%s AND display_order IN(%s) ORDER BY display_order";
            sql = String.format(sql, Integer.toString(fkTrnEndai), displayOrderList);

            Cursor cur = null;
            try {
                cur = db.rawQuery(sql, null);
                while (cur.moveToNext()) {
                    shozokuList.add(cur.getString(0));
                }
            } catch (SQLiteException sqle) {
                if (cur != null) {
                    cur.close();
                }
                // null means a DB error. No matching rows gives an empty list.
                return null;
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return shozokuList;
    }

    /**
     *  Search affiliation names by keywords
     *
     * @param context  Application context object
     * @param keys     List of search keywords
     *  Can not be null / List with 0 elements can not exist
     * @return 該当レコードの件数とリストのレコードを構造体にしたもの
     * @throws SQLiteException Parameter error or DB operation error
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey
        (Context context, @NonNull String[] keys) throws SQLiteException {

        if (keys == null || keys.length == 0) {
            throw new SQLiteException("TrnChoshaShozoku searchByKey() No Keywords");
        }

        String addTemp = "";
        Cursor cur = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase mDB = null;
        int totalCount = 0;
        List<KeySearchListItemDto> resultList = null;
        try {
            mDB = helper.getReadableDatabase();

            resultList = new ArrayList<>();

            String[] args = new String[keys.length];
            for (int i = 0; i < keys.length; i++) {
                // Every keyword must appear in shozoku_name (AND). Unlike the person search,
                // spaces are not stripped.
                addTemp += " AND shozoku_name LIKE '%' || ? || '%'";
                args[i] = String.valueOf(keys[i]);
            }

            // UNION makes a name present in both tables appear once.
            String sql = "SELECT DISTINCT shozoku_name"
                + " FROM (SELECT shozoku_name FROM trn_chosha_shozoku UNION SELECT shozoku_name FROM trn_sikai_shozoku)"
                + " WHERE 1" + addTemp
                + " ORDER BY shozoku_name";

            cur = mDB.rawQuery(sql, args);
            // totalCount is the row count, one item per distinct name. No header items are added
            // here.
            totalCount = cur.getCount();
            while (cur.moveToNext()) {
                resultList.add(new KeySearchListItemDto(true, cur.getString(0), cur.getString(0), null, null));
            }

        } finally {
            if (cur != null) {
                cur.close();
            }
            if (mDB != null) {
                helper.close();
            }
        }

        return Tuple2.of(totalCount, resultList);
    }

    /**
     * Get the number of affiliation names hit by the keywords
     *
     * @param db   DB object
     * @param keys List of search keywords
     *  Can not be null / List with 0 elements can not exist
     * @return 該当レコードの件数。DBの操作中にエラーがあった場合は 0。
     * @throws SQLiteException Parameter error
     */
    public static int getCountByKeySearch(SQLiteDatabase db, @NonNull String[] keys)
        throws SQLiteException {
        Cursor cur = null;
        int result = 0;
        if (keys == null || keys.length == 0) {
            throw new SQLiteException("TrnChoshaShozoku getCountByKeySearch() No Keywords");
        }

        String sql = TrnChoshaShozoku.getCountByKeySearchSql(keys);
        String[] args = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            args[i] = String.valueOf(keys[i]);
        }
        try {
            cur = db.rawQuery(sql, args);
            if (cur.moveToFirst()) {
                result = cur.getInt(0);
            }
        } catch (SQLiteException sqle) {
            // DB errors are reported as 0, the same as no match. Missing keywords still throw.
            result = 0;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Build the SQL counting the affiliation names hit by the keywords
     * @param keys List of search keywords, bound one parameter each
     * @return SQL statement
     */
    private static String getCountByKeySearchSql(String[] keys) {
        String addTemp = "";
        // One placeholder per keyword, in the same order as args in getCountByKeySearch.
        for (String key : keys) {
            addTemp += " AND shozoku_name LIKE '%' || ? || '%'";
        }

        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT COUNT(*) AS cnt FROM ");
        sbSql.append("(SELECT DISTINCT shozoku_name FROM (");
        sbSql.append("SELECT shozoku_name FROM trn_chosha_shozoku UNION SELECT shozoku_name ");
        sbSql.append("FROM trn_sikai_shozoku");
        sbSql.append(") WHERE 1");
        sbSql.append(addTemp);
        // Counts the same distinct names that searchByKey lists for the same keywords.
        sbSql.append(")");

        return sbSql.toString();
    }
}
