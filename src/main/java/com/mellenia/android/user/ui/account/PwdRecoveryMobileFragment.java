/*
 * Runs mobile-code password recovery as a three-step screen driven by the step field. The phone
 * number is validated and sent to request a code, then the code is submitted with the same number,
 * and a successful reply shows the new password, which can be copied to the clipboard. Both
 * requests share resultListener, which tells them apart by the integer tag (257 or 258) given to
 * each CommonHttpHandler. On success it advances step before calling updateStepView to switch the
 * visible layouts, and failed requests leave the step unchanged.
 */
package com.mellenia.android.user.ui.account;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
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
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.api.parse.UserPasswordParseAPI;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.listener.DebouncedClickListener;

/**
 * 手机找回密码
 */
public class PwdRecoveryMobileFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
	private EditText mobileInput = null;
	private EditText codeInput = null;
	private TextView newPwdView = null;
	private Button nextButton = null;
	private Button submitButton = null;
	private View accountLayout = null;
	private View passwordLayout = null;
	/**
	 * Only moves forward: 0 to 1 on a code reply and 1 to 2 on a non-empty password; nothing in
	 * this class resets it.
	 */
	private int step = 0; // 0是手机号，1是验证码，2是新密码

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_pwd_recovery_method_mobile"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		mobileInput = (EditText) getRView(mView, "user_mobile");
		codeInput = (EditText) getRView(mView, "user_code");
		newPwdView = (TextView) getRView(mView, "tv_new_pwd");
		nextButton = (Button) getRView(mView, "btn_next");
		submitButton = (Button) getRView(mView, "btn_submit");
		accountLayout = getRView(mView, "ll_user_account");
		passwordLayout = getRView(mView, "ll_user_password");

		setNormalBackMiddleTitleView(getRString("user_password_recovery"));

		nextButton.setOnClickListener(sendCodeListener);
		submitButton.setOnClickListener(submitListener);

		getRView(mView, "btn_copy_pwd").setOnClickListener(copyListener);

		// Applies step 0 on first build; the view fields above must be assigned before this,
		// because updateStepView dereferences them.
		updateStepView();
	}

	/**
	 * 发送验证码
	 */
	private DebouncedClickListener sendCodeListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			String phone = mobileInput.getText().toString();
			// An empty number and a number that fails ValidUtils.checkPhone both return focus to
			// the field and send nothing; the second case reuses the server_1408 message.
			if (TextUtils.isEmpty(phone)) {
				CustomToast.showToastDuration(mContext, getString(getResString("user_input_user_mobile")), 1);
				mobileInput.requestFocus();
				return;
			} else if (!ValidUtils.checkPhone(phone)) {
				CustomToast.showToastDuration(mContext, getString(getResString("server_1408")), 1);
				mobileInput.requestFocus();
				return;
			}
			// The tag 257 is what resultListener switches on to recognise this code reply.
			UserPasswordAPI.requestMobileCode(new CommonHttpHandler(mContext, 257, null, resultListener), phone);
		}
	};

	/**
	 * 提交
	 */
	private DebouncedClickListener submitListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			// The number is read again from mobileInput, which step 1 disables, so it matches the
			// number the code was requested for.
			String phone = mobileInput.getText().toString();
			String code = codeInput.getText().toString();
			// Only a 6-character code is accepted: "12345" or "1234567" is rejected locally, focus
			// returns to the code field and no request is sent.
			if (TextUtils.isEmpty(code) || code.length() != 6) {
				CustomToast.showToastDuration(mContext, getString(getResString("server_1408")), 1);
				codeInput.requestFocus();
				return;
			}

			UserPasswordAPI.findPasswordByMobile(new CommonHttpHandler(mContext, 258, null, resultListener), phone, code);
		}
	};

	/**
	 * 复制密码
	 */
	private View.OnClickListener copyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String newPwd = newPwdView.getText().toString();
			// Before step 2 the password view is empty, so the copy button does nothing.
			if (!TextUtils.isEmpty(newPwd)) {
				ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(newPwd);
				CustomToast.showToastRes(mContext, getResString("user_password_copy_to_clipboard_succ"), 1);
			}
		}
	};

	private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object melleniaAV, Object msg, String result) {
			switch ((Integer) melleniaAV) {
				case 257: // 输入手机号码获取验证码
				{
					// The code value from the reply is written straight into the code field, so
					// the user can submit without typing it; the screen then moves to step 1.
					String code = BaseParseAPI.getString("code", result);
					codeInput.setText(code);

					step = 1;
					updateStepView();

					break;
				}
				case 258: // 检验验证码与重设密码
				{
					// A null or empty parsed password leaves the screen on step 1, so the code can
					// be submitted again.
					String newPwd = UserPasswordParseAPI.validatePwdQuesionResultAll(result);
					if (!TextUtils.isEmpty(newPwd)) {
						newPwdView.setText(newPwd);
						step = 2;
						updateStepView();
					}
					break;
				}
			}
		}

		@Override
		public void onHttpFailed(Object melleniaAV, Object msg, int responseCode, String result) {
		}
	};

	private void updateStepView() {
		switch (step) {
			case 0:
				mobileInput.setEnabled(true);
				accountLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.GONE);
				nextButton.setVisibility(View.VISIBLE);
				getRView(mView, "ll_user_code").setVisibility(View.GONE);
				submitButton.setVisibility(View.GONE);
				break;
			case 1:
				mobileInput.setEnabled(false);
				accountLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				getRView(mView, "ll_user_code").setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.VISIBLE);
				break;
			// Step 2 only swaps the two main layouts; the code row and both buttons keep the
			// visibility step 1 gave them.
			case 2:
				accountLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.VISIBLE);
				break;
		}
	}
}
