// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/UserCenter endpoints (accounts, sessions, profile, avatar, email, mobile, admin user lists).
package com.mellenia.android.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Users kept in {@link Store#users()} with their password; the admin (user_id 10000, the id the app
 * treats as admin) is seeded as "admin" / "admin123". Login opens a session (cookie SESSIONID), logout
 * ends it. Mails the server sends go to the table "mail" (to, subject, content), SMS codes to the table
 * "mobile_code" and are also answered as {"code": ...}, so the app fills them in. Also holds the
 * error codes and row helpers of the other user groups.
 */
public class UserCenterApi implements ApiGroup {

	/** user_id of the admin, as the app checks it (AccountSettingFragment, FeedbackEditFragment). */
	public static final long ADMIN_ID = 10000;
	public static final String ADMIN_NAME = "admin";
	public static final String ADMIN_PASSWORD = "admin123";

	/** The user name is already registered. */
	public static final int NAME_USED = 1401;
	/** Wrong user name or password. */
	public static final int WRONG_LOGIN = 1402;
	/** The old password is wrong. */
	public static final int WRONG_OLD_PASSWORD = 1403;
	/** The old id card number is wrong. */
	public static final int WRONG_IDCARD = 1404;
	/** The answers to the security questions are wrong. */
	public static final int WRONG_ANSWERS = 1405;
	/** The email is malformed, or no user has it validated. */
	public static final int WRONG_EMAIL = 1406;
	/** The mobile number is malformed. */
	public static final int WRONG_MOBILE_FORMAT = 1407;
	/** The mobile number or its code is wrong (or the number belongs to someone else / no one). */
	public static final int WRONG_MOBILE_CODE = 1408;
	/** The security questions are not set. */
	public static final int NO_QUESTIONS = 1409;
	/** The security questions are already set. */
	public static final int QUESTIONS_SET = 1410;
	/** No such user. */
	public static final int NO_USER = 1411;
	/** Only the admin may do this. */
	public static final int ADMIN_ONLY = 1412;
	/** The feedback is not the caller's, or already replied to. */
	public static final int FEEDBACK_LOCKED = 1413;

	/** Fields of a user's answer (UserCenterParseAPI.getUserInfo), taken from the row. */
	private static final String[] INFO_FIELDS = { "user_id", "user_name", "realname", "nickname", "email", "email_validate",
			"mobile", "birthday", "sex", "sexname", "signature", "introduce", "avatar", "idcard", "token",
			"create_date", "update_date" };

	/** Profile fields /api/UserCenter/UpdateInfo may change. */
	private static final String[] EDIT_FIELDS = { "realname", "nickname", "signature", "introduce" };

