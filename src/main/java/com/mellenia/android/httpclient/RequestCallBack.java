package com.mellenia.android.httpclient;

/**
 * Callback of one API request. All methods are called on the main thread.
 * Carries two caller tags and the local cache setting of the request.
 */
public abstract class RequestCallBack {
	private Object		mParam1			= null;
	private Object		mParam2			= null;
	private boolean		mLocalCache		= false;
	private String		mLocalCacheUrl	= null;

	/**
	 * @param param1
	 *            first tag, given back to the listener
	 * @param param2
	 *            second tag, given back to the listener
	 */
	public RequestCallBack(Object param1, Object param2) {
		mParam1 = param1;
		mParam2 = param2;
	}

	public Object getParam1() {
		return mParam1;
	}

	public Object getParam2() {
		return mParam2;
	}

	/**
	 * Set whether the result is cached locally under the given url.
	 */
	public void setLocalCache(boolean localCache, String url) {
		mLocalCache = localCache;
		mLocalCacheUrl = url;
	}

	public boolean isLocalCache() {
		return mLocalCache;
	}

	public String getLocalCacheUrl() {
		return mLocalCacheUrl;
	}

	/**
	 * The request is about to be sent.
	 */
	public void onStart() {
	}

	/**
	 * Part of the response was read.
	 * 
	 * @param count
	 *            total length, -1 when unknown
	 * @param current
	 *            length read so far
	 */
	public void onLoading(long count, long current) {
	}

	/**
	 * @param cache
	 *            true when the result comes from the local cache
	 * @param result
	 *            the ret_data of the response, or the whole body
	 */
	public void onSuccess(boolean cache, String result) {
	}

	/**
	 * @param t
	 *            the error, null for a server error code
	 * @param code
	 *            HTTP status or the server's ret_code (0 when none)
	 * @param msg
	 *            error message or the server's ret_data
	 */
	public void onFailure(Throwable t, int code, String msg) {
	}
}
