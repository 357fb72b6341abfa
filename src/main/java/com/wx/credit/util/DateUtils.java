/*
 * Date helpers for strings in the yyyy-MM-dd HH:mm:ss form. Each string method parses its input
 * through parse, which turns text that fails to parse into null, and then reformats the result.
 * getMonthAgo instead works from a Date and steps it back one month.
 */
package com.wx.credit.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 上一个月，格式 yyyy-MM
     */
    public static String getMonthAgo(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps the day when the earlier month is shorter, and a January date gives
        // December of the previous year.
        calendar.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
    }

    /**
     * 时间的 时:分
     */
    public static String getHHMM(String time) {
        Date date = parse(time);
        // A string that fails to parse gives "" here, but getMonthDate returns null for the same
        // input.
        return date == null ? "" : new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * 今天的返回“今天”，其余返回所在月份
     */
    public static String getMonthDate(String time) {
        Date date = parse(time);
        if (date == null) {
            return null;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // This compares calendar days in the default time zone, not a 24-hour window, so late
        // yesterday is not "today".
        if (day.format(date).equals(day.format(new Date()))) {
            return "今天";
        }
        return new SimpleDateFormat("yyyy年MM月").format(date);
    }

    private static Date parse(String time) {
        try {
            // The parser is lenient by default, so an out-of-range field such as month 13 rolls
            // over instead of failing. A null time throws NullPointerException rather than
            // returning null.
            return new SimpleDateFormat(TIME).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
