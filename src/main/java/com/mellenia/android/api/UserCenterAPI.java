package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 用户中心接口.
 * 
 */
public class UserCenterAPI extends MelleniaAPI {

	private static final String URL_USER_LOGIN = "/api/UserCenter/UserLogin";

	/**
	 * 用户登录(排在请求队列最前面), 返回内容由UserCenterParseAPI.userLogin解析
	 * @param callback 回调
	 * @param userName 用户名
	 * @param password 密码
	 */
	public static void userLogin(RequestCallBack callback, String userName, String password) {
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("password", password);

		userLogin(URL_USER_LOGIN, "POST", null, params, null, callback);
	}

}
