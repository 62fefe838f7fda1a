/*
 * Fetches the two user dictionaries, sex options and password-protection questions. Each is a GET
 * with null params through the inherited request helper, so only the path differs, and the results
 * arrive in the callback.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;

/**
 * 用户相关的字典
 *
 */
public class UserDictAPI extends MelleniaAPI {

	private static final String URL_GET_SEX_LIST_ALL = "/api/UserDict/GetSexListAll";
	private static final String URL_GET_PASSWORD_PROTECTED_QUESTION_LIST_ALL = "/api/UserDict/GetPasswordProtectedQuestionListAll";

	/**
	 * 获取性别列表
	 * @param callback
	 */
	public static void getSexListAll(RequestCallBack callback) {
		request(URL_GET_SEX_LIST_ALL, "GET", null, null, null, callback);
	}

	/**
	 * 获取密码保护问题列表
	 * @param callback
	 */
	public static void getPasswordProtectedQuestionListAll(RequestCallBack callback) {
		request(URL_GET_PASSWORD_PROTECTED_QUESTION_LIST_ALL, "GET", null, null, null, callback);
	}

}
