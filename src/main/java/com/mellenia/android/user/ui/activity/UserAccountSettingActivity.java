/*
 * Shows the account settings screen: a user header plus rows for user info, account safety and
 * logout. Row taps and header callbacks start other activities with request codes, and
 * onActivityResult routes each returned code either to refresh the views or to the next step of
 * the avatar flow (menu, camera or gallery, crop, upload). Logout sends a server request whose
 * success handler clears the user info held by BaseApplication and finishes with RESULT_OK.
 * Whether the logout row shows depends on that stored user info, so updateView has to run again
 * whenever login or registration returns.
 */
package com.mellenia.android.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.activity.TakePhotoCameraActivity;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.user.ui.view.UserMyCenterView;

public class UserAccountSettingActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on them, so each
	 * value must stay distinct.
	 */
	private static final int REQ_USER_INFO = 0;
	private static final int REQ_LOGIN = 1;
	private static final int REQ_REGISTER = 2;
	private static final int REQ_MENU_IMAGE = 3;
	private static final int REQ_CAMERA = 4;
	private static final int REQ_LOCAL_IMAGE = 5;

	/**
	 * Tag handed to CommonHttpHandler and given back as requestCode in mHttpListener, which uses
	 * it to tell which call replied.
	 */
	private static final int API_USER_EXIT = 0x0101;

	private HeadTitleView mTitleView = null;
	private UserMyCenterView mUserView = null;
	private ItemLeftTextContentView mUserInfo = null;
	private ItemLeftTextContentView mUserAcc = null;
	private ItemLeftTextContentView mUserExit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_user_account_setting"));
		setupView();
	}
	
	/**
	 * Binds the views, sets their texts and listeners, then refreshes the header and the logout
	 * row so the first frame matches the current login state.
	 */
	private void setupView() {
		mTitleView = (HeadTitleView)findViewById(getResId( "head_title_view"));
		mUserView = (UserMyCenterView)findViewById(getResId( "my_user_center"));
		mUserInfo = (ItemLeftTextContentView)findViewById(getResId( "sl_user_info"));
		mUserAcc = (ItemLeftTextContentView)findViewById(getResId( "sl_user_account"));
		mUserExit = (ItemLeftTextContentView)findViewById(getResId( "sl_user_exit"));
		mTitleView.setTitle(getResString("user_account_setting"));
		mTitleView.setButtonLeft(null, 0);
		mTitleView.showTitleStyle(1);
		mTitleView.setListener(mBackListener);
		mUserInfo.onCreate(getString(getResString("user_info")), null);
		mUserAcc.onCreate(getString(getResString("user_account_safe")), null);
		mUserExit.onCreate(getString(getResString("user_exit")), null);
		mUserExit.setNameColor(Color.RED);
		mUserView.setLoginShowType(1);
		mUserView.setBackWallVisible(View.GONE);
		mUserInfo.setOnClickListener(mUserInfoListener);
		mUserAcc.setOnClickListener(mUserAccListener);
		mUserExit.setOnClickListener(mUserExitListener);
		mUserView.setListener(mUserListener);
		mUserView.updateView();
		updateView();
	}
	
	/**
	 * Header callbacks; onImage and onUserSetting both open the same image menu, so both results
	 * come back under REQ_MENU_IMAGE.
	 */
	private UserMyCenterView.UserListener mUserListener = new UserMyCenterView.UserListener() {
		@Override
		public void onRegister() {
			Intent i = new Intent(UserAccountSettingActivity.this.getApplicationContext(), UserRegisterActivity.class);
			startActivityForResult(i, REQ_REGISTER);
		}
		
		@Override
		public void onLogin() {
			Intent i = new Intent(UserAccountSettingActivity.this.getApplicationContext(), UserLoginActivity.class);
			startActivityForResult(i, REQ_LOGIN);
		}
		
		@Override
		public void onImage() {
			mUserView.onMenuImageActivity(UserAccountSettingActivity.this, REQ_MENU_IMAGE);
		}
		
		@Override
		public void onUserSetting() {
			mUserView.onMenuImageActivity(UserAccountSettingActivity.this, REQ_MENU_IMAGE);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The header is refreshed whatever the result, and RESULT_OK from the info screen is
		// passed on to this screen's caller.
		case REQ_USER_INFO:
			mUserView.updateView();
			if ( resultCode == RESULT_OK ) {
				setResult(Activity.RESULT_OK);
			}
			break;
		// Login and registration may change the stored user info, so both the header and the
		// logout row are refreshed regardless of resultCode.
		case REQ_LOGIN:
		case REQ_REGISTER:
			mUserView.updateView();
			updateView();
			break;
		case REQ_MENU_IMAGE:
			if ( resultCode == Activity.RESULT_OK ) {
				// The "result" extra is the chosen menu entry; getMenuSelType maps it so that 0
				// opens the camera and 1 opens the gallery picker, and any other value does
				// nothing.
				int type = data.getIntExtra( "result", 0);
				switch ( mUserView.getMenuSelType(type)) {
				case 0:
					startActivityForResult(new Intent(UserAccountSettingActivity.this, TakePhotoCameraActivity.class), REQ_CAMERA);
					break;
				case 1:
					mUserView.onLocalImagePickIntent(UserAccountSettingActivity.this, REQ_LOCAL_IMAGE);
					break;
				}
			}
			break;
		case REQ_CAMERA:
			if ( resultCode == RESULT_OK ) {
				// The camera result's data URI path goes to the crop step, which reports back
				// under REQ_LOCAL_IMAGE, the same code the gallery pick uses.
				String path = data.getData().getPath();
				mUserView.onLocalImageCropIntent(path, UserAccountSettingActivity.this, REQ_LOCAL_IMAGE);
			}
			break;
		case REQ_LOCAL_IMAGE:
			// A RESULT_OK here uploads the image; any other result deletes the temporary image
			// file instead.
			if ( resultCode == RESULT_OK ) {
				mUserView.onUploadUserImage();
			} else {
				mUserView.onDeleteTempFile();
			}
			break;
		}
	}
	
	private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object requestCode, Object obj, String result) {
			// requestCode is the Integer tag passed to CommonHttpHandler when the request was
			// built.
			switch ((Integer)requestCode) {
			case API_USER_EXIT:
				// User info is cleared before updateView so the header shows the logged-out state,
				// and RESULT_OK lets the caller react to the logout.
				BaseApplication.getApplication().setUserInfo(null);
				mUserView.updateView();
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
		}
		// Failures are ignored: the screen stays open and the stored user info is kept.
		@Override
		public void onHttpFailed(Object requestCode, Object obj, int httpErrCode, String result) {
		}
	};
	
	private View.OnClickListener mUserInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no user info, login is opened under REQ_LOGIN, so on return the header and the
			// logout row are refreshed.
			if ( BaseApplication.getApplication().getUserInfo() == null ) {
				Intent i = new Intent(UserAccountSettingActivity.this.getApplicationContext(), UserLoginActivity.class);
				startActivityForResult(i, REQ_LOGIN);
			} else {
				Intent i = new Intent(UserAccountSettingActivity.this.getApplicationContext(), UserAccountInfoActivity.class);
				startActivityForResult(i, REQ_USER_INFO);
			}
		}
	};
	
	private View.OnClickListener mUserAccListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( BaseApplication.getApplication().getUserInfo() == null ) {
				Intent i = new Intent(UserAccountSettingActivity.this.getApplicationContext(), UserLoginActivity.class);
				startActivityForResult(i, REQ_LOGIN);
			} else {
				// Started without a request code, so nothing on this screen is refreshed when it
				// closes.
				Intent i = new Intent(UserAccountSettingActivity.this.getApplicationContext(), UserAccountSafeActivity.class);
				startActivity(i);
			}
		}
	};
	
	private View.OnClickListener mUserExitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The reply arrives in mHttpListener tagged API_USER_EXIT.
			UserCenterAPI.userLogout(new CommonHttpHandler(UserAccountSettingActivity.this.getApplicationContext(), true, API_USER_EXIT, null, mHttpListener));
		}
	};
	
	/**
	 * The logout row and its two divider views are shown or hidden together, based only on whether
	 * BaseApplication holds user info.
	 */
	private void updateView() {
		if ( BaseApplication.getApplication().getUserInfo() != null ) {
			mUserExit.setVisibility(View.VISIBLE);
			findViewById(getResId( "iv_user_exit_up")).setVisibility(View.VISIBLE);
			findViewById(getResId( "iv_user_exit_down")).setVisibility(View.VISIBLE);
		} else {
			mUserExit.setVisibility(View.GONE);
			findViewById(getResId( "iv_user_exit_up")).setVisibility(View.GONE);
			findViewById(getResId( "iv_user_exit_down")).setVisibility(View.GONE);
		}
	}
}
