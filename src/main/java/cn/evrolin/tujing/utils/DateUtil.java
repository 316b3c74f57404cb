/*
 * Formats the current time, and turns a timestamp given either as text or as epoch milliseconds
 * into a short relative-age label with a unit suffix. The text overload parses its input with
 * getDateByString and then applies the same thresholds as the numeric overload.
 */
package cn.evrolin.tujing.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getCurrentTime(String format) {
        Date date = new Date();
        // A new SimpleDateFormat is created on each call, so no formatter instance is shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getCurrentTime() {
        return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
    }

    public static Date getDateByString(final String time) {
        // Returns null for null input or for text that does not match the pattern; a parse error
        // is only printed.
        Date date = null;
        if (time != null) {
            final String date_format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(date_format);
            try {
                date = format.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static String getShortTime(final String time) {
        String shortstring = "";
        long now = Calendar.getInstance().getTimeInMillis();
        Date date = getDateByString(time);
        if (date != null) {
            // Seconds elapsed. Each branch divides by its unit and truncates, so 7200 s fails the
            // day test, passes the hour test and gives 2 hours. Times at or after now give a zero
            // or negative delta and fall through to the last branch.
            long deltime = (now - date.getTime()) / 1000;
            if (deltime > 31536000) {
                shortstring = deltime / 31536000 + "年前";
            } else if (deltime > 86400) {
                shortstring = deltime / 86400 + "天前";
            } else if (deltime > 3600) {
                shortstring = deltime / 3600 + "小时前";
            } else if (deltime > 60) {
                shortstring = deltime / 60 + "分钟前";
            } else if (deltime > 1) {
                shortstring = deltime + "秒前";
            } else {
                shortstring = "1秒前";
            }
        }
        return shortstring;
    }

    public static String getShortTime(final long time) {
        String shortstring;
        long now = Calendar.getInstance().getTimeInMillis();
        // Uses the same thresholds as the string overload: 31536000 s is 365 days, 86400 s is one
        // day and 3600 s is one hour. For example, 90000 s exceeds 86400 and yields 1 day.
        long deltime = (now - time) / 1000;
        if (deltime > 31536000) {
            shortstring = deltime / 31536000 + "年前";
        } else if (deltime > 86400) {
            shortstring = deltime / 86400 + "天前";
        } else if (deltime > 3600) {
            shortstring = deltime / 3600 + "小时前";
        } else if (deltime > 60) {
            shortstring = deltime / 60 + "分钟前";
        } else if (deltime > 1) {
            shortstring = deltime + "秒前";
        } else {
            shortstring = "1秒前";
        }
        return shortstring;
    }
}
