/*
 * Full user record that extends UserBaseBean with account, contact and profile text, a session id,
 * a token, and creation and update times held as long values. It has no logic; each field is only
 * stored and returned. Birthday, token and creation time can be set but have no getter here.
 */
package com.mellenia.android.api.bean.user;

/**
 * 用户详细信息(登录返回及用户资料).
 * 
 */
public class UserInfoBean extends UserBaseBean {

	private static final long serialVersionUID = 3586470187432069538L;

	/** 用户名 */
	private String userName;

	/** 真实姓名 */
	private String realName;

	/** 邮箱 */
	private String email;

	/** 手机号 */
	private String mobile;

	/** 生日(毫秒) */
	private long birthday;

	/** 性别名称 */
	private String sexName;

	/** 签名 */
	private String signature;

	/** 简介 */
	private String introduce;

	/** 身份证号 */
	private String idcard;

	/** 会话ID(登录后的SESSIONID) */
	private String sessionId;

	/** 验证参数 */
	private String token;

	/** 创建时间(毫秒) */
	private long createDate;

	/** 更新时间(毫秒) */
	private long updateDate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getSexName() {
		return sexName;
	}

	public void setSexName(String sexName) {
		this.sexName = sexName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getSessionId() {
		// Returns the session id exactly as set, with no check; it is null until setSessionId is
		// called.
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getUpdateDate() {
		// Returns the update time as set by setUpdateDate; it is 0 if never set, since long fields
		// default to 0.
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

}
