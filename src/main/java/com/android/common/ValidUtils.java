/*
 * Validates user input by matching whole strings against precompiled regular expressions. Every
 * public check delegates to matches, so null or empty input is false before any pattern runs.
 */
package com.android.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * <p>Description: 用户输入格式校验（帐号、密码、邮箱、手机号）</p>
 */
public class ValidUtils {
	/** 帐号：字母开头，字母、数字、下划线，4-20 位 **/
	private static final Pattern ACCOUNT = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{3,19}$");
	/** 密码：可见 ASCII 字符（不含空格），6-32 位 **/
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,32}$");
	/** 全部为数字 **/
	private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");
	/** 全部为英文字母 **/
	private static final Pattern CHARACTER = Pattern.compile("^[a-zA-Z]+$");
	/** 邮箱 **/
	private static final Pattern EMAIL = Pattern
			.compile("^[a-zA-Z0-9_.+\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,}$");
	/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 **/
	private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");

	/**
	 * 帐号格式：字母开头，由字母、数字、下划线组成，4-20 位
	 */
	public static boolean checkAccount(String account) {
		// The leading letter plus {3,19} more characters gives the 4 to 20 total, so "a_12" passes
		// while "abc" and "1abc" fail.
		return matches(ACCOUNT, account);
	}

	/**
	 * 密码格式：6-32 位可见 ASCII 字符（字母、数字、符号，不含空格）
	 */
	public static boolean checkPassword(String password) {
		// \x21-\x7e is printable ASCII without the space, so "pass word" and non-ASCII letters
		// fail.
		return matches(PASSWORD, password);
	}

	/**
	 * 是否全部由数字组成
	 */
	public static boolean isNumeric(String text) {
		return matches(NUMERIC, text);
	}

	/**
	 * 是否全部由英文字母组成
	 */
	public static boolean isCharacter(String text) {
		return matches(CHARACTER, text);
	}

	/**
	 * 邮箱格式
	 */
	public static boolean checkEmail(String email) {
		return matches(EMAIL, email);
	}

	/**
	 * 手机号格式（中国大陆 11 位手机号）
	 */
	public static boolean checkPhone(String phone) {
		return matches(PHONE, phone);
	}

	private static boolean matches(Pattern pattern, String text) {
		// matches() requires the whole string to fit the pattern.
		return !TextUtils.isEmpty(text) && pattern.matcher(text).matches();
	}
}
