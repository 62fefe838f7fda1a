/*
 * Basic user identity (id, nick name, sex code and avatar) held on top of BaseBean with plain
 * getters and setters. UserInfoBean extends it with account and profile details.
 */
package com.mellenia.android.api.bean.user;

import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.FileAvatarBean;

/**
 * 用户基本信息(用户ID, 昵称, 性别, 头像).
 * 
 */
public class UserBaseBean extends BaseBean {

	private static final long serialVersionUID = -7394582310474640321L;

	/** 用户ID */
	private long userId;

	/** 昵称 */
	private String nickName;

	/** 性别(1、4 = 男) */
	private int sex;

	/** 头像 */
	private FileAvatarBean avatar;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public FileAvatarBean getAvatar() {
		// Returns the stored FileAvatarBean reference itself. It stays null until setAvatar is
		// called, so callers must check it before reading the url.
		return avatar;
	}

	public void setAvatar(FileAvatarBean avatar) {
		this.avatar = avatar;
	}

}
