/*
 * Builds the "me" panel: a background wall, an avatar, and one of two blocks. When no user is
 * logged in, it shows login and register entries with a prompt. When a user is logged in, it shows
 * the account name and one extra line. updateView picks the block from the application's current
 * user and server info, and picks the extra line from mLoginShowType, so setLoginShowType only
 * takes effect on the next updateView. Clicks are forwarded to the UserListener given to
 * setListener; while none is set, clicks do nothing.
 */
package com.mellenia.android.user.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.CircleImageView;

/**
 * “我”界面的布局
 */
public class UserMyCenterView extends UpdateImageLayout implements MelleniaAPIUtils.Defs {
	
	private View mBackWallView = null;	// 背景墙
	private View mUserView = null;	// 登录用户根布局
	private CircleImageView mUserIcon = null;
	// 没有登录
	private View mNoLoginView = null;
	private Button mBtnLogin = null;
	private View mRegisterView = null;
	private TextView mPrompView = null;	// 提示信息
	// 已经登录
	private View mLoginView = null;
	private TextView mAccount = null;	// 帐号
	private TextView mSignature = null;
	
	/**
	 * Holds a LoginShowType value; any value outside 0 to 2 falls to the signature case in
	 * updateView.
	 */
	private int mLoginShowType = 0;	// 显示类型
	
	private UserListener mListener = null;
	
	public interface UserListener {
		void onLogin();		// 登录
        void onRegister();	// 注册
        void onUserSetting();	// 个人信息
        void onImage();		// 修改图像
	}
	
	public interface LoginShowType {
		int TYPE_SIGNATURE 	= 0;	// 签名
		int TYPE_NICK_NAME 	= 1;	// 呢称
		int TYPE_REAL_NAME 	= 2;	// 真实姓名
	}

	public UserMyCenterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public UserMyCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UserMyCenterView(Context context) {
		super(context);
		initView();
	}
	
	public void setListener(UserListener listener) {
		mListener = listener;
	}
	
	public void setLoginShowType(int type) {
		mLoginShowType = type;
	}
	
	/**
	 * Only GONE changes the margin, setting the user view's top margin to 0. Showing the wall
	 * again does not restore that margin. The cast requires mUserView's layout params to be
	 * LinearLayout params.
	 */
	public void setBackWallVisible(int visible) {
		mBackWallView.setVisibility(visible);
		if (visible == View.GONE) {
			LinearLayout.LayoutParams params = (LayoutParams) mUserView.getLayoutParams();
			params.topMargin = 0;
		}
	}
	
	private void initView() {
		final View root = getRLayout("view_user_center");
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(root, params);
		// 背景墙
		mBackWallView = root.findViewById(getResId("iv_back_wall"));
		// userView
		mUserView = root.findViewById(getResId("ll_user_view"));
		mUserIcon = (CircleImageView) root.findViewById(getResId("iv_user"));
		// 没有登录
		mNoLoginView = root.findViewById(getResId("ll_user_nologin"));
		mBtnLogin = (Button) root.findViewById(getResId("btn_login"));
		mRegisterView = root.findViewById(getResId("ll_register"));
		mPrompView = (TextView) root.findViewById(getResId("tv_login_msg"));
		// 已经登录
		mLoginView = root.findViewById(getResId("ll_user_login"));
		mAccount = (TextView) root.findViewById(getResId("tv_account"));
		mSignature = (TextView) root.findViewById(getResId("tv_nick_name"));
		// 监听
		mBtnLogin.setOnClickListener(mLoginListener);
		mRegisterView.setOnClickListener(mRegListener);
		mLoginView.setOnClickListener(mSettingListener);
		mUserIcon.setOnClickListener(mUserListener);
	}

	@Override
	public void updateView() {
		final UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		// A null user means nobody is logged in. The default avatar and the no-login block are
		// shown, and the prompt text comes from the server info.
		if (user == null) {
			mUserIcon.setImageResource(getResDraw("ic_user_woman"));
			mNoLoginView.setVisibility(View.VISIBLE);
			mLoginView.setVisibility(View.GONE);
			final ServerInfoBean info = BaseApplication.getApplication().getServerInfo();
			// Status 1 is checked before the version, so status 1 with version 3 still shows
			// server_upgrade. A null info skips both checks and shows user_login_cloud_data.
			if ((info != null) && (info.getStatus() == 1)) {
				mPrompView.setText(getRString("server_upgrade"));
			} else {
				// Only a version above 2 shows server_version_low; version 2 or lower shows the
				// cloud-data prompt.
				if ((info != null) && (info.getVersion() > 2)) {
					mPrompView.setText(getRString("server_version_low"));
				} else {
					mPrompView.setText(getRString("user_login_cloud_data"));
				}
			}
		} else {
			mNoLoginView.setVisibility(View.GONE);
			mLoginView.setVisibility(View.VISIBLE);
			// 登录
			mAccount.setText(user.getUserName());
			// For example, type 2 with an empty real name shows user_no_write. Type 1 shows the
			// nick name even when it is empty, with no fallback text.
			switch (mLoginShowType) {
			case LoginShowType.TYPE_NICK_NAME:
				mSignature.setText(user.getNickName());
				break;
			case LoginShowType.TYPE_REAL_NAME:
				if (!TextUtils.isEmpty(user.getRealName())) {
					mSignature.setText(user.getRealName());
				} else {
					mSignature.setText(getResString("user_no_write"));
				}
				break;
			case LoginShowType.TYPE_SIGNATURE:
			default:
				if (!TextUtils.isEmpty(user.getSignature())) {
					mSignature.setText(user.getSignature());
				} else {
					mSignature.setText(getResString("user_signature_hint"));
				}
				break;
			}
			// 用户信息
			AvatarUpdateView.onShowUser(getContext(), mUserIcon, user);
		}
	}
	
	/**
	 * 登录监听
	 */
	private View.OnClickListener mLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (mListener != null) {
        		mListener.onLogin();
        	}
        }
    };
    
    /**
     * 注册监听
     */
    private View.OnClickListener mRegListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (mListener != null) {
        		mListener.onRegister();
        	}
        }
    };
    
    /**
     * 用户监听
     */
    private View.OnClickListener mUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Avatar taps reach onImage only while a user is logged in, checked at click time. The
        	// other three handlers forward the click whatever the login state.
        	final UserInfoBean user = BaseApplication.getApplication().getUserInfo();
        	if (user != null && mListener != null) {
        		mListener.onImage();
        	}
        }
    };

    /**
     * 设置监听
     */
    private View.OnClickListener mSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (mListener != null) {
        		mListener.onUserSetting();
        	}
        }
    };

}
