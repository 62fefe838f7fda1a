/*
 * Sets a view's final visibility when an animation ends: INVISIBLE after ALPHA_OUT, and VISIBLE
 * otherwise. It changes nothing at the start of the animation or on a repeat.
 */
package com.mellenia.android.ui.listener;

import android.view.View;
import android.view.animation.Animation;

public class AlphaAnimationListener implements Animation.AnimationListener {

	public static final int ALPHA_IN 	= 0;
	public static final int ALPHA_OUT 	= 1;
	
	private int 		mAlphaType 	= ALPHA_IN;
	private View 		mView 		= null;
	
	public AlphaAnimationListener(int alphaType, View view) {
		
		mAlphaType 	= alphaType;
		mView 		= view;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Any value other than ALPHA_OUT, unknown ones included, falls through to VISIBLE.
		switch (mAlphaType) {
		case ALPHA_OUT:
			mView.setVisibility(View.INVISIBLE);
			break;
		case ALPHA_IN:
		default:
			mView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
