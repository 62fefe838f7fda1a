/*
 * Plain data holder for one saved login. It holds the user's identity and profile fields, the
 * password, flags for remembering the password, automatic login and logout, and the last login
 * time in milliseconds. copy fills only the identity and profile fields from a UserInfoBean. It
 * leaves the password, flags and time as they were, so refreshing an existing record keeps those
 * settings.
 */
package com.mellenia.android.user.db;

import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.user.UserInfoBean;

/**
 * 登录记录(user_login表的一行).
 * 
 */
public class UserLoginBean {

	/** 用户ID */
	private long userId;

	/** 用户名 */
	private String userName;

	/** 昵称 */
	private String nickName;

	/** 头像 */
	private FileAvatarBean avatar;

	/** 性别 */
	private int sex;

	/** 密码(明文, 保存时加密) */
	private String password;

	/** 是否保存密码 */
	private boolean savePwd;

	/** 是否自动登录 */
	private boolean authLogin;

	/** 是否已注销 */
	private boolean logout;

	/** 最近登录时间(毫秒) */
	private long updateDate;

	/**
	 * 从登录返回的用户信息复制用户ID、用户名、昵称、头像和性别
	 * @param info 用户信息
	 */
	public void copy(UserInfoBean info) {
		// info must not be null, since its getters are called directly.
		userId = info.getUserId();
		userName = info.getUserName();
		nickName = info.getNickName();
		avatar = info.getAvatar();
		sex = info.getSex();
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public FileAvatarBean getAvatar() {
		return avatar;
	}

	public void setAvatar(FileAvatarBean avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSavePwd() {
		return savePwd;
	}

	public void setSavePwd(boolean savePwd) {
		this.savePwd = savePwd;
	}

	public boolean isAuthLogin() {
		return authLogin;
	}

	public void setAuthLogin(boolean authLogin) {
		this.authLogin = authLogin;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

}
