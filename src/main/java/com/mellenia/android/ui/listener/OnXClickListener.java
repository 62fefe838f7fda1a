/*
 * OK-only listener; XAlertDialog calls onOK when its OK button is clicked.
 */
package com.mellenia.android.ui.listener;

public interface OnXClickListener {

	public void onOK();
}
