/*
 * Opens the single-society SQLite database whose file name is kept under dbName in the private
 * "model" preferences, the same file MyFontSize uses. changeDBName switches the stored name
 * between the English and Japanese files. Until a name is saved, the default follows
 * ResourceConverter.LANGUAGE_MODE at the time the helper is built. onCreate and onUpgrade do
 * nothing, so files are used as they are found.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 1学会アプリDB共通クラス
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    public static final String DB_NAME_EN = "schedule1_en.sqlite";
    public static final String DB_NAME_JA = "schedule1_ja.sqlite";
    /**
     * These match a database file name with a numeric suffix and capture the digits; for example,
     * schedule1_ja.sqlite.12 yields 12.
     */
    public static final String DB_NAME_REGEX_JA = "^schedule1_ja\\.sqlite\\.(\\d+)$";
    public static final String DB_NAME_REGEX_EN = "^schedule1_en\\.sqlite\\.(\\d+)$";
    private static final String DB_NAME = "dbName";

    public MySQLiteOpenHelper(Context context) {
        super(context, getDbNameFromPreferences(context), null, DB_VERSION);

    }

    /**
     * Opens an explicitly named file instead of the stored one.
     */
    public MySQLiteOpenHelper(Context context, @NonNull String dbName) {
        super(context, dbName, null, DB_VERSION);

    }

    public static void changeDBName(Context context, int nextLanguage){

        // 0 selects English and 1 Japanese; any other value leaves the stored name unchanged. The
        // name is read only in the constructor, so only helpers built afterwards use the new file.
        switch(nextLanguage) {
            case 0:
                saveDbNameToPreferences(context, DB_NAME_EN);
                break;
            case 1:
                saveDbNameToPreferences(context, DB_NAME_JA);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private static String getDbNameFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("model", Context.MODE_PRIVATE);
        // LANGUAGE_MODE 0 gives the English file; any other value gives the Japanese one.
        return preferences.getString(DB_NAME, (ResourceConverter.LANGUAGE_MODE == 0)? DB_NAME_EN : DB_NAME_JA);
    }

    private static void saveDbNameToPreferences(Context context, String saveDbName) {
        SharedPreferences preferences = context.getSharedPreferences("model", Context.MODE_PRIVATE);
        preferences.edit().putString(DB_NAME, saveDbName).commit();
    }
}
