package com.android.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Description: 日期格式化与解析</p>
 */
public class DateUtils {
	/** 年月日 **/
	public static final String dateFormatYMD = "yyyy-MM-dd";
	/** 年月日时分秒 **/
	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
	/** 时分秒 **/
	public static final String dateFormatHMS = "HH:mm:ss";
	/** 时分 **/
	public static final String dateFormatHM = "HH:mm";

	/**
	 * 时间转为字符串
	 * @param time 毫秒时间
	 * @param format 格式，为空时使用 {@link #dateFormatYMDHMS}
	 * @return 字符串；时间不大于 0 时返回 null
	 */
	public static String getStringByFormat(long time, String format) {
		if (time <= 0) {
			return null;
		}
		if (TextUtils.isEmpty(format)) {
			format = dateFormatYMDHMS;
		}
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * 字符串解析为日期
	 * @param date 日期字符串
	 * @param format 格式，为空时使用 {@link #dateFormatYMDHMS}
	 * @return 日期；为空或格式不符时返回 null
	 */
	public static Date getDateByFormat(String date, String format) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		if (TextUtils.isEmpty(format)) {
			format = dateFormatYMDHMS;
		}
		Date result = null;
		try {
			SimpleDateFormat parser = new SimpleDateFormat(format);
			parser.setLenient(false);
			result = parser.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 当前时间转为字符串
	 * @param format 格式，为空时使用 {@link #dateFormatYMDHMS}
	 * @return 字符串
	 */
	public static String getCurrentDate(String format) {
		return getStringByFormat(System.currentTimeMillis(), format);
	}
}
