/*
 * Static helpers that hand content to other apps through intents (sharing, an app-market page, a
 * web page) and save a view's drawing as a JPEG. They also format large counts and durations with
 * resource strings for units of 10,000 and 100,000,000.
 */
package com.mellenia.android.ui.mgr;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.View;

import com.android.common.MRes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SystemHelper {

	/**
	 * 分享文字或檔案
	 */
	public static void shareContent(Context context, String content, ArrayList<String> filepath) {
		// Proceeds when there is text or a non-null file list, even an empty one.
		if (context != null && (!TextUtils.isEmpty(content) || filepath != null)) {
			Intent intent = new Intent(Intent.ACTION_SEND);

			if (!TextUtils.isEmpty(content)) {
				// The text goes in both sms_body and EXTRA_TEXT, so SMS apps and other receivers
				// can each find it.
				intent.putExtra("sms_body", content);
				intent.putExtra(Intent.EXTRA_TEXT, content);
			}

			// Two or more files switch to ACTION_SEND_MULTIPLE with a list of file URIs, one file
			// uses ACTION_SEND with a single stream, and no files shares plain text.
			if (filepath != null && filepath.size() > 1) {
				ArrayList<Uri> uriList = new ArrayList<Uri>();
				for (String path : filepath) {
					uriList.add(Uri.fromFile(new File(path)));
				}
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
				intent.setType("*/*");
			} else if (filepath != null && filepath.size() == 1) {
				Uri uri = Uri.fromFile(new File(filepath.get(0)));
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("*/*");
			} else {
				intent.setType("text/plain"); //以一般文本模式開放
			}

			try {
				// The new-task flag allows starting from a non-Activity context; if no app can
				// handle the intent, the failure is ignored.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {}
		}
	}

	/**
	 * 打開市場
	 */
	public static void openMarket(Context context, String packageName) {
		if (context != null && !TextUtils.isEmpty(packageName)) {
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			} catch (AndroidRuntimeException ex) {
				try {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex1) {
					ex1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 打開網頁
	 */
	public static void openWebPage(Context context, String webUrl) {
		if (context != null && !TextUtils.isEmpty(webUrl)) {
			try {
				if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
					webUrl = "http://" + webUrl;
				}
				Uri webUri = Uri.parse(webUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {}
		}
	}

	public static boolean saveViewToFile(View rootView, String filename) {
		boolean result = false;
		if (rootView != null && !TextUtils.isEmpty(filename)) {
			// Any existing file at the target path is removed before writing.
			File oldBackstageFile = new File(filename);
			if (oldBackstageFile.isFile()) {
				oldBackstageFile.delete();
			}
			rootView.setDrawingCacheEnabled(true);
			Bitmap drawingCache = rootView.getDrawingCache();
			// When the cache is null, caching is switched off again and false is returned.
			if (drawingCache == null) {
				rootView.setDrawingCacheEnabled(false);
				return result;
			}
			Bitmap bitmap = Bitmap.createBitmap(drawingCache);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filename);
				// Writes JPEG at quality 100; the result is compress's success value.
				result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException ex) {}
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		return result;
	}

	public static String formatCount(Context context, long count) {
		// Counts of 100,000,000 or more, or of 10,000 or more, are divided by that unit and passed
		// as a double to the matching format resource. For example, 123456 gives 12.3456 to
		// count_million_format, and smaller counts print as plain integers.
		if (count >= 100000000) { // 1億以上
			return String.format(context.getString(MRes.getId(context, "string", "count_billion_format")), count / 100000000d);
		} else if (count >= 10000) { // 1萬以上
			return String.format(context.getString(MRes.getId(context, "string", "count_million_format")), count / 10000d);
		}
		return String.valueOf(count);
	}

	public static String formatDuration(Context context, long duration, int decimal) {
		// Decimal places are clamped to 0..3 and build a format such as %.1f, so 12345 with 1
		// decimal gives 1.2 followed by the count_million_sec string.
		if (decimal < 0) {
			decimal = 0;
		} else if (decimal > 3) {
			decimal = 3;
		}
		String decimalStr = "%." + decimal + "f";

		StringBuffer sb = new StringBuffer();
		if (duration >= 100000000) { // 1億以上
			sb.append(String.format(decimalStr, duration / 100000000d));
			sb.append(context.getString(MRes.getId(context, "string", "count_billion_sec")));
		} else if (duration >= 10000) { // 1萬以上
			sb.append(String.format(decimalStr, duration / 10000d));
			sb.append(context.getString(MRes.getId(context, "string", "count_million_sec")));
		} else if (duration >= 1000) {
			// Integer division drops the remainder, e.g. 2500 appends 2 followed by the
			// thousand-unit string.
			sb.append(duration / 1000);
			sb.append(context.getString(MRes.getId(context, "string", "count_thousand_sec")));
		} else {
			// Below 1000, the raw long is passed to the count_format_sec resource format.
			sb.append(String.format(MRes.getRString(context, "count_format_sec"), duration));
		}
		return sb.toString();
	}
}
