package com.android.module.bitmap;

import android.content.Context;

import com.android.module.cache.ExternalOverFroyoUtils;

import java.io.File;

/**
 * <p>Description: 图片缓存管理（单例）：内存缓存 {@link BitmapCacheWork} 与 HTTP 文件缓存目录
 * （磁盘缓存目录下的 http 子目录，与 BaseApplication.getHttpCachePath() 相同）</p>
 */
public class BitmapCacheMgr {

	private static BitmapCacheMgr mInstance = null;

	private String mHttpCachePath = null;
	private BitmapCacheWork mBitmapCache = null;

	private BitmapCacheMgr(Context context) {
		File httpDir = ExternalOverFroyoUtils.getDiskCacheDir(context, "http");
		if (!httpDir.isDirectory()) {
			httpDir.mkdirs();
		}
		mHttpCachePath = httpDir.getAbsolutePath();
		mBitmapCache = new BitmapCacheWork(mHttpCachePath);
	}

	/**
	 * 初始化（应用启动时调用一次）
	 * @param context 上下文
	 */
	public static synchronized void initInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BitmapCacheMgr(context.getApplicationContext());
		}
	}

	/**
	 * 取得管理器；{@link #initInstance(Context)} 之前为 null
	 */
	public static BitmapCacheMgr Instance() {
		return mInstance;
	}

	/**
	 * 取得图片缓存
	 */
	public BitmapCacheWork getBitmapCache() {
		return mBitmapCache;
	}

	/**
	 * 取得 HTTP 文件缓存目录
	 */
	public String getHttpCachePath() {
		return mHttpCachePath;
	}
}
