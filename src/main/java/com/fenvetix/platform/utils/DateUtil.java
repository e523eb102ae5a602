/*
 * Static helpers that format and parse dates with SimpleDateFormat, build yyyy-MM-dd and HH:mm:00
 * strings from numbers, measure the gap between two date or time strings, and turn a past time
 * into a Chinese relative label. Each call makes its own formatter, so no formatter state is
 * shared. A ParseException is printed and becomes 0 or an empty string instead of propagating.
 */
package com.fenvetix.platform.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

	public static String getCurrentDate() {
		String mDateTimeFormat = String.format("yyyyMMdd");
		SimpleDateFormat mSDF = new SimpleDateFormat(mDateTimeFormat, Locale.US);
		return mSDF.format(new Date());
	}
	
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static String formatDateTime(long timeInMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timeInMillis));
	}

	public static String formatDate(long timeInMillis) {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(timeInMillis));
	}

	public static String formatDateWithPattern(long timeInMillis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeInMillis));
	}

	public static long parseDateTime(String dateTime) {
		SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long date = 0;
		try {
			// If the parse fails, 0 is returned, which is also the epoch instant.
			date = mSDF.parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static long parseDateWithPattern(String dateTime, String pattern) {
		SimpleDateFormat mSDF = new SimpleDateFormat(pattern, Locale.CHINA);
		long date = 0;
		try {
			date = mSDF.parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 当前时间（精确到秒）的毫秒数
	 */
	public static long getCurrentSecondMillis() {
		long nowDate = System.currentTimeMillis();
		// Drops the millisecond part; for example, 1234567 becomes 1234000.
		return nowDate - (nowDate%1000);
	}

	/**
	 * 日期格式转换为 yyyy-MM-dd
	 */
	public static String formatDateParts(int year, int month, int day) {
		StringBuilder sb = new StringBuilder();
		sb.append(year);

		// Single digits get a leading zero, so month 5 and day 12 give "-05-12"; no range check is
		// made.
		if (month <= 9) {
			sb.append("-0"+month);
		} else {
			sb.append("-"+month);
		}

		if (day <= 9) {
			sb.append("-0"+day);
		} else {
			sb.append("-"+day);
		}
		return sb.toString();
	}

	/**
	 * 时间格式转换为 HH:mm:00
	 */
	public static String formatTimeParts(int hour, int minute) {
		StringBuilder sb = new StringBuilder();

		if (hour <= 9) {
			sb.append("0"+hour);
		} else {
			sb.append(hour);
		}

		sb.append(":");

		if (minute <= 9) {
			sb.append("0"+minute);
		} else {
			sb.append(minute);
		}
		sb.append(":00");
		return sb.toString();
	}


	/**
	 * 获取两个时间的时间差
	 * @param timeType 时间类型，取"yyyy-MM-dd", "HH:mm:ss"
	 * @return 参数为空或类型不支持时返回-1
	 */
	public static long getTimeDifference(String first, String last, String timeType){

		if (TextUtils.isEmpty(first) || TextUtils.isEmpty(last) || TextUtils.isEmpty(timeType)) {
			return -1;
		}

		long timeDifference = 0;

		if(timeType.equals("yyyy-MM-dd")){
			if (TextUtils.isEmpty(first) || TextUtils.isEmpty(last) || TextUtils.isEmpty(timeType)) {
				return timeDifference;
			}

			SimpleDateFormat sdf = new SimpleDateFormat(timeType);
			try {
				Date firstDate = sdf.parse(first);
				Date secondDate = sdf.parse(last);
				// Integer division truncates partial days toward zero. The result is negative when
				// first is earlier than last, and the formatter uses the default locale and time
				// zone.
				timeDifference = (firstDate.getTime() - secondDate.getTime())/(24*60*60*1000);
				return timeDifference;
			} catch (Exception e) {
				e.printStackTrace();
				return timeDifference;
			}

		} else 	if(timeType.equals("HH:mm:ss")) {
			SimpleDateFormat sdf = new SimpleDateFormat(timeType);
			try {
				Date firstDate = sdf.parse(first);
				Date secondDate = sdf.parse(last);
				// Whole seconds of first minus last.
				timeDifference = (firstDate.getTime() - secondDate.getTime())/1000;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return timeDifference;
		}
		// Any timeType other than the two supported patterns gives -1, the same value as empty
		// input.
		return -1;
	}

	/**
	 * 时间字符串改为，多少分钟前（3分钟前），多少小时前（4小时前）
	 * @return 时间，或者时间差
	 */
	public static String parseToRelativeTime(String dateString, String pattern) {
		String relativeTime = "";
		try {
			Date date = new SimpleDateFormat(pattern).parse(dateString);
			relativeTime = DateUtil.formatRelativeTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return relativeTime;
	}

	private static String formatRelativeTime(Date date) {
		String relativeTime = "";

		Date now = new Date();

		long diff = now.getTime() - date.getTime();

		// Gaps under 30 days become a label of whole minutes, hours or days, each truncated; for
		// example, 150 minutes gives 2 hours. A future time has a negative gap and so gets the
		// "just now" label. Older times print month, day and clock time.
		if(diff < 30L * 24L * 3600000L) {
			if(diff < 60000L) {
				relativeTime = "刚刚";
			} else if(diff < 3600000L) {
				relativeTime = String.format("%d分钟前", diff / 60000L);
			} else if(diff < 24 * 3600000L) {
				relativeTime = String.format("%d小时前", diff / 3600000L);
			} else {
				relativeTime = String.format("%d天前", diff / (24 * 3600000L));
			}
		} else {
			relativeTime = new SimpleDateFormat("M月d日 HH:mm",Locale.CHINA).format(date);
		}

		return relativeTime;
	}

}
