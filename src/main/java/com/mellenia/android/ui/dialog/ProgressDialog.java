package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.OnBackListener;
import com.mellenia.android.ui.view.HeadTitleView;

public class ProgressDialog extends BaseResDialog {
	/**
	 * const
	 */
	private static final int MAX_PROGRESSBAR = 1000;
	
	/**
	 * member & layouts
	 */
	private HeadTitleView mTitleView = null;
	private OnBackListener mListener = null;
	private ImageView   mMsgIcon;
	private ProgressBar mProgressBar;
	private Button      mCancel;
    private TextView    mMessage;
    private TextView    mCurrName;
    private TextView    mTotalValue;
    private TextView    mProgress;
    private int         mPos = 0;
    private int         mMax = MAX_PROGRESSBAR;
    
	/**
	 * 
	 * @param context
	 * @param listener
	 */
	public ProgressDialog(Context context, OnBackListener listener) {
		// constructor
		super(context);

		mListener = listener;
	}
	
	// to create the instance of my dialog
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		initView();
	}
	
	/**
	 * init view
	 */
	private void initView() {
		// this code will make the dialog covering full screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// attach dialog points to layout which is customized.
		setContentView(getResLayout("dialog_progress"));
		setCanceledOnTouchOutside(false);
		
		// init layouts
		mTitleView = (HeadTitleView)findViewById(getResId("head_title_view"));
		mMsgIcon = (ImageView)findViewById(getResId("iv_icon"));
		mProgressBar = (ProgressBar)findViewById(getResId("progress_bar"));
		mCancel = (Button)findViewById(getResId("btn_cancel"));
		mMessage = (TextView)findViewById(getResId("tv_message"));
		mCurrName = (TextView)findViewById(getResId("tv_name"));
		mTotalValue = (TextView)findViewById(getResId("tv_total"));
		mProgress = (TextView)findViewById(getResId("tv_progress"));
		
		// add listener
		mCancel.setOnClickListener(mCancelListener);
		mTitleView.setListener(mBackListener);
	}
	
	/**
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		mTitleView.setTitle(title);
	}
	
	/**
	 * title center
	 */
	public void setTitleMiddle() {
		mTitleView.setButtonLeft(null, View.INVISIBLE);
		mTitleView.showTitleStyle(1);
	}
	
	/**
	 * icon set
	 * @param icon
	 */
	public void setIcon(Drawable icon) {
		mMsgIcon.setImageDrawable(icon);
	}
	
	/**
	 * 
	 * @param msg
	 */
	public void setMessage(String msg) {
		if(!TextUtils.isEmpty(msg)) {
			mMessage.setText(msg);
		} else {
			mMessage.setText("");
		}
	}
	
	/**
	 * message single line
	 */
	public void setMessageSingle() {
		mMessage.setSingleLine();
	}
	
	/**
	 * set current name
	 * @param vis
	 * @param name
	 */
	public void setCurrentName(int vis, String name) {
		if(mCurrName != null) {
			mCurrName.setVisibility(vis);
			if(name != null) {
				mCurrName.setText(name);
			}
		}
	}
	
	/**
	 * set total
	 * @param total
	 */
	public void setTotal(String total) {
		if(mTotalValue != null && total != null) {
			mTotalValue.setText(total);
		}
	}
	
	/**
	 * set progress position
	 * @param pos
	 */
	public void setPosition(int pos) {
		int prog = pos * 100 / MAX_PROGRESSBAR;
		String percent = prog + "%";
		
		mPos = pos;
		mProgress.setText(percent);

		refreshProgress();
	}
	
	/**
	 * refresh progress
	 */
	private void refreshProgress() {
		if(mPos < mMax) {
			mProgressBar.setProgress(mPos);
		} else {
			mProgressBar.setProgress(mMax);
		}
	}
	
	/**
	 * initData
	 */
	public void initData() {
		resetPosition();
		
		mMessage.setText("");
		mCurrName.setText("");
		mTotalValue.setText("");
		mProgress.setText("");
	}
	
	/**
	 * reset position
	 */
	public void resetPosition() {
		mPos = 0;
		mProgress.setText("");
		refreshProgress();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {					// back key
				switch(event.getAction()) {
				case KeyEvent.ACTION_DOWN:					// back key is swallowed
				case KeyEvent.ACTION_UP: {
					return true;
					}
				}

				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * back
	 */
	private OnBackListener mBackListener = new OnBackListener() {
		@Override
		public void onClick() {
			mCancelListener.onClick(mCancel);
		}
	};
	
	/**
	 * cancel
	 */
	private View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// dismiss dialog
			dismiss();
			
			if(mListener != null) {
				mListener.onClick();
			}
		}
	};
}
