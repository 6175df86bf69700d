/*
 * Reads and writes individual settings stored in the single sys_settei row that the fixed
 * condition PK_SYS_SETTEI_ANDROID selects. Each Context-taking method builds its own
 * MySQLiteOpenHelper, opens a readable or writable database, delegates to a SQLiteDatabase-taking
 * variant, and closes the helper in finally. Most of these wrappers turn SQLiteException into an
 * empty string, false, null or a sentinel number. The db-taking getSysSettei and getIntSysSettei
 * map an integer selector (the TYPE_ constants) to one column name through a switch, and each
 * setSysSettei overload does the same for updates, accepting only its own subset of selectors.
 * Auto-sync flags for four data kinds are packed as bits of one integer column, and a pair of
 * methods copy a fixed set of sixteen columns into a SysSetteiDto and write them back.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.SysSetteiDto;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * sys_settei 系の共通アクセス
 */
public class SysSettei {

    /** 共通で使用する カラム取得位置 password_message */
    private static final int TYPE_PASSWORD_MESSAGE = 1;
    /** 共通で使用する カラム取得位置 app_lock */
    private static final int TYPE_APP_LOC = 3;
    /** 共通で使用する カラム取得位置 cal_renkei */
    public static final int TYPE_CAL_RENKEI = 7;
    /** 共通で使用する カラム取得位置 cal_name */
    public static final int TYPE_CAL_NAME = 9;
    /** 共通で使用する カラム取得位置 whatsnew_file_url */
    public static final int TYPE_WHATSNEW_FILE_URL = 11;
    /** 共通で使用する カラム取得位置 web_userid */
    public static final int TYPE_WEB_USER_ID = 13;
    /** 共通で使用する カラム取得位置 post_url */
    public static final int TYPE_POST_URL = 15;
    /** 共通で使用する カラム取得位置 data_url */
    public static final int TYPE_DATA_URL = 23;
    /** 共通で使用する カラム取得位置 chart_url */
    public static final int TYPE_CHART_URL = 24;
    /** 共通で使用する カラム取得位置 autosync */
    public static final int TYPE_AUTOSYNC = 17;
    /** 共通（バージョン）で使用する カラム取得位置 data_version */
    public static final int TYPE_DATA_VERSION = 19;
    /** 共通（ランチョン）で使用する カラム取得位置 luncheon_url */
    public static final int TYPE_LUNCHEON_URL = 20;
    /** 共通（ランチョン）で使用する カラム取得位置 luncheon_loginid */
    public static final int TYPE_LUNCHEON_LOGINID = 21;
    /** 共通（E-Poster）で使用する カラム取得位置 e_poster_password */
    public static final int TYPE_E_POSTER_PASSWORD = 26;
    /** 共通（E-Poster）で使用する カラム取得位置 e_poster_loginid */
    public static final int TYPE_E_POSTER_LOGINID = 28;
    /** 共通（IC＆テキストダウンロード）で使用する カラム取得位置 download_password */
    public static final int TYPE_IC_TEXTDL_PASSWORD = 30;
    /** 共通（IC＆テキストダウンロード）で使用する カラム取得位置 download_loginid */
    public static final int TYPE_IC_TEXTDL_LOGINID = 32;
    /** 共通で使用する カラム取得位置 leaflet_url */
    public static final int TYPE_LEAFLET_URL = 5;
    /** 共通（展示者情報）で使用する カラム取得位置 exhibitor_cms_update */
    public static final int TYPE_EXHIBITOR_CMS_UPDATE = 33;
    /** 共通（展示者情報）で使用する カラム取得位置 exhibitor_map_update */
    public static final int TYPE_EXHIBITOR_MAP_UPDATE = 34;
    /** 共通（広告）で使用する カラム取得位置 koukoku_interval */
    public static final int TYPE_KOUKOKU_INTERVAL = 35;
    /** 共通（広告）で使用する カラム取得位置 koukoku_display_date */
    public static final int TYPE_KOUKOKU_DISPLAY_DATE = 29;
    /** 共通（広告）で使用する カラム取得位置 koukoku_display_order */
    public static final int TYPE_KOUKOKU_DISPLAY_ORDER = 36;
    /** 共通（E-Poster) で使用する カラム取得位置 e_poster_password_entered */
    public static final int TYPE_E_POSTER_PASSWORD_ENTERED = 27;
    /** 共通（IC＆テキストダウンロード）で使用する カラム取得位置 download_password_entered */
    public static final int TYPE_IC_TEXTDL_PASSWORD_ENTERED = 31;
    /** 共通（しおり）で使用する カラム取得位置 max_bookmark */
    public static final int TYPE_MAX_BOOKMARK = 25;
    /** 共通（ランチョン）で使用する カラム取得位置 luncheon_agree */
    public static final int TYPE_LUNCHEON_AGREE = 37;
    /** 共通（E-Poster)で使用する カラム取得位置 e_poster_agree */
    public static final int TYPE_E_POSTER_AGREE = 38;
    /** 共通（IC＆テキストダウンロード)で使用する カラム取得位置 download_agree */
    public static final int TYPE_IC_TEXTDL_AGREE = 39;
    /** 共通で使用する カラム取得位置 instruction_url */
    public static final int TYPE_SECOND_LUNCHEON_URL =22;

    /** sys_setteiテーブルのPK(android用固定値) */
    private static final String PK_SYS_SETTEI_ANDROID = "pk_sys_settei=3";

    /** sys_setteiテーブル名 */
    private static final String SYS_SETTEI = "sys_settei";
    /** none(空文字) */
    private static final String NONE = "";

    /** 自動同期（しおり）の設定位置 */
    public static final int SYNC_BOOKMARK_POS = 0;
    /** 自動同期（メモ）の設定位置 */
    public static final int SYNC_MEMO_POS = 1;
    /** 自動同期（タグ）の設定位置 */
    public static final int SYNC_TAG_POS = 2;
    /** 自動同期（既読）の設定位置 */
    public static final int SYNC_READ_STATUS_POS = 3;
    /** スイッチの最大数 */
    public static final int MAX_SWITCH_NUM = 4;

    /** 同期種類:しおり */
    public static final int SYNC_BOOKMARK = 1;
    /** 同期種類:メモ */
    public static final int SYNC_MEMO = 2;
    /** 同期種類:タグ */
    public static final int SYNC_TAG = 3;
    /** 同期種類:既読 */
    public static final int SYNC_READ_STATUS = 4;

