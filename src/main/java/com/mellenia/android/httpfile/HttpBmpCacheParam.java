/*
 * Carries the parent's callback-and-URL cache parameters plus a circle flag, which stays false
 * unless setCircle changes it.
 */
package com.mellenia.android.httpfile;

public class HttpBmpCacheParam extends HttpFileCacheParam {
	/** 图片是否是圆形的 */
	private boolean		mCircle		= false;




	public HttpBmpCacheParam(HttpFileCacheWork.DownFileCallBack callBack, String url) {
		super(callBack, url);
	}




	public boolean isCircle() {
		return mCircle;
	}




	public void setCircle(boolean circle) {
		mCircle = circle;
	}
}
