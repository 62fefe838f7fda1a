/*
 * Shows a cached image in an ImageView. It looks first in the shared BitmapCache under the key,
 * then in the HTTP cache file for that key, and puts a decoded file into the memory cache. If
 * neither source yields a bitmap, the view is left as it was.
 */
package com.android.module.bitmap;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.common.Md5Util;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.bitmap.BitmapTool;

import java.io.File;

/**
 * <p>Description: 从缓存加载图片：先查内存缓存 {@link BitmapCache}，没有时读 HTTP 文件缓存
 * （文件名为 md5(缓存键).0，与 HttpFileCacheWork.getHttpLocalPath 相同）并放入内存缓存</p>
 */
public class BitmapCacheWork {

	private String mHttpCachePath = null;

	/**
	 * @param httpCachePath HTTP 文件缓存目录
	 */
	public BitmapCacheWork(String httpCachePath) {
		mHttpCachePath = httpCachePath;
	}

	/**
	 * 根据缓存键（一般为图片 URL）从缓存加载图片并显示；缓存中没有时不改变 ImageView
	 * @param key 缓存键
	 * @param image 显示的控件
	 */
	public void loadFormCache(String key, ImageView image) {
		if (TextUtils.isEmpty(key) || image == null) {
			return;
		}
		Bitmap bmp = BitmapCache.Instance().get(key);
		// A recycled bitmap cannot be drawn, so it is evicted and the file cache is tried instead.
		if (bmp != null && bmp.isRecycled()) {
			BitmapCache.Instance().remove(key);
			bmp = null;
		}
		if (bmp == null) {
			// The file name is the 32-character lowercase MD5 hex of the key followed by ".0".
			File local = new File(mHttpCachePath, Md5Util.md5CodeCommon(key) + ".0");
			bmp = local.isFile() ? BitmapTool.decodeFile(local.getAbsolutePath()) : null;
			if (bmp != null) {
				BitmapCache.Instance().put(key, bmp);
			}
		}
		if (bmp != null) {
			image.setImageBitmap(bmp);
		}
	}
}
