/*
 * Wraps the password-protection and recovery endpoints. A signed-in user checks for, reads, adds
 * or updates three question-answer pairs. A user who cannot sign in recovers by user name and
 * those three answers, by email, or by a mobile code. The three question-answer calls share
 * getQuesionParams, so their forms use identical keys, and every call goes through the inherited
 * request helper with results delivered to the callback.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 密码保护与找回密码
 *
 */
public class UserPasswordAPI extends MelleniaAPI {

	private static final String URL_USER_PWD_FIND_QUESION_EXIST = "/api/UserPassword/UserPwdFindQuesionExist";
	private static final String URL_GET_PWD_QUESION_RESULT_ALL = "/api/UserPassword/GetPwdQuesionResultAll";
	private static final String URL_ADD_PWD_QUESION_RESULT_ALL = "/api/UserPassword/AddPwdQuesionResultAll";
	private static final String URL_UPDATE_PWD_QUESION_RESULT_ALL = "/api/UserPassword/UpdatePwdQuesionResultAll";
	private static final String URL_GET_PASSWORD_QUESTION_ID_ALL = "/api/UserPassword/GetPasswordQuestionIdAll";
	private static final String URL_VALIDATE_PWD_QUESION_RESULT_ALL = "/api/UserPassword/ValidatePwdQuesionResultAll";
	private static final String URL_FIND_PASSWORD_BY_EMAIL = "/api/UserPassword/FindPasswordByEmail";
	private static final String URL_REQUEST_MOBILE_CODE = "/api/UserPassword/RequestMobileCode";
	private static final String URL_FIND_PASSWORD_BY_MOBILE = "/api/UserPassword/FindPasswordByMobile";

	/**
	 * 登录用户是否已设置密码保护问题
	 * @param callback
	 */
	public static void userPwdFindQuesionExist(RequestCallBack callback) {
		// Sends GET with null params, so only the path selects the call; getPwdQuesionResultAll
		// works the same way.
		request(URL_USER_PWD_FIND_QUESION_EXIST, "GET", null, null, null, callback);
	}

	/**
	 * 获取登录用户的密码保护问题与答案
	 * @param callback
	 */
	public static void getPwdQuesionResultAll(RequestCallBack callback) {
		request(URL_GET_PWD_QUESION_RESULT_ALL, "GET", null, null, null, callback);
	}

	/**
	 * 设置密码保护问题与答案
	 * @param callback
	 * @param questionId1
	 * @param answer1
	 * @param questionId2
	 * @param answer2
	 * @param questionId3
	 * @param answer3
	 */
	public static void addPwdQuesionResultAll(RequestCallBack callback, long questionId1, String answer1,
			long questionId2, String answer2, long questionId3, String answer3) {
		// Add and update build the same six-key form through getQuesionParams and differ only in
		// the endpoint path.
		RequestParams params = getQuesionParams(questionId1, answer1, questionId2, answer2, questionId3, answer3);

		request(URL_ADD_PWD_QUESION_RESULT_ALL, "POST", null, params, null, callback);
	}

	/**
	 * 修改密码保护问题与答案
	 * @param callback
	 * @param questionId1
	 * @param answer1
	 * @param questionId2
	 * @param answer2
	 * @param questionId3
	 * @param answer3
	 */
	public static void updatePwdQuesionResultAll(RequestCallBack callback, long questionId1, String answer1,
			long questionId2, String answer2, long questionId3, String answer3) {
		RequestParams params = getQuesionParams(questionId1, answer1, questionId2, answer2, questionId3, answer3);

		request(URL_UPDATE_PWD_QUESION_RESULT_ALL, "POST", null, params, null, callback);
	}

	/**
	 * 获取用户设置的密码保护问题ID
	 * @param callback
	 * @param userName
	 */
	public static void getPasswordQuestionIdAll(RequestCallBack callback, String userName) {
		RequestParams params = new RequestParams();
		// Keyed by user name alone, so a caller can fetch the question ids first and then send the
		// answers with validatePwdQuesionResultAll.
		params.put("user_name", userName);

		request(URL_GET_PASSWORD_QUESTION_ID_ALL, "POST", null, params, null, callback);
	}

	/**
	 * 验证密码保护问题的答案，成功后返回新密码
	 * @param callback
	 * @param userName
	 * @param questionId1
	 * @param answer1
	 * @param questionId2
	 * @param answer2
	 * @param questionId3
	 * @param answer3
	 */
	public static void validatePwdQuesionResultAll(RequestCallBack callback, String userName, long questionId1, String answer1,
			long questionId2, String answer2, long questionId3, String answer3) {
		// Starts from the shared question form and then adds user_name as a seventh key. The keys
		// do not overlap, so nothing in the shared form is replaced.
		RequestParams params = getQuesionParams(questionId1, answer1, questionId2, answer2, questionId3, answer3);
		params.put("user_name", userName);

		request(URL_VALIDATE_PWD_QUESION_RESULT_ALL, "POST", null, params, null, callback);
	}

	/**
	 * 通过邮箱找回密码
	 * @param callback
	 * @param email
	 */
	public static void findPasswordByEmail(RequestCallBack callback, String email) {
		RequestParams params = new RequestParams();
		params.put("email", email);

		request(URL_FIND_PASSWORD_BY_EMAIL, "POST", null, params, null, callback);
	}

	/**
	 * 找回密码时，请求手机验证码
	 * @param callback
	 * @param mobile
	 */
	public static void requestMobileCode(RequestCallBack callback, String mobile) {
		RequestParams params = new RequestParams();
		// This path is under UserPassword, not the UserCenter path of the same name, so the
		// recovery code and the binding code come from different endpoints.
		params.put("mobile", mobile);

		request(URL_REQUEST_MOBILE_CODE, "POST", null, params, null, callback);
	}

	/**
	 * 通过手机验证码找回密码，成功后返回新密码
	 * @param callback
	 * @param mobile
	 * @param code
	 */
	public static void findPasswordByMobile(RequestCallBack callback, String mobile, String code) {
		RequestParams params = new RequestParams();
		// The mobile number and the code obtained through requestMobileCode are sent together in
		// one form.
		params.put("mobile", mobile);
		params.put("code", code);

		request(URL_FIND_PASSWORD_BY_MOBILE, "POST", null, params, null, callback);
	}

	/**
	 * Builds the shared form: the ids become text under question_id1 to question_id3, e.g. 4, 7
	 * and 9 become "4", "7" and "9", and the answers go under answer1 to answer3 as given. A fresh
	 * RequestParams is returned on each call, so a caller can add keys without affecting other
	 * calls.
	 */
	private static RequestParams getQuesionParams(long questionId1, String answer1,
			long questionId2, String answer2, long questionId3, String answer3) {
		RequestParams params = new RequestParams();
		params.put("question_id1", String.valueOf(questionId1));
		params.put("answer1", answer1);
		params.put("question_id2", String.valueOf(questionId2));
		params.put("answer2", answer2);
		params.put("question_id3", String.valueOf(questionId3));
		params.put("answer3", answer3);
		return params;
	}

}
