/*
 * Runs a three-step password recovery screen: the user enters an account name, answers that
 * account's security questions, and is then shown a recovered password that can be copied to the
 * clipboard. The next button requests the account's question ids. On success it requests the full
 * question dictionary and switches to the answer panel, and the dictionary reply fills each of up
 * to three question views whose id matches. The submit button sends the name with three id/answer
 * pairs, and a non-empty password in the reply switches to the password panel. All three requests
 * report to one shared listener that dispatches on the request code, while mShowType and
 * updateView decide which panel is visible.
 */
package com.mellenia.android.user.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserDictAPI;
import com.mellenia.android.api.UserPasswordAPI;
import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.parse.DictParseAPI;
import com.mellenia.android.api.parse.UserPasswordParseAPI;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.XToast;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemQuestionAnswerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过密保问题找回密码页面
 */
public class UserPwdRecoveryMethodQuestionActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {
    /**
     * 请求记录
     */
    private static final int API_GET_USER_QUESTION_ID_LIST  = 0x101;
    /**
     * Each code travels inside its CommonHttpHandler and comes back as requestCode in
     * mHttpListener, so the three values must stay distinct for the switch there to route replies
     * correctly.
     */
    private static final int API_USER_PWD_QUESTION_LIST     = 0x102;
    private static final int API_USER_PWD_QUESTION_VALIDATE = 0x103;

    /**
     * Panel states read by updateView; each value makes exactly one of the three layout containers
     * visible, and any other value would leave visibility unchanged.
     */
    private static final int SHOW_ACCOUNT   = 0x0;
    private static final int SHOW_QUESTION  = 0x1;
    private static final int SHOW_PASSWORD  = 0x2;

    private HeadTitleView mTitleView = null;
    private EditText mUserName = null;
    private TextView mPassword = null;
    private View mUserAccountView = null;
    private View mUserAnswerView = null;
    private View mUserPasswordView = null;
    private ItemQuestionAnswerView mQuestion1 = null;
    private ItemQuestionAnswerView mQuestion2 = null;
    private ItemQuestionAnswerView mQuestion3 = null;

    /**
     * Dictionary of all protection questions from the second request; it supplies the names shown
     * for the ids in mQuestionList.
     */
    private ArrayList<DictBean> mDataList = null;
    /**
     * The account's question ids in reply order; index 0, 1 and 2 map to mQuestion1, mQuestion2
     * and mQuestion3.
     */
    private List<Long>          mQuestionList = null;

