/*
 * Shows a message dialog with custom, OK and cancel buttons, plus an optional countdown that
 * presses OK or cancel on its own. The constructor chooses which callback type is stored. The
 * custom button calls the ConfirmCallback's onConfirm; OK calls the EventCallback's onEvent and
 * the ConfirmCallback's onCancel, whichever is set. Every button clears pending countdown messages
 * and dismisses. Setters such as setTitleText and setMessage use view fields assigned in onCreate,
 * and setCountdown must come before show, which starts the ticks.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.ConfirmCallback;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.HeadTitleView;

public class MessageDialog extends BaseResDialog {
	
	private HeadTitleView titleView = null;
	private ImageView infoIcon = null;
	private TextView messageView = null;
	private Button customButton = null;
	private Button okButton = null;
	private Button cancelButton = null;
	
	private ImageView middleIcon = null;		// 中间分割的线
	
	private EventCallback confirmCallback = null;
	private ConfirmCallback dismissCallback = null;
	
	/**
	 * 0 counts down on the OK button; any other value uses the cancel button.
	 */
	private int countdownMode = 1;
	/**
	 * -1 means no countdown; show starts ticking only for other values.
	 */
	private int countdownSeconds = -1;
	
	private String okLabel = null;
	private String cancelLabel = null;
	
	public MessageDialog(Context parent, ConfirmCallback callback) {
		super(parent);
		this.dismissCallback = callback;
	}
	
	public MessageDialog(Context parent, EventCallback callback) {
		super(parent);
		this.confirmCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWindow.setContentView(getResLayout("dialog_alert"));
		
		titleView = (HeadTitleView) mWindow.findViewById(getResId("head_title_view"));
		customButton = (Button) mWindow.findViewById(getResId("btnCustom"));
		okButton = (Button) mWindow.findViewById(getResId("btnOK"));
		cancelButton = (Button) mWindow.findViewById(getResId("btnCancel"));
		middleIcon = (ImageView) mWindow.findViewById(getResId("middle"));
		infoIcon = (ImageView) mWindow.findViewById(getResId("iv_info"));
		messageView = (TextView) mWindow.findViewById(getResId("tv_message"));
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// Base labels are captured from the layout so the countdown suffix is applied to the plain
		// text each time instead of stacking on an earlier suffix.
		okLabel = okButton.getText().toString();
		cancelLabel = cancelButton.getText().toString();
		customButton.setOnClickListener(customClickListener);
		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		
		setCustomButton(getRString("app_name"), 1);
	}
	
	@Override
	public void show() {
		super.show();
		
		// Example with setCountdown(3, 1): cancel shows "(3s)", then ticks at 1, 2 and 3 seconds
		// show 2s, 1s and keep 1s, and the tick at 4 seconds presses cancel.
		if (countdownSeconds != -1) {
			countdownHandler.removeMessages(0);
			Message msg = countdownHandler.obtainMessage();
			msg.arg1 = countdownSeconds;
			msg.what = 0;
			countdownHandler.sendMessageDelayed(msg, 1000);
			updateCountdownLabel(countdownSeconds);
		}
	}
	
	/**
	 * 设置状态栏标题
	 */
	public void setTitleRes(int titleRes, int replyRes) {
		titleView.setTitle(titleRes);
		titleView.setLeftImage(null, View.GONE);
		titleView.showTitleStyle(1);
		titleView.setListener(mBackListener);
	}
	
	public void setTitleText(CharSequence title) {
		titleView.setTitle(String.valueOf(title));
	}
	
	public void setMessageText(String text) {
		messageView.setText(text);
	}
	
	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}
	
	/**
	 * @param orgString 注意HTML格式
	 */
	public void setMessageHtml(String orgString) {
		Spanned text = Html.fromHtml(orgString);
		messageView.setText(text);
	}

	public void setCustomButton(String text, int visibility) {
		if (customButton != null && text != null) {
			customButton.setText(text);
		}
		
		findViewById(getResId("ll_custom")).setVisibility(visibility);
	}
	
	public void setOkButton(String text) {
		if (okButton != null && text != null) {
			// Updating okLabel makes a running countdown keep the new text.
			okLabel = text;
			
			okButton.setText(text);
		}
	}
	
	public void setCancelVisibility(int visibility) {
		if (cancelButton != null) {
			
			findViewById(getResId("ll_cancel")).setVisibility(visibility);
			cancelButton.setVisibility(visibility);
			
			// This only ever hides the divider; making the cancel button visible again does not
			// restore it.
			if (middleIcon != null && visibility == View.GONE) {
				middleIcon.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 取消按钮的显示状态, 同 setCancelVisibility
	 */
	public void setButtonVisibility(int visibility) {
		setCancelVisibility(visibility);
	}
	
	/**
	 * 倒计时
	 * 
	 * @param seconds 秒
	 * @param mode	0为Ok按钮，否则为取消按钮
	 */
	public void setCountdown(int seconds, int mode) {
		countdownSeconds = seconds;
		countdownMode = mode;
	}
	
	/**
	 * 关闭时停止倒计时
	 */
	@Override
	public void dismiss() {
		// Pending ticks are removed first so a late message cannot press a button after the dialog
		// has closed.
		countdownHandler.removeMessages(0);
		super.dismiss();
	}
	
	/**
	 * 自定义按钮
	 */
	private DebouncedClickListener customClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			if (dismissCallback != null) {
				dismissCallback.onConfirm();
			}
			countdownHandler.removeMessages(0);
			dismiss();
		}
	};
	
	/**
	 * 确定
	 */
	private DebouncedClickListener okClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			if (confirmCallback != null) {
				confirmCallback.onEvent();
			}
			if (dismissCallback != null) {
				dismissCallback.onCancel();
			}
			countdownHandler.removeMessages(0);
			dismiss();
		}
	};
	
	/**
	 * 取消
	 */
	private DebouncedClickListener cancelClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			countdownHandler.removeMessages(0);
			dismiss();
		}
	};
	
	/**
	 * 更新按钮上的数字文本
	 */
	private void updateCountdownLabel(int seconds) {
		switch (countdownMode) {
		case 0:
			// Zero or negative counts leave the previous label, which is why the final second
			// still shows 1s.
			if (okLabel != null && seconds > 0) {
				okButton.setText(String.format("%s(%ds)", okLabel, seconds));
			}
			break;
		default:
			if (cancelLabel != null && seconds > 0) {
				cancelButton.setText(String.format("%s(%ds)", cancelLabel, seconds));
			}
			break;
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the dialog; arg1 carries the remaining count and each tick reposts itself one second later
	 * with arg1 minus one.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				int numb = msg.arg1;
				if (numb > 0) {
					Message msg1 = countdownHandler.obtainMessage();
					msg1.arg1 = numb-1;
					msg1.what = 0;
					countdownHandler.sendMessageDelayed(msg1, 1000);
					
					updateCountdownLabel(numb-1);
				} else {
					switch (countdownMode) {
					case 0:
						// Goes through onClick, the same entry a tap uses, so the button's
						// callbacks and dismiss run as for a real press.
						okClickListener.onClick(okButton);
						break;
					default:
						cancelClickListener.onClick(cancelButton);
						break;
					}
				}
				break;
			}
		}
	};

}
