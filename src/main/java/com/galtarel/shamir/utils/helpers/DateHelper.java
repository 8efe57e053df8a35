/*
 * Converts between epoch milliseconds, Date, Calendar and text using fixed patterns: dd/MM/yyyy
 * for dates, dd/MM/yyyy HH:mm for date-times, dd.MM.yy for short display, dd/MM/yyyy HH:mm:ss for
 * full stamps, and full Hebrew weekday names. Null input or a parse failure yields null instead of
 * an exception, or -1 for the epoch and day-count methods, so callers must check the result. Each
 * call creates its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.galtarel.shamir.utils.helpers;

import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.galtarel.shamir.utils.constants.Constants.HEBREW;

public class DateHelper {

    /**
     * Returns midnight of the given dd/MM/yyyy day in the device time zone, so 25/12/1990 becomes
     * that day's 00:00 local time in millis. It returns -1 when isValidString rejects the text or
     * parsing fails.
     */
    public static long convertFacebookStringDateOfBirthToEpoch(String dateOfBirth, String localeTag) {
        if (GeneralMethods.isValidString(dateOfBirth)) {
            Locale locale = Locale.ENGLISH;
            if (GeneralMethods.isValidString(localeTag)) {
                locale = new Locale(localeTag);
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
            Date date = null;
            try {
                date = simpleDateFormat.parse(dateOfBirth);
            } catch (ParseException e) {
                e.printStackTrace();
                return -1;
            }
            return date.getTime();
        } else {
            return -1;
        }
    }

    public static String convertScheduleEpochTimeToStringDate(long dateInMillis) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(dateInMillis));
    }

    /**
     * The round trip through dd/MM/yyyy text drops the time of day: 14:30 on 05/03 becomes 00:00
     * on 05/03, local time.
     */
    public static Date getDateFromLong(long dateInMillis) {
        String stringDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(dateInMillis));
        Logger.Log("");
        return getDateFromString(stringDate);
    }

    public static int getDaysBetweenTwoDates(Date endDate,Date startDate){
        if (endDate == null || startDate == null) {
            return -1;
        }
        // The millisecond gap is truncated toward zero to whole days: 47 hours gives 1, -30 hours
        // gives -1, and a midnight-to-midnight span across a 23-hour daylight-saving day gives 0.
        // A start exactly one day after the end also returns -1, the same value as the null case.
        long differenceInMillis = endDate.getTime() - startDate.getTime();
        return (int) TimeUnit.MILLISECONDS.toDays(differenceInMillis);// 86400000 millis = 1 day
    }

    public static Date getDateFromString(String date) {
        if (date != null) {
            try {
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over: 32/01
                // parses as 01/02 of the same year. parse(String) also ignores any text after the
                // pattern.
                return new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH).parse(date);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getDayNameInHebrew(Date date) {
        if (date != null) {
            // EEEE gives the full weekday name, in the locale built from the iw code.
            return new SimpleDateFormat("EEEE",new Locale(HEBREW)).format(date);
        } else {
            return null;
        }
    }

    public static String buildDayNameInHebrew(String date) {
        return getDayNameInHebrew(getDateFromString(date));
    }

    public static Date convertStringDateToDate(String date) {
        if (date != null) {
            String pattern = "dd/MM/yyyy HH:mm";
            // Parses with the device's default locale, unlike most other methods here, which use
            // English.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            try {
                return format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static Calendar convertStringDateToCalendar(String date) {
        if (date != null) {
            String pattern = "dd/MM/yyyy HH:mm";
            // getInstance starts at the current time, and setTime then replaces it with the parsed
            // instant.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            try {
                calendar.setTime(format.parse(date));
                return calendar;
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String convertDateToStringFromCalender(Calendar calendar){
        if (calendar != null) {
            try {
                // format accepts the Long millis directly, because DateFormat.format(Object) takes
                // a Number as well as a Date. A Calendar on 5 March prints as 05.03. followed by
                // the last two digits of the year.
                return new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH)
                        .format(calendar.getTimeInMillis());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String convertDateToString(Date date) {
        if (date != null) {
            try {
                return new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH)
                        .format(date);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String convertRawDateToDateAndTimeString(Date date) {
        if (date != null) {
            try {
                return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.ENGLISH).format(date);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }


    public static String getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR));
    }
}
