package com.android.common;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * <p>Description: 字符串的 Base64 编码与解码（UTF-8 文本 <-> Base64 文本），基于 android.util.Base64</p>
 */
public class Base64 {
	/** 编码 **/
	private static final String ENCODE = "UTF-8";

	/**
	 * 编码
	 * @param text 原文
	 * @return Base64 文本（不换行）；参数为空时原样返回
	 */
	public static String encode(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		String result = null;
		try {
			result = android.util.Base64.encodeToString(text.getBytes(ENCODE), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解码
	 * @param text Base64 文本
	 * @return 原文；参数为空时原样返回，不是合法 Base64 时返回 null
	 */
	public static String decode(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		String result = null;
		try {
			result = new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), ENCODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}
}
