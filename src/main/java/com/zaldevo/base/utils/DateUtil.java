/*
 * Rewrites time strings between the patterns below, keeping the input when it cannot be parsed,
 * and reads a date's year.
 */
package com.zaldevo.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class DateUtil {

	public static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_MM_DD_CN = "MM月dd日 HH:mm";
	public static final String FORMAT_yyyy_MM_DD_CN = "yyyy年MM月dd日 HH:mm";
	public static final String FORMAT_HH_MM_CN = "HH:mm";

	/**
	 * 把按fromFormat写的时间改写成toFormat；解析不了时原样返回
	 */
	public static String getFormatfromTimeStr(String time, String fromFormat, String toFormat) {
		try {
			// A new formatter is made on each call. parse accepts text that only starts with a
			// match, so "2015-03-01 08:00:00.0" still parses with FORMAT_FULL.
			Date date = new SimpleDateFormat(fromFormat, Locale.CHINA).parse(time);
			return new SimpleDateFormat(toFormat, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	public static String getYear(Date date) {
		return new SimpleDateFormat("yyyy", Locale.CHINA).format(date);
	}
}
