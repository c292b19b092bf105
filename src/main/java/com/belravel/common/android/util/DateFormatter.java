package com.belravel.common.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the feeds' ISO-8601 times and writes dates for the screens.
 */
public class DateFormatter {

    public static final String DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR = "EEE, MMM d h:mm a";
    public static final String DATE_FORMATTER_MONTH_SHORT_NO_YEAR = "MMM d";

    private static final String[] ISO_8601 = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ss"
    };

    public static Date parseIso8601(String text) throws ParseException {
        if (text != null) {
            for (String pattern : ISO_8601) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
                } catch (ParseException ignored) {
                    // try the next form
                }
            }
        }
        throw new ParseException("Not an ISO-8601 time: " + text, 0);
    }

    public static String formatDate(Date date, String pattern) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date, SimpleDateFormat format) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        return format.format(date);
    }

    /** The time of day, such as "7:20 PM", with the time zone when asked ("7:20 PM CST"). */
    public static String formatTime(Date date, boolean withTimeZone) {
        return new SimpleDateFormat(withTimeZone ? "h:mm a z" : "h:mm a", Locale.getDefault()).format(date);
    }

    /** A time given in epoch milliseconds, written with pattern (such as "MM/dd"). */
    public static String formatUnixTimestamp(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    /** The date in numbers, such as "9/12". */
    public static String formatNumericDate(Date date) {
        return new SimpleDateFormat("M/d", Locale.getDefault()).format(date);
    }
}
