/*
 * Lets the user ask for a validation email to be sent to a typed address, then blocks the send
 * button during a resend countdown. The debounced send button checks the address, sends one
 * request tagged 257 and starts a countdown at 200 on the same button. The countdown runs through
 * countdownHandler, which posts a one-second delayed message carrying the remaining count back
 * into startCountdown until it reaches zero. onDestroy clears those messages. A successful
 * response shows the message view with the entered address filled into a format string, and a
 * failed one changes nothing on screen.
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
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.listener.DebouncedClickListener;

/**
 * 修改邮箱
 */
public class UpdateEmailFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

	private EditText emailInput = null;
	private TextView messageView = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_update_email"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
	}

	@Override
	protected void setupView() {
		emailInput = (EditText) getRView(mView, "user_email");
		messageView = (TextView) getRView(mView, "tv_message");
		setNormalBackMiddleTitleView(getRString("user_email_validate"));
		getRView(mView, "btn_send").setOnClickListener(sendClickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so handleMessage no longer calls startCountdown after the
		// fragment is destroyed.
		countdownHandler.removeMessages(0);
	}

	private DebouncedClickListener sendClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			String email = emailInput.getText().toString();
			// An empty or badly formed address only moves focus back to the field, so no request
			// is sent and no countdown starts.
			if (TextUtils.isEmpty(email) || !ValidUtils.checkEmail(email)) {
				emailInput.requestFocus();
				return;
			}

			// Hides any earlier confirmation so it reappears only when this request succeeds.
			messageView.setVisibility(View.GONE);

			UserCenterAPI.sendValidateEmail(new CommonHttpHandler(mContext, Integer.valueOf(257), null, httpListener), email);

			// The countdown starts at once, whatever the later response turns out to be.
			startCountdown(200);
		}
	};

	private void startCountdown(int time) {
		Button sendButton = (Button) getRView(mView, "btn_send");
		// Only the first call, with 200, disables the button. Later ticks leave it disabled until
		// the count reaches zero, when it gets its plain label and black text again.
		if (time >= 200) {
			sendButton.setEnabled(false);
		} else if (time <= 0) {
			sendButton.setEnabled(true);
			sendButton.setText(getResString("user_password_resend_to_email"));
			sendButton.setTextColor(Color.BLACK);
		}
		// Example: at 200 the label reads the resend text plus "(200)" in gray, and a tick
		// carrying 200 is posted for one second later. The handler then calls back with 199, and
		// so on down to 0, which posts nothing.
		if (time > 0) {
			StringBuffer sb = new StringBuffer();
			String resend = getString(getResString("user_password_resend_to_email"));
			sb.append(resend);
			sb.append("(").append(time).append(")");
			sendButton.setText(sb.toString());
			sendButton.setTextColor(Color.GRAY);
			Message msg = countdownHandler.obtainMessage(0);
			msg.obj = time;
			msg.what = 0;
			countdownHandler.sendMessageDelayed(msg, 1000);
		}
	}

	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object tag, Object data, String resultJSON) {
			switch ((Integer) tag) {
				case 257:
					String email = emailInput.getText().toString();
					String message = getString(getResString("user_send_to_email_validate_message"));
					// Fills the format string with the field's text at response time.
					messageView.setText(String.format(message, email));
					messageView.setVisibility(View.VISIBLE);
					break;
			}
		}

		@Override
		public void onHttpFailed(Object tag, Object data, int errCode, String errMsg) {}
	};

	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					int time = (Integer)msg.obj;
					startCountdown(time - 1);
					break;
			}
		}
	};

}
