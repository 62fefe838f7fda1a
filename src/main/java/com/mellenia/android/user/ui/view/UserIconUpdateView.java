/*
 * Shows a titled circular avatar of the current user. Every constructor builds the child views
 * through initView. updateView redraws the avatar from the application's current user, and
 * onCreateView sets the title and an optional click handler on the avatar.
 */
package com.mellenia.android.user.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.CircleImageView;

/**
 * 修改联系人头像的布局
 */
public class UserIconUpdateView extends UpdateImageLayout implements MelleniaAPIUtils.Defs {
	
	private TextView mTitleView = null;	// 标题
	private CircleImageView mUserIcon = null;	// 用户图标

	public UserIconUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public UserIconUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UserIconUpdateView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Runs from every constructor, so mTitleView and mUserIcon are set before setText,
	 * onCreateView or updateView can touch them. The root view fills the width and wraps its
	 * height.
	 */
	private void initView() {
		final View root = getRLayout("view_user_icon_update");
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(root, params);
		// 标题
		mTitleView = (TextView) root.findViewById(getResId("tv_user"));
		// 用户图标
		mUserIcon = (CircleImageView) root.findViewById(getResId("iv_user"));
	}

	@Override
	public void updateView() {
		// The user is read on each call rather than kept, so calling updateView after a login
		// change shows the new avatar. A null user is passed on to onShowUser as is.
		final UserInfoBean user = BaseApplication.getApplication().getUserInfo();
		AvatarUpdateView.onShowUser(getContext(), mUserIcon, user);
	}
	
	/**
	 * 创建布局
	 */
	public void onCreateView(Activity activity, String title, OnClickListener listener) {
		super.onCreateView(activity);
		// 标题
		setText(title);
		// With a null listener the icon keeps whatever click handler it had, since this class sets
		// none itself.
		if (listener != null) {
			// 用户图标
			mUserIcon.setOnClickListener(listener);
		}
	}
	
	/**
	 * 设置标题
	 */
	public void setText(String text) {
		// A null or empty title clears the text instead of leaving an older title in place.
		if (!TextUtils.isEmpty(text)) {
			mTitleView.setText(text);
		} else {
			mTitleView.setText("");
		}
	}

}
