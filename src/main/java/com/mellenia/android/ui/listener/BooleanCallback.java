/*
 * Callback interface that delivers a single true or false result.
 */
package com.mellenia.android.ui.listener;

public interface BooleanCallback {

	public void onResult(boolean isTrue);
}
