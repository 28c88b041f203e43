/*
 * Formats dates as strings and returns null for a null date; it builds a new SimpleDateFormat on
 * every call, so no formatter is shared between calls.
 */
package com.cyvedex.base.advice;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 小程序展示用的时间：yyyy-MM-dd HH:mm
     */
    public static String convertFormat(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }
}
