/*
 * Converts between dp and pixels, scales text sizes to the screen, and wraps text into rows that
 * fit a pixel width for drawing on a Canvas. subStringLength measures growing prefixes with the
 * TextPaint to find the last index that fits. getDrawRowStr and getDrawRowCount cut each
 * newline-separated paragraph with it, and drawText paints the rows one font height apart.
 */
package com.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GraphicalUtils {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dipTopx(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds positive results, so 10.3dp at density 2.0 gives
		// 20.6 + 0.5, truncated to 21.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxTodip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static void measureView(View child) {
		if (child != null) {
			// UNSPECIFIED specs let the view report its own desired size, and a null view is
			// ignored.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, heightSpec);
		}
	}

	public static int resizeTextSize(int screenWidth, int screenHeight,
			int textSize) {
		float fontScale = 1.0f;
		try {
			final float scale1 = screenWidth / 480.0f;
			final float scale2 = screenHeight / 800.0f;
			// The smaller ratio to a 480x800 reference wins: 720x1280 gives 1.5 and 1.6, so size
			// 20 becomes 30.
			fontScale = Math.min(scale1, scale2);
		} catch (Exception e) {
			fontScale = 1.0f;
		}
		return (int) Math.round(fontScale * textSize);
	}

	public static int subStringLength(String text, int drawWidth,
			TextPaint textPaint) {
		int length = 0;
		if (StringUtils.isEmpty(text)) {
			return length;
		}
		float currentTextWidth = 0;
		int start = 0;
		// When a prefix first comes out wider than drawWidth, the result is the index before it,
		// and on an exact fit it is the current index. If "abc" fits but "abcd" is too wide, the
		// result is 2.
		for (int i = start; i < text.length(); i++) {
			String measureString = text.substring(0, i + 1);
			currentTextWidth = getStringWidth(measureString, textPaint);
			if (currentTextWidth > drawWidth) {
				length = i - 1;
				break;
			}
			if (currentTextWidth == drawWidth) {
				length = i;
				break;
			}
		}
		// A result of 0, from no overflow or from only the first character fitting, becomes the
		// last index, which callers treat as the whole string.
		length = length == 0 ? (text.length() - 1) : length;
		return length;
	}

	public static float getStringWidth(String text, TextPaint textPaint) {
		return textPaint.measureText(text);
	}

	public static float getDesiredWidth(String text, TextPaint textPaint) {
		return Layout.getDesiredWidth(text, textPaint);
	}

	public static List<String> getDrawRowStr(String text, int drawWidth,
			TextPaint textPaint) {
		List<String> textList = new ArrayList<String>();
		String[] paras;
		// Paragraphs are wrapped separately, and String.split drops trailing empty ones.
		if (text.indexOf("\n") != -1) {
			paras = text.split("\n");
		} else {
			paras = new String[1];
			paras[0] = text;
		}
		for (int i = 0; i < paras.length; i++) {
			String currentStr = paras[i];
			while (true) {
				int length = subStringLength(currentStr, drawWidth, textPaint);
				if (length <= 0) {
					textList.add(currentStr);
				} else {
					// A result equal to the last index means the remainder fits whole; otherwise
					// the first length + 1 characters form the row.
					if (length == currentStr.length() - 1) {
						textList.add(currentStr);
					} else {
						textList.add(currentStr.substring(0, length + 1));
					}
				}
				// nothing fits: the whole string was added as one row
				if (length > 0 && currentStr.length() > (length + 1)) {
					// Cutting "abcd" after index 2 leaves "d", which then fits and ends the loop.
					currentStr = currentStr.substring(length + 1);
				} else {
					break;
				}
			}
		}
		return textList;
	}

	public static int getDrawRowCount(String text, int drawWidth,
			TextPaint textPaint) {
		// Uses the same wrapping as getDrawRowStr but returns only the row count.
		List<String> textList = new ArrayList<String>();
		String[] paras;
		if (text.indexOf("\n") != -1) {
			paras = text.split("\n");
		} else {
			paras = new String[1];
			paras[0] = text;
		}
		for (int i = 0; i < paras.length; i++) {
			String currentStr = paras[i];
			while (true) {
				int length = subStringLength(currentStr, drawWidth, textPaint);
				if (length <= 0) {
					textList.add(currentStr);
				} else {
					if (length == currentStr.length() - 1) {
						textList.add(currentStr);
					} else {
						textList.add(currentStr.substring(0, length + 1));
					}
				}
				// nothing fits: the whole string was added as one row
				if (length > 0 && currentStr.length() > (length + 1)) {
					currentStr = currentStr.substring(length + 1);
				} else {
					break;
				}
			}
		}
		return textList.size();
	}

	public static int drawText(Canvas canvas, String text, int drawWidth,
			TextPaint textPaint, int startX, int startY) {
		int drawRowCount = 1;
		if (!StringUtils.isEmpty(text)) {
			List<String> rows = getDrawRowStr(text, drawWidth, textPaint);
			Paint.FontMetrics mFontMetrics = textPaint.getFontMetrics();
			// Ascent is negative, so descent minus ascent is the glyph height, and the extra 2
			// pixels add row spacing.
			int fontHeight = (int) Math.ceil(mFontMetrics.descent
					- mFontMetrics.ascent) + 2;
			for (int i = 0; i < rows.size(); i++) {
				String item = rows.get(i);
				// The first baseline sits half a font height below startY, so fontHeight 30 and
				// startY 10 give baselines at 25, 55 and 85.
				int baseLineY = fontHeight / 2 + startY + fontHeight * i;
				canvas.drawText(item, startX, baseLineY, textPaint);
			}
			drawRowCount = rows.size();
		}
		return drawRowCount;
	}

}
