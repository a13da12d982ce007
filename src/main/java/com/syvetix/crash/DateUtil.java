package com.syvetix.crash;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间操作类
 */
@SuppressLint("SimpleDateFormat")
public final class DateUtil {
    /** 年-月-日 时:分:秒 [2016-02-04 20:09:45] */
    public final static String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** 年-月-日 [2016-02-04] */
    public final static String DATE_PATTERN = "yyyy-MM-dd";
    /** 时:分:秒 [20:09:45] */
    public final static String TIME_PATTERN = "HH:mm:ss";

    // [2016-02-04 20:09:45]
    public static final ThreadLocal<SimpleDateFormat> DATETIME_FORMAT =
            new ThreadLocal<SimpleDateFormat>() {

                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }

                private SimpleDateFormat createFormat() {
                    return new SimpleDateFormat(DATETIME_PATTERN);
                }
            };

    // [2016-02-04]
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT =
            new ThreadLocal<SimpleDateFormat>() {

                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }

                private SimpleDateFormat createFormat() {
                    return new SimpleDateFormat(DATE_PATTERN);
                }
            };

    // [20:09:45]
    public static final ThreadLocal<SimpleDateFormat> TIME_FORMAT =
            new ThreadLocal<SimpleDateFormat>() {

                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }

                private SimpleDateFormat createFormat() {
                    return new SimpleDateFormat(TIME_PATTERN);
                }
            };

    // 工具类，禁止实例化
    private DateUtil() {
        // Throwing here also blocks instantiation through reflection.
        throw new RuntimeException("\uffe3 3\uffe3");
    }

    /**
     * 返回当前时间的“年” [2016]
     * 
     * @return 当前年份
     */
    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 返回当前时间的“月” [02]
     * 
     * @return 当前月份 (1 - 12)
     */
    public static int currentMonth() {
        // Calendar.MONTH is 0-based, so adding 1 gives 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 返回当前时间的“日” [04]
     * 
     * @return 当前日
     */
    public static int currentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 返回缺省时间格式的当前日期 [2016-02-04] --> yyyy-MM-dd
     * 
     * @return 缺省日期格式
     */
    public static String today() {
        return DateUtil.formatDate(new Date());
    }

    /**
     * 返回缺省时间格式的昨天日期 [2016-02-03] --> yyyy-MM-dd
     * 
     * @return 缺省日期格式的昨天
     */
    public static String yesterday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add borrows across month and year boundaries. The 1st of a month gives the last
        // day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return formatDate(calendar.getTime());
    }

    /**
     * 返回缺省时间格式的前天日期 [2016-02-02] --> yyyy-MM-dd
     * 
     * @return 缺省日期格式的前一天
     */
    public static String dayBeforeYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        return formatDate(calendar.getTime());
    }

    /**
     * 返回距今天指定天数的日期，格式 yyyy-MM-dd
     * 
     * @param days 天数，正负都可以
     * @return 缺省日期格式
     */
    public static String getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatDate(calendar.getTime());
    }

    /**
     * 将 yyyy-MM-dd 格式的日期文本以指定的格式重新格式化
     */
    public static String reformatDate(String date, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException on
        // any other text, including null.
        return formatWith(java.sql.Date.valueOf(date), dateFormat);
    }

    /**
     * 计算两个 yyyy-MM-dd 日期之间相差的天数
     */
    public static long daysBetween(String fromDate, String toDate) {
        long longFrom = java.sql.Date.valueOf(fromDate).getTime();
        long longTo = java.sql.Date.valueOf(toDate).getTime();
        // One day is 86,400,000 ms, which fits in int. The local midnights of a range across a
        // daylight saving change are whole days plus or minus an hour, so the quotient is rounded.
        // From the 1st to the 4th of a month gives 3; swapped, it gives -3.
        return Math.round((longTo - longFrom) / (1000.0 * 60 * 60 * 24));
    }

    /**
     * 返回指定的时间字符串，格式 【2016-02-04】 --> yyyy-MM-dd
     * 
     * @param date 日期
     * @return 缺省日期格式
     */
    public static String formatDate(long date) {
        return formatDate(new Date(date));
    }

    /**
     * 返回缺省的日期格式，格式 【2016-02-04】 --> yyyy-MM-dd
     * 
     * @param date 日期
     * @return 日期格式
     */
    public static String formatDate(Date date) {
        SimpleDateFormat fmt = DATE_FORMAT.get();
        return formatWith(date, fmt);
    }

    /**
     * 指定日期格式，格式化日期
     * 
     * @param date 日期
     * @param pattern 指定格式
     * @return 日期格式
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat dataFormat = new SimpleDateFormat(pattern);
        return formatWith(date, dataFormat);
    }

    /**
     * 返回指定的时间字符串，格式 【2016-02-04 20:09:45】 --> yyyy-MM-dd HH:mm:ss
     * 
     * @param time 时间
     * @return 缺省日期时间格式
     */
    public static String formatDateTime(long time) {
        return formatDateTime(new Date(time));
    }

    /**
     * 返回缺省的日期时间格式，格式 【2016-02-04 20:09:45】 --> yyyy-MM-dd HH:mm:ss
     * 
     * @param date 时间
     * @return 缺省日期时间格式
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat fmt = DATETIME_FORMAT.get();
        return formatWith(date, fmt);
    }

    /**
     * 返回缺省的时间格式，格式 【20:09:45】 --> HH:mm:ss
     * 
     * @param date 时间
     * @return 缺省时间格式
     */
    public static String formatTime(Date date) {
        SimpleDateFormat fmt = TIME_FORMAT.get();
        return formatWith(date, fmt);
    }

    /**
     * 用给定的SimpleDateFormat格式化日期对象，未指定时使用 yyyy-MM-dd HH:mm:ss
     * 
     * @param date 日期
     * @param format 格式
     * @return 返回指定格式的日期字符串
     */
    public static String formatWith(Date date, SimpleDateFormat format) {
        SimpleDateFormat formatter = format == null ? DATETIME_FORMAT.get() : format;
        // A null date gives an empty string. A null format falls back to yyyy-MM-dd HH:mm:ss.
        return date == null ? "" : formatter.format(date);
    }

    /**
     * 构建指定的日期
     * 
     * @param year 年
     * @param month 月 (1 - 12)
     * @param date 日(1 - 31)
     * @return 指定的日期
     */
    public static Date buildDate(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        // Here month is 1-based, while buildDateTime takes it 0-based. Calendar.getInstance()
        // starts at now, so hour, minute, second and millisecond keep the current values. The
        // calendar is lenient: month 2 with day 30 rolls over into early March.
        calendar.set(year, month - 1, date);
        return calendar.getTime();
    }

    /**
     * 构建指定的日期 时间
     * 
     * @param year 年
     * @param month 月 (0 - 11)
     * @param date 日
     * @param hour 小时 (0 - 23)
     * @param minute 分 (0 - 59)
     * @param second 秒 (0 - 59)
     * @return 指定的日期和时间
     */
    public static Date buildDateTime(int year, int month, int date, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // Milliseconds are not reset, so they keep the current value.
        calendar.set(year, month, date, hour, minute, second);
        return calendar.getTime();
    }

    /**
     * 返回指定的年、月、日（会转成缺省的日期格式 2016-01-01）
     * 
     * @param year 年
     * @param month 月
     * @param date 日
     * @return 返回指定的年、月、日（2016-01-01）
     */
    public static String formatYmd(int year, int month, int date) {
        return formatDate(buildDate(year, month, date));
    }

    /**
     * 计算时间
     * 
     * @param date --> 要计算的时间
     * @param hour --> 小时
     * @param minutes --> 分钟
     * @param seconds --> 秒
     * @return 计算后的时间
     */
    public static Date addTime(Date date, int hour, int minutes, int seconds) {
        Calendar calendar = Calendar.getInstance();
        // A null date means the offset is applied to the current time.
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    /**
     * 获取指定日期的年、月、日
     * 
     * @param date 要获取的日期
     * @return [年, 月 (0 - 11), 日]
     */
    public static int[] getDateParts(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The month here is 0-based, unlike currentMonth.
        return new int[] {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * 日期计算 period: 天数，正负都可以
     * 
     * @param date 要计算日期
     * @param period 计算时间
     * @return 返回计算后的时间
     */
    public static Date addDays(Date date, int period) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, period);
        return calendar.getTime();
    }

    /**
     * 日期计算 date + days 【days 可正负】
     * 
     * @param date 日期 eg: 2016-02-04
     * @param days 天数
     * @return 字符串日期 eg: 2016-02-04
     */
    public static String shiftDateString(String date, int days) {
        // parseDate returns null on bad input, and Calendar.setTime then throws
        // NullPointerException. Unparseable text fails loudly here instead of returning null.
        Date tmpDate = addDays(parseDate(date), days);
        return formatDate(tmpDate);
    }

    /**
     * 判断日期 day 是否不晚于日期 lastDay（两者均为 yyyyMMdd 格式）
     * 
     * @param day 要判断的日期
     * @param lastDay 比较的日期
     * @return true/false，解析失败时返回 false
     */
    public static boolean isNotAfter(String day, String lastDay) {
        boolean b = false;
        // A new lenient instance is created on each call. Equal days return true. Any parse or
        // other exception gives false.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date date = null;

        try {
            date = df.parse(lastDay);

            Date day1 = df.parse(day);
            long t1 = day1.getTime();

            long t2 = date.getTime();
            b = t1 <= t2;
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * 以 yyyy-MM-dd 解析日期文本，返回年、月、日 【参数：2000-01-01】 --> 【return: [2000, 0, 1]】
     * 
     * @param date 时间文本 eg: 2000-01-01
     * @return [年, 月 (0 - 11), 日]
     */
    public static int[] parseDateParts(String date) {
        // Unparseable text makes parseDate return null, and getDateParts then throws
        // NullPointerException.
        Date d = parseDate(date);
        return getDateParts(d);
    }

    /**
     * 将时间文本通过给定的格式解析成时间对象
     * 
     * @param value 要解析的时间文本
     * @param format 要解析的格式样式
     * @return 时间对象，解析失败返回 null
     */
    public static Date parseDate(String value, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return parseWith(value, dateFormat);
    }

    /**
     * 将时间文本通过缺省日期格式 yyyy-MM-dd 解析成时间对象（参数：2000-01-01，返回：2000-01-01 00:00:00）
     * 
     * @param value 要解析的时间文本
     * @return 时间对象，解析失败返回 null
     */
    public static Date parseDate(String value) {
        SimpleDateFormat fmt = DATE_FORMAT.get();
        return parseWith(value, fmt);
    }

    /**
     * 将时间文本通过缺省日期时间格式解析成时间对象
     * <p>
     * SimpleDateFormat not thread safe
     * 
     * @param value 要解析的时间 eg : 2000-01-01 11:00:01
     * @return 时间对象，解析失败返回 null
     */
    public static Date parseDateTime(String value) {
        SimpleDateFormat fmt = DATETIME_FORMAT.get();
        return parseWith(value, fmt);
    }

    /**
     * 用给定的SimpleDateFormat将时间文本解析成时间对象，未指定时使用 yyyy-MM-dd HH:mm:ss
     * 
     * @param value 要解析的时间文本
     * @param format 要解析的格式
     * @return 返回解析的时间对象，解析失败返回 null
     */
    private static Date parseWith(String value, SimpleDateFormat format) {
        SimpleDateFormat formatter = format == null ? DATETIME_FORMAT.get() : format;
        Date date = null;
        try {
            // Only ParseException is caught, so failed parses return null. Lenient parsing ignores
            // trailing text after a match.
            date = formatter.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
