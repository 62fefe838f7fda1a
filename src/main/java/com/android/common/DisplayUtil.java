package com.android.common;

import android.content.Context;

/**
 * <p>Description: 屏幕尺寸单位转换</p>
 */
public class DisplayUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * @param context 上下文
	 * @param dpValue dp 值
	 * @return px 值
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
