package com.mellenia.android.httpfile;

public class HttpFileCacheParam {
	private String					mUrl		= null;
	private String					mLocal		= null;
	private boolean					mImage		= false;
	private boolean					mAppend		= false;
	// -------------------------------------------------------------------------------------------
	private Object					mParam1		= null;
	private Object					mParam2		= null;
	// -------------------------------------------------------------------------------------------
	private HttpFileCacheWork.DownFileCallBack		mCallBack	= null;




	/**
	 * 初始化参数
	 * 
	 * @param callBack
	 *            回调
	 * @param url
	 *            下载URL
	 */
	public HttpFileCacheParam(HttpFileCacheWork.DownFileCallBack callBack, String url) {
		setCallBack(callBack);
		setUrl(url);
	}




	/**
	 * 初始化参数
	 * 
	 * @param callBack
	 *            回调
	 * @param url
	 *            下载URL
	 * @param param1
	 *            参数
	 * @param param2
	 *            参数
	 */
	public HttpFileCacheParam(HttpFileCacheWork.DownFileCallBack callBack, String url, Object param1, Object param2) {
		setCallBack(callBack);
		setUrl(url);
		setParam(param1, param2);
	}




	/**
	 * 初始化参数
	 * 
	 * @param callBack
	 *            回调
	 * @param url
	 *            下载URL
	 * @param localPath
	 *            设置本地文件名
	 * @param param1
	 *            参数
	 * @param param2
	 *            参数
	 */
	public HttpFileCacheParam(HttpFileCacheWork.DownFileCallBack callBack, String url, String localPath, Object param1,
			Object param2) {
		setCallBack(callBack);
		setUrl(url);
		setLocal(localPath);
		setParam(param1, param2);
	}




	/**
	 * 初始化参数
	 * 
	 * @param callBack
	 *            回调
	 * @param url
	 *            下载URL
	 * @param localPath
	 *            设置本地文件名
	 * @param isAppend
	 *            是否允许追加
	 * @param param1
	 *            参数
	 * @param param2
	 *            参数
	 */
	public HttpFileCacheParam(HttpFileCacheWork.DownFileCallBack callBack, String url, String localPath, boolean isAppend,
			Object param1, Object param2) {
		setCallBack(callBack);
		setUrl(url);
		setLocal(localPath);
		setAppend(isAppend);
		setParam(param1, param2);
	}




	/**
	 * 获取回调函数。
	 * 
	 * @return 回调
	 */
	public HttpFileCacheWork.DownFileCallBack getCallBack() {
		return mCallBack;
	}




	/**
	 * 设置回调函数。
	 * 
	 * @param callBack
	 *            回调
	 */
	public void setCallBack(HttpFileCacheWork.DownFileCallBack callBack) {
		mCallBack = callBack;
	}




	/**
	 * 获取下载URL。
	 * 
	 * @return 下载URL
	 */
	public String getUrl() {
		return mUrl;
	}




	/**
	 * 设置下载URL。
	 * 
	 * @param url
	 *            下载URL
	 */
	public void setUrl(String url) {
		mUrl = url;
	}




	/**
	 * 获取本地文件路径。
	 * 
	 * @return 本地文件路径
	 */
	public String getLocal() {
		return mLocal;
	}




	/**
	 * 设置本地文件路径。
	 * 
	 * @param localPath
	 *            本地文件路径
	 */
	public void setLocal(String localPath) {
		mLocal = localPath;
	}




	/**
	 * 是否是图片。
	 * 
	 * @return true 是图片，否则不是。
	 */
	public boolean isImage() {
		return mImage;
	}




	/**
	 * 设置是否是图片。
	 * 
	 * @param image
	 *            是图片:true，否则：false
	 */
	public void setImage(boolean image) {
		mImage = image;
	}




	/**
	 * 获取是否允许追加下载。
	 * 
	 * @return 是：true，否：false
	 */
	public boolean getAppend() {
		return mAppend;
	}




	/**
	 * 设置是否追加下载。
	 * 
	 * @param isAppend
	 *            是否追加下载
	 */
	public void setAppend(boolean isAppend) {
		mAppend = isAppend;
	}




	/**
	 * 设置第三方参数
	 * 
	 * @param param1
	 *            参数
	 * @param param2
	 *            参数
	 */
	public void setParam(Object param1, Object param2) {
		mParam1 = param1;
		mParam2 = param2;
	}




	/**
	 * 获取参数1
	 * 
	 * @return 第三方参数1
	 */
	public Object getParam1() {
		return mParam1;
	}




	/**
	 * 获取参数2
	 * 
	 * @return 第三方参数2
	 */
	public Object getParam2() {
		return mParam2;
	}
}
