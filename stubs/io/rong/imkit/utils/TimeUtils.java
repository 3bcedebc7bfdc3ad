// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve, with
// the two formatters of the app's customised kit.
package io.rong.imkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** [millis] by [pattern] (SimpleDateFormat), e.g. fromatDate(t, "yyyy-MM-dd"). */
    public static String fromatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** "HH:mm" for today, "昨天 HH:mm" for yesterday, else "yyyy-MM-dd HH:mm". */
    public static String formatDataNowDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        if (sameDay(day, today)) {
            return fromatDate(millis, "HH:mm");
        }
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, today)) {
            return "昨天 " + fromatDate(millis, "HH:mm");
        }
        return fromatDate(millis, "yyyy-MM-dd HH:mm");
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
