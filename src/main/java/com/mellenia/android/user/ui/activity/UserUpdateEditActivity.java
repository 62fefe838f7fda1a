/*
 * Lets the user edit one profile text field (real name, nickname, introduction, signature or ID
 * card), chosen by the int passed under UpdateTypeUtils.KEY_TYPE, with the current value passed
 * under KEY_CONTENT. onCreate reads both extras, then setupView labels the screen and prefills the
 * box. The submit listener sends the new text through UserCenterAPI with a request code matching
 * the type, and mHttpListener uses that code to write the value into the application's cached
 * UserInfoBean. On success the new text goes back to the caller as the KEY_CONTENT extra of a
 * RESULT_OK result, and the screen closes.
 */
package com.mellenia.android.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * Project:制修改名称
 *
 */
public class UserUpdateEditActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {

    /**
     * Request codes given to CommonHttpHandler and handed back as requestCode in mHttpListener, so
     * the callback can tell which field was saved.
     */
    private static final int API_UPDATE_REALNAME    = 0x101;
    private static final int API_UPDATE_NICKNAME    = 0x102;
    private static final int API_UPDATE_INTRODUCE   = 0x103;
    private static final int API_UPDATE_SIGNATURE   = 0x104;
    private static final int API_UPDATE_IDCARD      = 0x105;

    // 界面
    private HeadTitleView mTitleView    = null;     // 标题栏
    private TextView mMsgText           = null;     // 界面说明
    private EditText mContent           = null;     // 编辑内容
    private View mSubmit                = null;     // 按钮

