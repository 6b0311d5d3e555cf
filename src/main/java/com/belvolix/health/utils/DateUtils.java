/*
 * Converts between Date and local-time text. Each call creates its own SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package com.belvolix.health.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与 "yyyy-MM-dd HH:mm:ss" 字符串之间的转换（该格式按文本比较即按时间先后）。
 */
public class DateUtils {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getStringDate(Date date) {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    /**
     * @param begin true：当天开始 "yyyy-MM-dd 00:00:00"；false：当天结束 "yyyy-MM-dd 23:59:59"
     */
    public static String getStringDate_V20(Date date, boolean begin) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        // Only the day part of date is used; its time of day is replaced by the fixed start or end
        // time.
        return day + (begin ? " 00:00:00" : " 23:59:59");
    }

    //解析失败返回 null
    public static Date getDate(String strDate) {
        // Null input returns null without logging; text that does not match the pattern logs a
        // stack trace and also returns null.
        if (strDate == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
