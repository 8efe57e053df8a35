package com.lorvivel.api;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRangeFormatter {
    /**
     * Returns a textual representation of a date range.
     * A null date, or one within a day of either end of the time line, counts as unbounded.
     *
     * @param start The start date, or null.
     * @param end The end date, or null.
     * @param forever The text used when both ends are unbounded.
     * @return A Textual representation of the two dates.
     */
    public static String describeRange(Date start, Date end, String forever) {
        // Order matters here because the same-day check comes before the bound checks. A start of
        // new Date(0) and an end one second later give "on ...", even though that start counts as
        // unbounded.
        if (isUnboundedStart(start) && isUnboundedEnd(end)) {
            return forever;
        }
        else if (isSameDay(start, end)) {
            return "on " + formatDate(start);
        }
        else if (!isUnboundedStart(start) && !isUnboundedEnd(end)) {
            return "between " + formatDate(start) + " and " + formatDate(end);
        }
        else if (!isUnboundedStart(start) && isUnboundedEnd(end)) {
            return "starting " + formatDate(start);
        }
        else if (isUnboundedStart(start) && !isUnboundedEnd(end)) {
            return "before " + formatDate(end);
        }
        return forever;
    }

    /**
     * Compares calendar year and day of year in the default time zone. A null on either side never
     * counts as the same day.
     */
    private static boolean isSameDay(Date s, Date e) {
        if (s == null || e == null) return false;
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTime(s);
        end.setTime(e);
        return start.get(Calendar.YEAR) == end.get(Calendar.YEAR) && (start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Uses the default date style and locale.
     */
    private static String formatDate(Date date) {
        return DateFormat.getDateInstance().format(date);
    }

    // 86400000 ms is one day
    private static boolean isUnboundedStart(Date d) {
        return d == null || d.getTime() <= 86400000L;
    }

    private static boolean isUnboundedEnd(Date d) {
        // Any date within one day of the largest Date value counts as unbounded.
        return d == null || new Date(Long.MAX_VALUE).getTime() - d.getTime() <= 86400000L;
    }
}
