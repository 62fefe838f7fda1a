// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// one in-memory table of that server's database.
package com.mellenia.android.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows (JSON objects) kept in memory by a numeric id, in insertion order. Every method locks the store.
 * Rows are live: change them only inside a handler (which holds the lock) or under synchronized(store).
 */
public class Table {

	private final Object mLock;
	private final String mIdKey;
	private final Map<Long, JSONObject> mRows = new LinkedHashMap<Long, JSONObject>();
	private long mNextId = 1;

	Table(Object lock, String idKey) {
		mLock = lock;
		mIdKey = idKey;
	}

	/**
	 * Adds a row. A row without an id gets the next free one; a row with an id keeps it.
	 *
	 * @param row the row, kept as it is (not copied)
	 * @return the row's id
	 */
	public long insert(JSONObject row) {
		synchronized (mLock) {
			long id = row.optLong(mIdKey, 0);
			if (id <= 0) {
				id = mNextId;
			}
			mNextId = Math.max(mNextId, id + 1);
			try {
				row.put(mIdKey, id);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			mRows.put(id, row);
			return id;
		}
	}

	/**
	 * @param id the row's id
	 * @return the row, or null
	 */
	public JSONObject get(long id) {
		synchronized (mLock) {
			return mRows.get(id);
		}
	}

	/**
	 * @param key a field name
	 * @param value the value looked for (compared as text)
	 * @return the first row whose field has that value, or null
	 */
	public JSONObject find(String key, Object value) {
		List<JSONObject> rows = findAll(key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * @param key a field name
	 * @param value the value looked for (compared as text)
	 * @return the rows whose field has that value, in insertion order
	 */
	public List<JSONObject> findAll(String key, Object value) {
		synchronized (mLock) {
			List<JSONObject> result = new ArrayList<JSONObject>();
			String text = String.valueOf(value);
			for (JSONObject row : mRows.values()) {
				if (row.has(key) && text.equals(row.opt(key).toString())) {
					result.add(row);
				}
			}
			return result;
		}
	}

	/**
	 * @return a copy of the list of rows, in insertion order
	 */
	public List<JSONObject> list() {
		synchronized (mLock) {
			return new ArrayList<JSONObject>(mRows.values());
		}
	}

	/**
	 * @param id the row's id
	 * @return the removed row, or null
	 */
	public JSONObject delete(long id) {
		synchronized (mLock) {
			return mRows.remove(id);
		}
	}

	/**
	 * @return the number of rows
	 */
	public int size() {
		synchronized (mLock) {
			return mRows.size();
		}
	}
}
