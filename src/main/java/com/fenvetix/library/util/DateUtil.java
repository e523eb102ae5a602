/*
 * Formats, parses and compares dates with patterns supplied by the caller. Each method builds its
 * own SimpleDateFormat and Calendar, so no formatter state is shared between calls. daysBetween,
 * addDays and parseDate catch parse failures and return 0, an empty string or null instead of
 * throwing, while convertDateFormat lets ParseException reach the caller.
 */
package com.fenvetix.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 返回格式化的当前时间
	 */
	public static String formatNow(String pattern) {
		// A null date makes formatDate substitute the current time.
		return DateUtil.formatDate(null, pattern);
	}

	/**
	 * 根据给定的格式format,格式化date对象
	 * 
	 * @return 代表时间的字符串
	 */
	public static String formatDate(Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(format);

		if (date == null) {
			date = new Date();
		}
		return formatter.format(date);
	}

	/**
	 * 将时间的毫秒数转化为对应格式的字符串
	 * 
	 * @param milliseconds
	 *            时间的毫秒数值
	 * @param format
	 *            格式
	 * @return 对应时间的格式的字符串
	 */
	public static String formatMillis(long milliseconds, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(format);
		Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * 格式一个日期字符串
	 * 
	 * @param dateStr
	 *            要格式的日期字符串
	 * @param oldFormat
	 *            现有格式
	 * @param newFormat
	 *            目标格式
	 */
	public static String convertDateFormat(String dateStr, String oldFormat,
			String newFormat) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(oldFormat);
		// The default formatter is lenient, so out-of-range fields such as a month of 13 roll into
		// the next year instead of failing.
		Date date = formatter.parse(dateStr);

		return formatDate(date, newFormat);
	}

	/**
	 * 返回当天是周几 周日返回1
	 */
	public static int getCurrentDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 返回date是周几 周日返回1
	 */
	public static int getDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 计算两个日期之间间隔的天数
	 */

	public static long daysBetween(String smdate, String bdate, String format) {
		// A null or empty argument returns 0, the same value as two equal dates.
		if (StringUtil.isEmpty(smdate) || StringUtil.isEmpty(bdate)
				|| StringUtil.isEmpty(format)) {
			return 0;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		Date d1;
		try {
			d1 = sdf.parse(smdate);
			Date d2 = sdf.parse(bdate);
			// The result is smdate minus bdate in whole days, truncated toward zero: dates five
			// days apart give 5, or -5 when swapped. A gap shortened by an hour at a
			// daylight-saving change, 3 days minus 1 hour, gives 71/24 and truncates to 2.
			long days = (d1.getTime() - d2.getTime()) / nd;
			return days;
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
		}

		return 0;
	}

	/**
	 * 86,400,000 milliseconds; the product is computed in int arithmetic and fits.
	 */
	private static final long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数

	/**
	 * 给定的时间加指定的天数
	 */

	public static String addDays(String date, int dayMount, String format) {
		String dateString = "";
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat(format);

		try {
			Date d = sdf.parse(date);
			calendar.setTime(d);
			// Adding to DAY_OF_YEAR carries into month and year, and a negative dayMount moves
			// backwards.
			calendar.add(Calendar.DAY_OF_YEAR, dayMount);
			dateString = DateUtil.formatDate(calendar.getTime(), format);
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
		}

		// Stays empty when parsing fails.
		return dateString;
	}

	/**
	 * 字符串转为日期
	 */
	public static Date parseDate(String str, String dateFormat) {
		Date date = null;
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		try {
			calendar.setTime(sdf.parse(str));
			// Adding zero days leaves the parsed date unchanged.
			calendar.add(Calendar.DAY_OF_YEAR, 0);
			date = calendar.getTime();
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
		}
		// Null when the string does not parse.
		return date;
	}

}
