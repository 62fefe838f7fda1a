package com.android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * <p>Description: 按名称查找资源（res/类型/名称 -> 资源ID），资源属于应用自身的包</p>
 */
public class MRes {

	/**
	 * 取得资源ID
	 * @param context 上下文
	 * @param type 资源类型（id, string, layout, drawable, anim, color, style, array, raw ...）
	 * @param name 资源名称
	 * @return 资源ID，找不到时为 0
	 */
	public static int getId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 取得字符串资源
	 * @param context 上下文
	 * @param name 字符串资源名称
	 * @return 字符串
	 */
	public static String getRString(Context context, String name) {
		return context.getResources().getString(getId(context, "string", name));
	}

	/**
	 * 取得图片资源
	 * @param context 上下文
	 * @param name drawable 资源名称
	 * @return 图片
	 */
	public static Drawable getResDraw(Context context, String name) {
		return context.getResources().getDrawable(getId(context, "drawable", name));
	}
}
