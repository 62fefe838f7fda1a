/*
 * Offers three password recovery routes, each button opening UserAccountFragActivity with a
 * different integer "type" extra: 8 for the question button, 6 for email and 7 for mobile.
 * setupView attaches the listeners to buttons in the inflated layout, so it needs mView to be set
 * first. Only the email route is gated, and it checks server info at click time rather than at
 * setup.
 */
package com.mellenia.android.user.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;

/**
 * 密码找回方式
 * <br>
 * 修改密码方式
 */
public class PwdRecoveryMethodFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_pwd_recovery_method"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		setNormalBackMiddleTitleView(getRString("user_password_recovery"));

		// The listeners are fields initialised with the instance, so they already exist when
		// setupView attaches them here.
		getRView(mView, "btn_pwd_question").setOnClickListener(questionListener);
		getRView(mView, "btn_pwd_email").setOnClickListener(emailListener);
		getRView(mView, "btn_pwd_mobile").setOnClickListener(mobileListener);
	}

	/**
	 * 密码保护问题
	 */
	private View.OnClickListener questionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, UserAccountFragActivity.class);
			intent.putExtra("type", 8);
			startActivity(intent);
		}
	};

	/**
	 * 邮件
	 */
	private View.OnClickListener emailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Server info is read on every click, so what the server currently reports decides the
			// outcome; a null bean is handled the same as email being unsupported and shows the
			// toast.
			ServerInfoBean serverInfoBean = BaseApplication.getApplication().getServerInfo();
			if (serverInfoBean != null && serverInfoBean.isEmail()) {
				Intent intent = new Intent(mContext, UserAccountFragActivity.class);
				intent.putExtra("type", 6);
				startActivity(intent);
			} else {
				CustomToast.showToastRes(mContext, getResString("user_email_not_supported"), 0);
			}
		}
	};

	/**
	 * 手机验证码
	 */
	private View.OnClickListener mobileListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, UserAccountFragActivity.class);
			intent.putExtra("type", 7);
			startActivity(intent);
		}
	};
}