    public final static String PATH_CREATE_UID = "create_uid";
    public final static String PATH_EXIST_UID = "exist_uid";
    public final static String PATH_SYNC_DATA = "sync_data";
    public final static String PATH_UNIT_PDF = "unit_pdf";

    /**
     * パスワードの登録が必要か否かを返す
     * @param context Context
     * @return true:パスワード登録が必要
     *          false:パスワード登録は不要
     */
    public static boolean isExistPassword(Context context){
        // The helper is created before the try, so a failure to open the database still reaches
        // the catch and maps to "no password needed".
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        boolean isNeed = false;
        try {
            db = dbHelper.getReadableDatabase();
            // getSysSettei(db, ...) throws instead of catching, which is why this caller catches
            // SQLiteException; it returns "" when the row is missing and can return null when the
            // app_lock column holds NULL.
            String appLock = getSysSettei(db, TYPE_APP_LOC);
            // Only the exact string "1" turns the lock on; "0", "", null or any other text all
            // mean no password registration is required, and calling equals on the literal avoids
            // a null check.
            if ("1".equals(appLock)) {
                // パスワードは必要
                isNeed = true;
            } else {
                // パスワードは不要
                isNeed = false;
            }
        } catch (SQLiteException e) {
            // この場合はパスワードは不要
            isNeed = false;
        } finally {
            // db becomes non-null only after getReadableDatabase returns, so the helper is closed
            // only once a database was actually opened.
            if (db != null) {
                dbHelper.close();
            }
        }
        return isNeed;
    }

