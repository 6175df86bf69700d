/*
 * Static helpers that read the trn_endai table from the app's SQLite database. They cover a
 * session's talk IDs, a talk's session, image and e-poster checks, and keyword search with
 * matching counts. Methods taking a Context open their own MySQLiteOpenHelper and close it before
 * returning. Methods taking a SQLiteDatabase use the caller's connection and leave it open. Each
 * keyword search has a public entry that rejects an empty keyword array. It passes a search kind
 * to a private dispatcher, which picks an SQL builder. Each count builder shares its joins and
 * LIKE filters with its search builder, so both see the same rows.
 */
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
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * 講演
 */
public class TrnEndai {
    /** キーワード検索ID(講演番号). */
    private static final int KEY_SEARCH_ID_ENDAI_NO = 1;
    /** キーワード検索ID(講演名). */
    private static final int KEY_SEARCH_ID_ENDAI = 2;
    /** キーワード検索ID(抄録). */
    private static final int KEY_SEARCH_ID_SHOROKU = 3;

    /** 時刻文字列の「 - 」. */
    private static final String TIME_BAR_ = " - ";
    /** 時刻文字列の「先頭に0」. */
    private static final String TIME_TOP_ZERO_REGEX_ = "^0";

    /**
     * セッションIDから、１件目の講演IDを取得する.
     * @param context   Context
     * @param pkTrnSession セッションのID
     * @return  セッションの１件目の講演ID
     */
    public static int getFirstEndaiIdFromSession(Context context, int pkTrnSession) {
        // A null result (query failure) and an empty list both give 0. The list is sorted by
        // pk_trn_endai, so index 0 is the lowest talk ID in the session.
        List<Integer> ids = getEndaiListFromSession(context, pkTrnSession);
        return (ids != null && !ids.isEmpty()) ? ids.get(0) : 0;
    }

