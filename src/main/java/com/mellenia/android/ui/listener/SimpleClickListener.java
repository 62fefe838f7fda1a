/*
 * Callback interface for a click event that carries no view or data.
 */
package com.mellenia.android.ui.listener;

public interface SimpleClickListener {

	public void onClick();
}
