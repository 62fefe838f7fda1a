package com.mellenia.android.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mellenia.android.ui.mgr.FaceUtils;

/****************************************************
 *	Name: 		BitmapTool
 * 	Description:
 *  图片解码（文件、assets）。
*****************************************************/
public class BitmapTool {

	/**
	 * 解码图片文件（内存不足时抛出 OutOfMemoryError，由调用者清理缓存后重试）
	 * @param path 文件路径
	 * @return 图片；路径为空、文件不存在或不能解码时返回 null
	 */
	public static Bitmap decodeFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 解码 assets 中的图片，同 {@link FaceUtils#decodeAssetFile(AssetManager, String)}
	 * @param am AssetManager
	 * @param assetPath assets 中的路径
	 * @return 图片；不存在或不能解码时返回 null
	 */
	public static Bitmap decodeAssetFile(AssetManager am, String assetPath) {
		return FaceUtils.decodeAssetFile(am, assetPath);
	}
}
