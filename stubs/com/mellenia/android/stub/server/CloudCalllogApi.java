// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/CloudCalllog endpoints (cloud backup of the call log, cloud.api.CalllogCloudApi).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each user's backed-up calls, in the table "cloud_calllog", with the fields of /api/CloudCalllog/Add
 * (answered under the same names, read by CalllogParser). Call types as in CallLog.Calls: 1 in, 2 out, 3 missed.
 */
public class CloudCalllogApi implements ApiGroup {

	public static final String TABLE = "cloud_calllog";

	private static final String[] NUMBERS = { "type", "duration", "new", "numbertype", "simid", "missed_count", "is_read", "date" };
	private static final String[] TEXTS = { "number", "name", "numberlabel", "geocoded_location" };

	@Override
	public void register(ServerStub server) {
		final CloudRecords calls = new CloudRecords(server.getStore(), TABLE, NUMBERS, TEXTS, null);

		server.handleLogin("/api/CloudCalllog/GetCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.answer("count", calls.rows(userId).size());
			}
		});

		// date of the newest backed-up call (ms), 0 when there is none
		server.handleLogin("/api/CloudCalllog/GetLastSyncTime", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.answer("date", CloudRecords.max(calls.rows(userId), "date"));
			}
		});

		// calls newer than last_date, oldest first (the upload merges them by date)
		server.handleLogin("/api/CloudCalllog/GetBackupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = calls.after(calls.rows(userId), "date", lastDate(req));
				return CloudRecords.page(calls.items(calls.sort(rows, "date", false)), req);
			}
		});

		// one item per number (its newest call, with total_count = its number of calls), newest first
		server.handleLogin("/api/CloudCalllog/GetNumberGroupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = calls.search(calls.rows(userId), req.getParam("search_key"), "number", "name");
				Map<String, List<JSONObject>> groups = groupByNumber(calls.sort(rows, "date", true));
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (List<JSONObject> group : groups.values()) {
					JSONObject item = calls.item(group.get(0));
					CloudRecords.put(item, "total_count", group.size());
					items.add(item);
				}
				return CloudRecords.page(items, req);
			}
		});

		// search_type 2: the calls of the number search_key; else calls whose number or name contains it; newest first
		server.handleLogin("/api/CloudCalllog/GetList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				String key = req.getParam("search_key");
				List<JSONObject> rows = calls.rows(userId);
				if ("2".equals(req.getParam("search_type"))) {
					rows = CloudRecords.where(rows, "number", key == null ? "" : key);
				} else {
					rows = calls.search(rows, key, "number", "name");
				}
				return CloudRecords.page(calls.items(calls.sort(rows, "date", true)), req);
			}
		});

		server.handleLogin("/api/CloudCalllog/GetDetail", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return calls.item(calls.row(userId, req)).toString();
			}
		});

		server.handleLogin("/api/CloudCalllog/Add", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				req.requireParam("number");
				req.requireLong("date");
				return CloudRecords.answer("id", calls.add(userId, req).optLong("id"));
			}
		});

		server.handleLogin("/api/CloudCalllog/BatchDelete", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.answer("count", calls.deleteIds(userId, req, "id_arr"));
			}
		});

		server.handleLogin("/api/CloudCalllog/BatchDeleteNumber", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				int count = 0;
				for (String number : CloudRecords.array(req, "number_arr")) {
					List<JSONObject> rows = CloudRecords.where(calls.rows(userId), "number", number);
					calls.delete(rows);
					count += rows.size();
				}
				return CloudRecords.answer("count", count);
			}
		});

		// numbers of calls with a number: all, outgoing, incoming, missed
		server.handleLogin("/api/CloudCalllog/GetStatisticCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = CloudRecords.where(calls.rows(userId), "number", req.requireParam("number"));
				JSONObject answer = new JSONObject();
				CloudRecords.put(answer, "total", rows.size());
				CloudRecords.put(answer, "out", CloudRecords.where(rows, "type", 2).size());
				CloudRecords.put(answer, "in", CloudRecords.where(rows, "type", 1).size());
				CloudRecords.put(answer, "missed", CloudRecords.where(rows, "type", 3).size());
				return answer.toString();
			}
		});

		// seconds talked with a number: all, outgoing, incoming
		server.handleLogin("/api/CloudCalllog/GetStatisticTime", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = CloudRecords.where(calls.rows(userId), "number", req.requireParam("number"));
				JSONObject answer = new JSONObject();
				CloudRecords.put(answer, "total", duration(rows));
				CloudRecords.put(answer, "out", duration(CloudRecords.where(rows, "type", 2)));
				CloudRecords.put(answer, "in", duration(CloudRecords.where(rows, "type", 1)));
				return answer.toString();
			}
		});

		// the newest call of the number called most, of the last call, of the number with most incoming
		// and with most outgoing calls; each as JSON text with total_count, "" when there is none
		server.handleLogin("/api/CloudCalllog/GetContactGroup", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				List<JSONObject> rows = calls.sort(calls.rows(userId), "date", true);
				JSONObject answer = new JSONObject();
				CloudRecords.put(answer, "call_max", most(calls, rows));
				CloudRecords.put(answer, "call_last", rows.isEmpty() ? "" : withCount(calls, rows, rows.get(0)));
				CloudRecords.put(answer, "max_in", most(calls, CloudRecords.where(rows, "type", 1)));
				CloudRecords.put(answer, "max_out", most(calls, CloudRecords.where(rows, "type", 2)));
				return answer.toString();
			}
		});
	}

	/**
	 * @return the param last_date, 0 when missing
	 */
	static long lastDate(Request req) throws ApiException {
		return req.getParam("last_date") == null ? 0 : req.requireLong("last_date");
	}

	private static Map<String, List<JSONObject>> groupByNumber(List<JSONObject> rows) {
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject row : rows) {
			String number = row.optString("number", "");
			List<JSONObject> group = groups.get(number);
			if (group == null) {
				group = new ArrayList<JSONObject>();
				groups.put(number, group);
			}
			group.add(row);
		}
		return groups;
	}

	/**
	 * @param rows calls, newest first
	 * @return the newest call of the number with most calls among them, as JSON text; "" when none
	 */
	private static String most(CloudRecords calls, List<JSONObject> rows) {
		List<JSONObject> best = null;
		for (List<JSONObject> group : groupByNumber(rows).values()) {
			if (best == null || group.size() > best.size()) {
				best = group;
			}
		}
		return best == null ? "" : withCount(calls, best, best.get(0));
	}

	private static String withCount(CloudRecords calls, List<JSONObject> rows, JSONObject row) {
		JSONObject item = calls.item(row);
		CloudRecords.put(item, "total_count", CloudRecords.where(rows, "number", row.optString("number", "")).size());
		return item.toString();
	}

	private static long duration(List<JSONObject> rows) {
		long sum = 0;
		for (JSONObject row : rows) {
			sum += row.optLong("duration");
		}
		return sum;
	}
}
