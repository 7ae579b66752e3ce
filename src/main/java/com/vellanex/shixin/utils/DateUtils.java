/*
 * Formats a Calendar or a Date with a SimpleDateFormat pattern; the Calendar form converts to a
 * Date and delegates.
 */
package com.vellanex.shixin.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtils {

    public static String parseCalendar2String(Calendar calendar, String pattern) {
        return parseDate2String(calendar.getTime(), pattern);
    }

    public static String parseDate2String(Date date, String pattern) {
        // A new formatter on each call, so no formatter instance is shared between callers.
        return new SimpleDateFormat(pattern).format(date);
    }
}