    /**
     * Only mHttpListener changes this, after successful replies, and it only moves forward:
     * account, then question, then password.
     */
    private int mShowType = SHOW_ACCOUNT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResLayout("activity_user_pwd_recovery_method_question"));

        setupView();
    }

    /**
     * Must run after setContentView, or the resource-name lookups via findViewById find nothing;
     * it ends with updateView so the first visible panel matches mShowType.
     */
    private void setupView() {
        // TitleView
        mTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
        mUserName = (EditText) findViewById(getResId("user_name"));
        mPassword = (TextView) findViewById(getResId("tv_new_pwd"));
        mQuestion1 = (ItemQuestionAnswerView) findViewById(getResId("iqav_ques1"));
        mQuestion2 = (ItemQuestionAnswerView) findViewById(getResId("iqav_ques2"));
        mQuestion3 = (ItemQuestionAnswerView) findViewById(getResId("iqav_ques3"));

        mUserAccountView  = findViewById(getResId("ll_user_account"));
        mUserAnswerView   = findViewById(getResId("ll_user_answer"));
        mUserPasswordView = findViewById(getResId("ll_user_password"));

        // Setting
        mTitleView.setTitle(getResString("user_password_recovery"));
        mTitleView.setButtonLeft(null, 0);
        mTitleView.showTitleStyle(1);
        mTitleView.setListener(mBackListener);
        mQuestion1.onCreate(getResString("user_password_protected_question1"),4, null);
        mQuestion2.onCreate(getResString("user_password_protected_question2"),4, null);
        mQuestion3.onCreate(getResString("user_password_protected_question3"),4, null);
        mQuestion1.setAnswerHint(getString(getResString("answer")));
        mQuestion2.setAnswerHint(getString(getResString("answer")));
        mQuestion3.setAnswerHint(getString(getResString("answer")));
        findViewById(getResId("btn_user_next")).setOnClickListener(mNextListener);
        findViewById(getResId("btn_submit")).setOnClickListener(mSubmitListener);
        findViewById(getResId("btn_copy_pwd")).setOnClickListener(mCopyPwdListener);

        // Applies the initial SHOW_ACCOUNT state, hiding the answer and password panels.
        updateView();
    }

    private void updateView() {
        switch (mShowType) {
            case SHOW_ACCOUNT: {
                mUserAccountView.setVisibility(View.VISIBLE);
                mUserAnswerView.setVisibility(View.GONE);
                mUserPasswordView.setVisibility(View.GONE);
            } break;
            case SHOW_QUESTION: {
                mUserAccountView.setVisibility(View.GONE);
                mUserAnswerView.setVisibility(View.VISIBLE);
                mUserPasswordView.setVisibility(View.GONE);
            } break;
            case SHOW_PASSWORD: {
                mUserAccountView.setVisibility(View.GONE);
                mUserAnswerView.setVisibility(View.GONE);
                mUserPasswordView.setVisibility(View.VISIBLE);
            } break;
        }
    }

    /**
     * 按钮 下一步
     */
    private OnClickListener mNextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty name only returns focus to the field and sends nothing; a name of spaces is
            // not empty for TextUtils.isEmpty and is sent.
            String name = mUserName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                mUserName.requestFocus();
                return;
            }

            // The reply arrives in the API_GET_USER_QUESTION_ID_LIST branch of mHttpListener.
            UserPasswordAPI.getPasswordQuestionIdAll(new CommonHttpHandler(getApplicationContext(),
                            API_GET_USER_QUESTION_ID_LIST, null, mHttpListener), name);
        }
    };

    /**
     * 按钮 完成
     */
    private OnClickListener mSubmitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The name is read again from the field at submit time rather than stored from the
            // earlier lookup.
            String name         = mUserName.getText().toString();
            long   questionId1  = mQuestion1.getQuestionId();
            long   questionId2  = mQuestion2.getQuestionId();
            long   questionId3  = mQuestion3.getQuestionId();
            String answer1      = mQuestion1.getAnswer();
            String answer2      = mQuestion2.getAnswer();
            String answer3      = mQuestion3.getAnswer();

            // Sends only when all three views hold a positive id and a non-empty answer; in this
            // class the ids are set only by the dictionary reply, so otherwise the click does
            // nothing.
            if (questionId1 > 0 && questionId2 > 0 && questionId3 > 0 &&
                !TextUtils.isEmpty(answer1) && !TextUtils.isEmpty(answer2) && !TextUtils.isEmpty(answer3)) {
                UserPasswordAPI.validatePwdQuesionResultAll(new CommonHttpHandler(getApplicationContext(),
                                API_USER_PWD_QUESTION_VALIDATE, null, mHttpListener),
                        name, questionId1, answer1, questionId2, answer2, questionId3, answer3);
            }
        }
    };

    /**
     * 按钮 复制密码
     */
    private OnClickListener mCopyPwdListener = new OnClickListener() {
        @SuppressWarnings("deprecation")
		@Override
        public void onClick(View v) {
            // Copies only non-empty password text, using the deprecated
            // android.content.ClipboardManager.setText, which is why the warning is suppressed.
            String pass = mPassword.getText().toString();
            if (!TextUtils.isEmpty(pass)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(pass);
                XToast.show(getApplicationContext(), getResString("user_password_copy_to_clipboard_succ"),
                        1);
            }
        }
    };

    /**
     * net result listener
     */
    private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object requestCode, Object resultCode, String result) {
            // requestCode is the int given to the CommonHttpHandler, unboxed here to choose the
            // branch.
            switch ((Integer) requestCode) {
                case API_GET_USER_QUESTION_ID_LIST: {
                    // A null or empty list shows a toast and leaves the screen on the account
                    // panel.
                    mQuestionList = UserPasswordParseAPI.getPasswordQuestionIdAll(result);
                    if (mQuestionList != null && mQuestionList.size() > 0) {
                        // mQuestionList is already assigned before this request goes out, so the
                        // dictionary branch can match against it.
                        UserDictAPI.getPasswordProtectedQuestionListAll(new CommonHttpHandler(getApplicationContext(),
                                API_USER_PWD_QUESTION_LIST, null, mHttpListener));

                        mShowType = SHOW_QUESTION;
                        updateView();

                        // Shows as many question views as there are ids: for example, two ids
                        // leave mQuestion1 and mQuestion2 visible and hide mQuestion3.
                        if (mQuestionList.size() > 0) {
                            mQuestion1.setVisibility(View.VISIBLE);
                        } else {
                            mQuestion1.setVisibility(View.GONE);
                        }

                        if (mQuestionList.size() > 1) {
                            mQuestion2.setVisibility(View.VISIBLE);
                        } else {
                            mQuestion2.setVisibility(View.GONE);
                        }

                        if (mQuestionList.size() > 2) {
                            mQuestion3.setVisibility(View.VISIBLE);
                        } else {
                            mQuestion3.setVisibility(View.GONE);
                        }
                    } else {
                        XToast.show(getApplicationContext(),
                                getResString("user_password_no_setting_method"), 1);
                    }
                } break;
                case API_USER_PWD_QUESTION_LIST: {
                    mDataList = DictParseAPI.getPasswordProtectedQuestionListAll(result);

                    // Both lists are needed: the dictionary gives names and mQuestionList says
                    // which ids belong to this account.
                    if (mDataList != null && mDataList.size() > 0
                            && mQuestionList != null && mQuestionList.size() > 0) {
                        int length = mQuestionList.size();
                        // -1 marks an empty slot; with two ids tmpId3 stays -1, so mQuestion3 is
                        // filled only if a dictionary entry has id -1.
                        long tmpId1 = -1;
                        long tmpId2 = -1;
                        long tmpId3 = -1;

                        if (length > 0) {
                            tmpId1 = mQuestionList.get(0);
                        }

                        if (length > 1) {
                            tmpId2 = mQuestionList.get(1);
                        }

                        if (length > 2) {
                            tmpId3 = mQuestionList.get(2);
                        }

                        // A single pass checks each entry against all three slots. A slot whose id
                        // is missing from the dictionary keeps its previous id and text.
                        for (DictBean bean : mDataList) {
                            if (bean.getId() == tmpId1) {
                                mQuestion1.setQuestionId(bean.getId());
                                mQuestion1.setQuestion(bean.getName());
                            }

                            if (bean.getId() == tmpId2) {
                                mQuestion2.setQuestionId(bean.getId());
                                mQuestion2.setQuestion(bean.getName());
                            }

                            if (bean.getId() == tmpId3) {
                                mQuestion3.setQuestionId(bean.getId());
                                mQuestion3.setQuestion(bean.getName());
                            }
                        }
                    }
                } break;
                case API_USER_PWD_QUESTION_VALIDATE: {
                    // A non-empty parsed password is shown and the screen switches panels; an
                    // empty result leaves the answer panel unchanged with no message.
                    String password = UserPasswordParseAPI.validatePwdQuesionResultAll(result);
                    if (!TextUtils.isEmpty(password)) {
                        mPassword.setText(password);

                        mShowType = SHOW_PASSWORD;
                        updateView();
                    }
                } break;
            }
        }

        // Failures of any of the three requests are ignored, so the screen stays on its current
        // panel.
        @Override
        public void onHttpFailed(Object requestCode, Object resultCode, int status, String result) {
        }
    };
}
