/*
 * Callback interface for an event notification that carries no arguments.
 */
package com.mellenia.android.ui.listener;

public interface EventCallback {

	public void onEvent();
}
