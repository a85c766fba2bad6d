/*
 * Static helpers that turn epoch milliseconds or dates into fixed-pattern strings, convert between
 * millisecond counts and colon-separated clock text, and compare time strings. The clock helpers
 * chain: time2Msec parses text into milliseconds and msec2MS or msec2HMS renders it back, which is
 * how HMS2MS reshapes text. Each call builds a fresh SimpleDateFormat in the default locale and
 * time zone, so no formatter state is shared between calls. The string comparisons work only when
 * both sides use the same field layout.
 */
package com.dalvivo.cocoarsdk.util;

import android.text.TextUtils;

import com.dalvivo.cocoarsdk.constants.FARConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static String getCurrentTime(String strFormat) {
        //定义年月日
        long time = System.currentTimeMillis();
        Date curTime = new Date(time);
        //定义formatter格式化　将日期转换为字符串
        SimpleDateFormat formatter = new SimpleDateFormat(strFormat);
        return formatter.format(curTime);
    }
    /**
     * 按文件名格式 yyyyMMddHHmmssSSS 格式化时间
     */
    public static String formatFileName(Date date) {
        String strDateTime = null;
        SimpleDateFormat formatterd = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        strDateTime = formatterd.format(date);

        return (strDateTime);
    }

    /**
     * 时间格式yyyy.MM.dd HH:mm
     */
    public static String formatDataVideoDate(long date) {
        String strDateTime = null;
        Date d1 = new Date(date);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy.MM.dd HH:mm");
        strDateTime = formatter.format(d1);
        return strDateTime;
    }

    /**
     * 时间格式yyyy:MM:dd
     */
    public static String formatDataDay(long date) {
        String strDateTime = null;
        Date d1 = new Date(date);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy:MM:dd");
        strDateTime = formatter.format(d1);
        return strDateTime;
    }

    /**
     * 判断选择的时间是否在限制范围内（包含边界）
     *
     * @param start      限制开始时间
     * @param end        限制结束时间
     * @param selectDate 选择的时间
     */
    public static boolean isEffectiveDate(Date selectDate, Date start,
                                          Date end) {
        Calendar date = Calendar.getInstance();
        date.setTime(selectDate);

        // Exact matches on either bound return early, because Calendar.after and before are strict
        // and would reject them; this is what makes the range inclusive.
        if ((selectDate.getTime() == start.getTime())
                || (selectDate.getTime() == end.getTime())) {
            return true;
        }
        Calendar beginDate = Calendar.getInstance();
        beginDate.setTime(start);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(end);

        if (date.after(beginDate) && date.before(endDate)) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatDataVideoDate(Date date) {
        String strDateTime = null;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy.MM.dd");
        strDateTime = formatter.format(date);
        return strDateTime;
    }

    public static String formatDataYear(Date date) {
        String strDateTime = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        strDateTime = formatter.format(date);
        return strDateTime;
    }

    /**
     * 毫秒转时间 按时分秒格式输出
     */
    public static String msec2HMS(int msec) {
        // Sub-second remainders are dropped; for example 3725000 gives 3725 s, then hour 1, minute
        // 2, second 5, which renders as "01:02:05".
        int s = msec / 1000;
        if (s <= 0) {
            return "00:00:00";
        }
        int hour = s / 3600;
        // Anything of 100 hours or more cannot fit two digits and is clamped to a fixed sentinel
        // rather than widened.
        if (hour > 99) {
            return "99:99:99";
        }
        s = s % 3600;
        int minute = s / 60;
        int second = s % 60;
        String middle;
        String str_hour = String.valueOf(hour);
        String str_minute = String.valueOf(minute);
        String str_second = String.valueOf(second);
        if (hour < 10) {
            str_hour = "0" + str_hour;
        }
        if (minute < 10) {
            str_minute = "0" + str_minute;
        }
        if (second < 10) {
            str_second = "0" + str_second;
        }

        middle = str_hour + ":" + str_minute + ":" + str_second;
        return middle;
    }

    /**
     * 判断参数传递的时间，是否比当前时间大
     */
    public static boolean isFutureTime(String createtime) {
        boolean ret = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentTime = simpleDateFormat.format(new Date());
        // This is a plain string comparison, so it is correct only when createtime uses the same
        // zero-padded yyyy-MM-dd HH:mm:ss.SSS layout as the current time.
        if (createtime.compareTo(currentTime) > 0) {
            ret = true;
        }
        return ret;
    }// of isFutureTime


    /**
     * 时间转毫秒
     */
    public static int time2Msec(String time) {
        // Segments are weighted right to left as powers of 60, so "01:02:05" gives 1*3600 + 2*60 +
        // 5 = 3725 and returns 3725000; a two-part "02:05" is read as minutes and seconds.
        String[] split = time.split(":");
        int msec = 0;
        int length = split.length;
        for (int i = 0; i < length; i++) {
            // Segments containing any non-digit, including a minus sign, are skipped and add
            // nothing.
            if (isNumeric(split[i])) {
                // The product is a double because of Math.pow; the compound assignment narrows the
                // sum back to int.
                msec += (Integer.valueOf(split[i]) * Math.pow(60, length - i - 1));
            }
        }
        return (msec * 1000);
    }

    /**
     * 是否为数字
     */
    public static boolean isNumeric(String str) {
        // Scans from the end and stops at the first non-digit; an empty string has nothing to
        // reject, so it returns true.
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取时间格式（去掉最后一个"."之后的部分）
     */
    public static String getTimeFormat(String datetime) {
        // Only the length of FARConstants.YMDHMS is used, as a threshold: shorter strings are
        // returned untouched, longer ones lose the text from the last '.' onward, so
        // "12:30:45.678" style tails become "12:30:45".
        int num = FARConstants.YMDHMS.length();
        int date_len = datetime.length();
        if (date_len >= num) {
            int dotIndex = datetime.lastIndexOf(".");
            if (dotIndex < 0) {
                return datetime;
            }
            return datetime.substring(0, dotIndex);
        } else {
            return datetime;
        }
    }

    public static String getTimeExceptSec(String datetime) {
        int num = FARConstants.YMDHMS.length();
        int date_len = datetime.length();
        if (date_len >= num) {
            // Cuts at the last colon, dropping the seconds field together with any fraction after
            // it.
            return datetime.substring(0, datetime.lastIndexOf(":"));
        } else {
            return datetime;
        }
    }

    /**
     * 时间转换
     *
     * @param srcDate   原时间
     * @param srcFormat 原时间格式
     * @param desFormat 目标时间格式
     * @return 转换后的时间，解析失败时为null
     */
    public static String translate(String srcDate, String srcFormat, String desFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(srcFormat);
        Date date = null;
        try {
            date = dateFormat.parse(srcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure leaves date null, so callers get null rather than an exception.
        if (null == date) {
            return null;
        } else {
            dateFormat = new SimpleDateFormat(desFormat);
            return dateFormat.format(date);
        }
    }

    /**
     * 毫秒转时间 按分秒格式输出
     *
     * @return 最大为 59:59
     */
    public static String msec2MS(int msec) {
        int s = msec / 1000;
        if (s <= 0) {
            return "00:00";
        }
        int minute = s / 60;
        int second = s % 60;
        // An hour or more cannot be shown in minutes and seconds, so the result is clamped; for
        // example 125000 gives "02:05", while 3725000 gives "59:59".
        if (minute / 60 > 0) {
            return "59:59";
        }
        String str_minute = String.valueOf(minute);
        String str_second = String.valueOf(second);
        String middle;
        if (minute < 10) {
            str_minute = "0" + str_minute;
        }
        if (second < 10) {
            str_second = "0" + str_second;
        }
        middle = str_minute + ":" + str_second;
        return middle;
    }

    /**
     * 时分秒格式转换为分秒格式
     */
    public static String HMS2MS(String HMS) {
        if (TextUtils.isEmpty(HMS)) {
            // Null and empty input are passed back unchanged instead of being parsed.
            return HMS;
        }
        return msec2MS(time2Msec(HMS));
    }

    /**
     * 对比两个时间，time1是否小于等于time2
     */
    public static boolean compareTime(String time1, String time2) {
        // Hyphens, whitespace and colons are stripped so the digits compare as one number; any
        // other character, such as a '.', makes Long.valueOf throw NumberFormatException.
        time1 = time1.replaceAll("[-\\s:]", "");
        time2 = time2.replaceAll("[-\\s:]", "");
        long l1 = Long.valueOf(time1);
        long l2 = Long.valueOf(time2);
        return l1 <= l2;
    }
}
