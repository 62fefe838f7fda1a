package com.android.module.log;

import android.util.Log;

/**
 * <p>Description: 日志输出；v/d 只在 {@link #DEBUG} 为 true 时输出，e 总是输出</p>
 */
public class Logger {
	/** 是否输出调试信息（Release 模式下设为 false） **/
	public static boolean DEBUG = false;

	/**
	 * 详细信息
	 * @param tag 标签
	 * @param msg 信息
	 */
	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	/**
	 * 详细信息，标签为对象的类名
	 * @param tag 输出日志的对象
	 * @param msg 信息
	 */
	public static void v(Object tag, String msg) {
		v(tagOf(tag), msg);
	}

	/**
	 * 调试信息
	 * @param tag 标签
	 * @param msg 信息
	 */
	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * 错误信息
	 * @param tag 标签
	 * @param msg 信息
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	private static String tagOf(Object tag) {
		if (tag == null) {
			return "null";
		}
		if (tag instanceof String) {
			return (String) tag;
		}
		return tag.getClass().getSimpleName();
	}
}
