package com.mellenia.android.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A {@link ListView} which can be pulled to refresh, declared in layouts as
 * &lt;com.mellenia.android.pulltorefresh.library.PullToRefreshListView android:id="@+id/listview" ... /&gt;
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// The attributes carry the container's id: give the list its own
		lv.setId(android.R.id.list);
		// The frame of the header loading view (the list's extras): list positions start at 1
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	/**
	 * Set the adapter of the refreshable ListView
	 *
	 * @param adapter the adapter, may be null
	 */
	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