    /**
     * ユーザが変更したカレンダー名を返す
     * @param context Context
     * @return ユーザが変更したカレンダー名
     *         未登録の場合は空文字
     */
    public static String getCalName(Context context){
        MySQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        // Starting from NONE means an SQLiteException leaves the result as "", but a NULL cal_name
        // column passes through as null because getSysSettei returns Cursor.getString directly.
        String calName = NONE;
        dbHelper = new MySQLiteOpenHelper(context);
        try {
            db = dbHelper.getReadableDatabase();
            calName = getSysSettei(db, TYPE_CAL_NAME);
        } catch (SQLiteException e) {
            // この場合はカレンダー名として空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return calName;
    }

    /**
     * カレンダー連携フラグと連携カレンダーの情報を取得する
     * @param context Context
     * @return IdNameDto
     *          id = 連携可否(1:連携ON、0:連携OFF)
     *          name = 連携カレンダー名
     */
    public static IdNameDto getCalRenkeiAndName(Context context) {
        IdNameDto dto = null;
        MySQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        // -1 is the sentinel getIntSysSettei returns for a missing row, an unmapped selector or a
        // query error, so it is also used here as the initial value.
        int flg = -1;
        String name = NONE;
        try {
            dbHelper = new MySQLiteOpenHelper(context);
            db = dbHelper.getReadableDatabase();
            flg = getIntSysSettei(db, TYPE_CAL_RENKEI);
            // Returning from inside the try still runs finally, so the helper is closed; the
            // caller receives null both here and when SQLiteException is caught, because dto is
            // only assigned after both reads succeed.
            if (flg == -1) {
                return null;
            }
            String tmpName = getSysSettei(db, TYPE_CAL_NAME);
            // A NULL cal_name keeps name as "", so the DTO never carries a null name; for example
            // cal_renkei 1 with cal_name NULL yields IdNameDto(1, "").
            if (tmpName != null) {
                name = tmpName;
            }
            dto = new IdNameDto(flg, name);
        } catch (SQLiteException e) {
            // この場合は処理中断し終了
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return dto;
    }

    /**
     * パスワードチェック時のメッセージを返す
     * @param context Context
     * @return メッセージ文字列
     *          未登録の場合は空文字
     */
    public static String getPasswordMessage(Context context){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String msg = NONE;
        try {
            db = dbHelper.getReadableDatabase();
            // TYPE_PASSWORD_MESSAGE selects the password_message column in getSysSettei; a NULL
            // column value comes back as null, not as the empty string the initial value suggests.
            msg = getSysSettei(db, TYPE_PASSWORD_MESSAGE);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return msg;
    }

    /**
     * 新着情報ファイルのURLを返す
     * @param context Context
     * @return 新着情報ファイルのURL
     */
    public static String getWhatsNewFileUrl(Context context){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String url = NONE;
        try {
            db = dbHelper.getReadableDatabase();
            // Reads whatsnew_file_url; the same empty-on-error and null-on-NULL rules as the other
            // string getters apply.
            url = getSysSettei(db, TYPE_WHATSNEW_FILE_URL);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return url;
    }

    /**
     * e-ポスター用パスワードを返す
     * @param context Context
     * @return パスワード
     */
    public static String getEPosterPassword(Context context) {
        MySQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        String data = NONE;
        try {
            // Here the helper is constructed inside the try, unlike isExistPassword; the closing
            // rule in finally is the same.
            dbHelper = new MySQLiteOpenHelper(context);
            db = dbHelper.getReadableDatabase();
            // Maps to the e_poster_password column of the fixed row.
            data = getSysSettei(db, TYPE_E_POSTER_PASSWORD);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return data;
    }

    /**
     * e-ポスター用ログインIDを返す
     * @param context Context
     * @return ログインID
     */
    public static String getEPosterLoginId(Context context) {
        MySQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        String data = NONE;
        try {
            dbHelper = new MySQLiteOpenHelper(context);
            db = dbHelper.getReadableDatabase();
            // Maps to the e_poster_loginid column; setEPosterLoginId and clearEPosterLoginId write
            // the same column.
            data = getSysSettei(db, TYPE_E_POSTER_LOGINID);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return data;
    }

    /**
     * IC／テキストダウンロード用パスワードを返す
     * @param context Context
     * @return パスワード
     */
    public static String getICTextDlPassword(Context context){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String data = NONE;
        try {
            db = dbHelper.getReadableDatabase();
            // Maps to the download_password column.
            data = getSysSettei(db, TYPE_IC_TEXTDL_PASSWORD);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return data;
    }

    /**
     * ウェブIDが登録済みかを返す
     * @param context Context
     * @return true：登録済み
     *         false：未登録
     */
    public static boolean hasAccount(Context context) {
        boolean result = false;
        // getWebUserId already converts database errors into "", so a failure to read counts the
        // same as having no registered web ID.
        String webUserId = getWebUserId(context);
        // Both null (a NULL column) and the empty string (no row, error, or a cleared value) mean
        // no account; any non-empty text means one is registered.
        if (webUserId == null || webUserId.length() == 0) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * IC／テキストダウンロード用ログインIDを返す
     * @param context Context
     * @return ログインID
     */
    public static String getICTextDlLoginId(Context context){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String loginId = "";
        try {
            db = dbHelper.getReadableDatabase();
            // Maps to the download_loginid column, which setIcTextdlLoginId and
            // clearIcTextdlLoginId also write.
            loginId = getSysSettei(db, TYPE_IC_TEXTDL_LOGINID);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return loginId;
    }

    /**
     * インストラクション用URL(instruction_url)を返す
     * @param context Context
     * @return インストラクション用URL
     */
    public static String getSecondLuncheonUrl(Context context) {
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String url = NONE;
        try {
            db = dbHelper.getReadableDatabase();
            // The selector TYPE_SECOND_LUNCHEON_URL is mapped in getSysSettei to the
            // instruction_url column, not to a luncheon column.
            url = getSysSettei(db, TYPE_SECOND_LUNCHEON_URL);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return url;
    }

    /**
     * ランチョンセミナー用URLを返す
     * @param context Context
     * @return ランチョンセミナー用URL
     */
    public static String getLuncheonUrl(Context context){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String url = NONE;
        try {
            db = dbHelper.getReadableDatabase();
            // Maps to luncheon_url; TYPE_LUNCHEON_URL has no write path in this class.
            url = getSysSettei(db, TYPE_LUNCHEON_URL);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return url;
    }

    /**
     * ランチョンセミナー用ログインIDを返す
     * @param context Context
     * @return ログインID
     */
    public static String getLuncheonLoginId(Context context){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String id = NONE;
        try {
            db = dbHelper.getReadableDatabase();
            // Maps to luncheon_loginid, the column written by setLuncheonLoginId and
            // clearLuncheonLoginId.
            id = getSysSettei(db, TYPE_LUNCHEON_LOGINID);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return id;
    }

    /**
     * ウェブIDを返す
     * @param context Context
     * @return ウェブID
     */
    public static String getWebUserId(Context context){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String webUserId = NONE;
        try {
            db = dbHelper.getReadableDatabase();
            // Maps to web_userid; hasAccount builds its answer on this value.
            webUserId = getSysSettei(db, TYPE_WEB_USER_ID);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return webUserId;
    }

    /**
     * ウェブIDを返す
     * @param db SQLiteDatabase
     * @return ウェブID
     */
    public static String getWebUserId(SQLiteDatabase db) {
        // Uses the caller's database and leaves it open; unlike the Context overload it does not
        // catch SQLiteException, so query errors reach the caller.
        return getSysSettei(db, TYPE_WEB_USER_ID);
    }

    /**
     * アクセス用URLの先頭パスセグメントを返す
     * @param context Context
     * @return 先頭パスセグメント
     */
    public static String getPostUrlFirstPathSegment(Context context) {
        // getPostUrl opens and closes its own database, so this method needs no database handling
        // of its own.
        String url = SysSettei.getPostUrl(context);
        // A missing, NULL or empty post_url yields "" without parsing.
        if (url == null || url.length() == 0) {
            return "";
        }
        // Uri.getPathSegments splits the decoded path on '/' and drops empty segments, so for a
        // URL whose path is /app/post/send the result is "app".
        List<String> segments = Uri.parse(url).getPathSegments();
        // A URL with no path at all, such as a bare host, gives an empty segment list and
        // therefore "".
        return segments.isEmpty() ? "" : segments.get(0);
    }

    /**
     * アクセス用URLを返す
     * @param context Context
     * @return アクセス用URL
     */
    public static String getPostUrl(Context context) {
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String postUrl = NONE;
        try {
            db = dbHelper.getReadableDatabase();
            // Maps to the post_url column.
            postUrl = getSysSettei(db, TYPE_POST_URL);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return postUrl;
    }

    /**
     * ダウンロード用URLを返す
     * @param context Context
     * @return ダウンロード用URL
     */
    public static String getDataUrl(Context context) {
        MySQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        String dataUrl = NONE;
        try {
            dbHelper = new MySQLiteOpenHelper(context);
            db = dbHelper.getReadableDatabase();
            // Maps to the data_url column.
            dataUrl = getSysSettei(db, TYPE_DATA_URL);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return dataUrl;
    }


    /**
     * チャートURLを返す
     * @param context Context
     * @return チャートURL
     */
    public static String getChartUrl(Context context) {
        MySQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        String chartUrl = NONE;
        try {
            dbHelper = new MySQLiteOpenHelper(context);
            db = dbHelper.getReadableDatabase();
            // Maps to the chart_url column.
            chartUrl = getSysSettei(db, TYPE_CHART_URL);
        } catch (SQLiteException e) {
            // この場合は空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return chartUrl;
    }

    /**
     * E-Posterのパスワードが入力済みかを返す
     * @param context
     * @return true：入力済み
     *         false：未入力
     */
    public static boolean isEPosterPasswordPassed(Context context) {
        boolean status = false;
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // getIntSysSettei(db, ...) already swallows query errors and returns -1, so the catch
            // below mainly covers failures while opening the database.
            int isPassed = getIntSysSettei(db, SysSettei.TYPE_E_POSTER_PASSWORD_ENTERED);
            // Only the value 1 counts as entered; 0, -1 (no row or error) or any other number all
            // return false, and setEPosterPasswordEnteredOK writes exactly 1.
            if (1 == isPassed) {
                // 入力済み
                status = true;
            }
        } catch (SQLiteException e) {
            // この場合は処理中断し終了
            status = false;
        } finally {
            if (db != null) {
               dbHelper.close();
            }
        }
        return status;
    }

    /**
     * IC＆テキストダウンロードのパスワードが入力済みかを返す
     * @param context
     * @return true：入力済み
     *          false：未入力
     */
    public static boolean isICTextDlPasswordPassed(Context context) {
        boolean status = false;
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Same rule as the E-Poster check: only a stored 1 in download_password_entered means
            // the password was entered.
            int isPassed = getIntSysSettei(db, SysSettei.TYPE_IC_TEXTDL_PASSWORD_ENTERED);
            if (1 == isPassed) {
                // 入力済み
                status = true;
            }
        } catch (SQLiteException e) {
            // この場合は処理中断し終了
            status = false;
        } finally {
            if (db != null) {
               dbHelper.close();
            }
        }
        return status;
    }

    /**
     * データバージョンを返す
     * @param db SQLiteDatabase
     * @return データバージョン
     *         -1：取得失敗（なし）
     */
    public static int getDataVersion(SQLiteDatabase db) {
        // Uses the caller's database without closing it; -1 means the row could not be read, and
        // because errors are caught inside, this method does not throw SQLiteException.
        return getIntSysSettei(db, TYPE_DATA_VERSION);
    }

    /**
     * 自動同期のいずれかにチェックが入っているかを返す
     * @param context Context
     * @return true:いずれかにチェックが入っている
     *       　 false:すべてチェックなし
     */
    public static boolean isAutoSyncAtLeastOne(Context context) {
        boolean ret = false;
        // getAutoSyncs returns null when the database cannot be opened or the autosync value is
        // -1, and otherwise an array of exactly MAX_SWITCH_NUM entries.
        boolean[] switchs = getAutoSyncs(context);
        if (switchs == null || switchs.length == 0) {
            ret = false;
        } else {
            // The loop stops at the first set flag; for a stored value of 4 (binary 0100) the
            // array is [false, false, true, false] and the result is true.
            for (boolean b : switchs) {
                if (b) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 指定した同期種類の値を返す
     * @param context Context
     * @param syncType 同期種類
     * @return true：自動同期ON
     *          false：自動同期OFF
     */
    public static boolean isAutoSync(Context context, int syncType) {
        boolean ret = false;
        int pos = -1;
        // Translates the sync kind (SYNC_BOOKMARK 1 through SYNC_READ_STATUS 4) into its bit
        // position (0 through 3) in the autosync integer.
        switch (syncType) {
            case SysSettei.SYNC_BOOKMARK:
                pos = SysSettei.SYNC_BOOKMARK_POS;
                break;

            case SysSettei.SYNC_MEMO:
                pos = SysSettei.SYNC_MEMO_POS;
                break;

            case SysSettei.SYNC_TAG:
                pos = SysSettei.SYNC_TAG_POS;
                break;

            case SysSettei.SYNC_READ_STATUS:
                pos = SysSettei.SYNC_READ_STATUS_POS;
                break;

            default:
                // An unknown sync kind returns false without opening the database.
                return ret;
        }
        // The whole flag array is read even though only one entry is needed; every pos chosen
        // above is in 0..3, within the four-element array.
        boolean[] switchs = getAutoSyncs(context);
        // A null array, which comes from a database error or a missing row, makes every kind
        // report auto-sync as off.
        if (switchs != null && switchs[pos]) {
            ret = true;
        }
        return ret;
    }

    /**
     * 各自動同期の値を返す
     * 並び順は SysSettei.SYNC_XX_POS で取得可能
     * @param context Context
     * @return 各自動同期の値
     */
    public static boolean[] getAutoSyncs(Context context) {
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        boolean[] switchs = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The db overload does the decoding, so this wrapper only adds opening, closing and
            // error handling; on SQLiteException the result stays null.
            switchs = getAutoSyncs(db);
        } catch (SQLiteException e) {
            // 対エラーとしてはなにもしない
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return switchs;
    }

    /**
     * 各自動同期の値を返す
     * 並び順は SysSettei.SYNC_XX_POS で取得可能
     * @param db SQLiteDatabase
     * @return 各自動同期の値
     */
    public static boolean[] getAutoSyncs(SQLiteDatabase db) {
        boolean[] switchs = null;
        // getIntSysSettei returns -1 for a missing row or failed query, and that sentinel is
        // checked below before any decoding.
        int autoSyncInt = getIntSysSettei(db, TYPE_AUTOSYNC);
        if (autoSyncInt == -1) {
            // Callers treat null as "unknown", which is distinct from an array of all false
            // values.
            switchs = null;
        } else {
            // Bit i of the stored integer becomes entry i, least significant bit first, matching
            // the SYNC_XX_POS constants; bits above the fourth are ignored.
            switchs = new boolean[MAX_SWITCH_NUM];
            for (int i = 0; i < switchs.length; i++) {
                // Example: autosync 5 (binary 0101) decodes to [true, false, true, false], so
                // bookmark and tag sync are on and memo and read-status sync are off.
                switchs[i] = (autoSyncInt & 0x1) > 0;
                autoSyncInt = autoSyncInt >> 1;
            }
        }
        return switchs;
    }

    /**
     * パラメータの指定された自動同期の設定種類に、チェック値を渡す
     * @param context Context
     * @param syncType 同期種類
     * @param isChecked チェック値
     * @return DB更新結果
     *          0:成功
     *         -1:DBエラー
     */
    public static int setAutoSync(Context context, int syncType, boolean isChecked) {
        // Returns 0 when the update call completes and -1 for an unknown sync kind or an
        // SQLiteException.
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        int rtn = -1;
        try {
            int pos = 0;
            // Uses the same kind-to-bit mapping as isAutoSync; the default branch returns -1
            // before any database is opened.
            switch (syncType) {
                case SysSettei.SYNC_BOOKMARK:
                    pos = SysSettei.SYNC_BOOKMARK_POS;
                    break;

                case SysSettei.SYNC_MEMO:
                    pos = SysSettei.SYNC_MEMO_POS;
                    break;

                case SysSettei.SYNC_TAG:
                    pos = SysSettei.SYNC_TAG_POS;
                    break;

                case SysSettei.SYNC_READ_STATUS:
                    pos = SysSettei.SYNC_READ_STATUS_POS;
                    break;

                default:
                    return rtn;
            }
            // A writable database is opened here so that the read and the following write use the
            // same connection.
            db = dbHelper.getWritableDatabase();
            // Reads the current bit set so that flags of the other three kinds are preserved by
            // the read-modify-write below.
            int autoSync = getIntSysSettei(db, TYPE_AUTOSYNC);
            int value = (isChecked) ? 1 : 0;
            // Clears only the target bit; for example autoSync 5 with pos 0 gives 5 & ~1 = 4.
            int sync = autoSync & ~(1 << pos);
            // Sets the target bit to the new value; continuing the example, checking memo (pos 1)
            // on a stored 5 gives 5 | 2 = 7, while unchecking bookmark on 5 leaves 4.
            sync |= value << pos;
            // The private SQLiteDatabase overload is the only setter that maps TYPE_AUTOSYNC to
            // the autosync column.
            SysSettei.setSysSettei(db, TYPE_AUTOSYNC, sync);
            // The row count returned by update is not inspected, so 0 only means no
            // SQLiteException was raised.
            rtn = 0;
        } catch (SQLiteException e) {
            rtn = -1;
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return rtn;
    }

    /**
     * sys_Setteiのiのvalueを返す
     * @param db SQLiteDatabase
     * @param columnType 取得種類
     * @return valueを返す(該当なしの場合は空文字)
     */
    public static String getSysSettei(SQLiteDatabase db, int columnType){
        // Uses the caller's database without closing it and has no catch block, so any
        // SQLiteException from the query reaches the caller; this is why each Context wrapper
        // catches it.
        Cursor cur = null;
        String value = "";
        String[] allColumns = null;
        try{
            // Only the selectors listed here are readable as text; a numeric selector such as
            // TYPE_CAL_RENKEI or an unknown value leaves allColumns null, skips the query and
            // returns "".
            switch (columnType) {
                case TYPE_PASSWORD_MESSAGE:
                    allColumns = new String[] {"password_message"};
                    break;

                case TYPE_APP_LOC:
                    allColumns = new String[] {"app_lock"};
                    break;

                case SysSettei.TYPE_CAL_NAME:
                    allColumns = new String[] {"cal_name"};
                    break;

                case SysSettei.TYPE_WHATSNEW_FILE_URL:
                    allColumns = new String[] {"whatsnew_file_url"};
                    break;

                case SysSettei.TYPE_WEB_USER_ID:
                    allColumns = new String[] {"web_userid"};
                    break;

                case SysSettei.TYPE_POST_URL:
                    allColumns = new String[] {"post_url"};
                    break;

                case SysSettei.TYPE_DATA_URL:
                    allColumns = new String[] {"data_url"};
                    break;

                case SysSettei.TYPE_CHART_URL:
                    allColumns = new String[] {"chart_url"};
                    break;

                case SysSettei.TYPE_LEAFLET_URL:
                    allColumns = new String[] {"leaflet_url"};
                    break;

                case SysSettei.TYPE_LUNCHEON_URL:
                    allColumns = new String[] {"luncheon_url"};
                    break;

                case SysSettei.TYPE_LUNCHEON_LOGINID:
                    allColumns = new String[] {"luncheon_loginid"};
                    break;

                case SysSettei.TYPE_E_POSTER_PASSWORD:
                    allColumns = new String[] {"e_poster_password"};
                    break;

                case SysSettei.TYPE_E_POSTER_LOGINID:
                    allColumns = new String[] {"e_poster_loginid"};
                    break;

                case SysSettei.TYPE_IC_TEXTDL_PASSWORD:
                    allColumns = new String[] {"download_password"};
                    break;

                case SysSettei.TYPE_IC_TEXTDL_LOGINID:
                    allColumns = new String[] {"download_loginid"};
                    break;

                case SysSettei.TYPE_EXHIBITOR_CMS_UPDATE:
                    allColumns = new String[] {"exhibitor_cms_update"};
                    break;

                case SysSettei.TYPE_EXHIBITOR_MAP_UPDATE:
                    allColumns = new String[] {"exhibitor_map_update"};
                    break;

                case SysSettei.TYPE_KOUKOKU_DISPLAY_DATE:
                    allColumns = new String[] {"koukoku_display_date"};
                    break;

                case SysSettei.TYPE_SECOND_LUNCHEON_URL:
                    allColumns = new String[] {"instruction_url"};
                    break;

                default:
                    break;
            }
            // The WHERE clause is the constant PK_SYS_SETTEI_ANDROID with no selection arguments,
            // so the query reads at most the one fixed row.
            if(allColumns != null ) {
                cur = db.query(SYS_SETTEI, allColumns,
                        PK_SYS_SETTEI_ANDROID, null, null, null, null);
                // When the row does not exist moveToFirst is false and the result stays "".
                if(cur.moveToFirst()){
                    // Cursor.getString returns null for an SQL NULL, so callers can receive null
                    // even though the default is "".
                    value = cur.getString(0);
                }
            }
        } finally {
            // Closing in finally releases the cursor whether the value was read or the query
            // threw.
            if (cur != null) {
                cur.close();
            }
        }
        return value;
    }

    /**
     * sys_Setteiのiのvalueを返す
     * @param context Context
     * @param columnType 取得種類
     * @return valueを返す(該当なし・エラーの場合は空文字)
     */
    public static String getSysSettei(Context context, int columnType) {
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String value = "";
        try {
            db = dbHelper.getReadableDatabase();
            // Delegates to the db overload; any selector that overload does not map gives "".
            value = getSysSettei(db, columnType);
        } catch (SQLiteException e) {
            // データベースエラーは空文字を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return value;
    }

    /**
     * 数値型カラムのvalueを返す
     * @param context Context
     * @param columnType 取得種類
     * @return value
     *         エラーの場合は0
     */
    public static int getIntSysSettei(Context context, int columnType) {
        // This wrapper returns 0 when opening the database fails, whereas the db overload returns
        // -1 for a missing row, an unmapped selector or a query error, so callers of this method
        // can see either value on failure.
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        int value = 0;
        try {
            db = dbHelper.getReadableDatabase();
            // The db overload catches query errors itself, so only an exception from
            // getReadableDatabase reaches the catch below.
            value = getIntSysSettei(db, columnType);
        } catch (SQLiteException e) {
            // データベースエラーは0を返す
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        return value;
    }

    /**
     * 数値型カラムのvalueを返す
     * @param db SQLiteDatabase
     * @param columnType 取得種類
     * @return value
     *         エラーの場合は-1
     */
    public static int getIntSysSettei(SQLiteDatabase db, int columnType) {
        Cursor cur = null;
        int value = -1;
        String[] allColumns = null;
        // A null database returns -1 at once instead of throwing, which lets db-taking callers
        // such as getDataVersion and getBookmarkMax pass through an unopened handle.
        if (db == null) {
            return value;
        }
        try {
            // The selectors accepted here are the integer columns only; text selectors such as
            // TYPE_WEB_USER_ID fall to default and yield -1.
            switch (columnType) {
                case TYPE_AUTOSYNC:
                    allColumns = new String[] {"autosync"};
                    break;

                case TYPE_CAL_RENKEI:
                    allColumns = new String[] {"cal_renkei"};
                    break;

                case TYPE_DATA_VERSION:
                    allColumns = new String[] {"data_version"};
                    break;

                case TYPE_MAX_BOOKMARK:
                    allColumns = new String[] {"max_bookmark"};
                    break;

                case TYPE_E_POSTER_PASSWORD_ENTERED:
                    allColumns = new String[] {"e_poster_password_entered"};
                    break;

                case TYPE_IC_TEXTDL_PASSWORD_ENTERED:
                    allColumns = new String[] {"download_password_entered"};
                    break;

                case TYPE_KOUKOKU_DISPLAY_ORDER:
                    allColumns = new String[] {"koukoku_display_order"};
                    break;

                case TYPE_KOUKOKU_INTERVAL:
                    allColumns = new String[] {"koukoku_interval"};
                    break;

                case TYPE_LUNCHEON_AGREE:
                    allColumns = new String[] {"luncheon_agree"};
                    break;

                case TYPE_E_POSTER_AGREE:
                    allColumns = new String[] {"e_poster_agree"};
                    break;

                case TYPE_IC_TEXTDL_AGREE:
                    allColumns = new String[] {"download_agree"};
                    break;

                default:
                    allColumns = null;
                    break;
            }
            if(allColumns != null ) {
                cur = db.query(SYS_SETTEI, allColumns,
                        PK_SYS_SETTEI_ANDROID, null, null, null, null);
                // No row leaves value at -1; a found row returns its column through Cursor.getInt.
                if(cur.moveToFirst()){
                    value = cur.getInt(0);
                }
            }
        } catch (SQLiteException e) {
            // このエラーは無視
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return value;
    }

    /**
     * sys_settei：ウェブID を設定する
     * @param context Context
     * @param value 設定値
     */
    public static void setWebUserId(Context context, String value) {
        // A null value leaves the stored web ID unchanged; to store an empty value, a caller
        // passes "" explicitly.
        if (value == null) {
            return;
        }
        // The private String setter opens its own writable database and does not catch
        // SQLiteException, so errors reach this method's caller.
        setSysSettei(context, SysSettei.TYPE_WEB_USER_ID, value);
    }

    /**
     * sys_settei：ランチョンセミナーのログインIDを設定する
     * @param context Context
     * @param value 設定値
     */
    public static void setLuncheonLoginId(Context context, String value) {
        // Null is ignored here as well; clearLuncheonLoginId is the path that empties the column.
        if (value == null) {
            return;
        }
        setSysSettei(context, SysSettei.TYPE_LUNCHEON_LOGINID, value);
    }

    /**
     * sys_settei：ランチョンセミナーのログインIDを空にする
     * @param context Context
     */
    public static void clearLuncheonLoginId(Context context) {
        // Writes "" rather than NULL, so later reads return "" and the login ID counts as not set.
        setSysSettei(context, SysSettei.TYPE_LUNCHEON_LOGINID, "");
    }

    /**
     * sys_settei：E-ポスターのログインIDを設定する
     * @param context Context
     * @param value 設定値
     */
    public static void setEPosterLoginId(Context context, String value) {
        // Null leaves the E-Poster login ID untouched.
        if (value == null) {
            return;
        }
        setSysSettei(context, SysSettei.TYPE_E_POSTER_LOGINID, value);
    }

    /**
     * sys_settei：IC&テキストダウンロードのログインIDを設定する
     * @param context Context
     * @param value 設定値
     */
    public static void setIcTextdlLoginId(Context context, String value) {
        // Null leaves the IC and text download login ID untouched.
        if (value == null) {
            return;
        }
        setSysSettei(context, SysSettei.TYPE_IC_TEXTDL_LOGINID, value);
    }

    /**
     * sys_settei：E-ポスターのログインIDを空にする
     * @param context Context
     */
    public static void clearEPosterLoginId(Context context) {
        // Stores the empty string in e_poster_loginid.
        setSysSettei(context, SysSettei.TYPE_E_POSTER_LOGINID, "");
    }

    /**
     * sys_settei：IC＆テキストダウンロードのログインIDを空にする
     * @param context Context
     */
    public static void clearIcTextdlLoginId(Context context) {
        // Stores the empty string in download_loginid.
        setSysSettei(context, SysSettei.TYPE_IC_TEXTDL_LOGINID, "");
    }

    /**
     * sys_settei：カレンダー名を設定する
     * @param context Context
     * @param value 設定値
     */
    public static void setCalName(Context context, String value) {
        // Null leaves the calendar name untouched; getCalName and getCalRenkeiAndName read this
        // column.
        if (value == null) {
            return;
        }
        setSysSettei(context, SysSettei.TYPE_CAL_NAME, value);
    }

    /**
     * sys_settei：カレンダー連携を設定する
     * @param context Context
     * @param isCalRenkei カレンダー連携フラグ
     */
    public static void setCalRenkei(Context context, boolean isCalRenkei) {
        // The flag is stored as 1 or 0, which getCalRenkeiAndName returns as the id of its
        // IdNameDto.
        setSysSettei(context, SysSettei.TYPE_CAL_RENKEI, (isCalRenkei) ? 1 : 0);
    }

    /**
     * sys_settei：E-Posterのパスワード入力済みにする
     * @param context Context
     */
    public static void setEPosterPasswordEnteredOK(Context context) {
        // Stores exactly 1, the only value isEPosterPasswordPassed treats as entered.
        setSysSettei(context, SysSettei.TYPE_E_POSTER_PASSWORD_ENTERED, 1);
    }

    /**
     * sys_settei：IC＆テキストダウンロードのパスワード入力済みにする
     * @param context Context
     */
    public static void setICTextDlPasswordEnteredOK(Context context) {
        // Stores exactly 1, the only value isICTextDlPasswordPassed treats as entered.
        setSysSettei(context, SysSettei.TYPE_IC_TEXTDL_PASSWORD_ENTERED, 1);
    }

    /**
     * 一部のSysSetteiデータを返す
     * @param db SQLiteDatabase
     * @return SysSetteiDto（該当なし・エラーの場合はnull）
     */
    public static SysSetteiDto getSettingsWhenLanguageChange(SQLiteDatabase db) {
        // The DTO is built up front but returned only when the row is found; every failure path
        // returns null instead.
        SysSetteiDto sysSettei = new SysSetteiDto();
        Cursor cur = null;

        // The sixteen selected columns are read below by position 0 to 15, so inserting, removing
        // or reordering a column here requires shifting every index that follows.
        try {
            // SQL文を作る
            String sql = "SELECT "
                    + "font_size, "
                    + "app_lock, "
                    + "password_entered, "
                    + "web_userid, "
                    + "cal_renkei, "
                    + "cal_name, "
                    + "device_id, "
                    + "autosync, "
                    + "luncheon_loginid, "
                    + "e_poster_password_entered, "
                    + "e_poster_loginid, "
                    + "download_password_entered, "
                    + "download_loginid, "
                    + "luncheon_agree, "
                    + "e_poster_agree, "
                    + "download_agree "
                    + "FROM sys_settei "
                    + "WHERE pk_sys_settei = 3";

            // SQLを実行する
            cur = db.rawQuery(sql, new String[]{});
            // With no row the method returns null, and the finally block still closes the cursor.
            if(cur.moveToFirst()) {
                // 文字サイズ
                sysSettei.setFontSize(cur.getInt(0));

                //パスワードロック時利用
                sysSettei.setAppLock(cur.getInt(1));
                // Index 2 is password_entered, which none of the getters in this class read.
                sysSettei.setPasswordEntered(cur.getInt(2));

                // ウェブID・カレンダー連携・自動同期
                sysSettei.setWebUserid(cur.getString(3));
                sysSettei.setCalRenkei(cur.getInt(4));
                sysSettei.setCalName(cur.getString(5));
                // Index 6 is device_id, copied here and written back by
                // setSettingsWhenLanguageChange; no other method in this class touches it.
                sysSettei.setDeviceId(cur.getString(6));
                sysSettei.setAutosync(cur.getInt(7));

                // ランチョン・E-Poster・IC＆テキストダウンロード用カラム
                sysSettei.setLuncheonLoginId(cur.getString(8));
                // Indices 9 to 15 alternate between the entered, login ID and agree columns
                // exactly as listed in the SQL, so each getInt or getString type must match that
                // column.
                sysSettei.setePosterPasswordEntered(cur.getInt(9));
                sysSettei.setePosterLoginId(cur.getString(10));
                sysSettei.setDownloadPasswordEntered(cur.getInt(11));
                sysSettei.setDownloadLoginId(cur.getString(12));
                sysSettei.setLuncheonAgree(cur.getInt(13));
                sysSettei.setePosterAgree(cur.getInt(14));
                sysSettei.setDownloadAgree(cur.getInt(15));
            } else {
                // 該当データなし
                return null;
            }

        } catch (SQLiteException e) {
            // エラー時は終了
            return null;
        } finally {
            // The cursor is closed on every path, including the early null returns.
            if(null != cur) {
                cur.close();
            }
        }

        // データ取得成功
        return sysSettei;
    }

    /**
     * 一部のSysSetteiデータを復元する
     * @param db SQLiteDatabase
     * @param sysSettei SysSetteiDto
     */
    public static void setSettingsWhenLanguageChange(SQLiteDatabase db,
                                              SysSetteiDto sysSettei) {
        // The values are keyed by column name, so order does not matter here, but the column set
        // should stay equal to the SELECT in getSettingsWhenLanguageChange so saved and restored
        // fields match.
        try {
            // sysSettei must be non-null; a null argument raises NullPointerException at the first
            // getter call, and that exception is not caught here.
            ContentValues values = new ContentValues();

            // 文字サイズ
            values.put("font_size",
                    sysSettei.getFontSize());

            //パスワードロック設定利用
            values.put("app_lock",
                    sysSettei.getAppLock());
            // Restores password_entered together with app_lock, so the lock state and whether a
            // password was entered are written back as a pair.
            values.put("password_entered",
                    sysSettei.getPasswordEntered());

            // ウェブID・カレンダー連携・自動同期
            values.put("web_userid",
                    sysSettei.getWebUserid());
            values.put("cal_renkei",
                    sysSettei.getCalRenkei());
            values.put("cal_name",
                    sysSettei.getCalName());
            // device_id is restored from the DTO, so whatever was saved overwrites the value
            // currently in the row.
            values.put("device_id",
                    sysSettei.getDeviceId());
            values.put("autosync",
                    sysSettei.getAutosync());

            // ランチョン・E-Poster・IC＆テキストダウンロード用カラム
            values.put("luncheon_loginid",
                    sysSettei.getLuncheonLoginId());
            values.put("e_poster_password_entered",
                    sysSettei.getePosterPasswordEntered());
            values.put("e_poster_loginid",
                    sysSettei.getePosterLoginId());
            values.put("download_password_entered",
                    sysSettei.getDownloadPasswordEntered());
            values.put("download_loginid",
                    sysSettei.getDownloadLoginId());
            values.put("luncheon_agree",
                    sysSettei.getLuncheonAgree());
            values.put("e_poster_agree",
                    sysSettei.getePosterAgree());
            values.put("download_agree",
                    sysSettei.getDownloadAgree());

            // The update targets only the fixed row and uses the caller's database without closing
            // it; if the row is missing, nothing is written and no error is reported.
            db.update(SYS_SETTEI, values, PK_SYS_SETTEI_ANDROID, null);
        } catch (SQLiteException e) {
            // エラーは無視して処理を続ける
        }
    }

    /**
     * valueを変更する
     * @param context Context
     * @param columnType 設定種類
     * @param value 設定値
     */
    private static void setSysSettei(Context context, int columnType, String value) {
        // Only six text selectors are mapped; this private setter is reached through the public
        // set and clear methods and through setKoukokuDispDate.
        String column = null;
        switch (columnType) {
            case TYPE_CAL_NAME:
                column = "cal_name";
                break;

            case TYPE_WEB_USER_ID:
                column = "web_userid";
                break;

            case TYPE_LUNCHEON_LOGINID:
                column = "luncheon_loginid";
                break;

            case TYPE_E_POSTER_LOGINID:
                column = "e_poster_loginid";
                break;

            case TYPE_IC_TEXTDL_LOGINID:
                column = "download_loginid";
                break;

            case TYPE_KOUKOKU_DISPLAY_DATE:
                column = "koukoku_display_date";
                break;

            default:
                break;
        }

        // The database is opened after the column is chosen; SQLiteException is not caught here,
        // so it propagates to each public caller.
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(column, value);
            // ContentValues.put stores the String as given, so "" clears a column to the empty
            // string rather than to NULL.
            db.update(SYS_SETTEI, values, PK_SYS_SETTEI_ANDROID, null);
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Int型のvalueを変更する
     * @param context Context
     * @param columnType 設定種類
     * @param value 設定値
     */
    public static void setSysSettei(Context context, int columnType, int value) {
        // The public integer setter maps seven selectors; TYPE_AUTOSYNC is not among them, because
        // setAutoSync writes that column through the private db overload.
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String column = null;
        switch (columnType) {
            case TYPE_CAL_RENKEI:
                column = "cal_renkei";
                break;

            case TYPE_E_POSTER_PASSWORD_ENTERED:
                column = "e_poster_password_entered";
                break;

            case TYPE_IC_TEXTDL_PASSWORD_ENTERED:
                column = "download_password_entered";
                break;

            case TYPE_KOUKOKU_DISPLAY_ORDER:
                column = "koukoku_display_order";
                break;

            case TYPE_LUNCHEON_AGREE:
                column = "luncheon_agree";
                break;

            case TYPE_E_POSTER_AGREE:
                column = "e_poster_agree";
                break;

            case TYPE_IC_TEXTDL_AGREE:
                column = "download_agree";
                break;

            default:
                break;
        }

        try {
            // As with the String setter, SQLiteException from opening or updating is not caught
            // and reaches the caller.
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(column, value);
            db.update(SYS_SETTEI, values, PK_SYS_SETTEI_ANDROID, null);
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Int型のvalueを変更する
     * @param db SQLiteDatabase
     * @param columnType 設定種類
     * @param value 設定値
     */
    private static void setSysSettei(SQLiteDatabase db, int columnType, int value) {
        // Accepts only TYPE_AUTOSYNC; any other selector returns without touching the database,
        // and the caller's database stays open.
        String column = null;
        switch (columnType) {
            case TYPE_AUTOSYNC:
                column = "autosync";
                break;

            default:
                return;
        }

        ContentValues values = new ContentValues();
        values.put(column, value);
        // Updates only the fixed row; setAutoSync relies on this running on the same connection it
        // used to read the previous bits.
        db.update(SYS_SETTEI, values, PK_SYS_SETTEI_ANDROID, null);
    }

    /**
     * updateのための共通処理
     * @param db SQLiteDatabase
     * @param columnType 変更種類
     * @param value 値
     */
    public static void setSysSettei(SQLiteDatabase db, int columnType, String value) {
        // Uses the caller's database and maps five selectors, including the two exhibitor update
        // columns that only this overload writes; other selectors return without writing.
        String column = null;
        switch (columnType) {
            case TYPE_LUNCHEON_LOGINID:
                column = "luncheon_loginid";
                break;

            case TYPE_E_POSTER_LOGINID:
                column = "e_poster_loginid";
                break;

            case TYPE_IC_TEXTDL_LOGINID:
                column = "download_loginid";
                break;

            case TYPE_EXHIBITOR_CMS_UPDATE:
                column = "exhibitor_cms_update";
                break;

            case TYPE_EXHIBITOR_MAP_UPDATE:
                column = "exhibitor_map_update";
                break;

            default:
                // この場合はなにもせずにreturnする
                return;
        }

        ContentValues values = new ContentValues();
        values.put(column, value);
        // SQLiteException is not caught here, so it propagates to the caller, which keeps
        // ownership of db.
        db.update(SYS_SETTEI, values, PK_SYS_SETTEI_ANDROID, null);
    }

    /**
     * 広告表示一覧の取得タイミングを取得する(yyyy/MM/dd HH:mm:ss)
     * @param context Context
     * @return 広告表示一覧の取得タイミング
     */
    @NonNull
    public static String getKoukokuDispDate(Context context) throws SQLiteException {
        // No catch block: SQLiteException from opening or querying propagates, as the throws
        // clause declares, after finally closes the helper.
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        String koukokuDate;
        try {
            db = dbHelper.getReadableDatabase();
            koukokuDate = SysSettei.getSysSettei(db, TYPE_KOUKOKU_DISPLAY_DATE);
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
        // A NULL koukoku_display_date column is converted to "" so the @NonNull return contract
        // holds.
        if (koukokuDate == null) {
            koukokuDate = "";
        }
        return koukokuDate;
    }

    /**
     * 広告表示一覧の取得タイミングを設定する(yyyy/MM/dd HH:mm:ss)
     * @param context Context
     * @param dateString yyyy/MM/dd HH:mm:ss形式の文字列
     */
    public static void setKoukokuDispDate(Context context, @NonNull String dateString) throws SQLiteException, ParseException {
        // フォーマットチェック
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The parse result is discarded; the call only rejects input that does not start with the
        // yyyy/MM/dd HH:mm:ss pattern by throwing ParseException before anything is written.
        // parse(String) accepts trailing text after a matching prefix, and the default lenient
        // mode rolls out-of-range fields over, so such strings are stored as given.
        sdf.parse(dateString);
        // 内部設定
        SysSettei.setSysSettei(context, TYPE_KOUKOKU_DISPLAY_DATE, dateString);
    }

    /**
     * SysSettei：広告表示一覧の取得タイミングを初期化する(空文字をセット)
     * @param db SQLiteDatabase
     */
    public static void initKoukokuDispDate(SQLiteDatabase db) throws SQLiteException {
        // Writes "" directly through the caller's database, which getKoukokuDispDate then returns
        // unchanged; SQLiteException propagates to the caller.
        ContentValues values = new ContentValues();
        values.put("koukoku_display_date", "");
        db.update(SYS_SETTEI, values, PK_SYS_SETTEI_ANDROID, null);
    }

    // -----------------------------------------
    // 以下　しおり上限値
    // -----------------------------------------
    /**
     * しおりの登録上限数を返す
     * @param db SQLiteDatabase
     * @return しおりの登録上限数
     */
    public static int getBookmarkMax(SQLiteDatabase db){
        // Returns -1 when db is null, the row is missing or the query fails, so callers must check
        // for it before using the value as a limit.
        return getIntSysSettei(db, SysSettei.TYPE_MAX_BOOKMARK);
    }
}
