/*
 * Answers E-Poster/E-Video questions from the local SQLite database. isEPosterOrEVideo resolves a
 * session or endai id to its schedule id through a mode-specific query and compares it with
 * NITTEI_E_POSTER_E_VIDEO. The venue helpers fetch the distinct venue ids of sessions under that
 * schedule and join them into a comma list for an IN clause. Each query opens the database through
 * a new MySQLiteOpenHelper and closes it in a finally block, so no connection is kept between
 * calls.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class DataRetrieveUtil {

    /**
     * セッションを対象としたE-Poster機能・E-Video機能使用時
     */
    public static final int TYPE_SESSION = 1;

    /**
     * 演題を対象としたE-Poster機能・E-Video機能使用時
     */
    public static final int TYPE_ENDAI = 2;

    /**
     * 日程表ID
     */
    public static final int NITTEI_E_POSTER_E_VIDEO = 99;

    /**
     * 開場ID(E-Poster機能・E-Video機能が設定されている開場ID)
     */
    public static final int KAIJO_E_POSTER_E_VIDEO = 30;

    /**
     * Sessions are joined to their venue and schedule and filtered on the one bound schedule id.
     * DISTINCT with ORDER BY returns each venue id once, in ascending order.
     */
    private static final String GET_E_POSTER_VIDEO_MST_KAIJO_SQL = "" +
            "SELECT DISTINCT pk_mst_kaijo FROM mst_kaijo " + // 開場マスタ
            " INNER JOIN trn_session ON " +
            "mst_kaijo.pk_mst_kaijo=trn_session.fk_mst_kaijo " + // セッションテーブル
            " INNER JOIN mst_nittei ON " +
            "trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei " + // 日程表マスタ
            "WHERE pk_mst_nittei IN(?) ORDER BY pk_mst_kaijo"; // pk_mst_nittei=99 -> E-Poster用
    private static final String COMMA = ",";
    private static final String NONE = "";

    /**
     * E-Poster機能・E-Video機能の対象となる日程IDか否かを判断する
     *
     * @param context Context
     * @param mode    E-Poster機能・E-Video機能を取得するための元となる情報
     *                {@link #TYPE_SESSION} / {@link #TYPE_ENDAI}
     * @param id      SessionID/ThemeID
     * @return true: E-Poster機能・E-Videor機能の対象となる日程ID
     * ／ false: E-Poster機能・E-Video機能の対象とならない日程ID
     */
    public static boolean isEPosterOrEVideo(Context context, int mode, int id) {
        // A lookup with no matching row yields 0, which differs from the target schedule id, so
        // unknown ids return false.
        boolean result = false;
        int pkNittei = getPkMstNittei(context, mode, id);
        if (pkNittei == NITTEI_E_POSTER_E_VIDEO) {
            result = true;
        }
        return result;
    }

    /**
     * Runs the mode's query with the id bound as text and returns the first column of the first
     * row, or 0 when no row matches. Query exceptions are not caught here and reach the caller
     * after the cursor and database are closed.
     */
    private static int getPkMstNittei(Context context, int mode, int id) {

        int result;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // クエリ実行(結果取得)
            String sql = getSqlForGetPkMstNittei(mode);
            cursor = db.rawQuery(sql, new String[]{Integer.toString(id)});
            result = cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            // リソース解放
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    private static String getSqlForGetPkMstNittei(int mode) {
        String result;
        // Only TYPE_SESSION selects the session query; TYPE_ENDAI and any other mode fall to the
        // endai query, which reaches the schedule through the endai's parent session.
        switch (mode) {
            case TYPE_SESSION:
                // 日程表ID取得SQL(セッション用)
                result = "SELECT trn_session.fk_mst_nittei FROM trn_session WHERE trn_session.pk_trn_session = ?";
                break;
            default:
                // 日程表ID取得SQL(演題用)
                result = "SELECT trn_session.fk_mst_nittei " +
                        "FROM trn_session " +
                        "INNER JOIN trn_endai ON " +
                        "trn_session.pk_trn_session = " +
                        "trn_endai.fk_trn_session " +
                        "WHERE trn_endai.pk_trn_endai = ?";
        }
        return result;
    }

    /**
     * E-Poster対象の開場ID順に開場IDをカンマ区切りした文字列を取得
     *
     * @param context Context
     * @return SQLの検索条件に設定可能なIN句の条件「1,2,3」といった文字列(スペースは含まない)
     */
    public static String getPkMstKaijoEPosterCSVString(Context context) {
        String condition = NONE;
        int[] pkMstKaijos = getPkMstKaijoEPoster(context);
        // A null array from a database error and an empty result both give the empty string.
        if (pkMstKaijos == null || pkMstKaijos.length == 0) {
            return condition;
        }
        // カンマ区切りにして返却する
        StringBuilder builder = new StringBuilder();

        for (int pkMstKaijo : pkMstKaijos) {

            // A comma goes before every id but the first, e.g. ids {3, 7, 12} become "3,7,12" with
            // no spaces.
            if (builder.length() != 0)
                builder.append(COMMA);

            builder
                    .append(pkMstKaijo);
        }
        return builder.toString();
    }

    /**
     * E-Poserの一覧に表示対象となる開場IDを取得する
     *
     * @return E-Poser機能・E-Video機能の一覧に表示対象となるセッションの「開場ID」
     */
    public static int[] getPkMstKaijoEPoster(Context context) {

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        Cursor cursor = null;
        int[] kaijoIds;

        try {
            // SQL実行結果取得
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery(GET_E_POSTER_VIDEO_MST_KAIJO_SQL,
                    new String[]{Integer.toString(NITTEI_E_POSTER_E_VIDEO)});
            // The array is sized from the cursor's row count before reading, so counter stays in
            // bounds and ends equal to that count.
            kaijoIds = new int[cursor.getCount()];
            int counter = 0;
            // 開場ID設定
            while (cursor.moveToNext()) {
                kaijoIds[counter] = cursor.getInt(0);
                counter++; // カウントアップ
            }
        } catch (SQLiteException e) {
            // データベースエラー
            kaijoIds = null;
        } finally {
            // カーソルクローズ
            if (cursor != null) {
                cursor.close();
            }
            // DB接続クローズ
            if (helper != null) {
                // Closing the helper closes the database it opened; the local db handle is not
                // closed separately.
                helper.close();
            }
        }
        // Returns null after an SQLiteException, otherwise an array that may be empty, so callers
        // must handle both.
        return kaijoIds;
    }
}
