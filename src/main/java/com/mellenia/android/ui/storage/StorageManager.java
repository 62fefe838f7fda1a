/*
 * Resolves and creates the app's directory tree on device storage. getRootPath picks a base
 * directory and caches it. getMelleniaPath appends a hidden ".mellenia" or visible "mellenia"
 * folder, and the other getters chain off that, each passing through ensureDir. Running init first
 * supplies the context that getRootPath's later fallbacks need; subclasses extend the tree the
 * same way.
 */
package com.mellenia.android.ui.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageManager {
	
	private static StorageManager instance = null;
	
	public static StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}
	
	private Context context = null;
	
	private String cachePath = null;
	
	/**
	 * With a non-empty dir a separator is added only if missing: ("/a/", "b") and ("/a", "b") both
	 * give "/a/b". A null or empty dir falls back to the shared instance's root path.
	 */
	public static String joinPath(String dir, String path) {
		StringBuffer sb = new StringBuffer();
		if (TextUtils.isEmpty(dir)) {
			sb.append(StorageManager.getInstance().getRootPath()).append(File.separator).append(path);
		} else {
			boolean isEnd = dir.endsWith(File.separator);
			sb.append(dir).append(isEnd? "" : File.separator).append(path);
		}
		return sb.toString();
	}
	
	/**
	 * 连接路径, 同 joinPath
	 */
	public static String combinePath(String dir, String path) {
		return joinPath(dir, path);
	}
	
	public void init(Context context) {
		this.context = context;
		
		// Creates the hidden user folder and the visible Images folder.
		this.getUserPath(true);
		this.getImagesPath(false);
	}
	
	/**
	 * The result of mkdirs is not checked, so the path is returned even when creation fails.
	 */
	protected String ensureDir(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		return path;
	}
	
	public String getRootPath() {
		// Once set, the root is reused. If no branch applies (for example no context yet), it
		// stays null and resolution is tried again on the next call.
		if (TextUtils.isEmpty(cachePath)) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cachePath = Environment.getExternalStorageDirectory().getPath();
			} else if (new File("/mnt/sdcard").isFile()) {
				cachePath = "/mnt/sdcard";
			} else if (context != null) {
				// Prefers the app's external cache directory and falls back to its internal cache
				// directory when that is unavailable.
				File extFile = context.getExternalCacheDir();
				if (extFile != null) {
					cachePath = extFile.getAbsolutePath();
				} else {
					File cacheFile = context.getCacheDir();
					cachePath = cacheFile.getAbsolutePath();
				}
			}
		}
		return cachePath;
	}
	
	public String getMelleniaPath(boolean isHide) {
		StringBuffer sb = new StringBuffer();
		sb.append(getRootPath() + File.separator);
		sb.append(isHide ? ".mellenia" : "mellenia");
		return ensureDir(sb.toString());
	}
	
	public String getUserPath(boolean isHide) {
		StringBuffer sb = new StringBuffer();
		sb.append(getMelleniaPath(isHide) + File.separator);
		sb.append("user");
		return ensureDir(sb.toString());
	}
	
	public String getImagesPath(boolean isHide) {
		StringBuffer sb = new StringBuffer();
		sb.append(getMelleniaPath(isHide) + File.separator);
		sb.append("Images");
		return ensureDir(sb.toString());
	}

	/**
	 * Nested under Images, e.g. <root>/mellenia/Images/Cache when isHide is false.
	 */
	public String getImageCachePath(boolean isHide) {
		StringBuffer sb = new StringBuffer();
		sb.append(getImagesPath(isHide) + File.separator);
		sb.append("Cache");
		return ensureDir(sb.toString());
	}
	
	public String getAdvPath(boolean isHide) {
		StringBuffer sb = new StringBuffer();
		sb.append(getImagesPath(isHide) + File.separator);
		sb.append("Adv");
		return ensureDir(sb.toString());
	}
	
}
