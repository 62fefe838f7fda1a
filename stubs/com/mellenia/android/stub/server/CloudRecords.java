// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// one kind of record its cloud backup keeps per user (calls, messages, contacts ...), and the rules
// all /api/Cloud* endpoints share (login, credentials, paged answers).
package com.mellenia.android.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The records of one kind in one table of the store, each row owned by a user (field "user_id").
 * A row keeps the params it was sent with: number fields as numbers, array fields (sent as JSON-array
 * text) as arrays, the rest as text. Answers carry every field of the kind, with 0, "" or [] for
 * those never sent, because the app's parsers read them without checking they are there.
 */
public class CloudRecords {

	/** Params BaseCloudApi adds to every call (from JLAuth); each must be there and not empty. */
	public static final String[] CREDENTIALS = { "acc_token", "app_id", "app_key" };

	/** Page size when the call sends none. */
	public static final int PAGE_SIZE = 20;

	private static final String USER_ID = "user_id";

	private final Store mStore;
	private final String mTable;
	private final Set<String> mNumbers = new HashSet<String>();
	private final Set<String> mArrays = new HashSet<String>();
	private final List<String> mFields = new ArrayList<String>();

	/**
	 * @param store the server's data
	 * @param table name of the table holding the rows
	 * @param numbers number fields
	 * @param texts text fields
	 * @param arrays array fields (may be null)
	 */
	public CloudRecords(Store store, String table, String[] numbers, String[] texts, String[] arrays) {
		mStore = store;
		mTable = table;
		for (String field : numbers) {
			mNumbers.add(field);
			mFields.add(field);
		}
		for (String field : texts) {
			mFields.add(field);
		}
		if (arrays != null) {
			for (String field : arrays) {
				mArrays.add(field);
				mFields.add(field);
			}
		}
	}

	/**
	 * @return the table of the rows
	 */
	public Table table() {
		return mStore.table(mTable);
	}

	/**
	 * @param userId the owner
	 * @return the user's rows, in insertion order
	 */
	public List<JSONObject> rows(long userId) {
		return table().findAll(USER_ID, userId);
	}

	/**
	 * @param userId the owner
	 * @param id the row's id
	 * @return the user's row of that id
	 * @throws ApiException 404 when there is none (or it belongs to another user)
	 */
	public JSONObject row(long userId, long id) throws ApiException {
		JSONObject row = table().get(id);
		if (row == null || row.optLong(USER_ID) != userId) {
			throw new ApiException(ApiException.NOT_FOUND, "no record " + id);
		}
		return row;
	}

	/**
	 * @param userId the owner
	 * @param req a call whose param "id" names the row
	 * @return the user's row of that id
	 * @throws ApiException 400 without id, 404 when there is no such row of the user
	 */
	public JSONObject row(long userId, Request req) throws ApiException {
		return row(userId, req.requireLong("id"));
	}

	/**
	 * Adds a row for the user from the call's params.
	 *
	 * @return the new row
	 * @throws ApiException 400 when a number or array param is malformed
	 */
	public JSONObject add(long userId, Request req) throws ApiException {
		JSONObject row = new JSONObject();
		put(row, USER_ID, userId);
		update(row, req);
		table().insert(row);
		return row;
	}

	/**
	 * Sets the fields of a row that the call sends; the others keep their values.
	 *
	 * @throws ApiException 400 when a number or array param is malformed
	 */
	public void update(JSONObject row, Request req) throws ApiException {
		for (String field : mFields) {
			String value = req.getParam(field);
			if (value == null) {
				continue;
			}
			if (mNumbers.contains(field)) {
				put(row, field, number(field, value));
			} else if (mArrays.contains(field)) {
				try {
					put(row, field, new JSONArray(value));
				} catch (JSONException e) {
					throw new ApiException(ApiException.BAD_PARAM, "param " + field + " is not a JSON array: " + value);
				}
			} else {
				put(row, field, value);
			}
		}
	}

	/**
	 * @param row a row
	 * @return the answer for it: id and every field of the kind (0, "" or [] when unset)
	 */
	public JSONObject item(JSONObject row) {
		JSONObject item = new JSONObject();
		put(item, "id", row.optLong("id"));
		for (String field : mFields) {
			Object value = row.opt(field);
			if (value == null) {
				value = mNumbers.contains(field) ? Long.valueOf(0) : mArrays.contains(field) ? new JSONArray() : "";
			}
			put(item, field, value);
		}
		return item;
	}

