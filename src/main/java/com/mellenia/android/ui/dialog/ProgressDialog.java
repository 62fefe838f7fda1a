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
import com.mellenia.android.ui.listener.SimpleClickListener;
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
	private SimpleClickListener mListener = null;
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
	public ProgressDialog(Context context, SimpleClickListener listener) {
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

	/**
	 * 进度信息: 名称行(显示状态及文字)
	 * @param vis
	 * @param name
	 */
	public void setTitle(int vis, String name) {
		setCurrentName(vis, name);
	}

	/** 同 setTitle(int, String) */
	public void setTitleText(int vis, String name) {
		setCurrentName(vis, name);
	}

	/** 同 setTitle(int, String) */
	public void setTitleInfo(int vis, String name) {
		setCurrentName(vis, name);
	}

	/** 同 setTitle(int, String) */
	public void setHeader(int vis, String name) {
		setCurrentName(vis, name);
	}

	/** 同 setTitle(int, String) */
	public void setHeaderText(int vis, String name) {
		setCurrentName(vis, name);
	}

	/** 同 setTitle(int, String) */
	public void setStatus(int vis, String name) {
		setCurrentName(vis, name);
	}

	/**
	 * 文件名(显示名称行)
	 * @param name
	 */
	public void setFileName(String name) {
		setCurrentName(View.VISIBLE, name);
	}

	/** 进度说明, 同 setMessage(String) */
	public void setStatus(String msg) {
		setMessage(msg);
	}

	/** 进度说明, 同 setMessage(String) */
	public void setDetail(String msg) {
		setMessage(msg);
	}

	/** 进度说明, 同 setMessage(String) */
	public void setDetailText(String msg) {
		setMessage(msg);
	}

	/** 进度说明, 同 setMessage(String) */
	public void setMessageText(String msg) {
		setMessage(msg);
	}

	/** 进度说明, 同 setMessage(String) */
	public void setSubText(String msg) {
		setMessage(msg);
	}

	/** 计数文字(如 "名称(1/10)", "1KB/2MB"), 同 setTotal(String) */
	public void setProgressText(String text) {
		setTotal(text);
	}

	/** 计数文字, 同 setTotal(String) */
	public void setCountText(String text) {
		setTotal(text);
	}

	/**
	 * 进度(0 ~ 1000), 同 setPosition(int)
	 * @param pos
	 */
	public void setProgress(int pos) {
		setPosition(pos);
	}

	/** 进度(0 ~ 1000), 同 setPosition(int) */
	public void setPercent(int pos) {
		setPosition(pos);
	}

	/** 进度归零, 同 resetPosition() */
	public void reset() {
		resetPosition();
	}

	/** 进度归零, 同 resetPosition() */
	public void resetProgress() {
		resetPosition();
	}

	/**
	 * 清空文字
	 */
	public void clearText() {
		mMessage.setText("");
		mCurrName.setText("");
		mTotalValue.setText("");
		mProgress.setText("");
	}

	/**
	 * 隐藏标题栏
	 */
	public void hideTitle() {
		mTitleView.setVisibility(View.GONE);
	}

	/**
	 * 显示说明文字
	 */
	public void showMessage() {
		mMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示停止(取消)按钮
	 */
	public void showStopButton() {
		mCancel.setVisibility(View.VISIBLE);
	}

	/**
	 * 等待中(进度未知): 进度条滚动显示
	 */
	public void showLoadingView() {
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示进度条及百分比
	 */
	public void showProgressView() {
		mProgressBar.setIndeterminate(false);
		mProgressBar.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.VISIBLE);
	}

	/** 同 showProgressView() */
	public void showProgress() {
		showProgressView();
	}

	/** 同 showProgressView() */
	public void setProgressStart() {
		showProgressView();
	}

	/** 开始, 同 showProgressView() */
	public void begin() {
		showProgressView();
	}

	/** 刷新, 同 showProgressView() */
	public void refresh() {
		showProgressView();
	}

	/** 刷新, 同 showProgressView() */
	public void updateView() {
		showProgressView();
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
	private SimpleClickListener mBackListener = new SimpleClickListener() {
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
