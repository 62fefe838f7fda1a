/*
 * Keeps decoded bitmaps in memory under string keys and bounds their total pixel bytes. put adds
 * each new bitmap's size to a running total and then calls checkSize. checkSize recycles and drops
 * entries from the least recently used end until the total fits the limit, skipping the key set
 * through setKeepKey. Instance returns one shared object created on first call, and unInit
 * recycles everything and drops it, so the next Instance call builds a fresh one.
 */
package com.mellenia.android.bitmap;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/****************************************************
 *	Name: 		BitmapCache
 * 	Description:
 *  本类提供Bitmap的内存缓存功能。目前最大缓存空间定义为10M。
*****************************************************/
public class BitmapCache {
	private static final String TAG = "BitmapCache";
	private static final boolean DBG = false;
	private static final int MAX_MEM_BYTES = 1024 * 10240;// 10M
	private static BitmapCache msInstance = null;
	/**
	 * The third constructor argument true makes the map keep access order, so each get or put
	 * moves that entry to the end; checkSize depends on this order when it evicts from the front.
	 */
	private Map<String, Bitmap> mCacheMap = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long mUseMemBytes = 0;
	private long mMaxMemBytes = MAX_MEM_BYTES;
	private String mKeepKey = null;

	public BitmapCache() {
		// The limit is a fifth of the heap, capped at 10,485,760 bytes: a 32 MB heap gives
		// 6,710,886 bytes, while a 64 MB heap hits the cap.
		setLimit(Runtime.getRuntime().maxMemory() / 5);
	}

	private void setLimit(long limit) {
		mMaxMemBytes = limit;
		if (mMaxMemBytes > MAX_MEM_BYTES) mMaxMemBytes = MAX_MEM_BYTES;
	}

	public void clearCache() {
		mKeepKey = null;

		if (mCacheMap != null) {
			synchronized(mCacheMap) {
				for(Map.Entry<String, Bitmap> entry : mCacheMap.entrySet()) {
					Bitmap value = entry.getValue();

					if (value != null && !value.isRecycled()) {
						value.recycle();
					}
				}
				mCacheMap.clear();
			}
		}

		mUseMemBytes = 0;
	}

	private void checkSize() {
		if (mUseMemBytes > mMaxMemBytes) {
			synchronized(mCacheMap) {
				// access order: least recently used entries come first
				Iterator<Map.Entry<String, Bitmap>> iterator = mCacheMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Bitmap> entry = iterator.next();

					Bitmap obj = entry.getValue();

					// the entry under the keep key is never evicted
					if (mKeepKey == null || !mKeepKey.equals(entry.getKey())) {
						mUseMemBytes -= getSizeInBytes(obj);

						if (obj != null && !obj.isRecycled()) {
							obj.recycle();
						}
						iterator.remove();
					}
					// The loop stops as soon as usage fits the limit; if only the kept entry
					// remains, it ends with usage still above the limit.
					if(mUseMemBytes <= mMaxMemBytes) break;
				}
			}
		}
	}

	private synchronized long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		// A 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 400 × 100 = 40,000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static BitmapCache Instance() {
		if(msInstance == null) msInstance = new BitmapCache();
		return msInstance;
	}

	//在消亡的时间，清楚所有缓存
	public static void unInit() {
		if (msInstance != null) msInstance.clearCache();
		msInstance = null;
	}

	public boolean containsKey(String key) {
		boolean bContainsKey = false;
		synchronized(mCacheMap) {
			bContainsKey = mCacheMap.containsKey(key);
		}

		return bContainsKey;
	}

	public Bitmap get(String key) {
		synchronized(mCacheMap) {
			return mCacheMap.get(key);
		}
	}

	public void setKeepKey(String key) {
		mKeepKey = key;
	}

	public void put(String key, Bitmap value) {
		synchronized(mCacheMap) {
			// If the key is already present, the existing bitmap stays, and the new one is neither
			// stored nor counted.
			if(!mCacheMap.containsKey(key)) {
				mCacheMap.put(key, value);
				mUseMemBytes += getSizeInBytes(value);
			}
		}
		checkSize();
	}
	
	public void remove(String key) {
		if(key == null || key.length() <= 0) return;
		synchronized(mCacheMap) {
			if(mCacheMap.containsKey(key)) {
				Bitmap bitmap = mCacheMap.get(key);
				mUseMemBytes -= getSizeInBytes(bitmap);

				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				mCacheMap.remove(key);
			}
		}
	}
}
