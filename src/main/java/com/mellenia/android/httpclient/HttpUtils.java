package com.mellenia.android.httpclient;

/**
 * Common definitions of the HTTP layer.
 */
public class HttpUtils {

	/** Marker interface implemented by the API classes. */
	public interface Defs {
	}
}
