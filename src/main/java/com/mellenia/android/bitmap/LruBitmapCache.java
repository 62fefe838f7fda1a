/*
 * Wraps a support-library LruCache whose sizes and limit are both in kilobytes, with the limit set
 * to a tenth of the heap, so the cache itself evicts the least recently used bitmaps once their
 * sizes add up past it. remove and release recycle the bitmaps they take out. Entries the cache
 * evicts on its own are dropped without being recycled, since entryRemoved only calls the parent
 * method.
 */
package com.mellenia.android.bitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Map;

/****************************************************
 * Name: LruBitmapCache Description:
 * 本类提供Bitmap的内存缓存。采用 Least Recently Used algorithm (LRU) 算法。
 *****************************************************/
public class LruBitmapCache {

	private LruCache<String, Bitmap> mLruCache = null;

	public LruBitmapCache() {
		// A 64 MB heap gives 65,536 KB and so a limit of 6,553 KB.
		int mMaxMem = (int) (Runtime.getRuntime().maxMemory() / 1024);
		mLruCache = new LruCache<String, Bitmap>(mMaxMem / 10) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// measured in kilobytes, like the cache limit
				return value.getRowBytes() * value.getHeight() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
			    super.entryRemoved(evicted, key, oldValue, newValue);
			}

		};
	}

	/**
	 * 添加图片
	 * 
	 * @param key
	 *            图片的标识
	 * @param bitmap
	 *            需要被缓存的图片
	 */
	public void add(String key, Bitmap bitmap) {
		// This get also marks an existing entry as recently used; a key already present keeps its
		// old bitmap.
		if (mLruCache.get(key) == null) {
			mLruCache.put(key, bitmap);
		}
	}

	/**
	 * 根据图片标识获取图片
	 * 
	 * @param key
	 *            图片的标识
	 * @return 根据标识返回图片
	 */
	public Bitmap get(String key) {
		return mLruCache.get(key);
	}
	
	public void remove(String key) {
		Bitmap bmp = mLruCache.remove(key);
		if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
				System.gc();
		}
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		synchronized(mLruCache) {
			// Recycling runs over a copied map, and evictAll then empties the cache itself.
			Map<String, Bitmap> snapshot = mLruCache.snapshot();
			for (Map.Entry<String, Bitmap> entry : snapshot.entrySet()) {
				Bitmap obj = entry.getValue();
				if (obj != null && !obj.isRecycled()) {
					obj.recycle();
				}
			}
			mLruCache.evictAll();
		}
	}

}
