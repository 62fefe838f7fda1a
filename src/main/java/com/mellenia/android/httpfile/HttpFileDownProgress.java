/*
 * Holds the state of one file download: its parameters, total and downloaded byte counts, and a
 * percent value. Each setter only stores its value, so the percent is never derived from the two
 * sizes here.
 */
package com.mellenia.android.httpfile;

/**
 * 文件下载进度：下载参数、文件总大小、已下载大小与百分比
 */
public class HttpFileDownProgress {
	private HttpFileCacheParam		mParam		= null;
	private long					mTotalSize	= 0;
	private long					mCurrSize	= 0;
	/**
	 * Kept separately from the sizes, so callers set it themselves: 512 of 2048 bytes would be set
	 * as 25.
	 */
	private float					mProgress	= 0;




	/**
	 * 获取下载参数
	 */
	public HttpFileCacheParam getParam() {
		return mParam;
	}




	/**
	 * 设置下载参数
	 */
	public void setParam(HttpFileCacheParam param) {
		mParam = param;
	}




	/**
	 * 获取文件总大小（字节）
	 */
	public long getTotalSize() {
		return mTotalSize;
	}




	/**
	 * 设置文件总大小（字节）
	 */
	public void setTotalSize(long totalSize) {
		mTotalSize = totalSize;
	}




	/**
	 * 获取已下载大小（字节）
	 */
	public long getCurrSize() {
		return mCurrSize;
	}




	/**
	 * 设置已下载大小（字节）
	 */
	public void setCurrSize(long currSize) {
		mCurrSize = currSize;
	}




	/**
	 * 获取下载进度（百分比 0-100）
	 */
	public float getProgress() {
		return mProgress;
	}




	/**
	 * 设置下载进度（百分比 0-100）
	 */
	public void setProgress(float progress) {
		mProgress = progress;
	}
}
