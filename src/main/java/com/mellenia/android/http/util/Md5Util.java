package com.mellenia.android.http.util;

/**
 * <p>Description: MD5 摘要（HTTP 缓存文件名），与 com.android.common.Md5Util 相同</p>
 */
public class Md5Util {

	/**
	 * MD5 摘要，32 位小写十六进制
	 * @param text 原文（UTF-8）
	 * @return 摘要；参数为 null 时返回 null
	 */
	public static String md5CodeCommon(String text) {
		return com.android.common.Md5Util.md5CodeCommon(text);
	}
}
