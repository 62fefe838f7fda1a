// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/UserDevice endpoints.
package com.mellenia.android.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/UserDevice/AddDevice: keeps one row per device, app and day in {@link Store#devices()} (device,
 * manufacturer, model, android_version, app_name, app_version, date "yyyy-MM-dd", count of the day's calls,
 * create_date, update_date) and answers "". The admin's lists: devices per day, and the devices of a day.
 */
public class DeviceApi implements ApiGroup {

	private static final String[] FIELDS = { "device", "manufacturer", "model", "android_version", "app_name", "app_version" };

	/** Fields of a device of /api/UserDevice/GetDeviceList (UserDeviceParseAPI.getDeviceList), device as device_number. */
	private static final String[] LIST_FIELDS = { "id", "date", "count", "app_name", "app_version", "android_version",
			"manufacturer", "model", "update_date" };

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();

		server.handle("/api/UserDevice/AddDevice", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String now = Store.now();
				String today = now.substring(0, 10);
				JSONObject row = null;
				for (JSONObject device : store.devices().findAll("device", req.getParam("device", ""))) {
					if (today.equals(device.optString("date")) && device.optString("app_name").equals(req.getParam("app_name", ""))) {
						row = device;
					}
				}
				try {
					if (row == null) {
						row = new JSONObject();
						row.put("date", today);
						row.put("count", 0);
						row.put("create_date", now);
						store.devices().insert(row);
					}
					for (String field : FIELDS) {
						row.put(field, req.getParam(field, ""));
					}
					row.put("count", row.getInt("count") + 1);
					row.put("update_date", now);
				} catch (JSONException e) {
					throw new ApiException(ApiException.SERVER_ERROR, e.getMessage());
				}
				return "";
			}
		});

		// the crash reports of BaseApplication's exception handler (UserErrorReportAPI), kept as they come
		server.handle("/api/UserErrorReport/AddErrorReport", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject row = new JSONObject();
				try {
					for (String field : new String[] { "manufacturer", "model", "android_version", "app_name", "app_version", "content" }) {
						row.put(field, req.getParam(field, ""));
					}
					row.put("create_date", Store.now());
				} catch (JSONException e) {
					throw new ApiException(ApiException.SERVER_ERROR, e.getMessage());
				}
				store.table("error_report").insert(row);
				return "";
			}
		});

		server.handleLogin("/api/UserDevice/GetDateGroupList", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				UserCenterApi.requireAdmin(req);
				return UserCenterApi.page(UserCenterApi.dateGroups(store.devices().list(), "date"), req).toString();
			}
		});

		server.handleLogin("/api/UserDevice/GetDeviceGroupCount", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				UserCenterApi.requireAdmin(req);
				int count = UserCenterApi.onDate(store.devices().list(), "date", req.getParam("date")).size();
				return UserCenterApi.put(new JSONObject(), "count", count).toString();
			}
		});

		server.handleLogin("/api/UserDevice/GetDeviceList", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				UserCenterApi.requireAdmin(req);
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject row : UserCenterApi.newestFirst(UserCenterApi.onDate(store.devices().list(), "date", req.getParam("date")))) {
					JSONObject item = new JSONObject();
					for (String field : LIST_FIELDS) {
						UserCenterApi.put(item, field, row.opt(field));
					}
					UserCenterApi.put(item, "device_number", row.optString("device"));
					items.add(item);
				}
				return UserCenterApi.page(items, req).toString();
			}
		});
	}
}
