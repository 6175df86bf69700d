package jp.co.prineza.myschedule.model;

import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Test helper for the program tests: sets "now" as the app reads it (Calendar.getInstance() and
 * SimpleDateFormat in the default time zone) without the wall clock. The default time zone is
 * chosen so that the local clock reads hour:minute:00 at the call, and the conference days 1-3 in
 * the app's database are moved so that today is the given day (0 = the day before the first day,
 * 4 = the day after the last). Call after TestApp.launch() (the database is the app's copy).
 */
final class ProgramClock {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static TimeZone saved;

    private ProgramClock() {
    }

    static void set(int day, int hour, int minute) {
        long offset = (hour * 60L + minute) * 60000L - Math.floorMod(System.currentTimeMillis(), DAY);
        if (offset >= DAY / 2) {
            offset -= DAY;
        } else if (offset < -DAY / 2) {
            offset += DAY;
        }
        if (saved == null) {
            saved = TimeZone.getDefault();
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "ProgramClock"));
        Calendar today = Calendar.getInstance();
        SQLiteDatabase db = TestApp.db();
        for (int d = 1; d <= 3; d++) {
            Calendar c = (Calendar) today.clone();
            c.add(Calendar.DATE, d - day);
            db.execSQL("UPDATE mst_nittei SET kaisaibi_naibu=?, kaisaibi_sort=? WHERE pk_mst_nittei=?", new Object[] {
                    new SimpleDateFormat("yyyy/M/d").format(c.getTime()), new SimpleDateFormat("yyyyMMdd").format(c.getTime()), d });
        }
        db.close();
    }

    /** Puts the default time zone back (tests call it in @After). */
    static void reset() {
        if (saved != null) {
            TimeZone.setDefault(saved);
            saved = null;
        }
    }
}
