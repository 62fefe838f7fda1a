// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/SoundEffect endpoints (the sound app's catalogue, counts, per-user records and paid orders)
// and the payment notify url api/AlipayNotify/SoundEffectUrl that the payment provider calls.
package com.mellenia.android.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sound catalogue held as data: categories with sub-categories (table "se_category": id, parent_id, name),
 * labels ("se_label": id, name) and sounds ("se_sound": the fields of GetDetail), each sound a short tone
 * generated as a WAV file and served at /files/se_&lt;id&gt;.wav. View, play, download, like (zhan) and
 * dislike (cai) counts are kept on the sounds. Logged-in users get records ("se_record": user_id, sound_id,
 * play, down, zhan, cai, favority, update_date) and orders ("se_order": the fields of GetPayInfo plus
 * user_id). An order is created unpaid with the catalogue's prices; only the payment notify
 * /api/AlipayNotify/SoundEffectUrl (out_trade_no, trade_status TRADE_SUCCESS or TRADE_FINISHED, total_fee =
 * the order's pay_price) marks it paid. Nothing here calls the notify on its own.
 * Paged answers are {count (pages), page, total (items), result_list}.
 */
public class SoundEffectApi implements ApiGroup {

	private static final String PATH = "/api/SoundEffect/";

	/** Ordinals of SoundEffectAPI.RecordType that are kept as record flags. */
	private static final int REC_PLAY = 1;
	private static final int REC_DOWN = 2;
	private static final int REC_ZHAN = 3;
	private static final int REC_CAI = 4;
	private static final int REC_FAVORITY = 5;

	/** Sort field of each SoundEffectAPI.SOUNDRANK ordinal (normal, view, play, down, pay, comment, zhan, cai). */
	private static final String[] RANK_FIELDS = { "update_date", "view_count", "play_count", "down_count", "pay_count",
			"comment_count", "zhan_count", "cai_count" };

	/** Fields read by SoundEffectParser.fillBaseBean, in its order. */
	private static final String[] BASE_FIELDS = { "id", "p_cate_id", "p_cate_name", "s_cate_id", "s_cate_name", "title",
			"source_url", "new_url", "source_price", "discount_price", "play_count", "down_count", "update_date" };

	/** Further fields of SoundEffectParser.parseDetail. */
	private static final String[] DETAIL_FIELDS = { "content", "label", "view_count", "pay_count", "comment_count",
			"zhan_count", "cai_count" };

	/** Fields of SoundEffectParser.parsePay and parsePayList. */
	private static final String[] ORDER_FIELDS = { "id", "sound_id", "sound_name", "order_no", "source_url", "new_url",
			"source_price", "pay_price", "app_name", "pay_mode", "pay_status", "update_date" };

	/** Categories: name, then the names of its sub-categories. */
	private static final String[][] CATEGORIES = {
		{ "Ringtones", "Classic", "Pop" },
		{ "Notifications", "Short", "Chimes" },
		{ "Alarms", "Gentle", "Loud" },
	};

	private static final String[] LABELS = { "beep", "bell", "soft", "loud", "funny", "classic" };

	/** Sounds: title, category, sub-category, tone in Hz, source price, discount price, labels, summary. */
	private static final Object[][] SOUNDS = {
		{ "Old Phone", "Ringtones", "Classic", 440, 0.0, 0.0, "classic;bell", "A bell like an old desk phone." },
		{ "Pop Melody", "Ringtones", "Pop", 523, 2.0, 1.0, "funny", "A bright tone, on offer." },
		{ "Short Beep", "Notifications", "Short", 880, 0.0, 0.0, "beep", "One short beep." },
		{ "Double Beep", "Notifications", "Short", 988, 1.5, 1.5, "beep;loud", "A high beep." },
		{ "Soft Chime", "Notifications", "Chimes", 659, 0.0, 0.0, "bell;soft", "A quiet chime." },
		{ "Morning Bird", "Alarms", "Gentle", 784, 3.0, 2.0, "soft;funny", "A gentle wake-up tone." },
		{ "Siren", "Alarms", "Loud", 330, 0.0, 0.0, "loud", "A low, loud tone." },
		{ "Fire Bell", "Alarms", "Loud", 1046, 1.0, 1.0, "bell;loud;classic", "A sharp bell." },
	};

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();
		synchronized (store) {
			seed(store, server.getBaseUrl());
		}

		server.handle(PATH + "GetCateListAll", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				long parentId = optLong(req, "parent_id", 0);
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject row : store.table("se_category").findAll("parent_id", parentId)) {
					items.add(copy(row, "id", "parent_id", "name"));
				}
				return page(items, 1, Math.max(items.size(), 1));
			}
		});

		server.handle(PATH + "GetLabelList", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				String key = req.getParam("search_key", "").toLowerCase(Locale.US);
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject row : store.table("se_label").list()) {
					if (row.getString("name").toLowerCase(Locale.US).contains(key)) {
						items.add(copy(row, "id", "name"));
					}
				}
				return page(items, req);
			}
		});

		server.handle(PATH + "GetList", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				String key = req.getParam("search_key", "").toLowerCase(Locale.US);
				List<JSONObject> sounds = new ArrayList<JSONObject>();
				for (JSONObject row : sounds(store, req)) {
					if (row.getString("title").toLowerCase(Locale.US).contains(key)) {
						sounds.add(row);
					}
				}
				return page(baseList(sorted(sounds, (int) optLong(req, "rank_type", 0))), req);
			}
		});

		server.handle(PATH + "GetListByLabel", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				String label = req.requireParam("label");
				List<JSONObject> sounds = new ArrayList<JSONObject>();
				for (JSONObject row : sounds(store, req)) {
					for (String one : row.getString("label").split(";")) {
						if (one.equals(label)) {
							sounds.add(row);
							break;
						}
					}
				}
				return page(baseList(sorted(sounds, 0)), req);
			}
		});

		server.handle(PATH + "GetDetail", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				JSONObject sound = sound(store, req.requireLong("id"));
				increment(sound, "view_count", 1);
				JSONObject detail = copy(sound, BASE_FIELDS);
				for (String field : DETAIL_FIELDS) {
					detail.put(field, sound.get(field));
				}
				return detail;
			}
		});

		String[][] counts = { { "AddPlayCount", "play_count" }, { "AddDownCount", "down_count" },
				{ "AddZhanCount", "zhan_count" }, { "AddCaiCount", "cai_count" } };
		for (final String[] count : counts) {
			server.handle(PATH + count[0], new Handler() {
				@Override
				Object answer(Request req) throws ApiException, JSONException {
					increment(sound(store, req.requireLong("id")), count[1], 1);
					return null;
				}
			});
		}

		server.handleLogin(PATH + "GetRecordList", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				String flag = recordFlag((int) req.requireLong("rec_type"));
				List<JSONObject> records = new ArrayList<JSONObject>();
				if (flag != null) {
					for (JSONObject record : records(store, req)) {
						if (record.getInt(flag) > 0) {
							records.add(record);
						}
					}
				}
				Collections.sort(records, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("update_date").compareTo(a.optString("update_date"));
					}
				});
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject record : records) {
					items.add(recordItem(store, record));
				}
				return page(items, req);
			}
		});

		server.handleLogin(PATH + "GetRecordInfo", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				JSONObject record = findRecord(store, req, sound(store, req.requireLong("sound_id")).getLong("id"));
				return record == null ? null : recordItem(store, record);
			}
		});

		server.handleLogin(PATH + "AddRecordPlay", new RecordHandler(store) {
			@Override
			void change(JSONObject sound, JSONObject record, Request req) throws JSONException {
				increment(record, "play", 1);
				increment(sound, "play_count", 1);
			}
		});

		server.handleLogin(PATH + "AddRecordDown", new RecordHandler(store) {
			@Override
			void change(JSONObject sound, JSONObject record, Request req) throws JSONException {
				increment(record, "down", 1);
				increment(sound, "down_count", 1);
			}
		});

		String[][] flags = { { "SetRecordZhan", "zhan", "zhan_count" }, { "SetRecordCai", "cai", "cai_count" },
				{ "SetRecordFavority", "favority", null } };
		for (final String[] flag : flags) {
			server.handleLogin(PATH + flag[0], new RecordHandler(store) {
				@Override
				void change(JSONObject sound, JSONObject record, Request req) throws JSONException, ApiException {
					int value = req.requireLong(flag[1]) > 0 ? 1 : 0;
					int old = record.getInt(flag[1]);
					record.put(flag[1], value);
					if (flag[2] != null && value != old) {
						increment(sound, flag[2], value - old);
					}
				}
			});
		}

		server.handleLogin(PATH + "GetPayList", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject order : store.table("se_order").findAll("user_id", userId(req))) {
					items.add(0, copy(order, ORDER_FIELDS));	// newest first
				}
				return page(items, req);
			}
		});

		server.handleLogin(PATH + "GetPayInfo", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				JSONObject order = findOrder(store, req, sound(store, req.requireLong("sound_id")).getLong("id"));
				return order == null ? null : copy(order, ORDER_FIELDS);	// "" = no order yet
			}
		});

		server.handleLogin(PATH + "AddPayOrder", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				JSONObject sound = sound(store, req.requireLong("sound_id"));
				String orderNo = req.requireParam("order_no");
				req.requireParam("sound_name");
				String appName = req.requireParam("app_name");
				requireCataloguePrices(sound, req);
				JSONObject other = store.table("se_order").find("order_no", orderNo);
				JSONObject order = findOrder(store, req, sound.getLong("id"));
				if (other != null && other != order) {
					throw new ApiException(ApiException.BAD_PARAM, "order_no " + orderNo + " is taken");
				}
				if (order != null && order.getInt("pay_status") > 0) {
					throw new ApiException(ApiException.BAD_PARAM, "sound " + sound.getLong("id") + " is paid already");
				}
				if (order == null) {
					order = new JSONObject();
					order.put("user_id", userId(req));
					order.put("sound_id", sound.getLong("id"));
					order.put("sound_name", sound.getString("title"));
					order.put("source_url", sound.getString("source_url"));
					order.put("new_url", sound.getString("new_url"));
					order.put("pay_mode", 0);
					order.put("pay_status", 0);
					store.table("se_order").insert(order);
				}
				order.put("order_no", orderNo);
				order.put("source_price", sound.getDouble("source_price"));
				order.put("pay_price", sound.getDouble("discount_price"));
				order.put("app_name", appName);
				order.put("update_date", Store.now());
				return copy(order, ORDER_FIELDS);
			}
		});

		server.handleLogin(PATH + "UpdatePayPrice", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				JSONObject sound = sound(store, req.requireLong("sound_id"));
				JSONObject order = findOrder(store, req, sound.getLong("id"));
				if (order == null || order.getInt("pay_status") > 0) {
					throw new ApiException(ApiException.NOT_FOUND, "no unpaid order of sound " + sound.getLong("id"));
				}
				requireCataloguePrices(sound, req);
				order.put("source_price", sound.getDouble("source_price"));
				order.put("pay_price", sound.getDouble("discount_price"));
				order.put("update_date", Store.now());
				return null;
			}
		});

		server.handle("/api/AlipayNotify/SoundEffectUrl", new Handler() {
			@Override
			Object answer(Request req) throws ApiException, JSONException {
				String orderNo = req.requireParam("out_trade_no");
				JSONObject order = store.table("se_order").find("order_no", orderNo);
				if (order == null) {
					throw new ApiException(ApiException.NOT_FOUND, "no order " + orderNo);
				}
				String status = req.getParam("trade_status", "");
				if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED")) {
					throw new ApiException(ApiException.BAD_PARAM, "trade_status " + status + " is not a payment");
				}
				if (!samePrice(parsePrice(req, "total_fee"), order.getDouble("pay_price"))) {
					throw new ApiException(ApiException.BAD_PARAM, "total_fee differs from the order's pay_price");
				}
				if (order.getInt("pay_status") == 0) {
					order.put("pay_status", 1);
					order.put("pay_mode", 1);
					order.put("update_date", Store.now());
					JSONObject sound = store.table("se_sound").get(order.getLong("sound_id"));
					if (sound != null) {
						increment(sound, "pay_count", 1);
					}
				}
				return "success";
			}
		});
	}

	/**
	 * Seeds the categories, labels and sounds, and stores each sound's tone.
	 */
	private static void seed(Store store, String baseUrl) {
		try {
			for (String[] names : CATEGORIES) {
				long parentId = store.table("se_category").insert(new JSONObject().put("parent_id", 0).put("name", names[0]));
				for (int i = 1; i < names.length; i++) {
					store.table("se_category").insert(new JSONObject().put("parent_id", parentId).put("name", names[i]));
				}
			}
			for (String label : LABELS) {
				store.table("se_label").insert(new JSONObject().put("name", label));
			}
			long now = System.currentTimeMillis();
			for (int i = 0; i < SOUNDS.length; i++) {
				Object[] data = SOUNDS[i];
				JSONObject parent = store.table("se_category").find("name", data[1]);
				JSONObject child = null;
				for (JSONObject row : store.table("se_category").findAll("parent_id", parent.getLong("id"))) {
					if (row.getString("name").equals(data[2])) {
						child = row;
					}
				}
				JSONObject sound = new JSONObject();
				sound.put("p_cate_id", parent.getLong("id"));
				sound.put("p_cate_name", parent.getString("name"));
				sound.put("s_cate_id", child.getLong("id"));
				sound.put("s_cate_name", child.getString("name"));
				sound.put("title", data[0]);
				sound.put("new_url", "");
				sound.put("source_price", data[4]);
				sound.put("discount_price", data[5]);
				sound.put("play_count", (i * 7) % 10);
				sound.put("down_count", (i * 3) % 5);
				sound.put("update_date", Store.formatDate(new Date(now - i * 86400000L)));
				sound.put("label", data[6]);
				sound.put("content", data[7]);
				sound.put("view_count", (i * 5) % 11);
				sound.put("pay_count", 0);
				sound.put("comment_count", 0);
				sound.put("zhan_count", (i * 2) % 7);
				sound.put("cai_count", i % 3);
				long id = store.table("se_sound").insert(sound);
				String file = "se_" + id + ".wav";
				sound.put("source_url", baseUrl + "/files/" + file);
				store.putFile(file, toneWav((Integer) data[3], 600));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes a mono 16-bit 8 kHz WAV file of a sine tone that fades in and out.
	 *
	 * @param hz the tone
	 * @param millis the length
	 * @return the file's bytes
	 */
	static byte[] toneWav(int hz, int millis) {
		int rate = 8000;
		int samples = rate * millis / 1000;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
		writeAscii(out, "RIFF");
		writeLe(out, 36 + samples * 2, 4);
		writeAscii(out, "WAVE");
		writeAscii(out, "fmt ");
		writeLe(out, 16, 4);
		writeLe(out, 1, 2);	// PCM
		writeLe(out, 1, 2);	// mono
		writeLe(out, rate, 4);
		writeLe(out, rate * 2, 4);
		writeLe(out, 2, 2);
		writeLe(out, 16, 2);
		writeAscii(out, "data");
		writeLe(out, samples * 2, 4);
		int fade = rate / 50;
		for (int i = 0; i < samples; i++) {
			double gain = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
			writeLe(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 12000 * gain), 2);
		}
		return out.toByteArray();
	}

	private static void writeAscii(ByteArrayOutputStream out, String text) {
		for (int i = 0; i < text.length(); i++) {
			out.write(text.charAt(i));
		}
	}

	private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >>> (8 * i));
		}
	}

	/**
	 * @return the sounds of the params p_cate_id and s_cate_id (each only when &gt; 0)
	 */
	private static List<JSONObject> sounds(Store store, Request req) throws ApiException, JSONException {
		long parentId = optLong(req, "p_cate_id", 0);
		long childId = optLong(req, "s_cate_id", 0);
		List<JSONObject> sounds = new ArrayList<JSONObject>();
		for (JSONObject row : store.table("se_sound").list()) {
			if ((parentId <= 0 || row.getLong("p_cate_id") == parentId) && (childId <= 0 || row.getLong("s_cate_id") == childId)) {
				sounds.add(row);
			}
		}
		return sounds;
	}

	/**
	 * @return the sounds sorted by the field of a rank type, highest first (normal or unknown: newest first)
	 */
	private static List<JSONObject> sorted(List<JSONObject> sounds, int rankType) {
		final String field = rankType > 0 && rankType < RANK_FIELDS.length ? RANK_FIELDS[rankType] : "update_date";
		Collections.sort(sounds, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (field.equals("update_date")) {
					return b.optString(field).compareTo(a.optString(field));
				}
				return Long.compare(b.optLong(field), a.optLong(field));
			}
		});
		return sounds;
	}

	private static List<JSONObject> baseList(List<JSONObject> sounds) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject sound : sounds) {
			items.add(copy(sound, BASE_FIELDS));
		}
		return items;
	}

	/**
	 * @return the sound of an id
	 * @throws ApiException 404 when there is none
	 */
	private static JSONObject sound(Store store, long id) throws ApiException {
		JSONObject sound = store.table("se_sound").get(id);
		if (sound == null) {
			throw new ApiException(ApiException.NOT_FOUND, "no sound " + id);
		}
		return sound;
	}

	private static long userId(Request req) throws JSONException {
		return req.getUser().getLong("user_id");
	}

	/**
	 * @return the records of the session's user
	 */
	private static List<JSONObject> records(Store store, Request req) throws JSONException {
		return store.table("se_record").findAll("user_id", userId(req));
	}

	/**
	 * @return the session user's record of a sound, or null
	 */
	private static JSONObject findRecord(Store store, Request req, long soundId) throws JSONException {
		for (JSONObject record : records(store, req)) {
			if (record.getLong("sound_id") == soundId) {
				return record;
			}
		}
		return null;
	}

	/**
	 * @return the session user's latest order of a sound, or null
	 */
	private static JSONObject findOrder(Store store, Request req, long soundId) throws JSONException {
		JSONObject found = null;
		for (JSONObject order : store.table("se_order").findAll("user_id", userId(req))) {
			if (order.getLong("sound_id") == soundId) {
				found = order;
			}
		}
		return found;
	}

	/**
	 * @return a record as SoundEffectParser.parseRecord reads it: the sound's base fields with the user's
	 *         own play and download counts and the record's date, then id (the record's), sound_id, zhan, cai, favority
	 */
	private static JSONObject recordItem(Store store, JSONObject record) throws JSONException {
		JSONObject sound = store.table("se_sound").get(record.getLong("sound_id"));
		JSONObject item = copy(sound, BASE_FIELDS);
		item.put("play_count", record.getInt("play"));
		item.put("down_count", record.getInt("down"));
		item.put("update_date", record.getString("update_date"));
		item.put("id", record.getLong("id"));
		item.put("sound_id", record.getLong("sound_id"));
		item.put("zhan", record.getInt("zhan"));
		item.put("cai", record.getInt("cai"));
		item.put("favority", record.getInt("favority"));
		return item;
	}

	/**
	 * @return the record flag of a RecordType ordinal, or null for the types not kept as records
	 */
	private static String recordFlag(int recType) {
		switch (recType) {
		case REC_PLAY:
			return "play";
		case REC_DOWN:
			return "down";
		case REC_ZHAN:
			return "zhan";
		case REC_CAI:
			return "cai";
		case REC_FAVORITY:
			return "favority";
		default:
			return null;
		}
	}

	/**
	 * @throws ApiException 400 unless the params source_price and pay_price are the sound's catalogue prices
	 *         and the price to pay is above zero
	 */
	private static void requireCataloguePrices(JSONObject sound, Request req) throws ApiException, JSONException {
		double payPrice = parsePrice(req, "pay_price");
		if (!samePrice(parsePrice(req, "source_price"), sound.getDouble("source_price"))
				|| !samePrice(payPrice, sound.getDouble("discount_price"))) {
			throw new ApiException(ApiException.BAD_PARAM, "prices differ from the catalogue");
		}
		if (payPrice <= 0) {
			throw new ApiException(ApiException.BAD_PARAM, "sound " + sound.getLong("id") + " is free");
		}
	}

	private static double parsePrice(Request req, String name) throws ApiException {
		String value = req.requireParam(name);
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new ApiException(ApiException.BAD_PARAM, "param " + name + " is not a price: " + value);
		}
	}

	private static boolean samePrice(double a, double b) {
		return Math.abs(a - b) < 0.005;
	}

	private static long optLong(Request req, String name, long def) throws ApiException {
		String value = req.getParam(name);
		return value == null || value.length() == 0 ? def : req.requireLong(name);
	}

	private static void increment(JSONObject row, String field, int by) throws JSONException {
		row.put(field, row.optLong(field) + by);
	}

	private static JSONObject copy(JSONObject row, String... fields) throws JSONException {
		JSONObject result = new JSONObject();
		for (String field : fields) {
			result.put(field, row.get(field));
		}
		return result;
	}

	/**
	 * @return one page of items by the params page_index (from 1) and page_size (default 20)
	 */
	private static JSONObject page(List<JSONObject> items, Request req) throws ApiException, JSONException {
		return page(items, (int) Math.max(1, optLong(req, "page_index", 1)), (int) Math.max(1, optLong(req, "page_size", 20)));
	}

	private static JSONObject page(List<JSONObject> items, int page, int size) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
			list.put(items.get(i));
		}
		JSONObject result = new JSONObject();
		result.put("count", (items.size() + size - 1) / size);
		result.put("page", page);
		result.put("total", items.size());
		result.put("result_list", list);
		return result;
	}

	/**
	 * An endpoint whose answer is built as JSON (null is sent as "").
	 */
	private abstract static class Handler implements ApiHandler {

		abstract Object answer(Request req) throws ApiException, JSONException;

		@Override
		public String handle(Request req) throws ApiException {
			try {
				Object answer = answer(req);
				return answer == null ? "" : answer.toString();
			} catch (JSONException e) {
				throw new ApiException(ApiException.SERVER_ERROR, e.getMessage());
			}
		}
	}

	/**
	 * A record endpoint (params sound_id, p_cate_id, p_cate_name, s_cate_id, s_cate_name): changes the session
	 * user's record of the sound, created on first use, and answers "". The categories are the catalogue's.
	 */
	private abstract static class RecordHandler extends Handler {

		private final Store mStore;

		RecordHandler(Store store) {
			mStore = store;
		}

		abstract void change(JSONObject sound, JSONObject record, Request req) throws JSONException, ApiException;

		@Override
		Object answer(Request req) throws ApiException, JSONException {
			JSONObject sound = sound(mStore, req.requireLong("sound_id"));
			JSONObject record = findRecord(mStore, req, sound.getLong("id"));
			if (record == null) {
				record = new JSONObject();
				record.put("user_id", userId(req));
				record.put("sound_id", sound.getLong("id"));
				record.put("play", 0);
				record.put("down", 0);
				record.put("zhan", 0);
				record.put("cai", 0);
				record.put("favority", 0);
				mStore.table("se_record").insert(record);
			}
			change(sound, record, req);
			record.put("update_date", Store.now());
			return null;
		}
	}
}
