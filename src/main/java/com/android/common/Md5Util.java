package com.android.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>Description: MD5 摘要（常用于由 URL、名称生成缓存文件名）</p>
 */
public class Md5Util {
	/** 编码 **/
	private static final String ENCODE = "UTF-8";

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f' };

	/**
	 * MD5 摘要，32 位小写十六进制
	 * @param text 原文（UTF-8）
	 * @return 摘要；参数为 null 时返回 null
	 */
	public static String md5CodeCommon(String text) {
		if (text == null) {
			return null;
		}
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes(ENCODE));
			char[] chars = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
			}
			result = new String(chars);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * MD5 摘要，32 位大写十六进制
	 * @param text 原文（UTF-8）
	 * @return 摘要；参数为 null 时返回 null
	 */
	public static String md5Code(String text) {
		String result = md5CodeCommon(text);
		return (result != null) ? result.toUpperCase() : null;
	}
}
