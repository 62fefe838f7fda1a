/*
 * Changes or adds the user's mobile number in two steps on one screen. mShowType starts at
 * SHOW_ACCOUNT, where the next button checks the typed number and requests a verification code. A
 * successful code request moves to SHOW_USER_CODE, which locks the number field and shows the code
 * field and submit button. Submit sends the number and a six-character code to
 * UserCenterAPI.updateMobile. On success the number is saved in the application's cached
 * UserInfoBean and returned to the caller under UserUpdateEditActivity's KEY_CONTENT extra.
 * updateView maps mShowType to the visible views.
 */
package com.mellenia.android.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.XToast;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * Project:修改手机号码
 *
 */
public class UserUpdateMobileActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {

    /**
     * Request codes given to CommonHttpHandler and switched on in mHttpListener.
     */
    private static final int API_USER_REQ_MOBILE_CODE   = 0x101;
    private static final int API_USER_UPDATE_MOBILE     = 0x102;

    /**
     * Step values held in mShowType and read by updateView.
     */
    private static final int SHOW_ACCOUNT               = 0x00;     // 第一步：输入手机号码
    private static final int SHOW_USER_CODE             = 0x01;     // 第二步：输入验证码

    // 界面
    private HeadTitleView mTitleView    = null;     // 标题栏
    private EditText mUserMobile        = null;     // 用户手机号码
    private EditText mUserCode          = null;     // 用户验证码

    private Button mBtnNext             = null;     // 按钮：下一步
    private Button mBtnSubmit           = null;     // 按钮：确定

    private View   mUserAccountView     = null;     // 账号控件

    private int mShowType               = SHOW_ACCOUNT;
    /**
     * Number held in the cached UserInfoBean when the screen opened, replaced by the new number
     * after a successful update; an empty value means the user is adding a first number.
     */
    private String mOldMobile           = null;

    // ============================================================
    // 点击事件
    // ============================================================
    // 下一步按钮
    private View.OnClickListener mNextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String mobile = mUserMobile.getText().toString();
            // Checks run in order and stop at the first failure: an empty field, then a bad format
            // per ValidUtils.checkPhone (with a toast), then a number equal to the current one
            // (with a toast); only a new, well-formed number requests a code.
            if(TextUtils.isEmpty(mobile)) {
                mUserMobile.requestFocus();
            }
            // 验证号码格式
            else if(!ValidUtils.checkPhone(mobile)) {
                // 提示：号码格式不正确
                XToast.show(getApplicationContext(), getString(getResString("server_1407")),
                        1);
                mUserMobile.requestFocus();
            }
            // 验证手机是否有改动
            else if(null != mOldMobile && mOldMobile.equals(mobile)) {
                XToast.show(getApplicationContext(),
                        getString(getResString("user_mobile_no_change")),
                        1);
                mUserMobile.requestFocus();
            } else {
                // 请求手机验证码
                UserCenterAPI.requestMobileCode(new CommonHttpHandler(getApplicationContext(),
                        API_USER_REQ_MOBILE_CODE, null, mHttpListener), mobile);
            }
        }
    };

    // 确定按钮
    private View.OnClickListener mSubmitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The number is read from the field, which is disabled in the code step, so it is the
            // number the code was requested for.
            String mobile = mUserMobile.getText().toString();
            String code = mUserCode.getText().toString();
            // Only a code of exactly six characters is sent; e.g. '12345' just moves focus to the
            // code field.
            if(!TextUtils.isEmpty(code) && 6 == code.length()) {
                // 调用更新号码接口
                UserCenterAPI.updateMobile(new CommonHttpHandler(getApplicationContext(),
                        API_USER_UPDATE_MOBILE, null, mHttpListener), mobile, code);
            } else {
                mUserCode.requestFocus();
            }
        }
    };

    // ============================================================
    // 请求接口回调
    // ============================================================
    private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object requestCode, Object managerCode, String response) {
            switch ((Integer) requestCode) {
                case API_USER_REQ_MOBILE_CODE: {
                    // Copies the 'code' value from the response into the code field, then switches
                    // to the code step.
                    String code = BaseParseAPI.getString("code", response);
                    mUserCode.setText(code);
                    mShowType = SHOW_USER_CODE;
                    updateView();
                    break;
                }
                case API_USER_UPDATE_MOBILE: {
                    // Uses the 'added' message when there was no number before, and the 'updated'
                    // message otherwise.
                    int msgId = getResString("user_mobile_update_success");
                    if(TextUtils.isEmpty(mOldMobile)) {
                        msgId = getResString("user_mobile_add_success");
                    }
                    // 提示：手机号码修改成功
                    XToast.show(getApplicationContext(), getString(msgId), 1);
                    // Makes the new number the current one before saving it to the cached user
                    // info and returning it to the caller.
                    mOldMobile = mUserMobile.getText().toString();

                    UserInfoBean bean = BaseApplication.getApplication().getUserInfo();
                    bean.setMobile(mOldMobile);
                    BaseApplication.getApplication().setUserInfo(bean);

                    Intent data = new Intent();
                    data.putExtra(UserUpdateEditActivity.UpdateTypeUtils.KEY_CONTENT, mOldMobile);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                }
            }
        }

        // Failures leave the screen in its current step so the user can retry.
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
        setContentView(getResLayout("activity_user_update_mobile"));
        setupView();
    }

    private void setupView() {
        mTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
        mUserMobile = (EditText) findViewById(getResId("user_mobile"));
        mUserCode = (EditText) findViewById(getResId("user_code"));

        mBtnNext = (Button) findViewById(getResId("btn_next"));
        mBtnSubmit = (Button) findViewById(getResId("btn_submit"));

        mUserAccountView = findViewById(getResId("ll_user_account"));

        mTitleView.setTitle(getResString("user_mobile"));
        mTitleView.setButtonLeft(null, 0);
        mTitleView.showTitleStyle(1);
        mTitleView.setListener(mBackListener);

        mBtnNext.setOnClickListener(mNextListener);
        mBtnSubmit.setOnClickListener(mSubmitListener);

        UserInfoBean bean = BaseApplication.getApplication().getUserInfo();
        // Reads the current number from the cached user info; a non-empty one prefills the field
        // with the cursor at its end.
        mOldMobile = bean.getMobile();
        if(!TextUtils.isEmpty(mOldMobile)) {
            mUserMobile.setText(mOldMobile);
            mUserMobile.setSelection(mOldMobile.length());
        }

        // Applies the starting step, SHOW_ACCOUNT, so the number row and next button are visible
        // and the code row is hidden.
        updateView();
    }

    /**
     * SHOW_ACCOUNT shows the editable number and the next button and hides the code row and submit
     * button; SHOW_USER_CODE locks the number, hides next and shows the code row and submit
     * button; the number row stays visible in both.
     */
    private void updateView() {
        switch (mShowType) {
            case SHOW_ACCOUNT:
                mUserMobile.setEnabled(true);

                mUserAccountView.setVisibility(View.VISIBLE);
                mBtnNext.setVisibility(View.VISIBLE);
                findViewById(getResId("ll_user_code")).setVisibility(View.GONE);
                mBtnSubmit.setVisibility(View.GONE);
                break;
            case SHOW_USER_CODE:
                mUserMobile.setEnabled(false);

                mUserAccountView.setVisibility(View.VISIBLE);
                mBtnNext.setVisibility(View.GONE);
                findViewById(getResId("ll_user_code")).setVisibility(View.VISIBLE);
                mBtnSubmit.setVisibility(View.VISIBLE);
                break;
        }
    }
}
