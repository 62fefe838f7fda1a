package com.mellenia.android.httpclient;

/**
 * Why a request failed, given to the request queue.
 */
public class HttpFailedModel {
	/** HTTP status or the server's ret_code, 0 when there is none (e.g. no connection) */
	public int	code	= 0;

	public HttpFailedModel(int code) {
		this.code = code;
	}
}
