/*
 * Shows a full-screen, transparent dialog with a single image that spins while the dialog is up.
 * onCreate loads the image view and the rotation animation. show starts the animation, and dismiss
 * and cancel both stop it through stopAnimation.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mellenia.android.base.BaseResDialog;

public class LoadingDialog extends BaseResDialog {
	
	private ImageView  mAnimView = null;
	private Animation  mAnimation = null;
	
	/**
	 * 
	 * @param context
	 */
	public LoadingDialog(Context context) {
		super(context);
	}
	
	// to create the instance of my dialog
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// this code will make the dialog covering full screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// attach dialog points to layout which is customized.		
		Window dialogWindow = getWindow();
		dialogWindow.setContentView(getResLayout("dialog_loading"));
		// Replaces the default dialog background with the "transparent" drawable resource.
		dialogWindow.setBackgroundDrawableResource(getResDraw("transparent"));
		
		mAnimView = (ImageView)dialogWindow.findViewById(getResId("loading"));
		mAnimation = AnimationUtils.loadAnimation(getContext(), getResAnim("rotate_loading"));
	}
	
	/*********************************************************************
	 ************************** func-override ****************************
	 *********************************************************************/
	@Override
	public void show() {
		// super.show() runs onCreate on first display, so the view and animation exist before the
		// null check below.
		super.show();
		
		// start animation
		if(mAnimation != null && mAnimView != null) {
			mAnimView.startAnimation(mAnimation);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
		stopAnimation();
	}

	@Override
	public void cancel() {
		super.cancel();
		
		stopAnimation();
	}

	/**
	 * stop animation
	 */
	private void stopAnimation() {
		if(mAnimation != null) {
			mAnimation.cancel();
			// Clearing the reference makes a repeated call from dismiss or cancel a harmless
			// no-op.
			mAnimation = null;
		}
	}
}
