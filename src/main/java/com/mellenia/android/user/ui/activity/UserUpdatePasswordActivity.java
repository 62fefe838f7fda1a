/*
 * Screen that lets the user change their password. Each of the three password fields is paired
 * with a check box, and clicking any box calls updatePwdView, which re-applies masking to all
 * three fields from the boxes' current states. The submit button runs a chain of input checks.
 * Only when every check passes does it send the old and new password through UserCenterAPI with a
 * handler tagged API_UPDATE_PWD. A success callback carrying that tag sets RESULT_OK and closes
 * the screen, so the calling activity learns that the change went through.
 */
package com.mellenia.android.user.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.XToast;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * Project:修改密码
 *
 */
public class UserUpdatePasswordActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {

    /**
     * Request code handed to the handler with each update request; onHttpSuccess acts only when
     * the returned code equals this value.
     */
    private static final int API_UPDATE_PWD = 0x101;

    // 界面
    private HeadTitleView mTitleView       = null;     // 标题栏
    private EditText mOldPwd               = null;     // 原始密码
    private EditText mNewPwd               = null;     // 新密码
    private EditText mEnterPwd             = null;     // 确认密码
    private View mSubmit                   = null;     // 按钮

    private CheckBox mChkOldPwd            = null;     // 原始密码可视化控制框
    private CheckBox mChkNewPwd            = null;     // 新密码可视化控制框
    private CheckBox mChkEnterPwd          = null;     // 确认密码可视化控制框

    // ================================================
    // 点击事件
    // ================================================
    // 原始密码是否可视化
    private View.OnClickListener mChkOldPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Refreshes all three fields, not just this one, which does no harm because each field
            // takes its state from its own box.
            updatePwdView();
        }
    };

    // 新密码是否可视化
    private View.OnClickListener mChkNewPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updatePwdView();

        }
    };

    // 确定密码是否可视化
    private View.OnClickListener mChkEnterPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updatePwdView();
        }
    };

    // 更新密码
    private View.OnClickListener mSubmitListener = new View.OnClickListener() {

        // Checks run in a fixed order and stop at the first failure, showing one toast and moving
        // focus to the field concerned. For example, with all fields filled, new "abc" and confirm
        // "abd", if checkPassword rejects "abc" the user sees the format error rather than the
        // mismatch, because format is checked first. Empty fields are caught before the format
        // check, so checkPassword never receives an empty new password.
        @Override
        public void onClick(View v) {
            String oldPwd = mOldPwd.getText().toString();
            String newPwd = mNewPwd.getText().toString();
            String enterPwd = mEnterPwd.getText().toString();
            // 验证原始密码
            if(TextUtils.isEmpty(oldPwd)) {
                // 原始密码不能为空
                XToast.show(getApplicationContext(), getResString("user_password_old_no_input"), 0);
                mOldPwd.requestFocus();
            }
            // 验证新密码
            else if(TextUtils.isEmpty(newPwd)) {
                // 新密码不能为空
                XToast.show(getApplicationContext(), getResString("user_password_new_no_input"), 0);
                mNewPwd.requestFocus();
            }
            // 验证确认密码
            else if(TextUtils.isEmpty(enterPwd)) {
                // 确认密码不能为空
                XToast.show(getApplicationContext(), getResString("user_password_enter_no_input"), 0);
                mEnterPwd.requestFocus();
            }
            // 新密码格式不正确
            else if(!ValidUtils.checkPassword(newPwd)) {
                XToast.show(getApplicationContext(), getResString("user_password_format_error"), 0);
                mNewPwd.requestFocus();
            }
            // 确认密码跟密码不一致(两次密码不相同)
            else if(!newPwd.equals(enterPwd)) {
                XToast.show(getApplicationContext(), getResString("user_two_password_not_same"), 0);
                mEnterPwd.requestFocus();
            } else {
                // Only the old and new values are sent; the confirm value has already been shown
                // to equal the new one.
                UserCenterAPI.updatePassword(new CommonHttpHandler(getApplicationContext(),
                        API_UPDATE_PWD, null, mHttpListener), oldPwd, newPwd);
            }
        }
    };

    // ============================================================
    // 请求接口回调
    // ============================================================
    private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object requestCode, Object managerCode, String response) {
            // Unboxes the request code so the switch can compare it with the value given to the
            // handler when the request was built.
            switch ((Integer) requestCode) {
                case API_UPDATE_PWD:
                    // The result is set before finish so that the calling activity receives
                    // RESULT_OK when this one closes.
                    UserUpdatePasswordActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object requestCode, Object managerCode, int status, String errmsg) {
        }
    };

    // ============================================================
    // 生命周期
    // ============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setupView, since findViewById looks the views up in
        // it.
        setContentView(getResLayout("activity_user_update_password"));
        setupView();
    }

    private void setupView() {
        // Every view field starts as null and is filled only here, so all listeners depend on
        // onCreate having run first.
        mTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
        mOldPwd = (EditText) findViewById(getResId("old_password"));
        mNewPwd = (EditText) findViewById(getResId("new_password"));
        mEnterPwd = (EditText) findViewById(getResId("enter_password"));
        mSubmit = findViewById(getResId("btn_submit"));

        mChkOldPwd = (CheckBox) findViewById(getResId("chb_old_pwd"));
        mChkNewPwd = (CheckBox) findViewById(getResId("chb_new_pwd"));
        mChkEnterPwd = (CheckBox) findViewById(getResId("chb_enter_pwd"));

        mTitleView.setTitle(getResString("user_update_password"));
        mTitleView.setButtonLeft(null, 0);
        mTitleView.showTitleStyle(1);
        mTitleView.setListener(mBackListener);

        mSubmit.setOnClickListener(mSubmitListener);

        mChkOldPwd.setOnClickListener(mChkOldPwdListener);
        mChkNewPwd.setOnClickListener(mChkNewPwdListener);
        mChkEnterPwd.setOnClickListener(mChkEnterPwdListener);

        // Applies the starting masking so each field matches its box's initial checked state
        // before the user touches anything.
        updatePwdView();
    }

    private void updatePwdView() {
        // 原始密码
        int selectionStart = mOldPwd.getSelectionStart();
        // A checked box shows the text as typed; an unchecked box masks it.
        if(mChkOldPwd.isChecked()) {
            mOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The cursor position read before setInputType is put back here, so toggling visibility
        // leaves the cursor where the user left it.
        mOldPwd.setSelection(selectionStart);

        // 新密码
        selectionStart = mNewPwd.getSelectionStart();
        if(mChkNewPwd.isChecked()) {
            mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mNewPwd.setSelection(selectionStart);

        // 确认密码
        selectionStart = mEnterPwd.getSelectionStart();
        if(mChkEnterPwd.isChecked()) {
            mEnterPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mEnterPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mEnterPwd.setSelection(selectionStart);
    }
}
