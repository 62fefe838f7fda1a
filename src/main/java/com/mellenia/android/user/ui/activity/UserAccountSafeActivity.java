/*
 * Shows the account security screen, with rows for changing the password, the email address, the
 * mobile number, the ID card and the password protection question. setupView binds the views,
 * wires a click listener to each row, starts an asynchronous request asking whether a protection
 * question exists, and fills the rows from the cached user info. Each row opens an edit screen,
 * and onActivityResult redraws the rows when that screen returns RESULT_OK. mPwdQuestionExist is
 * shared by the HTTP callback, onActivityResult and updateView, and each of them writes it before
 * calling updateView.
 */
package com.mellenia.android.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserPasswordAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserPasswordParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.ui.view.ItemLeftTextRightButtonView;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;

/**
 * 	Account Service
 */
public class UserAccountSafeActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {
	
	/**
	 * Key handed to OnXButtonListerner and matched in its onClick to open the email screen; it is
	 * not a request code.
	 */
	private static final int IDX_USER_EMAIL = 239;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int REQ_MOBILE = 3;
	private static final int REQ_IDCARD = 4;
    private static final int REQ_PWD_QUESTION = 5;
    
	/**
	 * Tag handed to CommonHttpHandler, which passes it back as the object argument of
	 * onHttpSuccess so the right parser is chosen.
	 */
	private static final int API_USER_PWD_QUESTION_EXIST = 257;
	
	private HeadTitleView mTitleView = null;
	private ItemLeftTextContentView mUpdatePwd = null;
	private ItemLeftTextRightButtonView mUserEmail = null;
	private ItemLeftTextRightContentView mUserMobile = null;
	private ItemLeftTextRightContentView mUserIdcard = null;
	private ItemLeftTextRightContentView mPwdQuestion = null;
	
	/**
	 * Stays false until the server answer or the question screen's result sets it.
	 */
	private boolean mPwdQuestionExist = false;
	
	/**
	 * 重写父类的onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before setupView, because every findViewById there looks in it.
        setContentView(getResLayout("activity_user_account_safe"));
        setupView();
    }
	
	/**
	 * 初始化UI
	 */
	private void setupView() {
		mTitleView = (HeadTitleView)findViewById(getResId("head_title_view"));
		mUpdatePwd = (ItemLeftTextContentView)findViewById(getResId("sl_update_pwd"));
		mUserEmail = (ItemLeftTextRightButtonView)findViewById(getResId("sl_user_email"));
		mUserMobile = (ItemLeftTextRightContentView)findViewById(getResId("sl_user_mobile"));
		mUserIdcard = (ItemLeftTextRightContentView)findViewById(getResId("sl_user_idcard"));
		mPwdQuestion = (ItemLeftTextRightContentView)findViewById(getResId("sl_user_pwd_question"));
		
		mTitleView.setTitle(getResString("user_account_safe"));
		mTitleView.setButtonLeft(null, 0);
		mTitleView.showTitleStyle(1);
		mTitleView.setListener(mBackListener);
		
		mUpdatePwd.onCreate(getString(getResString("user_update_password")), null);
		mUserEmail.onCreate(getString(getResString("user_email_no_validate")), getString(getResString("user_email__validate_message")), 
				new OnXButtonListerner(IDX_USER_EMAIL));
		mPwdQuestion.onCreate(getString(getResString("user_password_protected_question")), null);
		
		mUserEmail.setButtonText(getString(getResString("user_password_send_to_email")), View.VISIBLE);
		
		// The whole email block is hidden when there is no server info or when email is not
		// enabled; otherwise it stays visible.
		ServerInfoBean siBean = BaseApplication.getApplication().getServerInfo();
		if(siBean != null && siBean.isEmail()) {
			
		} else {
			findViewById(getResId("ll_user_email")).setVisibility(View.GONE);
		}
		
		mUpdatePwd.setOnClickListener(mUpdatePwdListener);
		mUserEmail.setOnClickListener(mEmailListener);
		mUserMobile.setOnClickListener(mMobileListener);
		mUserIdcard.setOnClickListener(mUserIdcardListener);
		mPwdQuestion.setOnClickListener(mPwdQuestionListener);
		
		// The request runs asynchronously, so updateView below first draws with the flag still
		// false, and the callback redraws once the answer arrives.
		CommonHttpHandler httpHandler = new CommonHttpHandler(UserAccountSafeActivity.this, Integer.valueOf(API_USER_PWD_QUESTION_EXIST), null, mHttpListener);
		UserPasswordAPI.userPwdFindQuesionExist(httpHandler);
		
		updateView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code not listed is ignored, and so is any result other than RESULT_OK.
		switch(requestCode) {
		case REQ_MOBILE:{
			if(resultCode == RESULT_OK) {
				updateView();
			}
			}break;
		case REQ_IDCARD:{
			if(resultCode == RESULT_OK) {
				updateView();
			}
			}break;
		case REQ_PWD_QUESTION:{
		    if(resultCode == RESULT_OK) {
		        // If the extra is missing, the current flag value is kept.
		        mPwdQuestionExist = data.getBooleanExtra("result", mPwdQuestionExist);
		        updateView();
		    }
		    }break;
		}
	}
	
