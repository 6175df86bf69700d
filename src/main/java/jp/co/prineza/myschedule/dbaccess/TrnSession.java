/*
 * Queries session data in trn_session and the vw_session view. It offers single-value lookups by
 * session key, a check whether any session carries a question, the earliest start and latest end
 * of one day, and a multi-keyword search that returns a date-headed list, with a matching count
 * query. Methods taking a Context open and close their own helper and database, while
 * getCountByKeySearch and getSessionName use the caller's open database and leave it open.
 * searchByKey and getCountByKeySearch build the same keyword clauses and bind them through
 * getKeywordArgs, so their filters agree.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class TrnSession {
    public static final int QUESTION_QA = 1;
    public static final int QUESTION_TWEET = 2;

    private static String TABLE_NAME_TRN = "trn_session";
    public static String TABLE_NAME_VW = "vw_session";
    private static String PDFFILE_NAME = "pdffile_name";
    public static String START_TIME = "start_time";
    public static String END_TIME = "end_time";
    public static String FK_MST_NITTEI = "fk_mst_nittei";

    /**
     * Returns fk_mst_gakkai of the session, or -1 when no row matches or any SQLiteException
     * occurs, so callers cannot tell these two cases apart.
     */
    public static int getGakkaiId(Context context, int pk) {
        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;

        try {
            db = helper.getReadableDatabase();
            final String[] COLUMNS = {
                    "fk_mst_gakkai",
            };
            final String SELECTION = "pk_trn_session=?";
            final String[] SELECTION_ARGS = {Integer.toString(pk)};

            cur = db.query(TABLE_NAME_TRN, COLUMNS, SELECTION, SELECTION_ARGS, null, null, null);

            if (cur.moveToFirst()) {
                int colIndex = 0;
                return cur.getInt(colIndex);
            }
        } catch (SQLiteException ex) {
            return -1;
        } finally {
            if (cur != null) cur.close();
            if (db != null) helper.close();
        }

        return -1;
    }

    public static boolean isQAGakkai(Context context) {
        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = helper.getReadableDatabase();
            // Counts sessions whose question is neither NULL nor an empty string; the result is
            // true when at least one exists, and false on a zero count or any SQLite error.
            String query = "SELECT COUNT(*) FROM " + TABLE_NAME_TRN + " WHERE question NOT NULL AND question!=?";
            cur =db.rawQuery(query, new String[]{""});
            if (cur.moveToFirst()) {
                int colIndex = 0;
                int count = cur.getInt(colIndex);
                return count > 0;
            }
        } catch (SQLiteException ex) {
            return false;
        } finally {
            if (cur != null) cur.close();
            if (db != null) helper.close();
        }
        return false;
    }

    @Nullable
    public static Tuple2<Integer,String> getQAInfo(Context context, int pkTrnSession) throws SQLiteException {
        final String[] COLUMNS = {
                "question",
                "tweet_url"
        };

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = helper.getReadableDatabase();
            String where = "pk_trn_session=?";
            String[] whereArg = {Integer.toString(pkTrnSession)};

            cur = db.query(TABLE_NAME_TRN, COLUMNS, where, whereArg, null, null, null);

            if (cur.moveToFirst()) {
                // The question column is read with getInt and paired with tweet_url; null is
                // returned when the session does not exist, and SQLiteException propagates.
                return Tuple2.of(cur.getInt(0), cur.getString(1));
            }
        } finally {
            if (cur != null) cur.close();
            if (db != null) helper.close();
        }

        return null;
    }

    public static String getPdfFileName(Context context, int pkTrnSession) throws SQLiteException {
        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = helper.getReadableDatabase();
            final String[] COLUMNS = {
                    PDFFILE_NAME
            };
            String where = "pk_trn_session=?";
            String[] whereArg = {Integer.toString(pkTrnSession)};

            cur = db.query(TABLE_NAME_TRN, COLUMNS, where, whereArg, null, null, null);

            // A missing session and a NULL pdffile_name both give an empty string, so the result
            // is never null.
            if(cur.moveToFirst()) {
                String file = cur.getString(0);
                if (file != null) {
                    return file;
                }
            }

            return "";
        } finally {
            if (cur != null) cur.close();
            if (db != null) helper.close();
        }
    }

    @Nullable
    public static String[] getMinMaxTimeInOneDay(Context context, int day) throws SQLiteException {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = helper.getReadableDatabase();
            // An aggregate query without GROUP BY returns exactly one row even for a day with no
            // sessions, and then MIN and MAX are NULL; the array, [earliest start, latest end], is
            // returned only when both values are non-empty.
            String query = "SELECT MIN(" + START_TIME + "),MAX(" + END_TIME + ") FROM " + TABLE_NAME_VW + " WHERE " + FK_MST_NITTEI + "=?";
            String[] ARGS = {Integer.toString(day)};
            cur = db.rawQuery(query, ARGS);
            if (cur.moveToFirst()) {
                String minTime = cur.getString(0);
                String maxTime = cur.getString(1);
                if (StringUtils.isEmpty(minTime) || StringUtils.isEmpty(maxTime)) {
                    return null;
                }
                String[] res = new String[2];
                res[0] = minTime;
                res[1] = maxTime;
                return res;
            }
            return null;
        } finally {
            if (cur != null) cur.close();
            if (db != null) helper.close();
        }
    }

    public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, @NonNull String[] keywords) throws SQLiteException {
        // An empty keyword array raises SQLiteException instead of running an unfiltered search.
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnSession searchByKey() No Keywords");
        }

        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase mDB = null;
        Cursor cursor = null;
        try {
            mDB = helper.getReadableDatabase();
            String kaisaibi = "";
            List<KeySearchListItemDto> list = new ArrayList<>();

            String sql = getSearchByKeySql(keywords);
            cursor = mDB.rawQuery(sql, getKeywordArgs(keywords));

            // count is the number of matching sessions; the list also holds one heading item per
            // date, so it can be longer than count.
            int count = cursor.getCount();

            // テーブル[vw_session+mst_nittei+mst_kaijo]
            //        0             1             2             3             4           5             6
            // pk_trn_session, session_name, kaisaibi, start_time, end_time, kaijo_name, kyosaisha_name
            while (cursor.moveToNext()) {
                // Rows arrive sorted by date, and a heading item is added whenever kaisaibi
                // differs from the previous row; the first row always gets one because kaisaibi
                // starts as an empty string.
                if (!cursor.getString(2).equals(kaisaibi)) {
                    list.add(new KeySearchListItemDto(false, cursor.getString(2), null, null, null));
                    kaisaibi = cursor.getString(2);
                }
                // Strips at most one leading zero from each time, so "09:30" and "11:00" become
                // "9:30 - 11:00".
                String time = cursor.getString(3).replaceAll("^0", "") + " - " + cursor.getString(4).replaceAll("^0", "");
                // Session items carry the name combined with kyosaisha_name by
                // Common.toSessionNameWithKyosai, the pk as a string, the time range and
                // kaijo_name.
                list.add(new KeySearchListItemDto(true, Common.toSessionNameWithKyosai(context.getResources(), cursor.getString(1), cursor.getString(6)),
                        cursor.getString(0), time, cursor.getString(5)));
            }
            return Tuple2.of(count, list);
        } finally {
            if (cursor != null) cursor.close();
            if (mDB != null) helper.close();
        }
    }

    /**
     * Runs on the caller's database without closing it; the SQL is searchByKey's without ORDER BY,
     * so the result equals that method's count, and any SQLiteException from the query yields 0.
     */
    public static int getCountByKeySearch(SQLiteDatabase db, @NonNull String[] keywords) throws SQLiteException {
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnSession getCountByKeySearch() No Keywords");
        }

        Cursor cursor = null;
        String sql = getCountByKeySearchSql(keywords);
        try {
            cursor = db.rawQuery(sql, getKeywordArgs(keywords));

            int count = 0;

            // テーブル[vw_session]
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            return count;
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 部会名取得
     *
     * @param sessNo 部会No
     * @param mDB    DBオブジェクト
     * @return 部会名
     */
    @NonNull
    public static String getSessionName(String sessNo, SQLiteDatabase mDB) throws SQLiteException {
        Cursor cursor = null;
        try {
            // Looks up by session_no rather than by the primary key and returns the first row's
            // name, or an empty string when none matches; the caller keeps ownership of mDB.
            cursor = mDB.rawQuery("SELECT session_name FROM trn_session WHERE session_no = ?",
                    new String[]{sessNo});
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Each keyword is bound twice: once for session_name, once for kyosaisha_name
    private static String[] getKeywordArgs(String[] keywords) {
        // For example {"a", "b"} becomes {"a", "a", "b", "b"}, matching the session_name then
        // kyosaisha_name placeholder order in each keyword clause.
        String[] args = new String[keywords.length * 2];
        for (int i = 0; i < keywords.length; i++) {
            args[i * 2] = String.valueOf(keywords[i]);
            args[i * 2 + 1] = String.valueOf(keywords[i]);
        }
        return args;
    }

    private static String getSearchByKeySql(String[] keywords) {
        // WHERE 1 lets every keyword clause begin with AND; the clauses are AND-ed, so a session
        // must contain every keyword, each in either session_name or kyosaisha_name.
        StringBuilder sqlsb = new StringBuilder("SELECT pk_trn_session,session_name,kaisaibi,start_time,end_time,kaijo_name,kyosaisha_name,kaisaibi_naibu FROM vw_session INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1");
        for (int i = 0; i < keywords.length; i++) {
            sqlsb.append(" AND (session_name LIKE '%' || ? || '%' OR kyosaisha_name LIKE '%' || ? || '%')");
        }
        sqlsb.append(" ORDER BY mst_nittei.kaisaibi_sort, start_time, fk_mst_kaijo");
        return sqlsb.toString();
    }

    private static String getCountByKeySearchSql(String[] keywords) {
        // Same joins and keyword clauses as getSearchByKeySql, so it needs the same two arguments
        // per keyword from getKeywordArgs; there is no ORDER BY because only the count is read.
        StringBuilder sqlsb = new StringBuilder("SELECT COUNT (*) AS cnt FROM vw_session INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1");
        for (int i = 0; i < keywords.length; i++) {
            sqlsb.append(" AND (session_name LIKE '%' || ? || '%' OR kyosaisha_name LIKE '%' || ? || '%')");
        }
        return sqlsb.toString();
    }
}
