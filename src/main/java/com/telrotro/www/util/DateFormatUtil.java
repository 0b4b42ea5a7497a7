/*
 * Converts between epoch millis and text. Each call builds a new SimpleDateFormat using the
 * device's default locale and time zone, so no formatter is shared between calls.
 */
package com.telrotro.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateFormatUtil {

    public static String getDateByPattern(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * Millis of the text read with the pattern; 0 when it does not parse.
     */
    public static long getTimeByPattern(String pattern, String text) {
        try {
            // Only ParseException is caught; a null pattern or text still throws.
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The date as "yyyy-MM-dd", the pattern UserEditActivity reads back.
     */
    public static String getTime(Date date) {
        return getDateByPattern("yyyy-MM-dd", date.getTime());
    }
}