	/**
	 * 开启邮箱验证Activity
	 */
	private void onStartEmailActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UserUpdateEmailActivity.class);
        // The email screen reuses REQ_MOBILE, so its RESULT_OK return refreshes the rows through
        // that case.
        startActivityForResult(intent, REQ_MOBILE);
    }
	
	/**
	 * 更新UI的显示
	 */
	private void updateView() {
		// Without cached user info, the three rows show their titles with empty content.
		UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
		if(userInfo != null) {
			updateWriteView(mUserMobile, getResString("user_mobile"), userInfo.getMobile());
			updateWriteView(mUserIdcard, getResString("user_idcard"), userInfo.getIdcard());
		    if(mPwdQuestionExist) {
	            mPwdQuestion.setText(getString(getResString("user_password_protected_question")), getString(getResString("user_password_recovery_use_in")));
	        } else {
	            mPwdQuestion.setText(getString(getResString("user_password_protected_question")), getString(getResString("user_password_recovery_use_in")));
	        }
		} else {
			mUserMobile.setText(getString(getResString("user_mobile")), "");
			mUserIdcard.setText(getString(getResString("user_idcard")), "");
			mPwdQuestion.setText(getString(getResString("user_password_protected_question")), "");
		}
	}
	
	/**
	 * 更新显示的内容
	 * @param item
	 * @param titleResId
	 * @param content
	 */
	private void updateWriteView(ItemLeftTextRightContentView item, int titleResId, String content) {
		// A null item is skipped. TextUtils.isEmpty treats null and "" alike, so either one shows
		// the "not filled" text instead of a value.
		if(item != null) {
			if(!TextUtils.isEmpty(content)) {
				item.setText(getString(titleResId), content);
			} else {
				item.setText(getString(titleResId), getString(getResString("user_no_write")));
			}
		}
	}
	
	/**
	 * 修改密码
	 */
	private View.OnClickListener mUpdatePwdListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), UserUpdatePasswordActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * 启动邮箱设置
	 */
	private View.OnClickListener mEmailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    onStartEmailActivity();
		}
	};
	
	/**
	 * 启动手机验证
	 */
	private View.OnClickListener mMobileListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), UserUpdateMobileActivity.class);
			startActivityForResult(intent, REQ_MOBILE);
		}
	};
	
	/**
	 * 启动身份证验证
	 */
	private View.OnClickListener mUserIdcardListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tap does nothing while no user info is cached. Otherwise the current ID number
			// goes along as "content" with type 4, and the result returns under REQ_IDCARD.
			UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
			if(userInfo != null) {
				Intent intent = new Intent(getApplicationContext(), UserUpdateEditActivity.class);
				intent.putExtra("content", userInfo.getIdcard());
				intent.putExtra("type", 4);
				startActivityForResult(intent, REQ_IDCARD);
			}
		}
	};
	
    /**
     * 密保问题
     */
	private View.OnClickListener mPwdQuestionListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), UserPwdProtectedQuestionActivity.class);
            startActivityForResult(intent, REQ_PWD_QUESTION);
        }
    };
	
	/**
	 * 内部私有类
	 */
	private class OnXButtonListerner implements ItemLeftTextRightButtonView.OnButtonListerner {

		/**
		 * Starts at -1 until the constructor sets it; in onClick only IDX_USER_EMAIL leads to an
		 * action, and any other value does nothing.
		 */
		private int mResId = -1;
		
		private OnXButtonListerner(int resId) {
			this.mResId = resId;
		}
		
		@Override
		public void onClick() {
			switch(mResId) {
			case IDX_USER_EMAIL:{
			    onStartEmailActivity();
				}break;
			}
		}
	}
	
	/**
	 * 网络回调监听
	 */
	private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object object, Object url, String data) {
			// The cast works because the tag was boxed with Integer.valueOf; responses with other
			// tags fall through without effect.
			switch((Integer)object) {
			case API_USER_PWD_QUESTION_EXIST:{
			    // The raw response body is parsed into the flag, and the rows are redrawn to
			    // match.
			    mPwdQuestionExist = UserPasswordParseAPI.userPwdFindQuesionExist(data);
			    updateView();
			    }break;
			}
		}

		@Override
		public void onHttpFailed(Object object, Object url, int code, String failed) {
			
		}
	};
}
