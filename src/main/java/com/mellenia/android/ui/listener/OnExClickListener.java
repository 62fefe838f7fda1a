/*
 * Two-method listener; XAlertDialog calls onCustom and onOK from its buttons.
 */
package com.mellenia.android.ui.listener;

public interface OnExClickListener {

	public void onCustom();
	public void onOK();
}
