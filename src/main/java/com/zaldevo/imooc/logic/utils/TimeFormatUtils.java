/*
 * Converts between millisecond counts, second counts and colon-separated clock strings with static
 * helpers.
 */
package com.zaldevo.imooc.logic.utils;

import java.util.Formatter;

/**
 * 用来格式化时间的工具类
 * 
 */
public class TimeFormatUtils {
	private static StringBuilder mFormatBuilder;
	private static Formatter mFormatter;

	/**
	 * 把毫秒数格式化为时:分:秒
	 * @param mss
	 * @return
	 */
	// hours : minutes : seconds
	public static String formatTime(long mss) {
		// Hours are taken modulo one day, so 90,000,000 ms (25 h) gives 01:00:00.
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		String h = "";
		// Each field is padded to two digits: 5 becomes "05", while 12 stays "12".
		if (hours >= 10) {
			h += hours;
		} else {
			h += "0" + hours;
		}
		String m = "";
		if (minutes >= 10) {
			m += minutes;
		} else {
			m += "0" + minutes;
		}
		String s = "";
		if (seconds >= 10) {
			s += seconds;
		} else {
			s += "0" + seconds;
		}
		return h + ":" + m + ":" + s;
	}

	/**
	 * 计算两个毫秒时间之间相差的秒数
	 * @param startTime
	 * @param stopTime
	 * @return
	 */
	public static String longToStringTime(long startTime, long stopTime) {
		long diff = stopTime - startTime;
		// Integer division drops the remainder, so a difference of 2500 ms gives "2".
		return (diff / 1000) + "";
	}

	/**
	 * 把 时:分:秒、分:秒 或 秒 形式的字符串转换为秒数
	 * 
	 */
	public static long timeToSec(String HHMMSS) {
		String[] parts = HHMMSS.split(":");
		int hour = 0, min = 0, sec = 0;
		long total = -1;
		// Three or more parts are read as hours, minutes and seconds, and any extra parts are
		// ignored; "1:02:03" gives 3600 + 120 + 3 = 3723. A non-numeric part throws
		// NumberFormatException.
		if (parts.length > 2) {
			hour = Integer.parseInt(parts[0]);
			min = Integer.parseInt(parts[1]);
			sec = Integer.parseInt(parts[2]);
			total = hour * 3600 + min * 60 + sec;
		}else if (parts.length > 1) {
			min = Integer.parseInt(parts[0]);
			sec = Integer.parseInt(parts[1]);
			total = min * 60 + sec;
		} else {
			// A single part is taken as seconds, so "45" gives 45; every branch assigns total, so
			// the starting -1 is never returned.
			total = Integer.parseInt(parts[0]);
		}
		return total;

	}


}
