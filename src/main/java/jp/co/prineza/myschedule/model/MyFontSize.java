/*
 * Saves the user's font size as an int in the private "model" preferences and returns 14 when none
 * is saved; commit writes synchronously.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.SharedPreferences;

public class MyFontSize {

    private static final String FONT_SIZE = "fontSize";

    public static int getFontSize(Context context) {
        SharedPreferences pref = context.getSharedPreferences("model", Context.MODE_PRIVATE);
        return pref.getInt(FONT_SIZE, 14);
    }


    public static void saveFontSize(Context context, int fontSize) {
        SharedPreferences pref = context.getSharedPreferences("model", Context.MODE_PRIVATE);
        pref.edit().putInt(FONT_SIZE, fontSize).commit();
    }
}
