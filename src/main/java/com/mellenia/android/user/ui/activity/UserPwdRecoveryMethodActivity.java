/*
 * Shows a password-recovery menu whose three buttons each open a separate recovery screen:
 * security question, email or mobile. The title bar's left button is wired to mBackListener from
 * the base activity. Only the email route checks anything first: it reads the server info held by
 * the application and refuses to open when email recovery is not offered.
 */
package com.mellenia.android.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.ui.dialog.XToast;
import com.mellenia.android.ui.view.HeadTitleView;

public class UserPwdRecoveryMethodActivity extends BaseMResActivity{
	private HeadTitleView mTitleView	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_user_pwd_recovery_method"));
		setupView() ;
	}
	
	private void setupView() {
		// Layouts, view ids and strings are looked up by name through the base activity's resource
		// helpers, so these names must match the resource files exactly.
		mTitleView = (HeadTitleView) this.findViewById(getResId("head_title_view"));
		mTitleView.setTitle(getResString("user_password_recovery")) ;
		mTitleView.setButtonLeft(null, 0);
		mTitleView.showTitleStyle(1) ;
		mTitleView.setListener(mBackListener) ;
		
		findViewById(getResId("btn_pwd_question")).setOnClickListener(mQuestionListener);
		findViewById(getResId("btn_pwd_email")).setOnClickListener(mEmailListener);
		findViewById(getResId("btn_pwd_mobile")).setOnClickListener(mMobileListener);
	}
	
	private OnClickListener mQuestionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), UserPwdRecoveryMethodQuestionActivity.class);
			startActivity(intent);
		}
	};
	
	private OnClickListener mEmailListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ServerInfoBean info = BaseApplication.getApplication().getServerInfo();
			// A missing server info is treated the same as email being unsupported: the user gets
			// a toast and stays on this menu.
			if (info==null || (info!=null&&!info.isEmail())) {
				XToast.show(getApplicationContext(), getResString("user_email_not_supported"), 0);
				return;
			}
			
			Intent intent = new Intent(getApplicationContext(), UserPwdRecoveryMethodEmailActivity.class);
			startActivity(intent);
		}
	};
	
	private OnClickListener mMobileListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), UserPwdRecoveryMethodMobileActivity.class);
			startActivity(intent);
		}
	};
	
}
