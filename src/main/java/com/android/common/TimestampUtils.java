package com.android.common;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>Description: 列表中显示的时间文本</p>
 */
public class TimestampUtils {
	/** 一周的毫秒数 **/
	private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

	/**
	 * 相对时间：一周内的过去时间显示为相对当前的说法（如 "5分钟前"、"3小时前"、"昨天"，随系统语言），
	 * 其它时间按 {@link #getTimeString(Context, long, String)} 显示
	 * @param context 上下文
	 * @param time 毫秒时间
	 * @param format 绝对时间的格式，为 null 时按 getTimeString 的默认规则
	 * @return 时间文本；时间不大于 0 时返回 ""
	 */
	public static String getTimeState(Context context, long time, String format) {
		if (time <= 0) {
			return "";
		}
		long now = System.currentTimeMillis();
		if (time <= now && now - time < WEEK_MILLIS) {
			return android.text.format.DateUtils.getRelativeTimeSpanString(time, now,
					android.text.format.DateUtils.SECOND_IN_MILLIS).toString();
		}
		return getTimeString(context, time, format);
	}

	/**
	 * 绝对时间：今天显示 "HH:mm"，今年显示 "MM-dd"，更早显示 "yyyy-MM-dd"
	 * @param context 上下文
	 * @param time 毫秒时间
	 * @param format 指定格式，不为空时按该格式显示
	 * @return 时间文本；时间不大于 0 时返回 ""
	 */
	public static String getTimeString(Context context, long time, String format) {
		if (time <= 0) {
			return "";
		}
		if (TextUtils.isEmpty(format)) {
			Calendar now = Calendar.getInstance();
			Calendar then = Calendar.getInstance();
			then.setTimeInMillis(time);
			if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
				format = "yyyy-MM-dd";
			} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
				format = "MM-dd";
			} else {
				format = "HH:mm";
			}
		}
		return new SimpleDateFormat(format).format(new Date(time));
	}
}
