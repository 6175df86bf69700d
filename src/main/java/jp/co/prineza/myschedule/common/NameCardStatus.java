/*
 * Tracks, for each name-card service type, whether the user is logged out, logged in but not yet
 * agreed, or logged in and agreed, keeping all state in settings read and written through
 * SysSettei. A type counts as logged in when its login ID is not empty, and as agreed when its
 * agreement setting (37, 38 or 39 for types 1, 2 and 3) equals 1. login, logout and setAgreementOn
 * write these values; getStatus and getLoginId read them. The writers ignore unsupported types,
 * getStatus returns -1 for them and getLoginId returns an empty string.
 */
package jp.co.prineza.myschedule.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * 名刺サービスのステータス用
 */
public class NameCardStatus {

    // ログインタイプ
    public static final int TYPE_UNDEFINED   = -1;
    public static final int TYPE_LUNCHEON    = 1;   // 昼食会名刺
    public static final int TYPE_E_POSTER    = 2;   // e-poster名刺
    public static final int TYPE_IC_TEXTDL   = 3;   // IC名刺 & テキストdl名刺

    // ログインステータス
    public static final int LOGOUT           = 1;   // ログアウト状態
    public static final int LOGIN_NO_AGREEMENT = 2; // ログイン状態 でも 同意が必要
    public static final int LOGIN_AGREEMENT    = 3; // ログイン状態 で 同意済み (または同意が不要)

    /**
     * 対象の名刺サービスのログインIDを取得。無ければ空文字が返る。
     * @param context
     * @param login_type
     * @return ログインID
     */
    public static String getLoginId(Context context, int login_type) {
        // Stays empty only for unsupported types; supported types return whatever SysSettei gives.
        String login_id = "";

        switch (login_type) {
            case NameCardStatus.TYPE_LUNCHEON:
                login_id = SysSettei.getLuncheonLoginId(context);
                break;

            case NameCardStatus.TYPE_E_POSTER:
                login_id = SysSettei.getEPosterLoginId(context);
                break;

            case NameCardStatus.TYPE_IC_TEXTDL:
                login_id = SysSettei.getICTextDlLoginId(context);
                break;

            default:
                break;
        }

        return login_id;
    }


    /**
     * 指定したログインタイプの名刺のステータスを取得
     * @param context
     * @param login_type
     * @return 1:ログアウト状態, 2:ログイン状態 でも 同意が必要, 3:ログイン状態 で 同意済み (または同意が不要), -1:未対応のログインタイプ
     */
    public static int getStatus(Context context, int login_type) {
        int status = -1;

        String login_id = null;

        switch (login_type) {
            case NameCardStatus.TYPE_LUNCHEON:
                login_id = SysSettei.getLuncheonLoginId(context);
                break;

            case NameCardStatus.TYPE_E_POSTER:
                login_id = SysSettei.getEPosterLoginId(context);
                break;

            case NameCardStatus.TYPE_IC_TEXTDL:
                login_id = SysSettei.getICTextDlLoginId(context);
                break;

            default:
                return -1;
        }

        // An empty login ID means LOGOUT whatever the agreement setting holds, so a stale
        // agreement of 1 is not seen.
        if (StringUtils.isEmpty(login_id)) {
            status = LOGOUT;   //ログアウト状態
        } else {
            if (isAgreement(context, login_type)) {
                status = LOGIN_AGREEMENT;  //ログイン状態 で 同意済み (または同意が不要)
            } else {
                status = LOGIN_NO_AGREEMENT;  //ログイン状態 でも 同意が必要
            }
        }

        return status;
    }


    /**
     * 指定したログインタイプの名刺をログイン状態にする。
     * @param context
     * @param login_type
     * @param login_id
     */
    public static void login(Context context, int login_type, @NonNull String login_id) {
        if (!isSupportType(login_type)) {
            return;
        }

        // An empty ID writes nothing, so the status does not change.
        if (StringUtils.isEmpty(login_id)) {
            return;
        }

        // ログインIDをDBに保存
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db         = null;

        try {
            db = helper.getWritableDatabase();

            // ログインIDが未設定の名刺サービスには同じログインIDを保存する
            int setting_keys[] = {21, 28, 32};

            for (int setting_key : setting_keys) {
                String old_login_id = SysSettei.getSysSettei(db, setting_key);
                if (StringUtils.isEmpty(old_login_id)) {
                    SysSettei.setSysSettei(db, setting_key, login_id);
                }
            }

            // Sets agreement only for the requested type; the agreement settings of the other
            // types are left as they were.
            writeAgreement(context, login_type, true);
        } finally {
            // If getWritableDatabase throws, db stays null, nothing is closed and the exception
            // passes to the caller.
            if (db != null) {
                helper.close();
            }
        }
    }


    /**
     * 指定したログインタイプの名刺をログアウト状態にする。
     * @param context
     * @param login_type
     */
    public static void logout(Context context, int login_type) {
        if (!isSupportType(login_type)) {
            return;
        }

        switch (login_type) {
            case NameCardStatus.TYPE_LUNCHEON:
                SysSettei.clearLuncheonLoginId(context);
                break;

            case NameCardStatus.TYPE_E_POSTER:
                SysSettei.clearEPosterLoginId(context);
                break;

            case NameCardStatus.TYPE_IC_TEXTDL:
                SysSettei.clearIcTextdlLoginId(context);
                break;

            // Not reached, since isSupportType has already returned for other types.
            default:
                break;
        }

        // Clearing the agreement along with the ID means a later getStatus reports LOGOUT.
        writeAgreement(context, login_type, false);
    }


    /**
     * 指定したログインタイプの名刺を同意状態にする。
     * @param context
     * @param login_type
     */
    public static void setAgreementOn(Context context, int login_type) {
        if (!isSupportType(login_type)) {
            return;
        }

        // ログイン状態で同意が必要な場合のみ同意状態にする
        if (getStatus(context, login_type) != NameCardStatus.LOGIN_NO_AGREEMENT) {
            return;
        }

        writeAgreement(context, login_type, true);
    }


    private static boolean isSupportType(int login_type) {
        return (login_type == NameCardStatus.TYPE_LUNCHEON
                || login_type == NameCardStatus.TYPE_E_POSTER
                || login_type == NameCardStatus.TYPE_IC_TEXTDL);
    }


    private static void writeAgreement(Context context, int login_type, boolean isAgreement) {
        // The default 37 is used only for an unsupported type, which every caller in this class
        // has already turned away.
        int agreement_flag = 37;

        switch (login_type) {
            case NameCardStatus.TYPE_LUNCHEON:
                agreement_flag = 37;
                break;

            case NameCardStatus.TYPE_E_POSTER:
                agreement_flag = 38;
                break;

            case NameCardStatus.TYPE_IC_TEXTDL:
                agreement_flag = 39;
                break;

            default:
                break;
        }

        // Stored as 1 for agreed and 0 otherwise, the values isAgreement reads back.
        SysSettei.setSysSettei(context, agreement_flag, isAgreement? 1 : 0);
    }


    private static boolean isAgreement(Context context, int login_type) {
        int agreement_flag = 37;

        switch (login_type) {
            case NameCardStatus.TYPE_LUNCHEON:
                agreement_flag = 37;
                break;

            case NameCardStatus.TYPE_E_POSTER:
                agreement_flag = 38;
                break;

            case NameCardStatus.TYPE_IC_TEXTDL:
                agreement_flag = 39;
                break;

            default:
                break;
        }

        // Any stored value other than 1 counts as not agreed.
        return (SysSettei.getIntSysSettei(context, agreement_flag) == 1)? true: false;
    }
}
