/*
 * Callback that reports a boolean checked state through onCheck.
 */
package com.mellenia.android.ui.listener;

public interface OnCheckedListener {

	public void onCheck(boolean isChecked);
}
