/*
 * Shows the account settings screen: a user center header plus rows for user info, account safety,
 * an extra management row and logout. setupView binds the rows and their click handlers, then
 * fills the header and the exit row from the application's current user. Rows that need a
 * signed-in user open the login screen (request 1) when there is none. Returns from login and
 * register (1, 2) refresh the header and the exit row, and a return from user info (0) passes
 * RESULT_OK on to the host activity. Logout sends a tagged server request, clears the local login
 * state at once, broadcasts the logout and finishes the host.
 */
package com.mellenia.android.user.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.user.db.LoginDao;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;
import com.mellenia.android.user.ui.activity.UserAdFragActivity;
import com.mellenia.android.user.ui.activity.UserLoginActivity;
import com.mellenia.android.user.ui.activity.UserRegisterActivity;
import com.mellenia.android.user.ui.view.UserMyCenterView;

public class AccountSettingFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

	private UserMyCenterView userCenterView = null;

	private ItemLeftTextContentView userInfoItem = null;
	private ItemLeftTextContentView accountSafeItem = null;
	private ItemLeftTextContentView adminAccountItem = null;
	private ItemLeftTextContentView exitItem = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_account_setting"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		// getRView and getResId look views up by resource name inside mView, the layout inflated
		// by setupContentView.
		userCenterView = (UserMyCenterView) getRView(mView, "my_user_center");

		userInfoItem			= (ItemLeftTextContentView) getRView(mView, "sl_user_info");
		accountSafeItem 		= (ItemLeftTextContentView) getRView(mView, "sl_user_account");
		adminAccountItem		= (ItemLeftTextContentView) getRView(mView, "sl_admin_account");
		exitItem				= (ItemLeftTextContentView) getRView(mView, "sl_user_exit");

		setNormalBackMiddleTitleView(getRString("user_account_setting"));

		userInfoItem.onCreate(this.getString(getResString("user_info")), null);
		accountSafeItem.onCreate(this.getString(getResString("user_account_safe")), null);
		adminAccountItem.onCreate(this.getString(getResString("admin_user_manager")), null);
		exitItem.onCreate(this.getString(getResString("user_exit")), null);
		// The exit row is drawn in red to set it apart from the navigation rows above it.
		exitItem.setNameColor(Color.RED);

		userCenterView.setLoginShowType(1);

		userCenterView.setBackWallVisible(View.GONE);

		userInfoItem.setOnClickListener(userInfoClickListener);
		accountSafeItem.setOnClickListener(accountSafeClickListener);
		adminAccountItem.setOnClickListener(adminAccountClickListener);
		exitItem.setOnClickListener(logoutClickListener);

		// 设置用户点击信息
		userCenterView.setListener(userCenterListener);

		// The management row and its image are made visible only when a user is signed in and that
		// user's id is exactly 10000. Otherwise they keep whatever visibility the layout gives
		// them.
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		if (user != null && user.getUserId() == 10000) {
			adminAccountItem.setVisibility(View.VISIBLE);
			getRView(mView, "iv_admin_account").setVisibility(View.VISIBLE);
		}

		// The header is first initialised with the host activity and then filled from the current
		// user data.
		userCenterView.onCreateView(this.getActivity());
		userCenterView.updateView();

		// The exit row depends on login state, so it is brought in line as soon as the screen is
		// built.
		updateExitVisibility();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes come from this class: 0 is the user info screen, 1 is login, 2 is
		// register. Any other code belongs to an activity the header started.
		switch (requestCode) {
		case 0:
		{
			userCenterView.updateView();
			// Only an OK return is passed up. The host activity then reports RESULT_OK to its own
			// caller.
			if (resultCode == Activity.RESULT_OK) {
				if (this.getActivity() != null) {
					this.getActivity().setResult(Activity.RESULT_OK);
				}
			}
		}
		break;
		// Login and register can both change who is signed in, so both the header and the exit row
		// are refreshed.
		case 1:
		case 2:
        {
            userCenterView.updateView();
			updateExitVisibility();
        }
        break;
		default:
		{
			// The header handles results for the screens it opened itself, for example through
			// onStartMenuActivity.
			userCenterView.onActivityResult(requestCode, resultCode, data);
		}
		break;
		}
	}

	/**
	 * Returns true when no user is signed in and the login screen has been started, so the caller
	 * must stop. The login result comes back as request 1.
	 */
	private boolean checkLoginRequired() {
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		if (user == null) {
			Intent intent = new Intent(mContext, UserLoginActivity.class);
			this.startActivityForResult(intent, 1);
			return true;
		}
		return false;
	}

	/**
	 * The exit row and its two divider images are shown or hidden together, so no stray divider is
	 * left when the row is gone.
	 */
	private void updateExitVisibility() {
		UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		if (user != null) {
			exitItem.setVisibility(View.VISIBLE);
			mView.findViewById(getResId("iv_user_exit_up")).setVisibility(View.VISIBLE);
			mView.findViewById(getResId("iv_user_exit_down")).setVisibility(View.VISIBLE);
		} else {
			exitItem.setVisibility(View.GONE);
			mView.findViewById(getResId("iv_user_exit_up")).setVisibility(View.GONE);
			mView.findViewById(getResId("iv_user_exit_down")).setVisibility(View.GONE);
		}
	}

	//=============================================================================
	// USER CENTER
	//=============================================================================
	private UserMyCenterView.UserListener userCenterListener = new UserMyCenterView.UserListener() {

		@Override
		public void onRegister() {
			Intent intent = new Intent(mContext, UserRegisterActivity.class);
			AccountSettingFragment.this.startActivityForResult(intent, 2);
		}

		@Override
		public void onLogin() {
			Intent intent = new Intent(mContext, UserLoginActivity.class);
			AccountSettingFragment.this.startActivityForResult(intent, 1);
		}

		@Override
		public void onImage() {

			userCenterView.onStartMenuActivity();
		}

		@Override
		public void onUserSetting() {
			userCenterView.onStartMenuActivity();
		}

	};

	/**
	 * Only tag 257, the logout request, is handled. On success it clears the API session id.
	 * Failures are ignored because the local logout has already happened.
	 */
	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object tag1, Object tag2, String response) {
			switch ((Integer) tag1) {
				case 257:
				{
					MelleniaAPI.setSessionId(null);
				}
				break;
				default:
					break;
			}
		}

		@Override
		public void onHttpFailed(Object tag1, Object tag2, int errorCode, String errorMessage) {

		}
	};

	private View.OnClickListener userInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AccountSettingFragment.this.checkLoginRequired()) {
				return;
			}

			// Type 0 opens the user info page. It is started for result 0 so the header refreshes
			// on return.
			Intent intent = new Intent(mContext, UserAccountFragActivity.class);
			intent.putExtra("type", 0);
			AccountSettingFragment.this.startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener accountSafeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AccountSettingFragment.this.checkLoginRequired()) {
				return;
			}

			// Type 1 opens the account safety page. It uses startActivity, so returning triggers
			// no refresh.
			Intent intent = new Intent(mContext, UserAccountFragActivity.class);
			intent.putExtra("type", 1);
			AccountSettingFragment.this.startActivity(intent);
		}
	};

	private View.OnClickListener adminAccountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AccountSettingFragment.this.checkLoginRequired()) {
				return;
			}

			Intent intent = new Intent(mContext, UserAdFragActivity.class);
			intent.putExtra("type", 0);
			AccountSettingFragment.this.startActivity(intent);
		}
	};

	private DebouncedClickListener logoutClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View view) {
			// The server logout is sent without waiting for its reply. The local steps below run
			// at once, whatever the response turns out to be.
			UserCenterAPI.userLogout(new CommonHttpHandler(mContext, true, 257, null, httpResultListener));
			// The user id is read before the user info is set to null, because marking the login
			// record as logged out needs that id.
			UserInfoBean user = BaseApplication.getApplication().getUserInfo();
			if (user != null) {
				LoginDao.setLogout(null, user.getUserId(), true);
			}
			BaseApplication.getApplication().setUserInfo(null);

			// The broadcast lets other components react to the logout.
			AccountSettingFragment.this.mContext.sendBroadcast(new Intent("com.mellenia.android.core.userlogout.succ.action"));

			if (AccountSettingFragment.this.getActivity() != null) {
				AccountSettingFragment.this.getActivity().setResult(Activity.RESULT_OK);
				AccountSettingFragment.this.getActivity().finish();
			}
		}
	};
}
