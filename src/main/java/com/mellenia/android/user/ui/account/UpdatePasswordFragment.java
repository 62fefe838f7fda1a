/*
 * A password-change screen: setupView binds three password fields, their show/hide checkboxes and
 * a submit button by resource name, then applies the starting visibility. Submitting runs checks
 * in a fixed order and stops at the first failure, showing a toast and focusing the field at
 * fault. When every check passes, it calls the update API with a handler tagged 257. A success for
 * that tag sets RESULT_OK on the host activity and finishes it. Every checkbox click re-applies
 * all three fields' input types from their checkboxes.
 */
package com.mellenia.android.user.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.listener.DebouncedClickListener;

public class UpdatePasswordFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

	private EditText oldPasswordInput = null;
	private EditText newPasswordInput = null;
	private EditText confirmPasswordInput = null;
	private View submitButton = null;
	private CheckBox oldPasswordToggle = null;
    private CheckBox newPasswordToggle = null;
    private CheckBox confirmPasswordToggle = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false returns the layout without attaching it to container, leaving that to
		// whoever uses the returned view.
		return inflater.inflate(getResLayout("activity_user_update_password"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
	}

	@Override
	protected void setupView() {
		// Views are found by string name, so renaming an id in the layout means changing the
		// matching string here as well.
		oldPasswordInput = (EditText) getRView(mView, "old_password");
		newPasswordInput = (EditText) getRView(mView, "new_password");
		confirmPasswordInput = (EditText) getRView(mView, "enter_password");
		submitButton = getRView(mView, "btn_submit");
		oldPasswordToggle = (CheckBox) getRView(mView, "chb_old_pwd");
		newPasswordToggle = (CheckBox) getRView(mView, "chb_new_pwd");
		confirmPasswordToggle = (CheckBox) getRView(mView, "chb_enter_pwd");
		setNormalBackMiddleTitleView(getRString("user_update_password"));
		submitButton.setOnClickListener(submitClickListener);
		oldPasswordToggle.setOnClickListener(oldToggleListener);
		newPasswordToggle.setOnClickListener(newToggleListener);
		confirmPasswordToggle.setOnClickListener(confirmToggleListener);
		// Runs once at setup so each field starts masked or visible to match its checkbox before
		// any click happens.
		togglePasswordVisibility();
	}

	/**
	 * All three toggle listeners call the same method, which re-reads every checkbox. Fields whose
	 * checkbox did not change just get their current type set again.
	 */
	private View.OnClickListener oldToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePasswordVisibility();
        }
    };

    private View.OnClickListener newToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePasswordVisibility();
        }
    };

    private View.OnClickListener confirmToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePasswordVisibility();
        }
    };

    private DebouncedClickListener submitClickListener = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            String oldPassword = oldPasswordInput.getText().toString();
            String newPassword = newPasswordInput.getText().toString();
            String enterPassword = confirmPasswordInput.getText().toString();
            // Checks stop at the first failure. For example, an empty old password plus mismatched
            // new passwords reports only the missing old password. Whitespace-only input counts as
            // non-empty here.
            if (TextUtils.isEmpty(oldPassword)) {
                CustomToast.showToastRes(mContext, getResString("user_password_old_no_input"), Toast.LENGTH_SHORT);
				oldPasswordInput.requestFocus();
            } else if (TextUtils.isEmpty(newPassword)) {
                CustomToast.showToastRes(mContext, getResString("user_password_new_no_input"), Toast.LENGTH_SHORT);
				newPasswordInput.requestFocus();
            } else if (TextUtils.isEmpty(enterPassword)) {
                CustomToast.showToastRes(mContext, getResString("user_password_enter_no_input"), Toast.LENGTH_SHORT);
				confirmPasswordInput.requestFocus();
            } else if (!ValidUtils.checkPassword(newPassword)) {
                CustomToast.showToastRes(mContext, getResString("user_password_format_error"), Toast.LENGTH_SHORT);
				newPasswordInput.requestFocus();
            } else if (!newPassword.equals(enterPassword)) {
                CustomToast.showToastRes(mContext, getResString("user_two_password_not_same"), Toast.LENGTH_SHORT);
				confirmPasswordInput.requestFocus();
            } else {
                // The tag 257 given here must match the case in httpListener, or a success will
                // not close the screen. Passwords are sent exactly as typed, without trimming.
                UserCenterAPI.updatePassword(new CommonHttpHandler(mContext, Integer.valueOf(257), null, httpListener), oldPassword, newPassword);
            }
        }
    };

	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object tag, Object data, String resultJSON) {
			// The tag is cast to Integer, and any tag other than 257 falls through with no effect.
			switch ((Integer) tag) {
				case 257:
					// The response can arrive after the fragment is detached, when getActivity()
					// returns null; the check skips finishing in that case.
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
					break;
			}
		}

		@Override
		public void onHttpFailed(Object tag, Object data, int errCode, String errMsg) {}
	};

	private void togglePasswordVisibility() {
        // setInputType can move the cursor, so the position is read first and restored after. Only
        // the selection start is kept, so a selected range collapses to its start.
        int start = oldPasswordInput.getSelectionStart();
        if (oldPasswordToggle.isChecked()) {
            // 显示密码
            oldPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // 隐藏密码
            oldPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        oldPasswordInput.setSelection(start);

        // The same save, switch and restore steps repeat for the new-password field, driven by its
        // own checkbox.
        start = newPasswordInput.getSelectionStart();
        if (newPasswordToggle.isChecked()) {
            // 显示密码
            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // 隐藏密码
            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        newPasswordInput.setSelection(start);

        // The confirmation field is handled last in the same way, driven by its own checkbox.
        start = confirmPasswordInput.getSelectionStart();
        if (confirmPasswordToggle.isChecked()) {
            // 显示密码
            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // 隐藏密码
            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        confirmPasswordInput.setSelection(start);
    }
}
