// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/Adv endpoints (ads of the splash, notice, popup and corner ad views).
package com.mellenia.android.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

/**
 * Ads kept in {@link Store#ads()}, one seeded per position the app asks for (BaseAdvView subclasses):
 * a plain PNG /files/adv_<pos>.png and a small page /files/adv_<id>.html for each.
 * View counts per device are kept in the table "adv_user".
 */
public class AdvApi implements ApiGroup {

	/** Positions passed to AdvAPI.getCurrentAdv: AdvSplashView, AdvNoticeView, AdvPopupDialogView, AdvRbPopView. */
	private static final String[][] POSITIONS = {
		{ "splash", "Splash" },
		{ "notice", "Notice" },
		{ "popup_dialog", "Popup dialog" },
		{ "rb_corner_pop", "Corner pop" },
	};

	/** Fields of /api/Adv/GetCurrentAdv (AdvParseAPI.getCurrentAdv). */
	private static final String[] CURRENT_FIELDS = { "id", "user_id", "adv_name", "title", "summary", "image_url", "adv_url" };

	/** Fields of /api/Adv/GetTodayAdvInfo (AdvParseAPI.getAdvInfo). */
	private static final String[] INFO_FIELDS = { "id", "user_id", "adv_pos_id", "adv_pos_title", "adv_pos_price_type",
			"adv_pos_buy_price", "adv_name", "title", "adv_price", "view_count", "click_count", "adv_start_date",
			"adv_end_date", "summary", "image_url", "adv_url", "create_date", "update_date" };

	/** Device fields kept by /api/Adv/AddOrCountUserInfo. */
	private static final String[] USER_FIELDS = { "manufacturer", "model", "android_version", "app_name", "app_version" };

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();
		synchronized (store) {
			seed(store, server.getBaseUrl());
		}

		server.handle("/api/Adv/GetCurrentAdv", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject adv = currentAdv(store.ads().findAll("adv_pos", req.requireParam("adv_pos")));
				return copy(adv, CURRENT_FIELDS).toString();
			}
		});

		server.handle("/api/Adv/GetTodayAdvInfo", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject adv = currentAdv(store.ads().findAll("adv_pos_id", req.requireLong("adv_pos_id")));
				return copy(adv, INFO_FIELDS).toString();
			}
		});

		server.handle("/api/Adv/AddOrCountUserInfo", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject adv = getAdv(store, req);
				String device = req.getParam("device", "");
				try {
					adv.put("view_count", adv.getInt("view_count") + 1);
					JSONObject user = null;
					for (JSONObject row : store.table("adv_user").findAll("adv_id", adv.getLong("id"))) {
						if (device.equals(row.getString("device"))) {
							user = row;
						}
					}
					if (user == null) {
						user = new JSONObject();
						user.put("adv_id", adv.getLong("id"));
						user.put("device", device);
						user.put("count", 0);
						user.put("create_date", Store.now());
						store.table("adv_user").insert(user);
					}
					for (String field : USER_FIELDS) {
						user.put(field, req.getParam(field, ""));
					}
					user.put("count", user.getInt("count") + 1);
					user.put("update_date", Store.now());
				} catch (JSONException e) {
					throw new ApiException(ApiException.SERVER_ERROR, e.getMessage());
				}
				return "";
			}
		});

		server.handle("/api/Adv/AddUserClickCount", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject adv = getAdv(store, req);
				try {
					adv.put("click_count", adv.getInt("click_count") + 1);
				} catch (JSONException e) {
					throw new ApiException(ApiException.SERVER_ERROR, e.getMessage());
				}
				return "";
			}
		});
	}

	/**
	 * Seeds one ad per position, its plain image and its page.
	 */
	private static void seed(Store store, String baseUrl) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		String start = Store.formatDate(today.getTime());
		today.add(Calendar.YEAR, 1);
		String end = Store.formatDate(today.getTime());
		byte[] image = Store.blankPng(480, 160);

		try {
			for (int i = 0; i < POSITIONS.length; i++) {
				String pos = POSITIONS[i][0];
				String title = "Mellenia " + POSITIONS[i][1].toLowerCase() + " ad";
				String summary = "The ad shown at the " + pos + " position.";
				JSONObject adv = new JSONObject();
				adv.put("user_id", 10000);
				adv.put("adv_pos", pos);
				adv.put("adv_pos_id", i + 1);
				adv.put("adv_pos_title", POSITIONS[i][1]);
				adv.put("adv_pos_price_type", 0);
				adv.put("adv_pos_buy_price", 0.0);
				adv.put("adv_name", "Mellenia");
				adv.put("title", title);
				adv.put("adv_price", 0.0);
				adv.put("view_count", 0);
				adv.put("click_count", 0);
				adv.put("adv_start_date", start);
				adv.put("adv_end_date", end);
				adv.put("summary", summary);
				adv.put("image_url", "/files/adv_" + pos + ".png");
				adv.put("create_date", Store.now());
				adv.put("update_date", Store.now());
				long id = store.ads().insert(adv);
				adv.put("adv_url", baseUrl + "/files/adv_" + id + ".html");

				store.putFile("adv_" + pos + ".png", image);
				store.putFile("adv_" + id + ".html", ("<html><head><meta charset=\"utf-8\"><title>" + title
						+ "</title></head><body><h1>" + title + "</h1><p>" + summary + "</p><img src=\"/files/adv_"
						+ pos + ".png\"></body></html>").getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the last of the ads whose dates hold today
	 * @throws ApiException 404 when there is none
	 */
	private static JSONObject currentAdv(List<JSONObject> ads) throws ApiException {
		String now = Store.now();
		JSONObject current = null;
		for (JSONObject adv : ads) {
			if (adv.optString("adv_start_date").compareTo(now) <= 0 && adv.optString("adv_end_date").compareTo(now) >= 0) {
				current = adv;
			}
		}
		if (current == null) {
			throw new ApiException(ApiException.NOT_FOUND, "no adv");
		}
		return current;
	}

	/**
	 * @return the ad of the param adv_id
	 * @throws ApiException 404 when it is unknown
	 */
	private static JSONObject getAdv(Store store, Request req) throws ApiException {
		JSONObject adv = store.ads().get(req.requireLong("adv_id"));
		if (adv == null) {
			throw new ApiException(ApiException.NOT_FOUND, "no adv " + req.getParam("adv_id"));
		}
		return adv;
	}

	private static JSONObject copy(JSONObject row, String[] fields) throws ApiException {
		JSONObject result = new JSONObject();
		try {
			for (String field : fields) {
				result.put(field, row.get(field));
			}
		} catch (JSONException e) {
			throw new ApiException(ApiException.SERVER_ERROR, e.getMessage());
		}
		return result;
	}
}
