// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/UserFeedback endpoints (users' feedback and the admin's replies).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback rows in the table "feedback" (user_id, title, content, status 0 open / 2 solved, reply_user_id,
 * reply_date, reply_content, app and device fields, create_date, update_date). Every call needs a login;
 * a user changes only his own feedback and only before it is replied to; the admin replies and deletes.
 */
public class UserFeedbackApi implements ApiGroup {

	private static final String TABLE = "feedback";

	private static final String[] DEVICE_FIELDS = { "app_name", "app_version", "android_version", "manufacturer", "model" };

	/** Fields of a feedback of the lists (UserFeedbackParseAPI.getList), besides "user". */
	private static final String[] LIST_FIELDS = { "id", "title", "content", "status", "reply_user_id", "reply_date",
			"reply_content", "update_date", "app_name", "app_version", "android_version", "manufacturer", "model" };

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();

		server.handleLogin("/api/UserFeedback/Add", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject row = new JSONObject();
				UserCenterApi.put(row, "user_id", req.getUser().optLong("user_id"));
				UserCenterApi.put(row, "title", req.requireParam("title"));
				UserCenterApi.put(row, "content", req.requireParam("content"));
				UserCenterApi.put(row, "status", 0);
				UserCenterApi.put(row, "reply_user_id", 0);
				UserCenterApi.put(row, "reply_date", "");
				UserCenterApi.put(row, "reply_content", "");
				for (String field : DEVICE_FIELDS) {
					UserCenterApi.put(row, field, req.getParam(field, ""));
				}
				UserCenterApi.put(row, "create_date", Store.now());
				UserCenterApi.touch(row);
				long id = store.table(TABLE).insert(row);
				return UserCenterApi.put(new JSONObject(), "id", id).toString();
			}
		});

		server.handleLogin("/api/UserFeedback/Update", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject row = requireFeedback(store, req);
				if (row.optLong("user_id") != req.getUser().optLong("user_id") || row.optLong("reply_user_id") > 0) {
					throw new ApiException(UserCenterApi.FEEDBACK_LOCKED, "feedback can't be changed");
				}
				UserCenterApi.put(row, "title", req.requireParam("title"));
				UserCenterApi.put(row, "content", req.requireParam("content"));
				UserCenterApi.touch(row);
				return "";
			}
		});

		server.handleLogin("/api/UserFeedback/UpdateReply", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				UserCenterApi.requireAdmin(req);
				JSONObject row = requireFeedback(store, req);
				UserCenterApi.put(row, "reply_user_id", req.getUser().optLong("user_id"));
				UserCenterApi.put(row, "reply_date", Store.now());
				UserCenterApi.put(row, "reply_content", req.requireParam("reply_content"));
				UserCenterApi.put(row, "status", req.requireLong("status"));
				UserCenterApi.touch(row);
				return "";
			}
		});

		server.handleLogin("/api/UserFeedback/Delete", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				UserCenterApi.requireAdmin(req);
				store.table(TABLE).delete(requireFeedback(store, req).optLong("id"));
				return "";
			}
		});

		server.handleLogin("/api/UserFeedback/GetList", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				return list(store, store.table(TABLE).list(), req);
			}
		});

		server.handleLogin("/api/UserFeedback/GetMyList", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				return list(store, store.table(TABLE).findAll("user_id", req.getUser().optLong("user_id")), req);
			}
		});
	}

	/**
	 * @return the feedback of the param id
	 * @throws ApiException 404 if there is none
	 */
	private static JSONObject requireFeedback(Store store, Request req) throws ApiException {
		JSONObject row = store.table(TABLE).get(req.requireLong("id"));
		if (row == null) {
			throw new ApiException(ApiException.NOT_FOUND, "no feedback " + req.getParam("id"));
		}
		return row;
	}

	/**
	 * @return one page of the rows, newest first, each with its writer as "user"
	 */
	private static String list(Store store, List<JSONObject> rows, Request req) throws ApiException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject row : UserCenterApi.newestFirst(rows)) {
			JSONObject item = new JSONObject();
			for (String field : LIST_FIELDS) {
				UserCenterApi.put(item, field, row.opt(field));
			}
			JSONObject user = store.users().get(row.optLong("user_id"));
			UserCenterApi.put(item, "user", user != null ? UserCenterApi.baseInfo(user)
					: UserCenterApi.put(new JSONObject(), "user_id", row.optLong("user_id")));
			items.add(item);
		}
		return UserCenterApi.page(items, req).toString();
	}
}
