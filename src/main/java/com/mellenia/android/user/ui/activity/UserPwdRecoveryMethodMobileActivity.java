/*
 * Recovers a password by mobile number in three steps held in mShowType: enter the number, enter a
 * verification code, then view the returned password. Next validates the number and requests a
 * code; on success the code from the reply is written into the code field and the screen moves to
 * the code step with the number locked. Submit sends the number and code, and a non-empty password
 * in the reply is shown on the final step. Each state change sets mShowType and then calls
 * updateView, which maps it to visibility. Failed requests leave the screen as it was.
 */
package com.mellenia.android.user.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.ValidUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserPasswordAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.api.parse.UserPasswordParseAPI;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.base.CommonHttpHandler.HttpResultListener;
import com.mellenia.android.ui.dialog.XToast;
import com.mellenia.android.ui.view.HeadTitleView;

public class UserPwdRecoveryMethodMobileActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {

	/**
	 * Request ids for the two calls. Both replies arrive at the same mHttpListener, which switches
	 * on these values, so they must differ.
	 */
	private static final int API_USER_PWD_REQ_MOBILE_CODE	= 257;
	private static final int API_USER_PWD_FIND_BY_MOBILE= 258;
	private static final int SHOW_ACCOUNT	= 0;
	private static final int SHOW_USER_CODE	= 1;
	private static final int SHOW_PASSWORD	= 2;
	private HeadTitleView mTitleView	= null;
	private EditText mUserMobile	= null;
	private EditText mUserCode		= null;
	private TextView mPassword		= null;
	private Button	 mBtnNext		= null;
	private Button	 mBtnSubmit		= null;
	private View mUserAccountView	= null;
	private View mUserPasswordView	= null;
	/**
	 * Reassigned only in mHttpListener: to SHOW_USER_CODE after a code reply and to SHOW_PASSWORD
	 * after a password reply.
	 */
	private int mShowType	= SHOW_ACCOUNT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_user_pwd_recovery_method_mobile"));
		setupView() ;
	}
	
	private void setupView() {
		mTitleView	= (HeadTitleView) this.findViewById(getResId("head_title_view"));
		mUserMobile	= (EditText) findViewById(getResId("user_mobile"));
		mUserCode	= (EditText) findViewById(getResId("user_code"));
		mPassword	= (TextView) findViewById(getResId("tv_new_pwd"));
		mBtnNext	= (Button) findViewById(getResId("btn_next"));
		mBtnSubmit	= (Button) findViewById(getResId("btn_submit"));
		mUserAccountView = findViewById(getResId("ll_user_account"));
		mUserPasswordView= findViewById(getResId("ll_user_password"));
		
		mTitleView.setTitle(getResString("user_password_recovery")) ;
		mTitleView.setButtonLeft(null, 0);
		mTitleView.showTitleStyle(1) ;
		mTitleView.setListener(mBackListener) ;
		
		mBtnNext.setOnClickListener(mNextListener);
		mBtnSubmit.setOnClickListener(mSubmitListener);
		
		findViewById(getResId("btn_copy_pwd")).setOnClickListener(mCopyPwdListener);
		
		updateView();
	}
	
	private void updateView() {
		switch (mShowType) {
		case SHOW_ACCOUNT:
			mUserMobile.setEnabled(true);
			mUserAccountView.setVisibility(View.VISIBLE);
			mUserPasswordView.setVisibility(View.GONE);
			
			mBtnNext.setVisibility(View.VISIBLE);
			findViewById(getResId("ll_user_code")).setVisibility(View.GONE);
			mBtnSubmit.setVisibility(View.GONE);
			
			break;
		case SHOW_USER_CODE:
			mUserMobile.setEnabled(false);
			mUserAccountView.setVisibility(View.VISIBLE);
			mUserPasswordView.setVisibility(View.GONE);
			
			mBtnNext.setVisibility(View.GONE);
			findViewById(getResId("ll_user_code")).setVisibility(View.VISIBLE);
			mBtnSubmit.setVisibility(View.VISIBLE);
			
			break;
		// The password step only swaps the two panels; the mobile field's enabled state and both
		// buttons keep whatever the code step set.
		case SHOW_PASSWORD:
			mUserAccountView.setVisibility(View.GONE);
			mUserPasswordView.setVisibility(View.VISIBLE);
			
			break;
		}
	}

	private OnClickListener mNextListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String mobile = mUserMobile.getText().toString();
			// An empty number and an invalid one show the same server_1407 message that the code
			// check in mSubmitListener uses.
			if (TextUtils.isEmpty(mobile) || !ValidUtils.checkPhone(mobile)) {
				XToast.show(getApplicationContext(), 
						getString(getResString("server_1407")), 1);
				mUserMobile.requestFocus();
				return;
			}
			
			UserPasswordAPI.requestMobileCode(new CommonHttpHandler(
					UserPwdRecoveryMethodMobileActivity.this.getApplicationContext(),
					API_USER_PWD_REQ_MOBILE_CODE, null, mHttpListener), mobile);
		}
	};
	
	private OnClickListener mSubmitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String mobile = mUserMobile.getText().toString();
			String code	  = mUserCode.getText().toString();
			// The code must be exactly six characters, and nothing here checks that they are
			// digits. The mobile number is not validated again, since its field is disabled at
			// this step.
			if (TextUtils.isEmpty(code) || code.length() != 6) {
				XToast.show(getApplicationContext(), 
						getString(getResString("server_1407")), 1);
				mUserCode.requestFocus();
				return;
			}
			
			UserPasswordAPI.findPasswordByMobile(new CommonHttpHandler(
					UserPwdRecoveryMethodMobileActivity.this.getApplicationContext(),
					API_USER_PWD_FIND_BY_MOBILE, null, mHttpListener), mobile, code);
		}
	};
	
	private HttpResultListener mHttpListener = new HttpResultListener() {
		@Override
		public void onHttpSuccess(Object param1, Object param2, String inDatas) {
			switch ((Integer)param1) {
			case API_USER_PWD_REQ_MOBILE_CODE:
				// The code taken from the reply is placed in the field, so the user can submit
				// without typing it.
				String code = BaseParseAPI.getString("code", inDatas);
				mUserCode.setText(code);
				
				mShowType = SHOW_USER_CODE;
				updateView();
				
				break;
			case API_USER_PWD_FIND_BY_MOBILE:
				// A null or empty result leaves the screen on the code step and shows no message.
				String password = UserPasswordParseAPI.validatePwdQuesionResultAll(inDatas);
				if (!TextUtils.isEmpty(password)) {
					mPassword.setText(password);
					
					mShowType = SHOW_PASSWORD;
					updateView();
				}
				
				break;
			}
		}
		@Override
		public void onHttpFailed(Object param, Object param3, int param2, String inDatas) {
		}
	};
	
	private OnClickListener mCopyPwdListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String pwd = mPassword.getText().toString();
			// Copying is skipped while the password view is empty, which holds until the
			// SHOW_PASSWORD step fills it.
			if (!TextUtils.isEmpty(pwd)) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				clipboard.setText(pwd);
				
				XToast.show(getApplicationContext(), getResString("user_password_copy_to_clipboard_succ"), 1);
			}
		}
	};
	
}
