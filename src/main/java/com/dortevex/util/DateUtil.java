/*
 * Converts between epoch milliseconds and a UTC text form with millisecond precision, gives the
 * current time, and rounds a time up to the next whole minute.
 */
package com.dortevex.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    private static String FORMAT_DATE_ISO_OUT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static String toISOString(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_ISO_OUT, Locale.getDefault());
        // The pattern writes a literal 'Z', so the formatter must use UTC for that suffix to be
        // true; dateStringToLong reads the text back as UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(timestamp);
    }

    /**
     * Reads a time as toISOString writes it: UTC, to the millisecond.
     */
    public static long dateStringToLong(String dateString) {
        LocalDateTime localDateTime = LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern(FORMAT_DATE_ISO_OUT));
        return localDateTime.toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long roundUpTime(long time) {
        if ((time % 60000) != 0)
        {
            // Example: 90000 % 60000 is 30000, so the result is (1 + 1) * 60000 = 120000; an exact
            // minute such as 120000 is returned unchanged.
            time = (1 + time / 60000) * 60000;
        }
        return time;
    }
}
