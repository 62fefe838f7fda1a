/*
 * Builds backup file paths and formats text for the backup screens. A numeric format code picks
 * the file extension, and buildBackupFilePath makes sure the configured backup folder exists
 * before joining it with the configured backup name and that extension. getDeleteConfirmText and
 * highlightNumber color the first occurrence of a number red inside a message, and
 * extractBracketTitle pulls a short title out of bracketed text.
 */
package com.mellenia.android.backup.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;

/**
 * 备份相关的格式化
 * 文件名，标题等
 */
public class BackupFormat {
	
	/**
	 * 根据格式返回文件扩展名
	 * @param type 格式
	 * @return 扩展名
	 */
	public static String getExtension(int type) {
		
		// .json is the fallback, so any code other than 1 or 2, negatives included, yields it;
		// e.g. 2 gives .html and 7 gives .json.
		String extension = ".json";
		
		switch (type) {
		case 1:
			extension = ".xml";
			break;
		case 2:
			extension = ".html";
			break;

		default:
			break;
		}
		
		return extension;
	}
	
	/**
	 * 生成备份文件名
	 * @return 生成备份文件名
	 */
	public static String getBackupFilePath() {
		
		// Always format code 0, so the returned path ends in .json.
		final int type = 0;
		
		return buildBackupFilePath(type);
	}
	
	/**
	 * 生成备份文件名
	 * @param type
	 * 格式 
	 * 0：json
	 * 1：xml
	 * 2：html
	 * @return
	 */
	public static String buildBackupFilePath(final int type) {
		
		int type_real = type;
		
		// Codes outside 0..2 are reset to 0; getExtension would map them to .json anyway, so both
		// paths give the same extension.
		if (type_real < 0 || type_real > 2) {
			
			type_real = 0;
		}
		
		
		
		String dir = AppConfig.getInstance().getBackupDir();
		
		// Creates the backup folder when missing, so the returned path points into an existing
		// directory.
		FileUtils.createOrExistsFolder(new File(dir));

		String filePath = StorageManager.joinPath(dir, AppConfig.getInstance().getBackupName() + getExtension(type_real));
		
		return filePath;
	}
	
	/**
	 * 生成删除操作确认时的显示文字
	 * @param context Context
	 * @param count int
	 * @return CharSequence
	 */
	public static CharSequence getDeleteConfirmText(final Context context, final int count) {
		
		// A null context or a negative count yields an empty plain String, not a Spannable.
		if (context == null || count < 0) {
			 
			return "";
		}
		
		StringBuffer buffer = new StringBuffer();
		// Counts above 1 use the format string with the number filled in; 0 and 1 use the fixed
		// text, which may hold no digits, in which case nothing is colored.
		if (count > 1) {
			
			String format = MRes.getRString(context, "confirm_delete_data_format");
			buffer.append(String.format(format, count));
		} else {
			
			buffer.append(MRes.getRString(context, "confirm_delete_data"));
		}

		SpannableString sp = new SpannableString(buffer.toString());
		// Only the first occurrence of the count's digits is colored; with count 12 and the text
		// "Delete 12 items?", index is 7 and the span covers characters 7 to 9 (exclusive).
		int index = buffer.indexOf(String.valueOf(count));
		if (index != -1) {
			sp.setSpan(new ForegroundColorSpan(Color.RED), index, index + String.valueOf(count).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		return sp;
	}
	
	/**
	 * 高亮文本中的数字
	 * @param context Context
	 * @param text String
	 * @param units int
	 * @return CharSequence
	 */
	public static CharSequence highlightNumber(final Context context, final String text, final int units) {
		
		// A null context or null text yields an empty plain String.
		if (context == null || text == null) {
			return "";
		}
		
		final String textTemp = text.toString();
		
		SpannableString spannableString = new SpannableString(textTemp);
		// Only the first place where the decimal digits of units appear is colored; e.g. units 5
		// in "Found 5 of 15" gives index 6, and the 5 in 15 stays plain.
		int index = text.indexOf(String.valueOf(units));
		if (index != -1) {
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), 
					index,
					index + String.valueOf(units).length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		return spannableString;
	}
	
	/**
	 * 从text中提取标题
	 * 格式：【title】description
	 * @param text
	 * @return title
	 */
	public static String extractBracketTitle(final String text) {
		
		// Null, empty or whitespace-only text has no title, so null is returned.
		if (text == null || text.trim().length() <= 0) {
			return null;
		}
		
		String temp = null;
		
		// Fullwidth brackets (U+3010/U+3011, as in the doc comment) are tried first; the
		// square-bracket branch runs only when no U+3010 appears anywhere in the text.
		int indexStart = text.indexOf("\u3010");
		if (indexStart >= 0) {
			
			int indexEnd = text.indexOf("\u3011");
			// indexEnd is the first closing bracket in the whole text and must follow the opening
			// one; e.g. "】x【" gives indexStart 2 and indexEnd 0, so the result is null.
			if (indexEnd > 0 && indexEnd > indexStart) {
				
				temp = text.substring(indexStart + "\u3010".length(), indexEnd);
				// Titles over 10 characters are rejected and the method returns null;
				// "【Work】notes" yields "Work", and "【】" yields an empty string.
				if (temp.length() <= 10) {
					
					return temp;
				}
			}
			
		} else {
			
			indexStart = text.indexOf("[");
			if (indexStart >= 0) {
				
				int indexEnd = text.indexOf("]");
				if (indexEnd > 0 && indexEnd > indexStart) {
					
					temp = text.substring(indexStart + "[".length(), indexEnd);
					if (temp.length() <= 10) {
						
						return temp;
					}
				}
			}
		}
		
		return null;
	}
}