	private static final Pattern EMAIL = Pattern.compile("^[a-zA-Z0-9_.+\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,}$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");
	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public void register(final ServerStub server) {
		final Store store = server.getStore();
		synchronized (store) {
			if (store.users().get(ADMIN_ID) == null) {
				JSONObject admin = newUser(ADMIN_NAME, ADMIN_PASSWORD, "Admin", "");
				put(admin, "user_id", ADMIN_ID);
				store.users().insert(admin);
			}
		}

		server.handle("/api/UserCenter/UserLogin", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject user = store.users().find("user_name", req.requireParam("user_name"));
				if (user == null || !user.optString("password").equals(req.getParam("password"))) {
					throw new ApiException(WRONG_LOGIN, "wrong user name or password");
				}
				return login(store, user);
			}
		});

		server.handle("/api/UserCenter/CreateUser", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String name = req.requireParam("user_name");
				if (store.users().find("user_name", name) != null) {
					throw new ApiException(NAME_USED, "user name already used: " + name);
				}
				JSONObject user = newUser(name, req.requireParam("password"), req.getParam("nickname", name),
						req.getParam("app_name", ""));
				store.users().insert(user);
				return login(store, user);
			}
		});

		server.handle("/api/UserCenter/UserLogout", new ApiHandler() {
			@Override
			public String handle(Request req) {
				if (req.getSessionId() != null) {
					store.removeSession(req.getSessionId());
				}
				return "";
			}
		});

		server.handleLogin("/api/UserCenter/GetUserInfo", new ApiHandler() {
			@Override
			public String handle(Request req) {
				return userInfo(req.getUser(), req.getSessionId()).toString();
			}
		});

		server.handle("/api/UserCenter/GetUserBaseInfo", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject user = store.users().get(req.requireLong("user_id"));
				if (user == null) {
					throw new ApiException(NO_USER, "no user " + req.getParam("user_id"));
				}
				return baseInfo(user).toString();
			}
		});

		server.handleLogin("/api/UserCenter/UpdateInfo", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject user = req.getUser();
				boolean changed = false;
				for (String field : EDIT_FIELDS) {
					String value = req.getParam(field);
					if (value != null) {
						put(user, field, value);
						changed = true;
					}
				}
				if (!changed) {
					throw new ApiException(ApiException.BAD_PARAM, "none of realname, nickname, signature, introduce");
				}
				touch(user);
				return "";
			}
		});

		server.handleLogin("/api/UserCenter/UpdateSex", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject sex = store.table(UserDictApi.SEX).get(req.requireLong("sex"));
				if (sex == null) {
					throw new ApiException(ApiException.BAD_PARAM, "unknown sex " + req.getParam("sex"));
				}
				JSONObject user = req.getUser();
				put(user, "sex", sex.optLong("id"));
				put(user, "sexname", sex.optString("name"));
				touch(user);
				return "";
			}
		});

		server.handleLogin("/api/UserCenter/UpdateIdcard", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject user = req.getUser();
				String idcard = user.optString("idcard");
				if (idcard.length() > 0 && !idcard.equals(req.getParam("old_idcard"))) {
					throw new ApiException(WRONG_IDCARD, "old id card number is wrong");
				}
				put(user, "idcard", req.requireParam("idcard"));
				touch(user);
				return "";
			}
		});

		server.handleLogin("/api/UserCenter/UpdatePassword", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject user = req.getUser();
				if (!user.optString("password").equals(req.getParam("old_password"))) {
					throw new ApiException(WRONG_OLD_PASSWORD, "old password is wrong");
				}
				put(user, "password", req.requireParam("password"));
				touch(user);
				return "";
			}
		});

		server.handleLogin("/api/UserCenter/SendValidateEmail", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String email = req.requireParam("email");
				if (!EMAIL.matcher(email).matches()) {
					throw new ApiException(WRONG_EMAIL, "bad email " + email);
				}
				JSONObject user = req.getUser();
				put(user, "email", email);
				put(user, "email_validate", 0);
				String token = UUID.randomUUID().toString().replace("-", "");
				put(user, "email_token", token);
				touch(user);
				sendMail(store, email, "Validate your email", "Open this link to validate your email: "
						+ server.getBaseUrl() + "/api/UserCenter/ValidateEmail?token=" + token);
				return "";
			}
		});

		server.handle("/api/UserCenter/ValidateEmail", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject user = store.users().find("email_token", req.requireParam("token"));
				if (user == null) {
					throw new ApiException(WRONG_EMAIL, "unknown token");
				}
				put(user, "email_validate", 1);
				user.remove("email_token");
				touch(user);
				return "";
			}
		});

		server.handleLogin("/api/UserCenter/RequestMobileCode", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String mobile = requireMobile(req);
				JSONObject owner = store.users().find("mobile", mobile);
				if (owner != null && owner.optLong("user_id") != req.getUser().optLong("user_id")) {
					throw new ApiException(WRONG_MOBILE_CODE, "mobile used by another user");
				}
				return sendCode(store, "bind", mobile);
			}
		});

		server.handleLogin("/api/UserCenter/UpdateMobile", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String mobile = requireMobile(req);
				useCode(store, "bind", mobile, req.getParam("code"));
				JSONObject user = req.getUser();
				put(user, "mobile", mobile);
				touch(user);
				return "";
			}
		});

		server.handleLogin("/api/UserCenter/UpdateAvatar", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				Request.Upload file = req.getFile("file");
				if (file == null || file.getData().length == 0) {
					throw new ApiException(ApiException.BAD_PARAM, "missing file");
				}
				JSONObject user = req.getUser();
				String name = "avatar_" + user.optLong("user_id") + "_" + System.currentTimeMillis() + ".png";
				store.putFile(name, file.getData());
				String avatar = put(new JSONObject(), "url", "/files/" + name).toString();
				put(user, "avatar", avatar);
				touch(user);
				return avatar;
			}
		});

		server.handleLogin("/api/UserCenter/GetDateGroupList", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				requireAdmin(req);
				return page(dateGroups(store.users().list(), "create_date"), req).toString();
			}
		});

		server.handleLogin("/api/UserCenter/GetTotalCount", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				requireAdmin(req);
				return put(new JSONObject(), "count", store.users().size()).toString();
			}
		});

		server.handleLogin("/api/UserCenter/GetUserList", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				requireAdmin(req);
				List<JSONObject> rows = newestFirst(onDate(store.users().list(), "create_date", req.getParam("date")));
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject user : rows) {
					JSONObject item = baseInfo(user);
					put(item, "user_name", user.optString("user_name"));
					put(item, "update_date", user.optString("update_date"));
					items.add(item);
				}
				return page(items, req).toString();
			}
		});
	}

	/**
	 * A new user row (not yet inserted).
	 */
	private static JSONObject newUser(String name, String password, String nickname, String appName) {
		JSONObject user = new JSONObject();
		put(user, "user_name", name);
		put(user, "password", password);
		put(user, "realname", "");
		put(user, "nickname", nickname);
		put(user, "email", "");
		put(user, "email_validate", 0);
		put(user, "mobile", "");
		put(user, "birthday", "");
		put(user, "sex", 0);
		put(user, "sexname", "");
		put(user, "signature", "");
		put(user, "introduce", "");
		put(user, "avatar", "");
		put(user, "idcard", "");
		put(user, "app_name", appName);
		put(user, "create_date", Store.now());
		put(user, "update_date", Store.now());
		return user;
	}

	/**
	 * Opens a session for the user.
	 *
	 * @return the user's answer with its session_id
	 */
	private static String login(Store store, JSONObject user) {
		put(user, "token", UUID.randomUUID().toString().replace("-", ""));
		String sessionId = store.createSession(user.optLong("user_id"));
		return userInfo(user, sessionId).toString();
	}

	/**
	 * @param user a user row
	 * @param sessionId the caller's session
	 * @return the fields UserCenterParseAPI.getUserInfo reads (no password)
	 */
	static JSONObject userInfo(JSONObject user, String sessionId) {
		JSONObject info = new JSONObject();
		for (String field : INFO_FIELDS) {
			put(info, field, user.opt(field) == null ? "" : user.opt(field));
		}
		put(info, "session_id", sessionId == null ? "" : sessionId);
		return info;
	}

	/**
	 * @param user a user row
	 * @return user_id, nickname, sex, avatar (UserCenterParseAPI.getUserBaseInfo)
	 */
	static JSONObject baseInfo(JSONObject user) {
		JSONObject info = new JSONObject();
		put(info, "user_id", user.optLong("user_id"));
		put(info, "nickname", user.optString("nickname"));
		put(info, "sex", user.optInt("sex"));
		put(info, "avatar", user.optString("avatar"));
		return info;
	}

	/**
	 * @throws ApiException 1412 unless the session's user is the admin
	 */
	static void requireAdmin(Request req) throws ApiException {
		if (req.requireUser().optLong("user_id") != ADMIN_ID) {
			throw new ApiException(ADMIN_ONLY, "admin only");
		}
	}

	/**
	 * @return the param mobile
	 * @throws ApiException 1407 if it is not a mobile number
	 */
	static String requireMobile(Request req) throws ApiException {
		String mobile = req.getParam("mobile", "");
		if (!MOBILE.matcher(mobile).matches()) {
			throw new ApiException(WRONG_MOBILE_FORMAT, "bad mobile " + mobile);
		}
		return mobile;
	}

	/**
	 * "Sends" a new 6-digit SMS code to a mobile (kept in the table "mobile_code", replacing an older one).
	 *
	 * @param purpose what the code is for ("bind", "recovery")
	 * @return {"code": the code}, answered so the app can fill it in
	 */
	static String sendCode(Store store, String purpose, String mobile) {
		Table codes = store.table("mobile_code");
		for (JSONObject row : codes.findAll("mobile", mobile)) {
			if (purpose.equals(row.optString("purpose"))) {
				codes.delete(row.optLong("id"));
			}
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject row = new JSONObject();
		put(row, "purpose", purpose);
		put(row, "mobile", mobile);
		put(row, "code", code);
		put(row, "create_date", Store.now());
		codes.insert(row);
		return put(new JSONObject(), "code", code).toString();
	}

	/**
	 * Uses up the SMS code sent to a mobile.
	 *
	 * @throws ApiException 1408 if no such code was sent
	 */
	static void useCode(Store store, String purpose, String mobile, String code) throws ApiException {
		Table codes = store.table("mobile_code");
		for (JSONObject row : codes.findAll("mobile", mobile)) {
			if (purpose.equals(row.optString("purpose")) && row.optString("code").equals(code)) {
				codes.delete(row.optLong("id"));
				return;
			}
		}
		throw new ApiException(WRONG_MOBILE_CODE, "wrong code");
	}

	/**
	 * "Sends" a mail: keeps it in the table "mail".
	 */
	static void sendMail(Store store, String to, String subject, String content) {
		JSONObject mail = new JSONObject();
		put(mail, "to", to);
		put(mail, "subject", subject);
		put(mail, "content", content);
		put(mail, "create_date", Store.now());
		store.table("mail").insert(mail);
	}

	/**
	 * @return a new random password of 5 letters and 3 digits (the app's password rules)
	 */
	static String newPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			sb.append((char) ('a' + RANDOM.nextInt(26)));
		}
		for (int i = 0; i < 3; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}

	/**
	 * Sets update_date of a row to now.
	 */
	static void touch(JSONObject row) {
		put(row, "update_date", Store.now());
	}

	/**
	 * @param rows rows with a date field "yyyy-MM-dd HH:mm:ss"
	 * @param field the date field
	 * @param date "yyyy-MM-dd", or null / empty for all
	 * @return the rows of that day
	 */
	static List<JSONObject> onDate(List<JSONObject> rows, String field, String date) {
		if (date == null || date.length() == 0) {
			return rows;
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optString(field).startsWith(date)) {
				result.add(row);
			}
		}
		return result;
	}

	/**
	 * @return the rows in reverse insertion order
	 */
	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> result = new ArrayList<JSONObject>(rows);
		Collections.reverse(result);
		return result;
	}

	/**
	 * @param rows rows with a date field "yyyy-MM-dd ..."
	 * @param field the date field
	 * @return one {date "yyyy-MM-dd", counts} per day, newest day first
	 */
	static List<JSONObject> dateGroups(List<JSONObject> rows, String field) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JSONObject row : rows) {
			String day = row.optString(field);
			day = day.length() >= 10 ? day.substring(0, 10) : day;
			Integer count = counts.get(day);
			counts.put(day, count == null ? 1 : count + 1);
		}
		List<String> days = new ArrayList<String>(counts.keySet());
		Collections.sort(days, Collections.reverseOrder());
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (String day : days) {
			JSONObject item = new JSONObject();
			put(item, "date", day);
			put(item, "counts", counts.get(day));
			result.add(item);
		}
		return result;
	}

	/**
	 * One page of items, by the params page_index (from 1, default 1) and page_size (default 20).
	 *
	 * @return {count (pages), page, total (items), result_list}
	 */
	static JSONObject page(List<JSONObject> items, Request req) throws ApiException {
		int page = (int) Math.max(1, req.getParam("page_index") == null ? 1 : req.requireLong("page_index"));
		int size = (int) Math.max(1, req.getParam("page_size") == null ? 20 : req.requireLong("page_size"));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < items.size() && i < page * size; i++) {
			list.put(items.get(i));
		}
		JSONObject result = new JSONObject();
		put(result, "count", (items.size() + size - 1) / size);
		put(result, "page", page);
		put(result, "total", items.size());
		put(result, "result_list", list);
		return result;
	}

	/**
	 * JSONObject.put without the checked exception.
	 *
	 * @return the object
	 */
	static JSONObject put(JSONObject object, String key, Object value) {
		try {
			return object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
