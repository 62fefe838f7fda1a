/*
 * Callback interface with a single no-argument onClick method.
 */
package com.mellenia.android.ui.listener;

public interface OnBackListener {

	public void onClick();
}
