/*
 * Builds the request for each user-center call. Each method packs its arguments into a fresh
 * RequestParams, or passes null when there are none, and hands the path, HTTP verb and params to a
 * helper inherited from MelleniaAPI together with the caller's callback. No state is kept here:
 * the class only fixes which endpoint path and which form keys go with each call. Login goes
 * through the inherited userLogin helper, while every other method uses request, and results reach
 * the caller only through the callback.
 */
package com.mellenia.android.api;

import android.text.TextUtils;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.io.File;

/**
 * 用户中心
 *
 */
public class UserCenterAPI extends MelleniaAPI {

	/**
	 * Endpoint paths are relative to the server address and are passed as the first argument of
	 * the inherited helper. UserDeviceAPI has the same GetDateGroupList suffix under a different
	 * prefix, so only the full path tells the two apart.
	 */
	private static final String URL_USER_LOGIN = "/api/UserCenter/UserLogin";
	private static final String URL_CREATE_USER = "/api/UserCenter/CreateUser";
	private static final String URL_USER_LOGOUT = "/api/UserCenter/UserLogout";
	private static final String URL_GET_USER_INFO = "/api/UserCenter/GetUserInfo";
	private static final String URL_GET_USER_BASE_INFO = "/api/UserCenter/GetUserBaseInfo";
	private static final String URL_UPDATE_INFO = "/api/UserCenter/UpdateInfo";
	private static final String URL_UPDATE_SEX = "/api/UserCenter/UpdateSex";
	private static final String URL_UPDATE_IDCARD = "/api/UserCenter/UpdateIdcard";
	private static final String URL_UPDATE_PASSWORD = "/api/UserCenter/UpdatePassword";
	private static final String URL_SEND_VALIDATE_EMAIL = "/api/UserCenter/SendValidateEmail";
	private static final String URL_REQUEST_MOBILE_CODE = "/api/UserCenter/RequestMobileCode";
	private static final String URL_UPDATE_MOBILE = "/api/UserCenter/UpdateMobile";
	private static final String URL_UPDATE_AVATAR = "/api/UserCenter/UpdateAvatar";
	private static final String URL_GET_DATE_GROUP_LIST = "/api/UserCenter/GetDateGroupList";
	private static final String URL_GET_TOTAL_COUNT = "/api/UserCenter/GetTotalCount";
	private static final String URL_GET_USER_LIST = "/api/UserCenter/GetUserList";

	/**
	 * 用户登录（排在请求队列的最前面）
	 * @param callback
	 * @param userName
	 * @param password
	 */
	public static void userLogin(RequestCallBack callback, String userName, String password) {
		// Both credentials are put without any emptiness check, unlike the optional keys in
		// createUser and updateIdcard.
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("password", password);

		// Unlike every other call in this class, login goes through the inherited userLogin
		// overload instead of request. The argument shape is the same, so only the helper differs.
		userLogin(URL_USER_LOGIN, "POST", null, params, null, callback);
	}

	/**
	 * 注册新用户
	 * @param callback
	 * @param userName
	 * @param nickName
	 * @param password
	 * @param appName
	 */
	public static void createUser(RequestCallBack callback, String userName, String nickName, String password, String appName) {
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("nickname", nickName);
		params.put("password", password);
		// app_name is optional: a null or empty appName leaves the key out entirely instead of
		// sending an empty value.
		if (!TextUtils.isEmpty(appName)) {
			params.put("app_name", appName);
		}

		request(URL_CREATE_USER, "POST", null, params, null, callback);
	}

	/**
	 * 用户退出登录
	 * @param callback
	 */
	public static void userLogout(RequestCallBack callback) {
		// Sends GET with null params, so only the path selects what is done. getUserInfo and
		// getTotalCount work the same way.
		request(URL_USER_LOGOUT, "GET", null, null, null, callback);
	}

	/**
	 * 获取登录用户的详细信息
	 * @param callback
	 */
	public static void getUserInfo(RequestCallBack callback) {
		request(URL_GET_USER_INFO, "GET", null, null, null, callback);
	}

	/**
	 * 获取用户的基本信息
	 * @param callback
	 * @param userId
	 */
	public static void getUserBaseInfo(RequestCallBack callback, long userId) {
		RequestParams params = new RequestParams();
		// The numeric id is turned into text for the form, e.g. 1024 becomes "1024".
		params.put("user_id", String.valueOf(userId));

		request(URL_GET_USER_BASE_INFO, "POST", null, params, null, callback);
	}

	/**
	 * 修改用户信息的一项
	 * @param callback
	 * @param field realname, nickname, signature or introduce
	 * @param value
	 */
	public static void updateInfo(RequestCallBack callback, String field, String value) {
		RequestParams params = new RequestParams();
		// The caller's field name becomes the form key itself, so updateInfo(cb, "nickname",
		// "Ann") sends nickname=Ann. Nothing here checks the name against the four fields listed
		// above.
		params.put(field, value);

		request(URL_UPDATE_INFO, "POST", null, params, null, callback);
	}

