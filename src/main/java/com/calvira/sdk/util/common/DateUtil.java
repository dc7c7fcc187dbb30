package com.calvira.sdk.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The current time in epoch milliseconds, as text.
     */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getFormatDateTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The date as "yyyy-MM-dd HH:mm:ss".
     */
    public static String dateToStrLong(Date date) {
        return getFormatDateTime(date, "yyyy-MM-dd HH:mm:ss");
    }
}
