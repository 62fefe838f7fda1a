/*
 * Changes the account's mobile number in two steps tracked by the step field: the user first
 * enters a new number and requests a code, then submits that code. The next button sends a request
 * tagged 257. Its success fills the code field from the response's code value and moves step to
 * code entry, where updateViewState locks the number field and shows the code row and submit
 * button. Submit sends the number and code tagged 258. Its success stores the new number in the
 * application's user info, returns RESULT_OK and finishes the activity. Failed responses are
 * ignored.
 */
package com.mellenia.android.user.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.listener.DebouncedClickListener;

public class UpdateMobileFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

	/**
	 * The number currently on the account, read in setupView. It is compared against the input to
	 * reject an unchanged number and to pick add or update wording, then overwritten after a
	 * successful update.
	 */
	private String mobile = null;
	private EditText mobileInput = null;
	private EditText codeInput = null;
	private Button nextButton = null;
	private Button submitButton = null;
	private View accountLayout = null;
	private int step = STEP_INPUT_MOBILE;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_update_mobile"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
	}

	@Override
	protected void setupView() {
		mobileInput = (EditText) getRView(mView, "user_mobile");
		codeInput = (EditText) getRView(mView, "user_code");
		nextButton = (Button) getRView(mView, "btn_next");
		submitButton = (Button) getRView(mView, "btn_submit");
		accountLayout = getRView(mView, "ll_user_account");

		setNormalBackMiddleTitleView(getRString("user_mobile"));
		nextButton.setOnClickListener(nextClickListener);
		submitButton.setOnClickListener(submitClickListener);

		// Pre-fills the field with the existing number and puts the cursor at its end. With no
		// number on the account the field stays empty.
		mobile = BaseApplication.getApplication().getUserInfo().getMobile();
		if (!TextUtils.isEmpty(mobile)) {
		    mobileInput.setText(mobile);
            mobileInput.setSelection(mobile.length());
        }

		// Applies the initial step, so only the number row and the next button are visible.
		updateViewState();
	}

	private DebouncedClickListener nextClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			// This local shadows the field, which is why the duplicate check below goes through
			// UpdateMobileFragment.this.mobile.
			String mobile = mobileInput.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				mobileInput.requestFocus();
				return;
			} else if (!ValidUtils.checkPhone(mobile)) {
				CustomToast.showToastDuration(mContext, getString(getResString("server_1407")), Toast.LENGTH_LONG);
				mobileInput.requestFocus();
				return;
			} else if (UpdateMobileFragment.this.mobile != null && UpdateMobileFragment.this.mobile.equals(mobile)) {
				CustomToast.showToastDuration(mContext, getString(getResString("user_mobile_no_change")), Toast.LENGTH_LONG);
				mobileInput.requestFocus();
				return;
			}

			UserCenterAPI.requestMobileCode(new CommonHttpHandler(getActivity(), Integer.valueOf(257), null, httpListener), mobile);
		}
	};

	private DebouncedClickListener submitClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			String mobile = mobileInput.getText().toString();
			String code = codeInput.getText().toString();
			// Only a code of exactly six characters is sent. The number is read again from the
			// field, which is disabled at this step and so still holds the number the code was
			// requested for.
			if (TextUtils.isEmpty(code) || code.length() != 6) {
				codeInput.requestFocus();
				return;
			}

			UserCenterAPI.updateMobile(new CommonHttpHandler(mContext, Integer.valueOf(258), null, httpListener), mobile, code);
		}
	};

	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object tag, Object data, String resultJSON) {
			switch ((Integer) tag) {
				case 257:
					// The code returned in the response is placed into the code field, so the user
					// only has to press submit.
					String code = BaseParseAPI.getString("code", resultJSON);
					codeInput.setText(code);
					step = STEP_INPUT_CODE;
					updateViewState();
					break;

				case 258:
                    // The wording is chosen from the old number before it is replaced below. An
                    // account with no number gets the add message, otherwise the update message.
                    int ret = getResString("user_mobile_update_success");
                    if (TextUtils.isEmpty(mobile)) {
                        ret = getResString("user_mobile_add_success");
                    }
                    CustomToast.showToastDuration(mContext, getString(ret), Toast.LENGTH_LONG);

                    // Updates the cached user info so later reads of it return the new number.
                    mobile = mobileInput.getText().toString();
                    UserInfoBean ub = BaseApplication.getApplication().getUserInfo();
                    ub.setMobile(mobile);
                    BaseApplication.getApplication().setUserInfo(ub);

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
					break;
			}
		}

		@Override
		public void onHttpFailed(Object tag, Object data, int errCode, String errMsg) {}
	};

	private void updateViewState() {
		// A step value other than the two constants leaves every view unchanged.
		switch (step) {
			case STEP_INPUT_MOBILE:
				mobileInput.setEnabled(true);
				accountLayout.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				getRView(mView, "ll_user_code").setVisibility(View.GONE);
				submitButton.setVisibility(View.GONE);
				break;

			case STEP_INPUT_CODE:
				mobileInput.setEnabled(false);
				accountLayout.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
				getRView(mView, "ll_user_code").setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.VISIBLE);
				break;
		}
	}

	private final static int STEP_INPUT_MOBILE = 0;
	private final static int STEP_INPUT_CODE = 1;
}
