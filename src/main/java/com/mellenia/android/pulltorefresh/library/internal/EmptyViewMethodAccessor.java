package com.mellenia.android.pulltorefresh.library.internal;

import android.view.View;

/**
 * An interface where we can call setEmptyView for
 * {@link android.widget.AbsListView AbsListView} and {@link android.widget.AdapterView AdapterView} classes.
 * These methods would normally be protected, but as this is a support library,
 * we can provide external access through this interface.
 */
@SuppressWarnings("JavaDoc")
public interface EmptyViewMethodAccessor {

	/**
	 * Calls the <code>View.setEmptyView()</code> method
	 *
     * @param emptyView the empty view
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls the <code>View.setEmptyViewInternal()</code> method
	 *
     * @param emptyView the empty view
	 */
	public void setEmptyViewInternal(View emptyView);

}