    /**
     * One of the UpdateTypeUtils.UPDATE_* values; it picks the label, the box height, the API
     * field and the callback branch, and stays nickname when the launching intent carries no type.
     */
    private int mUpdateType             = UpdateTypeUtils.UPDATE_NICK_NAME;
    /**
     * Value shown before editing, taken from the KEY_CONTENT extra and null when not passed; it
     * prefills the box, blocks submits that change nothing, and is sent as the old value in the ID
     * card call.
     */
    private String mOldContent          = null;
    // ============================================================
    // 点击事件
    // ============================================================
    // 界面按钮
    private View.OnClickListener mSubmitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String content = mContent.getText().toString();
            // Sends nothing when the box is empty or still equals mOldContent, e.g. old 'Tom' and
            // text 'Tom'; since equals is called on content, a null mOldContent never matches, so
            // any non-empty entry is then sent.
            if(!TextUtils.isEmpty(content) &&
                    !content.equals(mOldContent)) {
                // Four types go through updateInfo with a server field name; an mUpdateType
                // outside 0 to 4 matches no case and nothing is sent.
                switch (mUpdateType) {
                    case UpdateTypeUtils.UPDATE_REAL_NAME:
                        UserCenterAPI.updateInfo(new CommonHttpHandler(getApplicationContext(),
                                API_UPDATE_REALNAME, null, mHttpListener), "realname", content);
                        break;
                    case UpdateTypeUtils.UPDATE_NICK_NAME:
                        UserCenterAPI.updateInfo(new CommonHttpHandler(getApplicationContext(),
                                API_UPDATE_NICKNAME, null, mHttpListener), "nickname", content);
                        break;
                    case UpdateTypeUtils.UPDATE_INTRODUCE:
                        UserCenterAPI.updateInfo(new CommonHttpHandler(getApplicationContext(),
                                API_UPDATE_INTRODUCE, null, mHttpListener), "introduce", content);
                        break;
                    case UpdateTypeUtils.UPDATE_SIGNATURE:
                        UserCenterAPI.updateInfo(new CommonHttpHandler(getApplicationContext(),
                                API_UPDATE_SIGNATURE, null, mHttpListener), "signature", content);
                        break;
                    case UpdateTypeUtils.UPDATE_IDCARD:
                        // ID card changes use a separate call that takes both the old and the new
                        // value.
                        UserCenterAPI.updateIdcard(new CommonHttpHandler(getApplicationContext(),
                                API_UPDATE_IDCARD, null, mHttpListener), mOldContent, content);
                        break;
                }
            }
        }
    };

    // ============================================================
    // 请求接口回调
    // ============================================================
    private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object requestCode, Object managerCode, String response) {
            // Reads the box again at callback time and stores that text, not a copy taken when
            // submit was pressed.
            String content = mContent.getText().toString();
            UserInfoBean bean = BaseApplication.getApplication().getUserInfo();
            // Picks the bean setter by the request code sent on submit; a null bean is left alone,
            // but the result below is still returned.
            switch ((Integer) requestCode) {
                case API_UPDATE_REALNAME:
                    if(null != bean) {
                        bean.setRealName(content);
                    }
                    break;
                case API_UPDATE_NICKNAME:
                    if(null != bean) {
                        bean.setNickName(content);
                    }
                    break;
                case API_UPDATE_SIGNATURE:
                    if(null != bean) {
                        bean.setSignature(content);
                    }
                    break;
                case API_UPDATE_IDCARD:
                    if(null != bean) {
                        bean.setIdcard(content);
                    }
                    break;
            }
            // Writes the bean back, then hands the text to the caller under KEY_CONTENT with
            // RESULT_OK and closes the screen.
            BaseApplication.getApplication().setUserInfo(bean);
            Intent data = new Intent();
            data.putExtra(UpdateTypeUtils.KEY_CONTENT, content);
            setResult(RESULT_OK, data);
            finish();
        }

        // Failures are ignored, so the screen stays open with the entered text and the user can
        // submit again.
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
        setContentView(getResLayout("activity_user_update_edit"));

        // 获取更新类型
        Intent data = getIntent();
        if(null != data) {
            // Falls back to nickname when the extra is absent.
            mUpdateType = data.getIntExtra(UpdateTypeUtils.KEY_TYPE, UpdateTypeUtils.UPDATE_NICK_NAME);
            mOldContent = data.getStringExtra(UpdateTypeUtils.KEY_CONTENT);
        }
        setupView();
    }

    private void setupView() {
        mTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
        mMsgText = (TextView) findViewById(getResId("tv_msg"));
        mContent = (EditText) findViewById(getResId("content"));
        mSubmit = findViewById(getResId("btn_submit"));

        mTitleView.setTitle(getResString("user_update_info"));
        mTitleView.setButtonLeft(null, 0);
        mTitleView.showTitleStyle(1);
        mTitleView.setListener(mBackListener);

        // Sets the prompt above the box for the chosen type; an unknown type keeps the layout's
        // own text.
        switch (mUpdateType) {
            case UpdateTypeUtils.UPDATE_REAL_NAME:
                mMsgText.setText(getResString("user_real_name"));
                break;
            case UpdateTypeUtils.UPDATE_NICK_NAME:
                mMsgText.setText(getResString("user_nick"));
                break;
            case UpdateTypeUtils.UPDATE_INTRODUCE:
                mMsgText.setText(getResString("user_intro"));
                break;
            case UpdateTypeUtils.UPDATE_SIGNATURE:
                mMsgText.setText(getResString("user_sign"));
                break;
            case UpdateTypeUtils.UPDATE_IDCARD:
                mMsgText.setText(getResString("user_idcard"));
                break;
        }

        // Introduction and signature are longer texts, so their box shows at least five lines.
        switch (mUpdateType) {
            case UpdateTypeUtils.UPDATE_INTRODUCE:
            case UpdateTypeUtils.UPDATE_SIGNATURE:
                mContent.setMinLines(5);
                break;
        }

        // Prefills the old value and puts the cursor at its end, e.g. 'Tom' gives selection 3.
        if(!TextUtils.isEmpty(mOldContent)) {
            mContent.setText(mOldContent);
            mContent.setSelection(mOldContent.length());
        }

        mSubmit.setOnClickListener(mSubmitListener);
    }

    /**
     * Extra keys and type values shared with the screens that start this one or read its result;
     * the mobile screen also returns its number under KEY_CONTENT.
     */
    public interface UpdateTypeUtils {
        // 类型参数
        String KEY_TYPE         = "type";
        String KEY_CONTENT      = "content";
        // 类型
        int UPDATE_REAL_NAME    = 0;
        int UPDATE_NICK_NAME    = 1;
        int UPDATE_INTRODUCE    = 2;
        int UPDATE_SIGNATURE    = 3;
        int UPDATE_IDCARD       = 4;
    }
}
