/*
 * Sends a validation email to an address the user types, then locks the send button for a
 * 200-second countdown. The send listener checks the address with ValidUtils, calls
 * UserCenterAPI.sendValidateEmail and starts onMessageText at MAX_TIME. From then on,
 * onMessageText and mHandler call each other once a second, each step posting a MSG_RESET message
 * that carries the remaining seconds. mHttpListener shows a notice naming the address when the
 * server reports success, and onDestroy drops any pending countdown message.
 */
package com.mellenia.android.user.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * Project:修改邮箱地址
 *
 */
public class UserUpdateEmailActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {

    /**
     * Request code given to CommonHttpHandler and matched in mHttpListener.
     */
    private static final int API_USER_SEND_VALIDATE_EMAIL       = 0x101;

    // Handler标记
    private static final int MSG_RESET      = 0x00;     // 重置时间

    // 发送验证邮件间隔时间（单位：秒）
    private static final int MAX_TIME       = 200;

    // 界面
    private HeadTitleView mTitleView    = null;     // 标题栏
    private EditText mUserEmail         = null;     // 用户邮箱
    private TextView mMessage           = null;     // 信息提示

    // ============================================================
    // 点击事件
    // ============================================================
    // 发送邮件按钮
    private View.OnClickListener mSendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String email = mUserEmail.getText().toString();
            // An empty or badly formed address sends nothing and only moves focus back to the
            // field.
            if(!TextUtils.isEmpty(email) && ValidUtils.checkEmail(email)) {
                mMessage.setVisibility(View.GONE);
                UserCenterAPI.sendValidateEmail(new CommonHttpHandler(getApplicationContext(),
                        API_USER_SEND_VALIDATE_EMAIL, null, mHttpListener), email);
                // The countdown starts as soon as the request is sent, without waiting for the
                // server's answer.
                onMessageText(MAX_TIME);
            } else {
                mUserEmail.requestFocus();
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
                case API_USER_SEND_VALIDATE_EMAIL: {
                    String email = mUserEmail.getText().toString();
                    // The resource string is used as a format pattern, with the address read from
                    // the field at callback time as its argument.
                    String msg = getString(getResString("user_send_to_email_validate_message"));
                    mMessage.setText(String.format(msg, email));
                    mMessage.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        @Override
        public void onHttpFailed(Object requestCode, Object managerCode, int status, String errmsg) {
        }
    };

    // ============================================================
    // 处理消息
    // ============================================================
    // 消息处理类
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 消息通知改变
                case MSG_RESET: {
                    // msg.obj holds the seconds shown in the last step, and the next step shows
                    // one less.
                    int time = (Integer)msg.obj;
                    // 处理界面消息
                    onMessageText(time - 1);
                    break;
                }
            }
        }
    };

    // ============================================================
    // 生命周期
    // ============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResLayout("activity_user_update_email"));
        setupView();
    }

    private void setupView() {
        mTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
        mUserEmail = (EditText) findViewById(getResId("user_email"));
        mMessage = (TextView) findViewById(getResId("tv_message"));

        mTitleView.setTitle(getResString("user_email_validate"));
        mTitleView.setButtonLeft(null, 0);
        mTitleView.showTitleStyle(1);
        mTitleView.setListener(mBackListener);

        findViewById(getResId("btn_send")).setOnClickListener(mSendListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the queued countdown message so onMessageText does not run again after the
        // activity is gone.
        mHandler.removeMessages(MSG_RESET);
    }

    /**
     * Drives the button for one countdown step: a time of MAX_TIME or more disables it; any
     * positive time shows the label in grey with the seconds in brackets and schedules the next
     * step one second later; zero re-enables it with the plain label in black. Trace: 200 disables
     * it and shows '(200)', 199 down to 1 only change the text while the button stays disabled,
     * and 0, about 200 seconds after the click, restores it.
     */
    private void onMessageText(int time) {
        // 设置按钮提示信息
        Button btn_send = (Button) findViewById(getResId("btn_send"));
        if(time >= MAX_TIME) {
            btn_send.setEnabled(false);
        } else if (time <= 0) {
            btn_send.setEnabled(true);
            btn_send.setText(getResString("user_password_resend_to_email"));
            btn_send.setTextColor(0xFF000000);
        }

        if(time > 0) {
            btn_send.setText(new StringBuffer()
                    .append(getString(getResString("user_password_resend_to_email")))
                    .append("(").append(time).append(")").toString());
            btn_send.setTextColor(0xFF888888);
            // 1秒后进入下一个延时处理
            Message msg = mHandler.obtainMessage(MSG_RESET);
            // The remaining seconds travel in obj, so after one second mHandler calls back and the
            // next step shows time - 1.
            msg.obj = time;
            msg.what = MSG_RESET;
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }
}
