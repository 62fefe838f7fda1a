/*
 * Callback interface with separate handlers for confirming or cancelling a choice.
 */
package com.mellenia.android.ui.listener;

public interface ConfirmCallback {

	public void onConfirm();

	public void onCancel();
}
