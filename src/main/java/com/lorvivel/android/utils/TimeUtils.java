/*
 * Static helpers that turn epoch milliseconds into day bounds, formatted strings and recency
 * checks, all in the device's default time zone. isToday builds on startOfDay and endOfDay, and
 * the formatter fields are shared by every caller.
 */
package com.lorvivel.android.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String dateTimePattern = "MMddyyyy HH:mm:ss";
    /**
     * Fixed to the US locale, while dateFormat below uses the device default.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
    private static Date currentDate = new Date();

    /**
     * Keeps the input's milliseconds, so 10:30:15.250 gives 00:00:01.250 of the same day.
     */
    public static long startOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps milliseconds too, so 10:30:15.250 gives 23:59:59.250.
     */
    public static long endOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    public static String formatTime(long timeInMillis, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // A new formatter is built on each call, with the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(calendar.getTime());
    }

    public static String formatDateTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        SimpleDateFormat sdf = new SimpleDateFormat(dateTimePattern);
        return sdf.format(calendar.getTime());
    }

    public static boolean isToday(long timeInMillis) {
        // Both bounds are inclusive and are computed from the current clock, each with its own
        // clock read.
        return timeInMillis >= startOfDay(System.currentTimeMillis())
                && timeInMillis <= endOfDay(System.currentTimeMillis());
    }

    public static long elapsedNanosToWallTime(long elapsedNanos) {
        long elapsedTimeMillis = SystemClock.elapsedRealtime();
        // Boot time in wall-clock terms is now minus elapsedRealtime. For example, now 1,000,000
        // ms and uptime 200,000 ms give boot at 800,000, and 150,000,000,000 ns adds 150,000 ms to
        // give 950,000.
        return (System.currentTimeMillis() - elapsedTimeMillis) + elapsedNanos / 1000000;
    }

    public static boolean isRecent(long timeInMillis) {
        long now = Calendar.getInstance().getTimeInMillis();
        // The window is 300,000 ms, or five minutes. Future times and a time equal to now return
        // false.
        return now > timeInMillis && now - timeInMillis  <= 1000 * 60 * 5;
    }

    public static long currentTimeSeconds() {
        // Integer division drops the fraction, so 1,999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
