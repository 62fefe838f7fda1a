/*
 * Logs an Android warning, under a fixed tag, naming a deprecated attribute and its replacement.
 */
package com.mellenia.android.pulltorefresh.library.internal;

import android.util.Log;

public class Utils {

	/**
	 * Package-private, so classes in this package can share the tag.
	 */
	static final String LOG_TAG = "PullToRefresh";

	public static void warnDeprecation(String depreacted, String replacement) {
		Log.w(LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
	}

}
