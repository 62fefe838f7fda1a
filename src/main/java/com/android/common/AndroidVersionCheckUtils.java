package com.android.common;

import android.os.Build;

/**
 * <p>Description: 系统版本检查</p>
 */
public class AndroidVersionCheckUtils {

	/**
	 * 是否为 Android 2.3 (Gingerbread, API 9) 及以上版本
	 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
