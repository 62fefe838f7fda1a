/*
 * Shows the account-security screen, with rows for changing the login password, confirming the
 * email, the mobile number, the ID card and the password-protection question. setupView binds the
 * rows and hides the email block when the server info does not report email support. It then
 * attaches click handlers and asks the server whether a security question exists. Most rows open
 * UserAccountFragActivity with a "type" extra, and results return through onActivityResult. The ID
 * card row edits in place through an input dialog. Each result path updates the stored user info
 * or questionValidated, then calls refreshViews to redraw the row texts.
 */
package com.mellenia.android.user.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.UserPasswordAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserPasswordParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.ui.view.ItemLeftTextRightButtonView;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;

/**
 * 用户个人安全。
 */
public class UserAccountSafeFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

    // 更新登录密码
    private ItemLeftTextContentView updatePwdItem = null;
    // 邮箱更新
    private ItemLeftTextRightButtonView emailItem = null;
    // 手机号码
    private ItemLeftTextRightContentView mobileItem = null;
    // 身份证
    private ItemLeftTextRightContentView idcardItem = null;
    // 密保问题
    private ItemLeftTextRightContentView questionItem = null;

    /**
     * Kept as a field so the dialog's submit callback can read what was typed. Replaced on each
     * click of the ID card row.
     */
    private com.mellenia.android.ui.dialog.InputDialog idcardDialog = null;

    /**
     * Set from the tag 257 server reply and from the request code 5 result. refreshViews reads it.
     */
    private boolean questionValidated = false;

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_user_account_safe"), parent, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
    }

    /**
     * The cast throws ClassCastException if the layout id is bound to another view type.
     */
    private ItemLeftTextRightContentView findItemView(String id) {
        return (ItemLeftTextRightContentView)getRView(mView, id);
    }

    @Override
    protected void setupView() {
        updatePwdItem = (ItemLeftTextContentView)getRView(mView, "sl_update_pwd");
        emailItem = (ItemLeftTextRightButtonView)getRView(mView, "sl_user_email");
        mobileItem = findItemView("sl_user_mobile");
        idcardItem = findItemView("sl_user_idcard");
        questionItem = findItemView("sl_user_pwd_question");

        setNormalBackMiddleTitleView(getRString("user_account_safe"));

        updatePwdItem.onCreate(getRString("user_update_password"), null);
        // Type 239 is the button code that SafeButtonListener maps to openUpdatePassword.
        emailItem.onCreate(getRString("user_email_no_validate"), getRString("user_email__validate_message"), new SafeButtonListener(239));
        questionItem.onCreate(getRString("user_password_protected_question"), null);

        emailItem.setButtonText(getRString("user_password_send_to_email"), 0);
        ServerInfoBean server = BaseApplication.getApplication().getServerInfo();
        // Missing server info is treated like email being off. The whole ll_user_email container
        // is hidden, not just the row.
        if(server == null || !server.isEmail()) {
            getRView(mView, "ll_user_email").setVisibility(View.GONE);
        }

        updatePwdItem.setOnClickListener(updatePwdClick);
        emailItem.setOnClickListener(emailClick);
        mobileItem.setOnClickListener(mobileClick);
        idcardItem.setOnClickListener(idcardClick);
        questionItem.setOnClickListener(questionClick);

        // Tag 257 routes the reply to the first case in httpListener. The reply can come after the
        // refreshViews call below, which then draws again.
        UserPasswordAPI.userPwdFindQuesionExist(new CommonHttpHandler(mContext, 257, null, httpListener));

        // First draw, while questionValidated is still false.
        refreshViews();
    }

    private View.OnClickListener updatePwdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, UserAccountFragActivity.class);
            // Type 11 opens without a result callback, so this screen is not refreshed afterwards.
            intent.putExtra("type", 11);
            startActivity(intent);
        }
    };

    private View.OnClickListener emailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUpdatePassword();
        }
    };
    private View.OnClickListener mobileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, UserAccountFragActivity.class);
            intent.putExtra("type", 10);
            // Request code 3 is shared with openUpdatePassword, so both refresh the rows on
            // RESULT_OK.
            startActivityForResult(intent, 3);
        }
    };
    /**
     * Debounced so a quick double tap does not open two dialogs.
     */
    private DebouncedClickListener idcardClick = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            final UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
            // Without stored user info no dialog opens, because the current ID card is needed to
            // prefill it and for the request.
            if(userInfo != null) {
                idcardDialog = new com.mellenia.android.ui.dialog.InputDialog(mContext, new EventCallback() {
                    @Override
                    public void onEvent() {
                        UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
                        String content = idcardDialog.getContent();
                        // The typed content is passed as tag2, so the success handler stores
                        // exactly the value that was submitted. The current ID card is sent with
                        // it.
                        UserCenterAPI.updateIdcard(new CommonHttpHandler(mContext, 258, content, httpListener), userInfo.getIdcard(), content);
                    }
                });
                idcardDialog.show();
                idcardDialog.setDialogTitle(getRString("user_update_info"));
                idcardDialog.setContent(getRString("user_idcard"), userInfo.getIdcard());
            }
        }
    };
    private View.OnClickListener questionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, UserAccountFragActivity.class);
            intent.putExtra("type", 4);
            // Request code 5 is the only one whose result also carries the question state.
            startActivityForResult(intent, 5);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
        // Codes 3 and 4 only redraw, and only when the result is RESULT_OK.
        case 3:
        case 4: {
            if(resultCode == Activity.RESULT_OK) {
                refreshViews();
            }
        } break;
        case 5: {
            if(resultCode == Activity.RESULT_OK) {
                // If the "result" extra is absent, the current flag is kept. When RESULT_OK is
                // returned, data must not be null.
                questionValidated = data.getBooleanExtra("result", questionValidated);
                refreshViews();
            }
        } break;
        }
    }

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object tag, Object tag2, String content) {
            // tag is the Integer given to the CommonHttpHandler constructor. The cast unboxes it
            // to pick the request.
            switch ((Integer)tag) {
            case 257: {
                questionValidated = UserPasswordParseAPI.userPwdFindQuesionExist(content);
                refreshViews();
            } break;
            case 258: {
                UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
                if(userInfo != null) {
                    // The ID card is taken from tag2, the submitted text, not parsed from the
                    // response body.
                    userInfo.setIdcard((String)tag2);
                    refreshViews();
                }
            } break;
            }
        }

        @Override
        public void onHttpFailed(Object tag, Object tag2, int httpCode, String content) {
        }
    };

    /**
     * Used by both the email row click and its button. Request code 3 triggers a refresh on
     * RESULT_OK.
     */
    private void openUpdatePassword() {
        Intent intent = new Intent(mContext, UserAccountFragActivity.class);
        intent.putExtra("type", 9);
        startActivityForResult(intent, 3);
    }

    /**
     * With no stored user info, all three rows keep their titles and their values are cleared to
     * "".
     */
    private void refreshViews() {
        UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
        if(userInfo != null) {
            setItemText(mobileItem, getRString("user_mobile"), userInfo.getMobile());
            setItemText(idcardItem, getRString("user_idcard"), userInfo.getIdcard());
            if(questionValidated) {
                questionItem.setText(getRString("user_password_protected_question"), getRString("user_password_recovery_use_in"));
            } else {
                questionItem.setText(getRString("user_password_protected_question"), getRString("user_password_recovery_use_in"));
            }
        } else {
            mobileItem.setText(getRString("user_mobile"), "");
            idcardItem.setText(getRString("user_idcard"), "");
            questionItem.setText(getRString("user_password_protected_question"), "");
        }
    }

    /**
     * Does nothing when the item is null or the title is empty. An empty value shows the
     * "user_no_write" placeholder. For example, a mobile of "" displays that placeholder instead
     * of a blank.
     */
    private void setItemText(ItemLeftTextRightContentView item, String textTitle, String valueText) {
        if(item != null && !TextUtils.isEmpty(textTitle)) {
            if(!TextUtils.isEmpty(valueText)) {
                item.setText(textTitle, valueText);
            } else {
                item.setText(textTitle, getRString("user_no_write"));
            }
        }
    }

    /**
     * Maps a button type code to an action. Only 239 is handled, and any other code does nothing
     * on click.
     */
    private class SafeButtonListener implements ItemLeftTextRightButtonView.OnButtonListerner {

        private int type = -1;

        private SafeButtonListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick() {
            switch (type) {
            // 确认邮箱
            case 239: {
                openUpdatePassword();
            } break;
            }
        }
    }
}
