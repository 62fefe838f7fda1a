package com.android.module.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * <p>Description: 磁盘缓存目录（Android 2.2 及以上：Context.getExternalCacheDir）</p>
 */
public class ExternalOverFroyoUtils {

	/**
	 * 取得磁盘缓存目录：SD 卡已挂载时为应用的外部缓存目录，否则为应用内部缓存目录
	 * @param context 上下文
	 * @param uniqueName 缓存子目录名，"" 表示缓存目录本身
	 * @return 缓存目录（不保证已创建）
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}
}
