/*
 * Turns emoticon codes in text into image spans, and appends emoticon images to an EditText.
 * getExpressionString finds each "/e" followed by two letters, matched case-insensitively, and
 * loads the asset "face" + code + ".png". If that asset decodes, the code is covered with an
 * ImageSpan; if not, it stays as plain text. The asset insert writes the same "/name" text, so
 * text produced there matches the pattern read back here. Exceptions are printed and swallowed,
 * and the methods return false, null or partial results instead.
 */
package com.mellenia.android.ui.mgr;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.android.common.MRes;
import com.mellenia.android.bitmap.BitmapTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceUtils {

	/** assets的表情路径 */
	public static final String ASSET_FACE_PATH = "face";

	/** 表情文件后缀 */
	private static final String EXT = ".png";

	/** 表情的正则表达式 */
	private static final String REGULAR_EXP = "/e[a-z]{2}";
	
	/**
	 * Null or empty input returns an empty SpannableString, never null.
	 */
	public static SpannableString getExpressionString(Context context, AssetManager am, String str) {
		
		SpannableString spannableString = null;
		if (TextUtils.isEmpty(str)) {
			spannableString = new SpannableString("");
		} else {
			spannableString = new SpannableString(str);
			// 正则表达式比配字符串里是否含有表情
			String zhengze = REGULAR_EXP;
			Pattern sinaPatten = Pattern.compile(zhengze,
					Pattern.CASE_INSENSITIVE);
			try {
				dealExpression(context, am, spannableString, sinaPatten, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return spannableString;
	}
	
	private static void dealExpression(Context context, AssetManager am, 
							SpannableString spannableString, 
							Pattern patten, 
							int start) throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		// start begins at 0 and moves past each replaced code; the loop ends once it reaches the
		// string's length.
		while (matcher.find() && start < spannableString.length()) {
			
			String key = matcher.group();
			// 字符串是否包含表情
			Bitmap bitmap = decodeAssetFile(am, ASSET_FACE_PATH+key+EXT);
			if (bitmap != null) {
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				// end equals matcher.end(), so the span covers exactly the matched code.
				int end = matcher.start() + key.length();
				start = end;
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	/**
	 * 获取assets文件夹中的图片资源
	 * 
	 * @param assetPath 图片路径（libs/assets/）
	 * @return
	 */
	public static Bitmap decodeAssetFile(AssetManager am, String assetPath) {

		Bitmap image = null;

		// 图片路径为空时，不处理，直接返回
		if (am == null || TextUtils.isEmpty(assetPath)) {
			return image;
		}

		InputStream is = null;
		try {
			
			is = am.open(assetPath);
			image = BitmapFactory.decodeStream(is);
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, whether or not decoding succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return image;
	}
	
	/**
	 * 添加一个表情
	 * 
	 * @param editText 编辑框
	 * @param assetFolderPath 表情的文件夹
	 * @param key 用于保存字符串的表情名字
	 * @return
	 */
	public static boolean insertAssetFace(Context context, AssetManager am,
			EditText editText, String assetFolderPath, String key) {
		
		boolean result = false;
		if (editText == null || TextUtils.isEmpty(assetFolderPath)
				|| TextUtils.isEmpty(key)) {
			return result;
		}

		try {
			// For example, folder "face" and key "eab.png" give the path "face/eab.png" and the
			// text "/eab". A key with no dot keeps its full name in the text.
			String path = assetFolderPath + File.separator + key;
			String textString = File.separator + key;
			int suffixIndex = key.lastIndexOf(".");
			if (suffixIndex != -1) {
				textString = File.separator + key.substring(0, suffixIndex);
			}

			Bitmap bitmap = BitmapTool.decodeAssetFile(am, path);
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			SpannableString spannableString = new SpannableString(textString);

			spannableString.setSpan(imageSpan, 0, textString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			editText.append(spannableString);
			// True only once the append has run; any exception leaves the result false.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 添加一个表情
	 * 
	 * @param editText 编辑框
	 * @param index 表情的序号
	 */
	public void insertDrawableFace(Context context, EditText editText, int index) {
		
		try {
			// Looks up the drawable named "face" plus the index, for example "face3", and covers
			// the four-character text "face" with it, hence the span 0..4.
			int id = MRes.getId(context, "drawable", "face"+index);
			
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			SpannableString spannableString = new SpannableString("face");

			spannableString.setSpan(imageSpan, 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			editText.append(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