	/**
	 * 修改性别
	 * @param callback
	 * @param sexId
	 * @param sexName
	 */
	public static void updateSex(RequestCallBack callback, long sexId, String sexName) {
		RequestParams params = new RequestParams();
		// Both the numeric sex id and its display name are sent, and the two are not cross-checked
		// here.
		params.put("sex", String.valueOf(sexId));
		params.put("sexname", sexName);

		request(URL_UPDATE_SEX, "POST", null, params, null, callback);
	}

	/**
	 * 修改身份证号
	 * @param callback
	 * @param oldIdcard
	 * @param newIdcard
	 */
	public static void updateIdcard(RequestCallBack callback, String oldIdcard, String newIdcard) {
		RequestParams params = new RequestParams();
		// old_idcard is sent only when known: a null or empty oldIdcard omits the key, while
		// idcard is always put.
		if (!TextUtils.isEmpty(oldIdcard)) {
			params.put("old_idcard", oldIdcard);
		}
		params.put("idcard", newIdcard);

		request(URL_UPDATE_IDCARD, "POST", null, params, null, callback);
	}

	/**
	 * 修改密码
	 * @param callback
	 * @param oldPassword
	 * @param newPassword
	 */
	public static void updatePassword(RequestCallBack callback, String oldPassword, String newPassword) {
		RequestParams params = new RequestParams();
		// The old password goes under old_password and the new one under password, in the same
		// request.
		params.put("old_password", oldPassword);
		params.put("password", newPassword);

		request(URL_UPDATE_PASSWORD, "POST", null, params, null, callback);
	}

	/**
	 * 发送验证邮件
	 * @param callback
	 * @param email
	 */
	public static void sendValidateEmail(RequestCallBack callback, String email) {
		RequestParams params = new RequestParams();
		params.put("email", email);

		request(URL_SEND_VALIDATE_EMAIL, "POST", null, params, null, callback);
	}

	/**
	 * 绑定手机时，请求手机验证码
	 * @param callback
	 * @param mobile
	 */
	public static void requestMobileCode(RequestCallBack callback, String mobile) {
		RequestParams params = new RequestParams();
		// updateMobile below sends this same mobile together with the code obtained through this
		// call.
		params.put("mobile", mobile);

		request(URL_REQUEST_MOBILE_CODE, "POST", null, params, null, callback);
	}

	/**
	 * 绑定手机
	 * @param callback
	 * @param mobile
	 * @param code
	 */
	public static void updateMobile(RequestCallBack callback, String mobile, String code) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("code", code);

		request(URL_UPDATE_MOBILE, "POST", null, params, null, callback);
	}

	/**
	 * 上传用户头像
	 * @param callback
	 * @param filepath
	 */
	public static void updateAvatar(RequestCallBack callback, String filepath) {
		RequestParams params = new RequestParams();
		// The avatar is sent as a File under the key file. new File throws NullPointerException
		// for a null filepath before any request starts, and the file's existence is not checked
		// here.
		params.put("file", new File(filepath));

		request(URL_UPDATE_AVATAR, "POST", null, params, null, callback);
	}

	/**
	 * 获取每天新增用户个数的列表
	 * @param callback
	 * @param page_index
	 */
	public static void getDateGroupList(RequestCallBack callback, int page_index) {
		RequestParams params = new RequestParams();
		// Paging uses the shared PAGE_INDEX and PAGE_SIZE keys. The size is fixed to the inherited
		// default, so callers choose only the page number, e.g. page_index 3 becomes "3".
		params.put(PAGE_INDEX, String.valueOf(page_index));
		params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));

		request(URL_GET_DATE_GROUP_LIST, "POST", null, params, null, callback);
	}

	/**
	 * 获取用户总数
	 * @param callback
	 */
	public static void getTotalCount(RequestCallBack callback) {
		// GET with null params: the count request carries only its path.
		request(URL_GET_TOTAL_COUNT, "GET", null, null, null, callback);
	}

	/**
	 * 获取某天注册的用户列表
	 * @param callback
	 * @param date yyyy-MM-dd, empty for all days
	 * @param page_index
	 */
	public static void getUserList(RequestCallBack callback, String date, int page_index) {
		RequestParams params = new RequestParams();
		// A null or empty date leaves the key out, which the doc comment describes as listing all
		// days. Otherwise the date is sent as given, without a format check.
		if (!TextUtils.isEmpty(date)) {
			params.put("date", date);
		}
		params.put(PAGE_INDEX, String.valueOf(page_index));
		params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));

		request(URL_GET_USER_LIST, "POST", null, params, null, callback);
	}

}
