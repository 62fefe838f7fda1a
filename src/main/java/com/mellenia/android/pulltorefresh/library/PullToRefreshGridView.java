package com.mellenia.android.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A {@link GridView} which can be pulled to refresh, declared in layouts as
 * &lt;com.mellenia.android.pulltorefresh.library.PullToRefreshGridView android:id="@+id/gridview"
 * android:numColumns="..." ... /&gt; (the grid attributes are passed on to the GridView)
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		// The attributes carry the container's id: the grid must not share it
		gv.setId(View.NO_ID);
		return gv;
	}
}
