// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/CrankCalls endpoints (nuisance-call types and how often users tagged a number with each).
package com.mellenia.android.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nuisance-call types kept in the table "crank_type" (id, name), seeded from {@link #TYPES};
 * per-number, per-type tag counts kept in the table "crank_count" (id, number, typeid, count, date).
 * Answers as read by CrankCallsParseAPI: getTypeList (result_list[].id, name) and
 * getMaxTypeCount (id, number, typeid, count; empty when the number has no tag).
 */
public class CrankCallsApi implements ApiGroup {

	/** Seeded types, in the order the identification menu lists them. */
	private static final String[] TYPES = {
		"Harassment",
		"Fraud",
		"Advertising",
		"Real estate agent",
		"Insurance",
		"Recruitment",
		"Delivery",
		"Taxi",
	};

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();
		synchronized (store) {
			if (types(store).size() == 0) {
				for (String name : TYPES) {
					JSONObject type = new JSONObject();
					put(type, "name", name);
					types(store).insert(type);
				}
			}
		}

		server.handle("/api/CrankCalls/GetTypeListAll", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONArray list = new JSONArray();
				for (JSONObject type : types(store).list()) {
					JSONObject item = new JSONObject();
					put(item, "id", type.optLong("id"));
					put(item, "name", type.optString("name"));
					list.put(item);
				}
				JSONObject root = new JSONObject();
				put(root, "total", list.length());
				put(root, "count", 1);
				put(root, "page", 1);
				put(root, "result_list", list);
				return root.toString();
			}
		});

		server.handle("/api/CrankCalls/GetMaxTypeCount", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String number = req.requireParam("number");
				JSONObject max = null;
				for (JSONObject row : counts(store).findAll("number", number)) {
					if (row.optInt("count") > 0 && (max == null || row.optInt("count") > max.optInt("count"))) {
						max = row;
					}
				}
				if (max == null) {
					return "";
				}
				JSONObject answer = new JSONObject();
				put(answer, "id", max.optLong("id"));
				put(answer, "number", number);
				put(answer, "typeid", max.optLong("typeid"));
				put(answer, "count", max.optInt("count"));
				return answer.toString();
			}
		});

		server.handle("/api/CrankCalls/AddNumberTypeCount", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				addCount(store, req.requireParam("number"), requireType(store, req, "typeid"), 1);
				return "";
			}
		});

		server.handle("/api/CrankCalls/SubNumberTypeCount", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				addCount(store, req.requireParam("number"), requireType(store, req, "typeid"), -1);
				return "";
			}
		});

		server.handle("/api/CrankCalls/AddSubNumberTypeCount", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				String number = req.requireParam("number");
				long oldType = requireType(store, req, "old_typeid");
				long newType = requireType(store, req, "new_typeid");
				addCount(store, number, oldType, -1);
				addCount(store, number, newType, 1);
				return "";
			}
		});
	}

	private static Table types(Store store) {
		return store.table("crank_type");
	}

	private static Table counts(Store store) {
		return store.table("crank_count");
	}

	/**
	 * The id of a known type given in a param.
	 */
	private static long requireType(Store store, Request req, String name) throws ApiException {
		long typeId = req.requireLong(name);
		if (types(store).get(typeId) == null) {
			throw new ApiException(ApiException.BAD_PARAM, "unknown type " + typeId);
		}
		return typeId;
	}

	/**
	 * Changes the count of a number for a type by delta; a count never goes below 0.
	 */
	private static void addCount(Store store, String number, long typeId, int delta) {
		JSONObject row = null;
		for (JSONObject item : counts(store).findAll("number", number)) {
			if (item.optLong("typeid") == typeId) {
				row = item;
			}
		}
		if (row == null) {
			if (delta <= 0) {
				return;
			}
			row = new JSONObject();
			put(row, "number", number);
			put(row, "typeid", typeId);
			put(row, "count", 0);
			counts(store).insert(row);
		}
		put(row, "count", Math.max(0, row.optInt("count") + delta));
		put(row, "date", Store.now());
	}

	private static void put(JSONObject object, String name, Object value) {
		try {
			object.put(name, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
