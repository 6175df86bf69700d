package jp.co.prineza.myschedule.model.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This is utility class about {@link Calendar}.
 */
public class CalendarUtils {

    public static final int TIME_LONG_LENGTH = 5;
    public static final int TIME_SHORT_LENGTH = 4;

    /**
     * Method to Convert 'time'.<br>
     *     Before: "1405"<br>
     *     After: "01405"<br>
     *     or Not by each.
     * @param time Time text. Only a text of length {@link #TIME_SHORT_LENGTH} is converted.
     */
    public static CharSequence convertTimeToZeroAdded(CharSequence time) {
        // Only 4-character values are padded: "1405" becomes "01405". Null, "01405" or any other
        // length comes back unchanged.
        if (time == null ||
                time.length() != TIME_SHORT_LENGTH) {
            return time;
        }
        return "0" + time;
    }

    /**
     * Return current Date as SimpleDateFormat representation.
     *
     * @param format This is SimpleDateFormat.
     * @return If format is null or empty, return null. Or return current Date.
     */
    public static String getNowDate(
            @NonNull String format) {
        String result = null;
        if (StringUtils.isEmpty(format)) {
            return result;
        }

        final Calendar NOW_CAL = Calendar.getInstance();
        // Uses the default locale and time zone; a new formatter per call because SimpleDateFormat
        // is not thread-safe.
        final DateFormat DF = new SimpleDateFormat(format);
        result = DF.format(NOW_CAL.getTime());
        return result;
    }

    /**
     * Convert String to Calendar.
     *
     * @param dateString Example:"20150403".
     * @param format Example:"yyyyMMdd".
     *
     * @see SimpleDateFormat
     *
     * @return Return null if dateString or format is empty or dateString can't be parsed. Or return parsed Calendar.
     */
    @Nullable
    public static Calendar stringToCalenar(
            @NonNull String dateString,
            @NonNull String format) {

        Calendar result = null;
        if (StringUtils.isEmpty(dateString) || StringUtils.isEmpty(format)) {
            return result;
        }

        result = Calendar.getInstance();
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing.
        DateFormat formatter = new SimpleDateFormat(format);
        try {
            result.setTime(formatter.parse(dateString));
        }
        catch (ParseException e) {
            // On a parse failure null is returned rather than the current time set above.
            result = null;
        }
        return result;
    }
}
