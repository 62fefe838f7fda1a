/*
 * GridView that measures to the full height of all its rows, for use inside a scrolling parent.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ScrollGridExtView extends GridView {

	
	public ScrollGridExtView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollGridExtView(Context context) {
		super(context);
	}
	
	public ScrollGridExtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// expand to full content height
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);

		// MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two bits hold
		// the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
