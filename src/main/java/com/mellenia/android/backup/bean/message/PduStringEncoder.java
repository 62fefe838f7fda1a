/*
 * Encodes a string as ISO-8859-1 bytes, logging the charset error and returning an empty array
 * instead of null if it is reported unsupported.
 */
package com.mellenia.android.backup.bean.message;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * 编码器。
 */
public class PduStringEncoder {
	/**
	 * 编码字符串为ISO_8859_1字符。
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] toIso88591Bytes(String s){
		byte[] result = null;
		try {
			result = s.getBytes("iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			Log.e("PduPersister", "ISO_8859_1 must be supported!", e);
			result = new byte[0];
		}
		
		return result;
	}
}