    /**
     * セッションIDから、所有講演IDリストを取得する.
     * @param context   Context
     * @param pkTrnSession セッションのID
     * @return  セッションの所有講演IDリスト
     */
    public static List<Integer> getEndaiListFromSession(Context context, int pkTrnSession) {
        // The helper is closed only when a database was actually obtained. On SQLiteException the
        // caller gets null rather than an empty list.
        MySQLiteOpenHelper oh = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = oh.getReadableDatabase();
            return getEndaiListFromSession(db,pkTrnSession);
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (db != null) oh.close();
        }
    }

    /**
     * セッションIDから、所有講演IDリストを取得する.
     * @param db SQLiteDatabase
     * @param pkTrnSession セッションのID
     * @return  セッションの所有講演IDリスト
     */
    public static List<Integer> getEndaiListFromSession(SQLiteDatabase db,int pkTrnSession) {
        // A session ID of 0 is treated as "no session" and returns null without querying, the same
        // as a null database.
        if (db == null || pkTrnSession == 0) return null;
        Cursor c = null;
        List<Integer> ret = null;
        try {
            // The list is created inside the try so that a failed query returns null, not a partly
            // filled list.
            ret = new ArrayList<Integer>();

            // SELECT SQL
            final String[] COLUMN = {"pk_trn_endai"};
            final String WHERE = "fk_trn_session=?";
            String[] args = {Integer.toString(pkTrnSession)};
            // SELECT文の実行
            c = db.query("trn_endai", COLUMN, WHERE, args, null, null, "pk_trn_endai");
            // 読み出し
            while( c.moveToNext() ) {
                ret.add(c.getInt(0));
            }
        } catch (SQLiteException e) {
            return null;
        } finally {
            if( c != null ) c.close();
        }
        return ret;
    }

    /**
     * 講演IDから、所有するセッションIDを取得する.
     * @param db SQLiteDatabase
     * @param pkTrnEndai 講演のID
     * @return  講演が所属するセッションのID
     *          ・初期値：-1
     */
    public static int getSessionIdFromEndai(SQLiteDatabase db,int pkTrnEndai) {
        // -1 doubles as the answer for a null database, a talk ID of 0, no matching row, and a
        // query error, so callers cannot tell these apart.
        int ret = -1;
        if (db == null || pkTrnEndai == 0) return ret;

        Cursor c = null;
        try {
            // SELECT SQL
            final String[] COLUMN = {"fk_trn_session"};
            final String WHERE = "pk_trn_endai=?";
            String[] args = {Integer.toString(pkTrnEndai)};
            // SELECT文の実行
            c = db.query("trn_endai", COLUMN, WHERE, args, null, null, null);
            // 読み出し
            if( c.moveToFirst() ) {
                ret = c.getInt(0);
            }
        } catch (SQLiteException e) {
            // 取得失敗時は初期値を返す
        } finally {
            if( c != null ) c.close();
        }
        return ret;
    }

    /**
     * 講演IDリストのSession中に、emp2の講演が含まれていないか調べる.
     * @param db SQLiteDatabase
     * @param endaiIDList 講演ID List
     * @return  emp2の講演が含まれていたら(true)、それ以外(false)
     *          ・講演が0件の場合も(false)を返す
     */
    public static boolean hasImgFile2(SQLiteDatabase db,List<Integer> endaiIDList) {
        // An empty or null ID list returns false before Common.getCSVString is called, so the IN()
        // clause is never built empty.
        if (db == null || endaiIDList == null || endaiIDList.size() == 0) return false;

        boolean ret = false;
        Cursor c = null;
        try {
            String csvStr = Common.getCSVString(endaiIDList);
            // The ID list is spliced into the IN() clause through String.format rather than bound.
            // A row counts only when imgfile_name2 is neither NULL nor the empty string.
            String sql = "SELECT COUNT(*) FROM trn_endai WHERE pk_trn_endai IN(%s) AND imgfile_name2!=\"\" AND imgfile_name2 NOT NULL";
            sql = String.format(sql,csvStr);
            c =  db.rawQuery(sql,null);
            if( c.moveToFirst() && c.getInt(0) != 0 ) {
                ret = true;
            }
        } catch (SQLiteException e) {
            // 取得失敗時は(false)を返す
        } finally {
            if( c != null ) c.close();
        }
        return ret;
    }

    /**
     * 絞込分野の講演IDリストを取得する.
     * @param context       Context
     * @param pkTrnEndai   講演のID
     * @param pkMstBunyaP   絞り込み分野のID
     * @return  講演と同じセッション内で、絞込分野に属する講演IDリスト
     */
    public static List<Integer> getEndaiItemsOnBunya(Context context,int pkTrnEndai,int pkMstBunyaP) {
        MySQLiteOpenHelper oh = new MySQLiteOpenHelper(context);
        // The list is returned empty, not null, when nothing matches, including when pkTrnEndai
        // names no talk.
        List<Integer> ollao = new ArrayList<Integer>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = oh.getReadableDatabase();
            // The subquery finds the given talk's session. The join then keeps every talk of that
            // session whose fk_mst_bunya equals pkMstBunyaP, so the given talk appears only if it
            // has that field itself. SQLiteException is not caught here and reaches the caller.
            String sql = "SELECT trn_endai.pk_trn_endai FROM trn_endai INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai WHERE pk_trn_endai = ?) session ON trn_endai.fk_trn_session = session.fk_trn_session WHERE trn_endai.fk_mst_bunya = ? ORDER BY trn_endai.pk_trn_endai";
            String [] param = new String[2];
            param[0] = Integer.toString(pkTrnEndai);
            param[1] = Integer.toString(pkMstBunyaP);
            c = db.rawQuery(sql, param);
            while( c.moveToNext() ) {
                ollao.add(c.getInt(0));
            }
        } finally {
            if( c != null )     c.close();
            if( db != null )    oh.close();
        }
        return ollao;
    }


    /**
     * Eポスターの件数を調べる.
     * @param context           Context
     * @param pkTrnEndaiList   講演IDリスト
     * @return  Eポスターの件数
     */
    public static int getCountEposter(Context context, List<Integer> pkTrnEndaiList) {
        int ret = 0;
        // Returns 0 without opening the database when there are no IDs, which also avoids an empty
        // IN() list.
        if (pkTrnEndaiList == null || pkTrnEndaiList.isEmpty()) return ret;

        MySQLiteOpenHelper oh = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = oh.getReadableDatabase();
            // The IDs are joined into the IN() list by StringUtils.appendCommaCSVString. Only
            // e_poster is bound as a parameter, with the value "1".
            String sql = "SELECT COUNT(pk_trn_endai) FROM trn_endai WHERE pk_trn_endai IN("
                    + StringUtils.appendCommaCSVString(pkTrnEndaiList, null).toString()
                    + ") AND e_poster=?";
            c = db.rawQuery(sql, new String[]{"1"});
            if ( c.moveToFirst()) {ret = c.getInt(0);};
        } finally {
            if( c != null )     c.close();
            if( db != null )    oh.close();
        }
        return ret;
    }

    //-----------------------------------------------------------------------------------------------
    //
    // NOTE :  getCountByKeySearch と searchByKey は表裏一体で同期をとる必要ある
    //
    //-----------------------------------------------------------------------------------------------

    /**
     * NO検索で指定したキーワードを講演番号に含む講演IDのカウントを取得する.
     * @param db SQLiteDatabase
     * @param keyword 配列キーワード
     * @return  該当数
     * @exception throwsSQLiteException
     */
    public static int getCountEndaiNoByKeySearch(SQLiteDatabase db, @NonNull String[] keyword) throws SQLiteException {
        // An empty keyword array is reported as SQLiteException, so callers handle it like a query
        // error.
        if (keyword == null || keyword.length == 0) throw new SQLiteException("TrnEndai getCountEndaiNoByKeySearch() No Keywords");
        return getCountByKeySearch(db,keyword,KEY_SEARCH_ID_ENDAI_NO);
    }

    /**
     * キーワードで指定したキーワードを含む講演IDのカウントを取得する.
     * @param db SQLiteDatabase
     * @param keyword 配列キーワード
     * @return  該当数
     * @exception throwsSQLiteException
     */
    public static int getCountByKeySearch(SQLiteDatabase db, @NonNull String[] keyword) throws SQLiteException {
        if (keyword == null || keyword.length == 0) throw new SQLiteException("TrnEndai getCountByKeySearch() No Keywords");
        return getCountByKeySearch(db,keyword,KEY_SEARCH_ID_ENDAI);
    }

    /**
     * キーワードで指定したキーワードを含む抄録を保有する講演IDのカウントを取得する.
     * @param db SQLiteDatabase
     * @param keyword 配列キーワード
     * @return  該当数
     * @exception throwsSQLiteException
     */
    public static int getCountShorokuByKeySearch(SQLiteDatabase db, @NonNull String[] keyword) throws SQLiteException {
        if (keyword == null || keyword.length == 0) throw new SQLiteException("TrnEndai getCountShorokuByKeySearch() No Keywords");
        return getCountByKeySearch(db,keyword,KEY_SEARCH_ID_SHOROKU);
    }

    /**
     * キーワードで指定したキーワードに合致するデータのカウントを取得する.
     * @param db SQLiteDatabase
     * @param keyword 配列キーワード
     * @param id キーワード検索区分
     * @return  該当数
     * @exception throwsSQLiteException
     */
    private static int getCountByKeySearch(SQLiteDatabase db, @NonNull String[] keyword, int id) throws SQLiteException {
        // An unknown search kind returns 0 without running any query.
        int ret = 0;
        String sql = null;
        Cursor c = null;
        switch (id) {
            case KEY_SEARCH_ID_ENDAI_NO:
                sql = getCountEndaiNoByKeySearchSql(keyword);
                break;
            case KEY_SEARCH_ID_ENDAI:
                sql = getCountByKeySearchSql(keyword);
                break;
            case KEY_SEARCH_ID_SHOROKU:
                sql = getCountShorokuByKeySearchSql(keyword);
                break;
            default:
                return ret;
        }
        try {
            // Each builder appends one placeholder per keyword, so the arrays from getKeywordArgs
            // line up with the SQL. SQLiteException is not caught and reaches the caller; the
            // cursor is still closed in finally.
            c = db.rawQuery(sql, getKeywordArgs(keyword));
            if (c.moveToFirst()) {
                ret = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * NO検索で指定したキーワードに合致する講演IDリストを戻す.
     * @param context           Context
     * @param keyword           配列キーワード
     * @return  Tuple2(該当数, 検索結果 List<KeySearchListItemDto>)
     * @exception throws SQLiteException
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchEndaiNoByKey(Context context, @NonNull String[] keyword) throws SQLiteException {
        if (keyword == null || keyword.length == 0) throw new SQLiteException("TrnEndai searchEndaiNoByKey() No Keywords");
        return searchByKey(context,keyword,KEY_SEARCH_ID_ENDAI_NO);
    }

    /**
     * キーワードで指定したキーワードに合致する講演IDリストを戻す.
     * @param context           Context
     * @param keyword           配列キーワード
     * @return  Tuple2(該当数, 検索結果 List<KeySearchListItemDto>)
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, @NonNull String[] keyword) throws SQLiteException {
        if (keyword == null || keyword.length == 0) throw new SQLiteException("TrnEndai searchByKey() No Keywords");
        return searchByKey(context,keyword,KEY_SEARCH_ID_ENDAI);
    }

    /**
     * キーワードで指定したキーワードを含む抄録に合致する講演IDリストを戻す.
     * @param context           Context
     * @param keyword           配列キーワード
     * @return  Tuple2(該当数, 検索結果 List<KeySearchListItemDto>)
     * @exception throws SQLiteException
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchShorokuByKey(Context context, @NonNull String[] keyword) throws SQLiteException {
        if (keyword == null || keyword.length == 0) throw new SQLiteException("TrnEndai searchShorokuByKey() No Keywords");
        return searchByKey(context,keyword,KEY_SEARCH_ID_SHOROKU);
    }

    /**
     * キーワードで指定したキーワードに合致する講演IDリストを戻す.
     * @param context        Context
     * @param keyword        配列キーワード
     * @param id キーワード検索区分
     * @return  Tuple2(該当数, 検索結果 List<KeySearchListItemDto>)
     * @exception throws SQLiteException
     */
    private static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, @NonNull String[] keyword, int id) throws SQLiteException {
        // This overload opens and closes its own database, unlike the count methods, which use the
        // caller's connection.
        MySQLiteOpenHelper oh = new MySQLiteOpenHelper(context);
        SQLiteDatabase mDB = null;
        Cursor c = null;
        try {
            mDB = oh.getReadableDatabase();

            // 検索した結果を格納するためのリスト
            String lastDate = "";
            List<KeySearchListItemDto> kslidList = new ArrayList<KeySearchListItemDto>();
            String sql = null;
            KeySearchListItemDto kslid;

            switch (id) {
                case KEY_SEARCH_ID_ENDAI_NO:
                    sql = getSearchEndaiNoByKeySql(keyword);
                    break;
                case KEY_SEARCH_ID_ENDAI:
                    sql = getSearchByKeySql(keyword);
                    break;
                case KEY_SEARCH_ID_SHOROKU:
                    sql = getSearchShorokuByKeySql(keyword);
                    break;
                default:
                    // An unknown search kind returns null. The finally block still closes the
                    // database.
                    return null;
            }

            
	            /*-------------------------*
	             * セッションSQL文を問い合わせる
	             *-------------------------*/
            c = mDB.rawQuery(sql, getKeywordArgs(keyword));

            // The count is the number of matching talk rows. It does not include the date header
            // entries added below, so the list can be longer than the count.
            int count = c.getCount();
            while( c.moveToNext() ) {
                // The rows are sorted by date first, so a header entry (first argument false) is
                // added whenever kaisaibi changes. For rows dated A, A, B the list becomes header
                // A, item, item, header B, item, and the count is 3.
                if (! c.getString(2).equals(lastDate)) {
                    kslidList.add(new KeySearchListItemDto(false,c.getString(2),null,null,null));
                    lastDate = c.getString(2);
                }

                // Only one leading zero is stripped from each time. Example: "09:30" and "10:00"
                // give "9:30 - 10:00", while "00:15" becomes "0:15".
                String time = c.getString(3).replaceAll(TIME_TOP_ZERO_REGEX_,"") + TIME_BAR_ +
                        c.getString(4).replaceAll(TIME_TOP_ZERO_REGEX_,"");
                kslid = new KeySearchListItemDto(true,c.getString(1),c.getString(0),time,c.getString(5));
                // Column 7 (endai_number) is selected only by the talk-number query. The other two
                // queries return seven columns, so this read must stay behind the ENDAI_NO check.
                if (id == KEY_SEARCH_ID_ENDAI_NO) kslid.setEndaiNo(c.getString(7));
                kslidList.add(kslid);
            }
            return Tuple2.of(count,kslidList);
        } finally {
            if( c != null )c.close();
            if( mDB != null )oh.close();
        }
    }

    /**
     * 検索キーワードをSQLのバインド引数に変換します。
     * @param keywords String[] keywords
     * @return バインド引数
     */
    private static String[] getKeywordArgs(String[] keywords) {
        // String.valueOf turns a null keyword into the text "null", which is then searched for
        // literally.
        String[] args = new String[keywords.length];
        for (int i = 0; i < keywords.length; i++) {
            args[i] = String.valueOf(keywords[i]);
        }
        return args;
    }

    /**
     * String配列の検索キーワード文字列を生成します。
     * @param keywords String[] keywords
     * @return 検索キーワード文字列
     */
    private static String getSearchEndaiNoByKeySql(String[] keywords) {
        // The WHERE 1 base lets every keyword add an AND clause the same way. A talk must contain
        // all keywords as substrings of endai_number, and SQLite LIKE ignores ASCII case.
        StringBuilder sqlsb = new StringBuilder( "SELECT pk_trn_endai,endai_name,kaisaibi," +
                "start_time,end_time,kaijo_name,kaisaibi_naibu,endai_number " +
                "FROM trn_endai " +
                "INNER JOIN vw_session ON fk_trn_session = pk_trn_session " +
                "INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei " +
                "INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo " +
                "WHERE 1" );
        // The loop variable is not used. The loop only adds one placeholder per keyword, and the
        // values are bound later by getKeywordArgs.
        for(String keyword:keywords) {
            sqlsb.append(" AND endai_number LIKE '%' || ? || '%'");
        }
        sqlsb.append(" ORDER BY mst_nittei.kaisaibi_sort, start_time, fk_mst_kaijo");
        return sqlsb.toString();
    }

    /**
     * String配列の検索キーワード文字列を生成します。
     * @param keywords String[] keywords
     * @return 検索キーワード文字列
     */
    private static String getCountEndaiNoByKeySearchSql(String[] keywords) {
        // The joins and filter repeat getSearchEndaiNoByKeySql without ORDER BY. A talk with no
        // matching vw_session, mst_nittei or mst_kaijo row is left out of both results alike.
        StringBuilder sqlsb = new StringBuilder( "SELECT COUNT (*) AS cnt " +
                "FROM trn_endai " +
                "INNER JOIN vw_session ON fk_trn_session = pk_trn_session " +
                "INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei " +
                "INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo " +
                "WHERE 1" );
        for(String keyword:keywords) {
            sqlsb.append(" AND endai_number LIKE '%' || ? || '%'");
        }
        return sqlsb.toString();
    }

    /**
     * String配列の検索キーワード文字列を生成します。
     * @param keywords String[] keywords
     * @return 検索キーワード文字列
     */
    private static String getSearchByKeySql(String[] keywords) {
        // Matches on endai_name. Results are ordered by the schedule sort key, then start time,
        // then venue, which is the order searchByKey relies on to group rows under date headers.
        StringBuilder sqlsb = new StringBuilder( "SELECT pk_trn_endai,endai_name,kaisaibi," +
                "start_time,end_time,kaijo_name,kaisaibi_naibu " +
                "FROM trn_endai " +
                "INNER JOIN vw_session ON fk_trn_session = pk_trn_session " +
                "INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei " +
                "INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo " +
                "WHERE 1" );
        for(String keyword:keywords) {
            sqlsb.append(" AND endai_name LIKE '%' || ? || '%'");
        }
        sqlsb.append(" ORDER BY mst_nittei.kaisaibi_sort, start_time, fk_mst_kaijo");
        return sqlsb.toString();
    }

    /**
     * String配列の検索キーワード文字列を生成します。
     * @param keywords String[] keywords
     * @return 検索キーワード文字列
     */
    private static String getCountByKeySearchSql(String[] keywords) {
        // This is the count twin of getSearchByKeySql: same joins, same endai_name filters, no
        // ordering.
        StringBuilder sqlsb = new StringBuilder( "SELECT COUNT (*) AS cnt " +
                "FROM trn_endai " +
                "INNER JOIN vw_session ON fk_trn_session = pk_trn_session " +
                "INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei " +
                "INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo " +
                "WHERE 1" );
        for(String keyword:keywords) {
            sqlsb.append(" AND endai_name LIKE '%' || ? || '%'");
        }
        return sqlsb.toString();
    }

    /**
     * String配列の検索キーワード文字列を生成します。
     * @param keywords String[] keywords
     * @return 検索キーワード文字列
     */
    private static String getSearchShorokuByKeySql(String[] keywords) {
        // Matches on the shoroku (abstract) column. Unlike the other two searches, it orders by
        // fk_mst_nittei instead of mst_nittei.kaisaibi_sort.
        StringBuilder sqlsb = new StringBuilder( "SELECT pk_trn_endai,endai_name,kaisaibi," +
                "start_time,end_time,kaijo_name,kaisaibi_naibu " +
                "FROM trn_endai " +
                "INNER JOIN vw_session ON fk_trn_session = pk_trn_session " +
                "INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei " +
                "INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo " +
                "WHERE 1" );
        for(String keyword:keywords) {
            sqlsb.append(" AND shoroku LIKE '%' || ? || '%'");
        }
        sqlsb.append(" ORDER BY fk_mst_nittei, start_time, fk_mst_kaijo");
        return sqlsb.toString();
    }

    /**
     * String配列の検索キーワード文字列を生成します。
     * @param keywords String[] keywords
     * @return 検索キーワード文字列
     */
    private static String getCountShorokuByKeySearchSql(String[] keywords) {
        // This is the count twin of getSearchShorokuByKeySql: same joins and shoroku filters, no
        // ordering.
        StringBuilder sqlsb = new StringBuilder( "SELECT COUNT (*) AS cnt " +
                "FROM trn_endai " +
                "INNER JOIN vw_session ON fk_trn_session = pk_trn_session " +
                "INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei " +
                "INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo " +
                "WHERE 1" );
        for(String keyword:keywords) {
            sqlsb.append(" AND shoroku LIKE '%' || ? || '%'");
        }
        return sqlsb.toString();
    }

}
