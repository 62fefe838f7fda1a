/*
 * Animation listener that sets a target view's visibility when the animation ends, ignoring the
 * start and repeat events.
 */
package com.mellenia.android.ui.listener;

import android.view.View;
import android.view.animation.Animation;

/**
 * 動畫狀態監聽器
 */
public class AnimationVisibilityListener implements Animation.AnimationListener {

	// 1: 動畫結束後隱藏, 其他: 動畫結束後顯示
	private int visibilityOnEnd = 0;
	private View target = null;

	public AnimationVisibilityListener(int visibilityOnEnd, View target) {
		this.visibilityOnEnd = visibilityOnEnd;
		this.target = target;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the value 1 hides the view with GONE; 0 or any other value makes it VISIBLE.
		switch (this.visibilityOnEnd) {
			case 1 :
				target.setVisibility(View.GONE);
				break;
			default :
				target.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}
