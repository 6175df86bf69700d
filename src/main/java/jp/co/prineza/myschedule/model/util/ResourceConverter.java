/*
 * Holds the display language as static state for the whole process and, in mode 0, maps resource
 * ids and file names to their English counterparts. convertId uses a table built lazily, once, by
 * reflecting over the fields of R.string, R.array and R.drawable, pairing ja_X with X and x_ja
 * with x_en. convertFile applies the same _ja to _en rule to a file name.
 * setLanguageFromPreferences reads the saved mode only on its first call, which is why activities
 * call it early in onCreate. convertLanguage saves a new mode, switches the database through
 * MySQLiteOpenHelper and copies settings into the new database.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.SysSetteiDto;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;

/**
 * 表示言語に合わせてリソースIDとファイル名を変換するクラス
 * 言語モード：1＝日本語（既定）、0＝英語
 * 英語モードでは文字列・配列 ja_X を X に、drawable x_ja を x_en に、ファイル x_ja.ext を x_en.ext に変換する
 */
public class ResourceConverter {

    /** 表示言語（1：日本語、0：英語） */
    public static int LANGUAGE_MODE = 1;

    /**
     * The language is stored as an int under "language" in the "model" preference file.
     */
    private static final String PREFERENCES_NAME = "model";
    private static final String LANGUAGE = "language";

    /** 言語設定を読込済みか否か */
    private static boolean loaded = false;

    /** 日本語リソースID → 英語リソースID */
    private static SparseIntArray twins = null;

    /**
     * 英語モードの場合、日本語リソースIDを英語リソースIDに変換する
     * @param id R.string / R.array / R.drawable のID
     * @return 変換後のID（対応する英語リソースが無い場合はそのまま）
     */
    public static int convertId(int id) {
        // Only mode 0 converts; any other value is treated as Japanese and returns the id
        // unchanged.
        if (LANGUAGE_MODE != 0) {
            return id;
        }
        // get(id, id) falls back to the original id when no English twin was found.
        return getTwins().get(id, id);
    }

    /**
     * Synchronized so concurrent first calls build the table only once. twins is assigned only
     * after every class has been added, so no caller sees a partly filled table.
     */
    private static synchronized SparseIntArray getTwins() {
        if (twins == null) {
            SparseIntArray map = new SparseIntArray();
            addTwins(map, R.string.class, true);
            addTwins(map, R.array.class, true);
            addTwins(map, R.drawable.class, false);
            twins = map;
        }
        return twins;
    }

    /**
     * Maps every int field's name to its id, then links each Japanese name to its twin when the
     * twin exists. For example, ja_noSchedule maps to noSchedule for strings and arrays, and
     * ongoing_ja maps to ongoing_en for drawables. Names whose twin is missing are left out, and
     * an IllegalAccessException leaves the whole class unmapped.
     */
    private static void addTwins(SparseIntArray map, Class<?> type, boolean prefix) {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        try {
            for (Field field : type.getFields()) {
                if (field.getType() == int.class) {
                    ids.put(field.getName(), field.getInt(null));
                }
            }
        } catch (IllegalAccessException e) {
            return;
        }
        for (Map.Entry<String, Integer> entry : ids.entrySet()) {
            String name = entry.getKey();
            String twin = null;
            if (prefix && name.startsWith("ja_")) {
                twin = name.substring(3);
            } else if (!prefix && name.endsWith("_ja")) {
                twin = name.substring(0, name.length() - 3) + "_en";
            }
            if (twin != null && ids.containsKey(twin)) {
                map.put(entry.getValue(), ids.get(twin));
            }
        }
    }

    /**
     * 英語モードの場合、ファイル名の _ja を _en に変換する
     * @param fileName ファイル名（例：whats_ja.html）
     * @return 変換後のファイル名
     */
    public static String convertFile(String fileName) {
        if (LANGUAGE_MODE != 0 || fileName == null) {
            return fileName;
        }
        // Only the part before the last dot is checked. For example, whats_ja.html becomes
        // whats_en.html, a name with no dot such as a_ja becomes a_en, and names whose base does
        // not end in _ja come back unchanged.
        int dot = fileName.lastIndexOf('.');
        String base = (dot < 0) ? fileName : fileName.substring(0, dot);
        if (!base.endsWith("_ja")) {
            return fileName;
        }
        return base.substring(0, base.length() - 3) + "_en" + ((dot < 0) ? "" : fileName.substring(dot));
    }

    /**
     * プリファレンスから言語を読み込む（読込済みの場合は何もしない）
     * @param context Context
     */
    public static void setLanguageFromPreferences(Context context) {
        // After the first load, later calls keep the in-memory mode even if the stored value has
        // since changed; forceSetLanguageFromPreferences rereads it.
        if (!loaded) {
            forceSetLanguageFromPreferences(context);
        }
    }

    /**
     * プリファレンスから言語を読み込む
     * @param context Context
     */
    public static void forceSetLanguageFromPreferences(Context context) {
        LANGUAGE_MODE = getLanguageFromPreferences(context);
        loaded = true;
    }

    /**
     * プリファレンスに保存された言語を返す
     * @param context Context
     * @return 1：日本語（既定）、0：英語
     */
    public static int getLanguageFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns 1, Japanese, when no language has been saved.
        return preferences.getInt(LANGUAGE, 1);
    }

    /**
     * 言語を切り替える。使用するDBも切り替え、ユーザーの設定を新しいDBに引き継ぐ
     * @param context Context
     * @param languageMode 1：日本語、0：英語
     */
    public static void convertLanguage(Context context, int languageMode) {
        // 現在のDBの設定を取得
        SQLiteDatabase db = new MySQLiteOpenHelper(context).getReadableDatabase();
        // Settings are read from the current database before changeDBName, because afterwards the
        // helper opens the other language's database.
        SysSetteiDto settings = SysSettei.getSettingsWhenLanguageChange(db);
        db.close();

        // 言語とDB名を保存
        LANGUAGE_MODE = languageMode;
        // loaded is set so a later setLanguageFromPreferences does not replace the new mode.
        loaded = true;
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(LANGUAGE, languageMode).commit();
        // The database name is switched only after the new mode has been saved.
        MySQLiteOpenHelper.changeDBName(context, languageMode);

        // 新しいDBに設定を引き継ぐ
        if (settings != null) {
            // Settings are written to the new database only when they were read successfully.
            db = new MySQLiteOpenHelper(context).getWritableDatabase();
            SysSettei.setSettingsWhenLanguageChange(db, settings);
            db.close();
        }
    }

    /**
     * @return 言語コード（"ja"／"en"）
     */
    public static String getLanguageCode() {
        // Any mode other than 0 reports "ja", matching convertId.
        return (LANGUAGE_MODE == 0) ? "en" : "ja";
    }
}
