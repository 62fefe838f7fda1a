// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/CloudMessage endpoints (cloud backup of SMS, cloud.api.CloudMessageApi).
package com.mellenia.android.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each user's backed-up SMS, in the table "cloud_message", with the fields of /api/CloudMessage/Add; the
 * param "read" is kept and answered as "is_read" (MessageParser). Types as in Telephony.Sms: 1 inbox, 2 sent,
 * 5 failed; type 0 means all.
 */
public class CloudMessageApi implements ApiGroup {

	public static final String TABLE = "cloud_message";

	private static final String[] NUMBERS = { "thread_id", "is_read", "type", "status", "protocol", "reply_path_present",
			"service_center", "locked", "person", "seen", "advanced_seen", "marker", "source", "date_sent", "out_time",
			"timed", "date", "deleted" };
	private static final String[] TEXTS = { "address", "subject", "body" };

	@Override
	public void register(ServerStub server) {
		final CloudRecords messages = new CloudRecords(server.getStore(), TABLE, NUMBERS, TEXTS, null);

		// messages of a type (0 or none: all)
		server.handleLogin("/api/CloudMessage/GetCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = messages.rows(userId);
				long type = req.getParam("type") == null ? 0 : req.requireLong("type");
				if (type != 0) {
					rows = CloudRecords.where(rows, "type", type);
				}
				return CloudRecords.answer("count", rows.size());
			}
		});

		// date of the newest backed-up message (ms), 0 when there is none
		server.handleLogin("/api/CloudMessage/GetLastSyncTime", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.answer("date", CloudRecords.max(messages.rows(userId), "date"));
			}
		});

		// messages newer than last_date, oldest first (the upload merges them by date)
		server.handleLogin("/api/CloudMessage/GetBackupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = messages.after(messages.rows(userId), "date", CloudCalllogApi.lastDate(req));
				return CloudRecords.page(messages.items(messages.sort(rows, "date", false)), req);
			}
		});

		// one item per address (its newest message, with msg_count), newest first
		server.handleLogin("/api/CloudMessage/GetGroupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = messages.search(messages.rows(userId), req.getParam("search_key"), "address", "body");
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (List<JSONObject> group : groupByAddress(messages.sort(rows, "date", true)).values()) {
					JSONObject item = messages.item(group.get(0));
					CloudRecords.put(item, "msg_count", group.size());
					items.add(item);
				}
				return CloudRecords.page(items, req);
			}
		});

		// the messages of an address, oldest first
		server.handleLogin("/api/CloudMessage/GetListByAddress", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = CloudRecords.where(messages.rows(userId), "address", req.requireParam("address"));
				return CloudRecords.page(messages.items(messages.sort(rows, "date", false)), req);
			}
		});

		server.handleLogin("/api/CloudMessage/GetDetail", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return messages.item(messages.row(userId, req)).toString();
			}
		});

		server.handleLogin("/api/CloudMessage/Add", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				req.requireLong("date");
				JSONObject row = messages.add(userId, req);
				if (req.getParam("read") != null) {
					CloudRecords.put(row, "is_read", CloudRecords.number("read", req.getParam("read")));
				}
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		server.handleLogin("/api/CloudMessage/BatchDeleteId", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.answer("count", messages.deleteIds(userId, req, "id_arr"));
			}
		});

		server.handleLogin("/api/CloudMessage/BatchDeleteAddress", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				int count = 0;
				for (String address : CloudRecords.array(req, "addr_arr")) {
					List<JSONObject> rows = CloudRecords.where(messages.rows(userId), "address", address);
					messages.delete(rows);
					count += rows.size();
				}
				return CloudRecords.answer("count", count);
			}
		});

		// messages with an address: all, sent, received, failed
		server.handleLogin("/api/CloudMessage/GetStatisticAddressCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = CloudRecords.where(messages.rows(userId), "address", req.requireParam("address"));
				JSONObject answer = new JSONObject();
				CloudRecords.put(answer, "total", rows.size());
				CloudRecords.put(answer, "sent", CloudRecords.where(rows, "type", 2).size());
				CloudRecords.put(answer, "in", CloudRecords.where(rows, "type", 1).size());
				CloudRecords.put(answer, "failed", CloudRecords.where(rows, "type", 5).size());
				return answer.toString();
			}
		});

		// the conversations (one per address) with most messages, the newest, with most received and most sent
		// messages; each as JSON text, "" when there is none
		server.handleLogin("/api/CloudMessage/GetContactGroup", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				List<JSONObject> rows = messages.sort(messages.rows(userId), "date", true);
				Map<String, List<JSONObject>> all = groupByAddress(rows);
				JSONObject answer = new JSONObject();
				CloudRecords.put(answer, "conv_max", conversation(all, most(all)));
				CloudRecords.put(answer, "conv_last", rows.isEmpty() ? "" : conversation(all, rows.get(0).optString("address", "")));
				CloudRecords.put(answer, "max_in", conversation(all, most(groupByAddress(CloudRecords.where(rows, "type", 1)))));
				CloudRecords.put(answer, "max_sent", conversation(all, most(groupByAddress(CloudRecords.where(rows, "type", 2)))));
				return answer.toString();
			}
		});
	}

	private static Map<String, List<JSONObject>> groupByAddress(List<JSONObject> rows) {
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject row : rows) {
			String address = row.optString("address", "");
			List<JSONObject> group = groups.get(address);
			if (group == null) {
				group = new ArrayList<JSONObject>();
				groups.put(address, group);
			}
			group.add(row);
		}
		return groups;
	}

	/**
	 * @return the address with most messages, null when there is none
	 */
	private static String most(Map<String, List<JSONObject>> groups) {
		String best = null;
		for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
			if (best == null || group.getValue().size() > groups.get(best).size()) {
				best = group.getKey();
			}
		}
		return best;
	}

	/**
	 * @param groups messages by address, newest first
	 * @param address an address, may be null
	 * @return the conversation of the address as JSON text (MessageParser.parseConversation), "" for null
	 */
	private static String conversation(Map<String, List<JSONObject>> groups, String address) {
		List<JSONObject> group = address == null ? null : groups.get(address);
		if (group == null) {
			return "";
		}
		JSONObject newest = group.get(0);
		JSONObject recipient = new JSONObject();
		CloudRecords.put(recipient, "id", 0);
		CloudRecords.put(recipient, "name", "");
		CloudRecords.put(recipient, "number", address);

		JSONObject conv = new JSONObject();
		CloudRecords.put(conv, "thread_id", newest.optLong("thread_id"));
		CloudRecords.put(conv, "snippet", newest.optString("body", ""));
		CloudRecords.put(conv, "snippet_cs", 0);
		CloudRecords.put(conv, "has_attach", 0);
		CloudRecords.put(conv, "has_read", newest.optLong("is_read"));
		CloudRecords.put(conv, "type", newest.optLong("type"));
		CloudRecords.put(conv, "error", newest.optLong("type") == 5 ? 1 : 0);
		CloudRecords.put(conv, "msg_count", group.size());
		CloudRecords.put(conv, "date", newest.optLong("date"));
		CloudRecords.put(conv, "recipient_ids", new JSONArray().put(recipient).toString());
		return conv.toString();
	}
}
