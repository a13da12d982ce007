/*
 * Static date helpers built on Calendar and SimpleDateFormat, working in the default time zone.
 * Formatting goes through formatDate and parsing through parseDate; both fall back to the
 * date-time pattern when given a null formatter. The three shared formatters are per-thread, so
 * each thread has its own instance. Day arithmetic uses Calendar.add, so month and year ends roll
 * over. Month numbering differs by method: createDate and formatYmd take 1-12, while
 * createDateTime and toDateParts use Calendar's 0-11.
 */
package com.velsanor.utils.log.crashlog;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class DateUtil {
	/**
	 * Throwing blocks instantiation even through reflection.
	 */
	private DateUtil(){
		throw new RuntimeException("￣ 3￣");
	}

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String TIME_PATTERN = "HH:mm:ss";

	/**
	 * SimpleDateFormat keeps mutable state, so each thread lazily gets its own formatter on its
	 * first get.
	 */
	public static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat(DATE_TIME_PATTERN);
		}
	};

	public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat(DATE_PATTERN);
		}
	};

	public static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat(TIME_PATTERN);
		}
	};

	/********************************* 日期 ********************************/
	public static String today() {
		return formatDateOnly(Calendar.getInstance().getTime());
	}
	
	public static String yesterday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return formatDateOnly(cal.getTime());
	}
	
	public static String dayBeforeYesterday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -2);
		return formatDateOnly(cal.getTime());
	}

	public static int currentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int currentMonth() {
		// Calendar.MONTH counts from 0, so adding 1 gives 1-12.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int currentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 毫秒 -> yyyy-MM-dd
	 */
	public static String formatDateOnlyMillis(long dateTime) {
		return formatDateOnly(new java.util.Date(dateTime));
	}

	/**
	 * Format(2014, 9, 9) -> 2014-09-09
	 */
	public static String formatYmd(int year, int month, int dayOfMonth) {
		return formatDateOnly(createDate(year, month, dayOfMonth));
	}

	/**
	 * 毫秒 -> yyyy-MM-dd HH:mm:ss
	 */
	public static String formatMillis(long millis) {
		return formatDateTime(new java.util.Date(millis));
	}

	/**
	 * Format(2014-09-09, 2) -> 2014-09-11
	 */
	public static String addDaysToDate(String strDate, int n) {
		// Parsing with yyyy-MM-dd and adding through Calendar rolls over month ends. For example,
		// "2014-09-29" with n = 3 gives "2014-10-02".
		Date d = parseDateOnly(strDate);
		d = addDays(d, n);
		return formatDateOnly(d);
	}

	/********************************* 截取sql返回的字符串 ********************************/
	public static String formatSqlDate(String source, String pattern) {
		SimpleDateFormat formater = new SimpleDateFormat(pattern);
		// valueOf only accepts yyyy-[m]m-[d]d and throws IllegalArgumentException otherwise. For
		// example, source "2014-09-09" with pattern "dd/MM/yyyy" gives "09/09/2014".
		Date date = java.sql.Date.valueOf(source);
		return formatDate(date, formater);
	}

	/********************************* 格式化 ********************************/
	public static String formatDateTime(Date date) {
		return formatDate(date, dateTimeFormat.get());
	}

	public static String formatDateWith(Date d, String format) {
		return formatDate(d, new SimpleDateFormat(format));
	}

	public static String formatDate(Date d, SimpleDateFormat formater) {
		if (null == formater) {
			formater = dateTimeFormat.get();
		}
		// A null date formats as the empty string rather than throwing.
		if (null == d) {
			return "";
		} else {
			return formater.format(d);
		}
	}

	/**
	 * 2014, 6, 1, 12, 12, 12
	 */
	public static Date createDateTime(int year, int month, int day, int hour,
			int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		// The month goes straight to Calendar.set, so it is 0-based here: month 6 means July.
		// Milliseconds keep the current value from getInstance.
		calendar.set(year, month, day, hour, minute, second);
		return calendar.getTime();
	}

	public static int[] parseDateParts(String dateOnlyStr) {
		Date date = parseDateOnly(dateOnlyStr);
		return toDateParts(date);
	}

	/********************************* 转换 ********************************/
	public static int[] toDateParts(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int[] parts = new int[3];
		parts[0] = cal.get(Calendar.YEAR);
		// Zero-based month, so "2014-09-09" yields {2014, 8, 9}.
		parts[1] = cal.get(Calendar.MONTH);
		parts[2] = cal.get(Calendar.DAY_OF_MONTH);
		return parts;
	}

	public static Date parseDateTime(String dateTimeStr) {
		return parseDate(dateTimeStr, dateTimeFormat.get());
	}

	public static Date parseDateWith(String dateStr, String pattern) {
		return parseDate(dateStr, new SimpleDateFormat(pattern));
	}

	public static String getDateByOffset(int offset){
		Calendar cal = Calendar.getInstance();
		// A negative offset goes back in time; clearOldLogs passes -7 to get the date a week ago.
		cal.add(Calendar.DAY_OF_MONTH, offset);
		return formatDateOnly(cal.getTime());
	}

	/**
	 *
	 * @param beforeDay 格式为：yyyyMMdd，例如 20160101
     * @param afterDay
     * @return {@code beforeDay <= afterDay }
     */
	public static boolean isNotAfter(String beforeDay, String afterDay){

		// Both strings are parsed with yyyyMMdd, and any parse failure returns false. For example,
		// ("20160101", "20160101") gives true.
		DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		long timeOfAfterDay;
		long timeOfBeforeDay;
		try {
			Date endDate = sdf.parse(afterDay);
			timeOfBeforeDay =sdf.parse(beforeDay).getTime();
			timeOfAfterDay = endDate.getTime();
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		return timeOfBeforeDay <= timeOfAfterDay;
	}

	/********************************* 加 ********************************/
	/**
	 * 增加日期天数
	 */
	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.DATE adds whole days and carries into month and year.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * 增加日期时间
	 */
	public static Date addTime(Date date, int hours, int minutes, int seconds) {
		Calendar cal = Calendar.getInstance();
		// With a null date, the offsets are applied to the current time.
		if (date != null) {
			cal.setTime(date);
		}
		cal.add(Calendar.HOUR_OF_DAY, hours);
		cal.add(Calendar.MINUTE, minutes);
		cal.add(Calendar.SECOND, seconds);
		return cal.getTime();
	}

	/********************************* 时间间隔 ********************************/
	/**
	 * 获取时间间隔天数
	 */
	public static long daysBetween(String beginDateStr, String endDateStr) {
		java.sql.Date beginDate = java.sql.Date.valueOf(beginDateStr);

		// Both strings must be in yyyy-[m]m-[d]d form, or valueOf throws IllegalArgumentException.
		java.sql.Date endDate = java.sql.Date.valueOf(endDateStr);

		// Rounded, as a range across a daylight saving change is whole days plus or minus an hour:
		// 2014-09-01 to 2014-09-10 gives 9. A reversed range gives a negative count.
		return Math.round((endDate.getTime() - beginDate.getTime()) / (1000.0 * 60 * 60 * 24));
	}

	public static Date createDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Takes a 1-based month and converts it to Calendar's 0-based value; the time of day stays
		// at the current clock time.
		calendar.set(year, month - 1, day);
		return calendar.getTime();
	}

	public static String formatDateOnly(Date date) {
		return formatDate(date, dateFormat.get());
	}

	public static String formatTimeOnly(Date date) {
		return formatDate(date, timeFormat.get());
	}

	/********************************* private methods ********************************/
	private static Date parseDate(String dateTimeStr, SimpleDateFormat formater) {
		// A parse failure is printed and null is returned, so callers must handle null.
		if (null == formater) {
			formater = dateTimeFormat.get();
		}
		Date d = null;
		try {
			d = formater.parse(dateTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static Date parseDateOnly(String dateOnlyStr) {
		// Expects yyyy-MM-dd, e.g. "2014-09-09"; returns null when parsing fails.
		return parseDate(dateOnlyStr, dateFormat.get());
	}
}
