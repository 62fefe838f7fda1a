package com.mellenia.android.httpclient;

/**
 * A request failed: no connection, an I/O error, or an HTTP status of 300 or more.
 */
public class HttpExceptions extends Exception {
	private static final long	serialVersionUID	= 1L;

	public HttpExceptions(String message, Throwable cause) {
		super(message, cause);
	}
}
