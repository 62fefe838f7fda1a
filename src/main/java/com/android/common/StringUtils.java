package com.android.common;

/**
 * <p>Description: 字符串工具类</p>
 */
public class StringUtils {

	/**
	 * 字符串是否为空
	 * @param str 字符串
	 * @return null 或长度为 0 时返回 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
