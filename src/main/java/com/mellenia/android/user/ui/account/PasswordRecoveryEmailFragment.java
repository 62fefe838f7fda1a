/*
 * Sends a password-recovery email to an address the user types, and limits how often it can be
 * resent. A valid address sends the request tagged 257 and starts a countdown on the send button,
 * and on success a message line shows the address. The countdown is driven by a Handler that posts
 * itself again every second with the remaining count. onDestroy drops any pending countdown
 * message.
 */
package com.mellenia.android.user.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserPasswordAPI;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.listener.DebouncedClickListener;

public class PasswordRecoveryEmailFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

	// UI控件集合;
	private EditText emailEdit = null;
	private TextView messageText = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_pwd_recovery_method_email"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		emailEdit = (EditText)getRView(mView, "user_email");
		messageText = (TextView) getRView(mView, "tv_message");

		setNormalBackMiddleTitleView(getRString("user_password_recovery"));

		getRView(mView, "btn_send").setOnClickListener(sendClickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops the countdown from touching this fragment's views after
		// it is destroyed.
		handler.removeMessages(0);
	}

	private DebouncedClickListener sendClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View view) {
			String email = emailEdit.getText().toString();
			// An empty or badly formed address only moves focus back to the field. No request is
			// sent.
			if (TextUtils.isEmpty(email) || !ValidUtils.checkEmail(email)) {
				emailEdit.requestFocus();
			} else {
				// The message from an earlier send is hidden until this request succeeds.
				messageText.setVisibility(View.GONE);
				// 发送邮件
				UserPasswordAPI.findPasswordByEmail(new CommonHttpHandler(mContext, 257, null, httpResultListener), email);
				// 限制200秒之内只能发送一次
				updateSendButton(200);
			}
		}
	};

	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object tag1, Object tag2, String response) {
			switch((Integer)tag1) {
				case 257:
				{
					String email = emailEdit.getText().toString();
					// The typed address is put into the resource's format string. The field is
					// read again here, so an edit made while the request is in flight shows the
					// new text.
					String message = getString(getResString("user_password_send_to_email_message"));
					messageText.setText(String.format(message, email));
					messageText.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

		@Override
		public void onHttpFailed(Object tag1, Object tag2, int errorCode, String errorMessage) {

		}
	};

	/**
	 * Runs one countdown step. Starting at 200 disables the button; every positive count shows the
	 * label with "(count)" in gray and posts that count one second later. The handler calls back
	 * with count minus 1, so 200 becomes 199 and so on, until 0 enables the button again with the
	 * plain label in black, about 200 seconds after sending.
	 */
	private void updateSendButton(int count) {
		Button button = (Button) getRView(mView, "btn_send");
		if (count >= 200) {
			button.setEnabled(false);
		} else if (count <= 0) {
			button.setEnabled(true);
			button.setText(getResString("user_password_resend_to_email"));
			button.setTextColor(Color.BLACK);
		}
		if (count > 0) {
			button.setText(new StringBuffer().append(this.getString(getResString("user_password_resend_to_email")))
					.append("(").append(count).append(")").toString());
			button.setTextColor(Color.GRAY);
			Message message = handler.obtainMessage(0);
			message.obj = count;
			message.what = 0;
			handler.sendMessageDelayed(message, 1000);
		}
	}

	/**
	 * Built with no explicit Looper, so it runs on the thread that creates the fragment, the same
	 * one that updates the button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 0:

					// obj carries the boxed count from the previous step.
					int count = (Integer)msg.obj;

					updateSendButton(count - 1);

					break;
			}
		}
	};
}
