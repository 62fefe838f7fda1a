/*
 * Image view that draws as usual but discards any RuntimeException thrown by the standard draw, so
 * a failed draw leaves the view undrawn instead of propagating the error.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HImageView extends ImageView {

	public HImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HImageView(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (RuntimeException e) {
		}
	}
}
