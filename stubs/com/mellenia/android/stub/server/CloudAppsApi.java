// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/CloudApps endpoints (cloud backup of installed apps and the app market lists, cloud.api.AppsApi).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each user's backed-up apps, in the table "cloud_apps", one per package (packages): app_name, icon_path,
 * packages, version, file_size, plus date ("yyyy-MM-dd HH:mm:ss") set on every add or update; answered under
 * the same names (the app's AppsBean JSON, read by AppsParser). The market lists (recommend, ranking, newest)
 * hold one item per package over all users, with counts = how many users backed it up.
 */
public class CloudAppsApi implements ApiGroup {

	public static final String TABLE = "cloud_apps";

	private static final String[] NUMBERS = { "file_size" };
	private static final String[] TEXTS = { "app_name", "icon_path", "packages", "version", "date" };

	@Override
	public void register(ServerStub server) {
		final CloudRecords apps = new CloudRecords(server.getStore(), TABLE, NUMBERS, TEXTS, null);

		server.handleLogin("/api/CloudApps/GetCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.answer("count", apps.rows(userId).size());
			}
		});

		// by package name (the upload merges them by package)
		server.handleLogin("/api/CloudApps/GetBackupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.page(apps.items(apps.sort(apps.rows(userId), "packages", false)), req);
			}
		});

		// apps whose name or package contains search_key, by package name
		server.handleLogin("/api/CloudApps/GetList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = apps.search(apps.rows(userId), req.getParam("search_key"), "app_name", "packages");
				return CloudRecords.page(apps.items(apps.sort(rows, "packages", false)), req);
			}
		});

		// the icon already uploaded (by any user) for this package and version; "" when there is none
		server.handleLogin("/api/CloudApps/GetAppIconPath", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = CloudRecords.where(apps.table().list(), "packages", req.requireParam("packages"));
				String path = "";
				for (JSONObject row : CloudRecords.where(rows, "version", req.requireParam("version"))) {
					if (isPath(row.optString("icon_path", null))) {
						path = row.optString("icon_path");
					}
				}
				return CloudRecords.answer("icon_path", path);
			}
		});

		// a second Add of the same package replaces the app
		server.handleLogin("/api/CloudApps/Add", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = CloudRecords.where(apps.rows(userId), "packages", req.requireParam("packages"));
				JSONObject row;
				if (rows.isEmpty()) {
					row = apps.add(userId, req);
				} else {
					row = rows.get(0);
					apps.update(row, req);
				}
				CloudRecords.put(row, "date", Store.now());
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		// the app of the same package; icon_path_new (when sent) replaces icon_path
		server.handleLogin("/api/CloudApps/Update", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				String packages = req.requireParam("packages");
				List<JSONObject> rows = CloudRecords.where(apps.rows(userId), "packages", packages);
				if (rows.isEmpty()) {
					throw new ApiException(ApiException.NOT_FOUND, "no app " + packages);
				}
				JSONObject row = rows.get(0);
				apps.update(row, req);
				if (isPath(req.getParam("icon_path_new"))) {
					CloudRecords.put(row, "icon_path", req.getParam("icon_path_new"));
				}
				CloudRecords.put(row, "date", Store.now());
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		server.handleLogin("/api/CloudApps/BatchDelete", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.answer("count", apps.deleteIds(userId, req, "id_arr"));
			}
		});

		// packages backed up by any user
		server.handleLogin("/api/CloudApps/GetGroupCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.answer("count", market(apps).size());
			}
		});

		server.handleLogin("/api/CloudApps/GetRecommendList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.page(sortByCounts(market(apps)), req);
			}
		});

		server.handleLogin("/api/CloudApps/GetRankingList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.page(sortByCounts(market(apps)), req);
			}
		});

		server.handleLogin("/api/CloudApps/GetNewestList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> items = market(apps);
				Collections.sort(items, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("date").compareTo(a.optString("date"));
					}
				});
				return CloudRecords.page(items, req);
			}
		});
	}

	/**
	 * @return one item per package over all users (its last backed-up row) with counts = its number of users,
	 * by package name
	 */
	private static List<JSONObject> market(CloudRecords apps) {
		Map<String, JSONObject> newest = new LinkedHashMap<String, JSONObject>();
		Map<String, Set<Long>> users = new LinkedHashMap<String, Set<Long>>();
		for (JSONObject row : apps.sort(apps.table().list(), "packages", false)) {
			String packages = row.optString("packages");
			JSONObject last = newest.get(packages);
			if (last == null || row.optString("date").compareTo(last.optString("date")) >= 0) {
				newest.put(packages, row);
			}
			if (!users.containsKey(packages)) {
				users.put(packages, new HashSet<Long>());
			}
			users.get(packages).add(row.optLong("user_id"));
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Map.Entry<String, JSONObject> entry : newest.entrySet()) {
			JSONObject item = apps.item(entry.getValue());
			CloudRecords.put(item, "counts", users.get(entry.getKey()).size());
			items.add(item);
		}
		return items;
	}

	private static List<JSONObject> sortByCounts(List<JSONObject> items) {
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("counts") - a.optInt("counts");
			}
		});
		return items;
	}

	/**
	 * @return whether a sent icon path names an icon (the app sends "null" when it has none)
	 */
	private static boolean isPath(String path) {
		return path != null && path.length() > 0 && !"null".equals(path);
	}
}
