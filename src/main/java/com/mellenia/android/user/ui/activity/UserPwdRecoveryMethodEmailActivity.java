/*
 * Sends a password-recovery request for an entered email address and then locks the send button
 * behind a countdown. A click validates the address, hides the old message, fires the request
 * through UserPasswordAPI and starts the countdown at MAX_TIME at once, without waiting for the
 * reply. On success the listener fills tv_message with a formatted string naming the address, and
 * failures are ignored. The countdown works by onMessageText posting delayed messages to mHandler,
 * which calls it back with one less, so onDestroy must drop any pending ones.
 */
package com.mellenia.android.user.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserPasswordAPI;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.base.CommonHttpHandler.HttpResultListener;
import com.mellenia.android.ui.view.HeadTitleView;

public class UserPwdRecoveryMethodEmailActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {
	
	/**
	 * Request id that mHttpListener matches to tell which call answered; it only needs to be
	 * unique within this activity.
	 */
	private static final int API_USER_PWD_FIND_BY_EMAIL	= 257;
	private HeadTitleView mTitleView	= null;
	private EditText mUserEmail	= null;
	private TextView mMessage	= null;
	/**
	 * Countdown length in seconds, and also the value at which onMessageText disables the button.
	 */
	private static final int MAX_TIME	= 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_user_pwd_recovery_method_email"));
		setupView() ;
	}
	
	private void setupView() {
		mTitleView = (HeadTitleView) this.findViewById(getResId("head_title_view"));
		mUserEmail	= (EditText) findViewById(getResId("user_email"));
		mMessage	= (TextView) findViewById(getResId("tv_message"));
		
		mTitleView.setTitle(getResString("user_password_recovery")) ;
		mTitleView.setButtonLeft(null, 0);
		mTitleView.showTitleStyle(1) ;
		mTitleView.setListener(mBackListener) ;
		
		findViewById(getResId("btn_send")).setOnClickListener(mSendListener);
	}
	
	private OnClickListener mSendListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String email = mUserEmail.getText().toString();
			// An empty or badly formed address only moves focus back to the field; no message is
			// shown.
			if (TextUtils.isEmpty(email) || !ValidUtils.checkEmail(email)) {
				mUserEmail.requestFocus();
				return;
			}
			
			mMessage.setVisibility(View.GONE);
			UserPasswordAPI.findPasswordByEmail(new CommonHttpHandler(
					UserPwdRecoveryMethodEmailActivity.this.getApplicationContext(),
					API_USER_PWD_FIND_BY_EMAIL, null, mHttpListener), email);
			
			onMessageText(MAX_TIME);
		}
	};
	
	private HttpResultListener mHttpListener = new HttpResultListener() {
		@Override
		public void onHttpSuccess(Object param1, Object param2, String inDatas) {
			switch ((Integer)param1) {
			case API_USER_PWD_FIND_BY_EMAIL:
				// The address is read again from the field when the reply arrives, so an edit made
				// while the request was in flight shows up in the message.
				String email = mUserEmail.getText().toString();
				String body = UserPwdRecoveryMethodEmailActivity.this.getString(getResString("user_password_send_to_email_message"));
				mMessage.setText(String.format(body, email));
				mMessage.setVisibility(View.VISIBLE);
				
				break;
			}
		}
		@Override
		public void onHttpFailed(Object param, Object param3, int param2, String inDatas) {
		}
	};
	
	private static final int MSG_RESET = 0;
	// Counts the resend button down once per second.
	private Handler mHandler	= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESET:
				int time = (Integer)msg.obj;
				onMessageText(time - 1);				
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(MSG_RESET);
	}
	
	/**
	 * Trace from MAX_TIME 200: the button is disabled and labelled with (200), then each second
	 * the handler calls back with 199, 198 and so on down to 1. The call with 0 re-enables it,
	 * restores the plain resend label in black and posts nothing more.
	 */
	private void onMessageText(int time) {
		Button btn = (Button) findViewById(getResId("btn_send"));
		if (time >= MAX_TIME) {
			btn.setEnabled(false);
		} else if (time <= 0) {
			btn.setEnabled(true);
			btn.setText(getResString("user_password_resend_to_email"));
			btn.setTextColor(Color.BLACK);
		}
		
		if (time > 0) {
			String txt	= new StringBuffer().append(
					getString(getResString("user_password_resend_to_email"))).append("(").append(time).append(")").toString();
			btn.setText(txt);
			btn.setTextColor(Color.GRAY);
			Message msg	= mHandler.obtainMessage(MSG_RESET);
			msg.obj = time;
			msg.what = MSG_RESET;
			mHandler.sendMessageDelayed(msg, 1000);
		}
	}
	
}
