/*
 * Static date helpers that parse and format text with Locale.CHINA patterns and check whether two
 * moments fall on the same calendar day or month in the device's default time zone.
 */
package com.dortaria.backhome.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, formatting and comparing.
 */
public class DateTimeConverter {

    /**
     * Parses the start of text with the pattern; null when it can't be read.
     */
    public static Date convertToDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe and must not
            // be shared.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getCustomString(Date date, String pattern) {
        // Uses the same locale as parsing, so month and weekday names written here read back with
        // convertToDate.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static boolean isTheSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        // Day-of-year numbers repeat every year, so the two years must match as well.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTheSameMonth(Calendar calendar1, Calendar calendar2) {
        // Month numbers repeat every year, so the years must match as well.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
    }
}
