// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/UserPassword endpoints (security questions and password recovery).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

/**
 * Security questions per user in the table "pwd_question" (user_id, question_id1..3, answer1..3; the ids
 * must be in {@link UserDictApi#QUESTION}). Password recovery by the questions, by a validated email (the new
 * password is mailed) or by an SMS code to the bound mobile; recovery by questions or mobile answers the new
 * password as {"password": ...}.
 */
public class UserPasswordApi implements ApiGroup {

	private static final String TABLE = "pwd_question";

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();

		server.handleLogin("/api/UserPassword/UserPwdFindQuesionExist", new ApiHandler() {
			@Override
			public String handle(Request req) {
				boolean exist = store.table(TABLE).find("user_id", req.getUser().optLong("user_id")) != null;
				return UserCenterApi.put(new JSONObject(), "exist", exist).toString();
			}
		});

		server.handleLogin("/api/UserPassword/GetPwdQuesionResultAll", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject row = store.table(TABLE).find("user_id", req.getUser().optLong("user_id"));
				if (row == null) {
					throw new ApiException(UserCenterApi.NO_QUESTIONS, "no security questions");
				}
				JSONObject result = new JSONObject();
				for (int i = 1; i <= 3; i++) {
					UserCenterApi.put(result, "question_id" + i, row.optLong("question_id" + i));
					UserCenterApi.put(result, "answer" + i, row.optString("answer" + i));
				}
				return result.toString();
			}
		});

		server.handleLogin("/api/UserPassword/AddPwdQuesionResultAll", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				long userId = req.getUser().optLong("user_id");
				if (store.table(TABLE).find("user_id", userId) != null) {
					throw new ApiException(UserCenterApi.QUESTIONS_SET, "security questions already set");
				}
				JSONObject row = UserCenterApi.put(new JSONObject(), "user_id", userId);
				setAnswers(store, row, req);
				store.table(TABLE).insert(row);
				return "";
			}
		});

		server.handleLogin("/api/UserPassword/UpdatePwdQuesionResultAll", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject row = store.table(TABLE).find("user_id", req.getUser().optLong("user_id"));
				if (row == null) {
					throw new ApiException(UserCenterApi.NO_QUESTIONS, "no security questions");
				}
				setAnswers(store, row, req);
				return "";
			}
		});

		server.handle("/api/UserPassword/GetPasswordQuestionIdAll", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject user = requireUserByName(store, req);
				JSONObject row = store.table(TABLE).find("user_id", user.optLong("user_id"));
				JSONObject result = new JSONObject();
				if (row != null) {
					for (int i = 1; i <= 3; i++) {
						UserCenterApi.put(result, "question_id" + i, row.optLong("question_id" + i));
					}
				}
				return result.toString();
			}
		});

		server.handle("/api/UserPassword/ValidatePwdQuesionResultAll", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject user = requireUserByName(store, req);
				JSONObject row = store.table(TABLE).find("user_id", user.optLong("user_id"));
				if (row == null) {
					throw new ApiException(UserCenterApi.NO_QUESTIONS, "no security questions");
				}
				for (int i = 1; i <= 3; i++) {
					if (row.optLong("question_id" + i) != req.requireLong("question_id" + i)
							|| !row.optString("answer" + i).equals(req.getParam("answer" + i, "").trim())) {
						throw new ApiException(UserCenterApi.WRONG_ANSWERS, "wrong answers");
					}
				}
				return resetPassword(user);
			}
		});

		server.handle("/api/UserPassword/FindPasswordByEmail", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String email = req.requireParam("email");
				JSONObject user = null;
				for (JSONObject row : store.users().findAll("email", email)) {
					if (row.optInt("email_validate") == 1) {
						user = row;
					}
				}
				if (user == null) {
					throw new ApiException(UserCenterApi.WRONG_EMAIL, "no user with the validated email " + email);
				}
				String password = UserCenterApi.newPassword();
				UserCenterApi.put(user, "password", password);
				UserCenterApi.touch(user);
				UserCenterApi.sendMail(store, email, "Your new password", "The new password of "
						+ user.optString("user_name") + " is " + password);
				return "";
			}
		});

		server.handle("/api/UserPassword/RequestMobileCode", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String mobile = UserCenterApi.requireMobile(req);
				if (store.users().find("mobile", mobile) == null) {
					throw new ApiException(UserCenterApi.WRONG_MOBILE_CODE, "no user with the mobile " + mobile);
				}
				return UserCenterApi.sendCode(store, "recovery", mobile);
			}
		});

		server.handle("/api/UserPassword/FindPasswordByMobile", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String mobile = UserCenterApi.requireMobile(req);
				JSONObject user = store.users().find("mobile", mobile);
				if (user == null) {
					throw new ApiException(UserCenterApi.WRONG_MOBILE_CODE, "no user with the mobile " + mobile);
				}
				UserCenterApi.useCode(store, "recovery", mobile, req.getParam("code"));
				return resetPassword(user);
			}
		});
	}

	/**
	 * Copies question_id1..3 (known questions) and answer1..3 (not empty, trimmed) from the call to the row.
	 */
	private static void setAnswers(Store store, JSONObject row, Request req) throws ApiException {
		for (int i = 1; i <= 3; i++) {
			long questionId = req.requireLong("question_id" + i);
			if (store.table(UserDictApi.QUESTION).get(questionId) == null) {
				throw new ApiException(ApiException.BAD_PARAM, "unknown question " + questionId);
			}
			String answer = req.requireParam("answer" + i).trim();
			UserCenterApi.put(row, "question_id" + i, questionId);
			UserCenterApi.put(row, "answer" + i, answer);
		}
	}

	/**
	 * @return the user of the param user_name
	 * @throws ApiException 1411 if there is none
	 */
	private static JSONObject requireUserByName(Store store, Request req) throws ApiException {
		JSONObject user = store.users().find("user_name", req.requireParam("user_name"));
		if (user == null) {
			throw new ApiException(UserCenterApi.NO_USER, "no user " + req.getParam("user_name"));
		}
		return user;
	}

	/**
	 * Gives the user a new random password.
	 *
	 * @return {"password": the new password}
	 */
	private static String resetPassword(JSONObject user) {
		String password = UserCenterApi.newPassword();
		UserCenterApi.put(user, "password", password);
		UserCenterApi.touch(user);
		return UserCenterApi.put(new JSONObject(), "password", password).toString();
	}
}
