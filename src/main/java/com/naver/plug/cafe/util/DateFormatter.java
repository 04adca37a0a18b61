/*
 * Turns a server date string into a list label. parse() tries epoch milliseconds first and then
 * the ISO pattern. format() then shows HH:mm when the date falls on the device's current calendar
 * day, and yyyy.MM.dd. otherwise.
 */
package com.naver.plug.cafe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A server date (ISO form, e.g. 2026-12-13T10:15:00, or epoch milliseconds) as shown in lists:
 * the time for today, the date otherwise.
 */
public class DateFormatter {
    public static String format(String date) {
        if (date == null || date.isEmpty()) return "";
        Date parsed = parse(date);
        // Text that neither form can read is shown as it came rather than dropped.
        if (parsed == null) return date;
        Calendar then = Calendar.getInstance();
        then.setTime(parsed);
        Calendar now = Calendar.getInstance();
        // Today means the same year and day-of-year in the default time zone, so yesterday at
        // 23:59 shows a date, not a time.
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy.MM.dd.", Locale.US).format(parsed);
    }

    private static Date parse(String date) {
        // Ten or more digits, such as a 13-digit value, are read as epoch milliseconds; anything
        // shorter goes to the ISO pattern.
        if (date.matches("\\d{10,}")) {
            return new Date(Long.parseLong(date));
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