	/**
	 * @param rows rows of this kind
	 * @return their answers, in the same order
	 */
	public List<JSONObject> items(List<JSONObject> rows) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			items.add(item(row));
		}
		return items;
	}

	/**
	 * Sorts rows by a field, numbers by value and texts by String.compareTo (as the app's merges expect),
	 * then by id.
	 *
	 * @param rows the rows, sorted in place
	 * @param field the sort field
	 * @param descending true for largest first
	 * @return the rows
	 */
	public List<JSONObject> sort(List<JSONObject> rows, final String field, final boolean descending) {
		final boolean number = mNumbers.contains(field);
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int result = number ? compareLong(a.optLong(field), b.optLong(field))
						: a.optString(field, "").compareTo(b.optString(field, ""));
				if (result == 0) {
					result = compareLong(a.optLong("id"), b.optLong("id"));
				}
				return descending ? -result : result;
			}
		});
		return rows;
	}

	/**
	 * @param rows rows of this kind
	 * @param field a number field
	 * @param after the bound; rows with field > after are kept (a bound <= 0 keeps all)
	 * @return the rows kept
	 */
	public List<JSONObject> after(List<JSONObject> rows, String field, long after) {
		if (after <= 0) {
			return rows;
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optLong(field) > after) {
				result.add(row);
			}
		}
		return result;
	}

	/**
	 * @param rows rows of this kind
	 * @param key the search key; null or empty keeps all rows
	 * @param fields text fields searched, ignoring case
	 * @return the rows where one of the fields contains the key
	 */
	public List<JSONObject> search(List<JSONObject> rows, String key, String... fields) {
		if (key == null || key.length() == 0) {
			return rows;
		}
		String lower = key.toLowerCase(Locale.US);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			for (String field : fields) {
				if (row.optString(field, "").toLowerCase(Locale.US).contains(lower)) {
					result.add(row);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * @param rows rows of this kind
	 * @param field a field
	 * @param value the value looked for (compared as text)
	 * @return the rows whose field has that value
	 */
	public static List<JSONObject> where(List<JSONObject> rows, String field, Object value) {
		String text = String.valueOf(value);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (text.equals(row.optString(field, null))) {
				result.add(row);
			}
		}
		return result;
	}

	/**
	 * Deletes the user's rows whose ids are listed in a JSON-array param (unknown ids and other users' rows are skipped).
	 *
	 * @param name the param, e.g. id_arr
	 * @return the number of rows deleted
	 * @throws ApiException 400 when the param is missing or not an array of numbers
	 */
	public int deleteIds(long userId, Request req, String name) throws ApiException {
		int deleted = 0;
		for (String id : array(req, name)) {
			if (delete(userId, number(name, id))) {
				deleted++;
			}
		}
		return deleted;
	}

	/**
	 * Deletes a row of the user.
	 *
	 * @return false when the user has no row of that id
	 */
	public boolean delete(long userId, long id) {
		JSONObject row = table().get(id);
		if (row == null || row.optLong(USER_ID) != userId) {
			return false;
		}
		table().delete(id);
		return true;
	}

	/**
	 * Deletes rows.
	 *
	 * @param rows rows of this kind
	 */
	public void delete(List<JSONObject> rows) {
		for (JSONObject row : rows) {
			table().delete(row.optLong("id"));
		}
	}

	/**
	 * @param req a call
	 * @param name a param holding a JSON array as text
	 * @return the array's values as text
	 * @throws ApiException 400 when the param is missing or not a JSON array
	 */
	public static List<String> array(Request req, String name) throws ApiException {
		String text = req.requireParam(name);
		List<String> values = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				values.add(array.get(i).toString());
			}
		} catch (JSONException e) {
			throw new ApiException(ApiException.BAD_PARAM, "param " + name + " is not a JSON array: " + text);
		}
		return values;
	}

	/**
	 * The paged answer of the app's lists: {"count": pages, "page": page asked, "total": items,
	 * "result_list": [the items of that page]}. The page is param page_index (1-based, default 1),
	 * its size page_size (default 20).
	 *
	 * @param items all the answers, in order
	 * @return the answer text
	 * @throws ApiException 400 when page_index or page_size is not a number
	 */
	public static String page(List<JSONObject> items, Request req) throws ApiException {
		int page = req.getParam("page_index") == null ? 1 : (int) req.requireLong("page_index");
		int size = req.getParam("page_size") == null ? PAGE_SIZE : (int) req.requireLong("page_size");
		if (page < 1) {
			page = 1;
		}
		if (size < 1) {
			size = PAGE_SIZE;
		}
		return page(items, page, size);
	}

	/**
	 * The paged answer with all items on page 1 (lists the app asks for whole).
	 *
	 * @param items all the answers, in order
	 * @return the answer text
	 */
	public static String all(List<JSONObject> items) {
		return page(items, 1, Math.max(items.size(), 1));
	}

	private static String page(List<JSONObject> items, int page, int size) {
		JSONArray list = new JSONArray();
		int start = (page - 1) * size;
		for (int i = start; i < items.size() && i < start + size; i++) {
			list.put(items.get(i));
		}
		JSONObject answer = new JSONObject();
		put(answer, "count", (items.size() + size - 1) / size);
		put(answer, "page", page);
		put(answer, "total", items.size());
		put(answer, "result_list", list);
		return answer.toString();
	}

	/**
	 * @param key a key
	 * @param value its value
	 * @return the answer text {key: value}
	 */
	public static String answer(String key, Object value) {
		JSONObject answer = new JSONObject();
		put(answer, key, value);
		return answer.toString();
	}

	/**
	 * @param rows rows
	 * @param field a number field
	 * @return the largest value of the field, 0 when there are no rows
	 */
	public static long max(List<JSONObject> rows, String field) {
		long max = 0;
		for (JSONObject row : rows) {
			max = Math.max(max, row.optLong(field));
		}
		return max;
	}

	/**
	 * @param value a param's text
	 * @return the number
	 * @throws ApiException 400 when it is not a number
	 */
	public static long number(String name, String value) throws ApiException {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new ApiException(ApiException.BAD_PARAM, "param " + name + " is not a number: " + value);
		}
	}

	/**
	 * Puts a value, for keys and values that are known to be valid.
	 */
	public static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int compareLong(long a, long b) {
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	/**
	 * An endpoint of a user's cloud backup: answers 2100 without a login (session cookie) and 400 when one
	 * of the credentials acc_token, app_id, app_key is missing or empty; else runs for the session's user.
	 */
	public abstract static class Handler implements ApiHandler {

		@Override
		public String handle(Request req) throws ApiException {
			long userId = req.requireUser().optLong("user_id");
			for (String name : CREDENTIALS) {
				req.requireParam(name);
			}
			return answer(req, userId);
		}

		/**
		 * Answers the call of a logged-in user who sent the credentials.
		 *
		 * @param req the call
		 * @param userId the session's user
		 * @return ret_data of the answer
		 */
		protected abstract String answer(Request req, long userId) throws ApiException;
	}
}
