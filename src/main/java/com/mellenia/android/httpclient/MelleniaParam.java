package com.mellenia.android.httpclient;

import org.apache.http.Header;

/**
 * One queued API request of MelleniaAPI.
 */
public class MelleniaParam {
	private String			mHttpUrl		= null;
	private String			mHttpMethod		= null;
	private Header[]		mHeaders		= null;
	private RequestParams	mParams			= null;
	private String			mContentType	= null;
	private RequestCallBack	mCallBack		= null;

	/**
	 * @param url
	 *            API url as given by the caller (relative, e.g. "/api/...")
	 * @param method
	 *            GET, POST, DELETE or PUT
	 * @param headers
	 *            extra headers, may be null
	 * @param params
	 *            request parameters, may be null
	 * @param contentType
	 *            content type, null for the default
	 * @param callBack
	 *            request callback
	 */
	public MelleniaParam(String url, String method, Header[] headers, RequestParams params, String contentType,
			RequestCallBack callBack) {
		mHttpUrl = url;
		mHttpMethod = method;
		mHeaders = headers;
		mParams = params;
		mContentType = contentType;
		mCallBack = callBack;
	}

	public String getHttpUrl() {
		return mHttpUrl;
	}

	public String getHttpMethod() {
		return mHttpMethod;
	}

	public Header[] getHeaders() {
		return mHeaders;
	}

	public RequestParams getParams() {
		return mParams;
	}

	public String getContentType() {
		return mContentType;
	}

	public RequestCallBack getCallBack() {
		return mCallBack;
	}
}
