/*
 * Scroll listener that records whether a list is flinging and, when scrolling returns to idle,
 * refreshes the given adapter.
 */
package com.mellenia.android.ui.listener;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 滾動狀態監聽器
 */
public class ScrollStateListener implements AbsListView.OnScrollListener {

	private boolean scrolling = false;
	private BaseAdapter adapter = null;

	public ScrollStateListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * True only while the list is in the fling state; touch scrolling and idle both count as not
	 * scrolling.
	 */
	public boolean getScrolling() {
		return this.scrolling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
				this.scrolling = false;
				// The adapter may be null, in which case only the flag is reset.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				this.scrolling = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
				this.scrolling = true;
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
}
