/*
 * Shows a full-screen, transparent toast-style dialog with an optional icon and a message, and
 * closes itself after a countdown. show posts a hide message carrying the count in arg1. The
 * Handler re-posts it once per second with the count lowered by one and dismisses when it reaches
 * zero. setTime changes the count only if called before show, and the icon and message setters do
 * nothing until onCreate has bound the views.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.base.BaseResDialog;

public class ToastDialog extends BaseResDialog {
	/**
	 * const value
	 */
	private static final int SECOND = 1000;
	private static final int SHOW_SECOND = 1;
	public static final int SHOW_1_SEC = SHOW_SECOND;
	public static final int SHOW_2_SEC = SHOW_SECOND * 2;
	public static final int SHOW_3_SEC = SHOW_SECOND * 3;
	public static final int SHOW_4_SEC = SHOW_SECOND * 4;
	public static final int SHOW_5_SEC = SHOW_SECOND * 5;
	
	/**
	 * msg
	 */
	private static final int MSG_HIDE_UI = 0;
	
	/**
	 * layouts
	 */
	private ImageView mIcon = null;
	private TextView mMsgView = null;
	
	/**
	 * timers
	 */
	private int mSecTime = SHOW_3_SEC;
	
	// handle message
	private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that built the dialog, since the Handler was created
        // without one; only MSG_HIDE_UI is acted on.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // auto hide, counting down one second per message.
                case MSG_HIDE_UI: {
                	int time = msg.arg1;
                	
                	// With the default count of 3, messages arrive at about 1, 2, 3 and 4 seconds
                	// carrying 3, 2, 1 and 0, so the dialog closes near 4 seconds, one more than
                	// the count; a count of zero or below closes after the first second.
                	if(time > 0) {
                		Message message = mHandler.obtainMessage();
                		message.arg1 = time - 1;
                		message.what = MSG_HIDE_UI;
                		mHandler.sendMessageDelayed(message, SECOND);
                	} else {
                		dismiss();
                	}
                    break;
                }

                default: {
                    break;
                }
            }
        }
    };
	
	/**
	 * 
	 * @param context
	 */
	public ToastDialog(Context context) {
		// constructor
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
		dialogWindow.setContentView(getResLayout("dialog_toast"));
		dialogWindow.setBackgroundDrawableResource(getResDraw("transparent"));
		
		// init layouts
		mIcon = (ImageView)dialogWindow.findViewById(getResId("iv_icon"));
		mMsgView = (TextView)dialogWindow.findViewById(getResId("tv_message"));
	}

	/*********************************************************************
	 ************************** func-override ****************************
	 *********************************************************************/
	@Override
	public void show() {
		super.show();
		
		// Dropping pending hide messages keeps a repeated show from running two countdowns at
		// once.
		mHandler.removeMessages(MSG_HIDE_UI);
		
		Message message = mHandler.obtainMessage();
		message.arg1 = mSecTime;
		message.what = MSG_HIDE_UI;
		mHandler.sendMessageDelayed(message, SECOND);
	}
	
	/**
	 * set time
	 * @param time
	 */
	public void setTime(int time) {
		mSecTime = time;
	}
	
	/**
	 * 
	 * @param icon
	 */
	public void setIcon(int icon) {
		// A positive resource id sets the icon's background, while zero or a negative id hides the
		// icon; nothing here makes it visible again.
		if(mIcon != null && icon > 0) {
			mIcon.setBackgroundResource(icon);
		} else if(mIcon != null && icon <= 0) {
			mIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 
	 * @param icon
	 */
	public void setIcon(Drawable icon) {
		if(mIcon != null && icon != null) {
			mIcon.setBackgroundDrawable(icon);
		} else if(mIcon != null && icon == null) {
			mIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 
	 * @param text
	 * @param color
	 */
	public void setMessage(String text, int color) {
		// The color is applied even when empty text leaves the old message in place.
		setMessage(text);
		setMessageColor(color);
	}
	
	/**
	 * set msg
	 * @param text
	 */
	public void setMessage(int text) {
		// Only positive resource ids are applied; any other value keeps the previous text.
		if(mMsgView != null && text > 0) {
			mMsgView.setText(text);
		}
	}
	
	/**
	 * set msg
	 * @param text
	 */
	public void setMessage(String text) {
		if(mMsgView != null && !TextUtils.isEmpty(text)) {
			mMsgView.setText(text);
		}
	}
	
	/**
	 * set content color
	 * @param color
	 */
	public void setMessageColor(int color) {
		if(mMsgView != null) {
			mMsgView.setTextColor(color);
		}
	}
}
