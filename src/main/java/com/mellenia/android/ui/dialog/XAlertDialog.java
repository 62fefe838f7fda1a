/*
 * A dialog whose layout, views and strings are looked up by resource name through BaseResDialog.
 * It shows a title bar, an icon, a message and up to three buttons: custom, OK and cancel. The
 * views are bound in onCreate, so the setters that use them need the dialog to have been created
 * first. A click on a button or on the title's back action first calls whichever of the two
 * listener types the constructor stored, then always dismisses the dialog.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.OnExClickListener;
import com.mellenia.android.ui.listener.OnXClickListener;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.HeadTitleView;

public class XAlertDialog extends BaseResDialog {
	
	/**
	 * Title bar; its back action is wired to mBackListener in setTitle.
	 */
	private HeadTitleView mTitleView 	= null;
	// Icon
	private ImageView 	mIcon 			= null;
	// Message View
	private TextView 	mMsgText 		= null;
	// Custom
	private Button 		mCustom 		= null;
	// OK Button
	private Button 		mOK 			= null;
	// Cancel Button
	private Button 		mCancel			= null;
	// Middle
	private ImageView 	mMiddleView		= null;
	// Listener
	private OnXClickListener mXListener = null;
	/**
	 * Each constructor sets only one of the two listener fields and leaves the other null, so
	 * every click handler checks both.
	 */
	private OnExClickListener mExListener = null;
	
	/**
	 * For callers that need both a custom-button callback and an OK callback.
	 */
	public XAlertDialog(Context context, OnExClickListener listener) {
		super(context);
		mExListener = listener;
	}
	
	/**
	 * OK callback only; with this constructor a custom-button click just dismisses.
	 */
	public XAlertDialog(Context context, OnXClickListener listener) {
		super(context);
		mXListener = listener;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before any content is set below; Android rejects
		// a feature request once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// addFlags and then setFlags with FLAG_FULLSCREEN as its own mask; both steps leave
		// fullscreen on.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Window window = this.getWindow();
		
		// The whole dialog body comes from the "dialog_alert" layout, so every id looked up below
		// must exist in that layout.
		window.setContentView(getResLayout("dialog_alert"));
		
		mTitleView = (HeadTitleView) window.findViewById(getResId("head_title_view"));
		
		// Get View for Custom
		mCustom = (Button) window.findViewById(getResId("btnCustom"));
        // OK Button
        mOK 	= (Button) window.findViewById(getResId("btnOK"));
        // Cancel Button
        mCancel = (Button) window.findViewById(getResId("btnCancel"));
        mMiddleView	= (ImageView) window.findViewById(getResId("middle"));
        // Icon
        mIcon 				= (ImageView) window.findViewById(getResId("iv_info"));
        // Messgae View	
        mMsgText 	= (TextView) window.findViewById(getResId("tv_message"));
		
        // Listener
        mCustom.setOnClickListener(mCustomListener);
        // Listeners are attached here, so clicks only work once onCreate has run.
        mOK.setOnClickListener(mOkListener);
        mCancel.setOnClickListener(mCancelListener);
        
        // Every creation resets the title to the app_name string, so any other title must be set
        // after the dialog is created.
        this.setTitle(this.getResString("app_name"), 1);
	}
	
	/**
	 * setTitle
	 * 
	 * @param resId The Title String Resource ID.
	 */
	public void setTitle(int resId, int visibility) {

		// Fails if called before onCreate, because mTitleView is still null then.
		mTitleView.setTitle(resId);
		// Hides the title's left button so that only the title's own back action remains.
		mTitleView.setButtonLeft(null, View.GONE);
		mTitleView.showTitleStyle(1);
		// The title's back action dismisses the dialog without calling either listener.
		mTitleView.setListener(mBackListener);
	}

	/**
	 * setMessage.
	 * 
	 * @param message The Message String.
	 */
	public void setMessage(String message) {
		
		// No null check here, unlike the other setters, so this needs onCreate to have run first.
		mMsgText.setText(message);
	}
	
	public void setIcon(Drawable drawable, int visibility) {
		
		if (mIcon != null) {
			// The drawable is set as the view's background, not as its image source.
			mIcon.setBackgroundDrawable(drawable);
			mIcon.setVisibility(visibility);
		}
	}
	
	public void setBtnCustom(String title, int visibility) {
		
		// A null title keeps the layout's text, but the visibility below is still applied.
		if (mCustom != null && title != null) {
			mCustom.setText(title);
		}
		
		// Visibility goes to the "ll_custom" container row, so the whole row is hidden, not just
		// the button.
		findViewById(getResId("ll_custom")).setVisibility(visibility);
	}
	
	public void setBtnOKText(String title) {
		if (mOK != null && title != null) {
			mOK.setText(title);
		}
	}
	
	/**
	 * setOkButtonVisibility.
	 * 
	 * @param visibility The OK Button visibility.
	 */
	public void setBtnOK(int visibility) {
		if (mOK != null) {
			// Sets both the "ll_ok" row and the button itself.
			findViewById(getResId("ll_ok")).setVisibility(visibility);
			mOK.setVisibility(visibility);
			if (mMiddleView != null) {
				// The middle divider is hidden only for GONE; a later VISIBLE call does not bring
				// it back.
				if (visibility == View.GONE) {
					mMiddleView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * setCancelButtonVisibility.
	 * 
	 * @param visibility The Cancel Button visibility.
	 */
	public void setBtnCancel(int visibility) {
		if (mCancel != null) {
			findViewById(getResId("ll_cancel")).setVisibility(visibility);
			mCancel.setVisibility(visibility);
			if (mMiddleView != null) {
				if (visibility == View.GONE) {
					mMiddleView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private SimpleClickListener mBackListener = new SimpleClickListener() {
		
		@Override
		public void onClick() {
			
			dismiss();
		}
	};
	
	/**
	 * Calls onCustom only for the OnExClickListener variant, then dismisses.
	 */
	private View.OnClickListener mCustomListener = new View.OnClickListener() {

        @Override
		public void onClick(View v) {
        	
        	if (mExListener != null) {
        		mExListener.onCustom();
        	}
        	
    		dismiss();
		}
    };

    private View.OnClickListener mOkListener = new View.OnClickListener() {

        @Override
		public void onClick(View v) {
        	
        	// Whichever listener was given gets onOK before the dialog is dismissed.
        	if (mXListener != null) {
        		mXListener.onOK();
        	}
        	
        	if (mExListener != null) {
        		mExListener.onOK();
        	}
        	
        	dismiss();
		}
    };

    /**
     * Cancel only dismisses. No listener is told, so callers cannot tell a cancel from a back
     * action.
     */
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        
        @Override
		public void onClick(View v) {
        	
        	dismiss();
		}
    };
}
