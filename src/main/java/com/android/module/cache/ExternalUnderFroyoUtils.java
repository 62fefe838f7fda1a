/*
 * Builds the disk cache path by hand. With external storage mounted it is
 * Android/data/<package>/cache under the storage root; otherwise it is the internal cache dir. In
 * both cases uniqueName is appended as a child, and nothing is created on disk.
 */
package com.android.module.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * <p>Description: 磁盘缓存目录（Android 2.2 以下：没有 Context.getExternalCacheDir，按同样的规则拼出路径）</p>
 */
public class ExternalUnderFroyoUtils {

	/**
	 * 取得磁盘缓存目录：SD 卡已挂载时为 SD卡/Android/data/包名/cache，否则为应用内部缓存目录
	 * @param context 上下文
	 * @param uniqueName 缓存子目录名，"" 表示缓存目录本身
	 * @return 缓存目录（不保证已创建）
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator + "data"
					+ File.separator + context.getPackageName() + File.separator + "cache");
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}
}
