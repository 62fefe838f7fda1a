// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/CloudContact endpoints (cloud backup of contacts and groups, cloud.api.CloudContactApi).
package com.mellenia.android.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Each user's backed-up contact groups (table "cloud_contact_group": title, notes, visible, favorites) and
 * contacts (table "cloud_contact"): the params of AddContact, the sub-item lists (grp, phone, email, ...) kept as
 * the JSON arrays the app sent, plus update_date ("yyyy-MM-dd HH:mm:ss") set on every add or update. Answers
 * use the same names, which are those of the app's ContactBean JSON (ContactHttpQuery reads them with toBean).
 */
public class CloudContactApi implements ApiGroup {

	public static final String GROUP_TABLE = "cloud_contact_group";
	public static final String TABLE = "cloud_contact";

	private static final String[] GROUP_NUMBERS = { "visible", "favorites" };
	private static final String[] GROUP_TEXTS = { "title", "notes" };

	private static final String[] NUMBERS = { "has_phone_number", "times_contacted", "starred", "send_to_voicemail",
			"last_time_contacted", "date" };
	private static final String[] TEXTS = { "display_name", "photo_url", "custom_ringtone", "update_date" };
	private static final String[] ARRAYS = { "account", "grp", "phone", "email", "im", "nick", "note", "org", "event",
			"relation", "struname", "postal", "web" };

	/** Hidden field: update time in ms, for last_date. */
	private static final String UPDATE_TIME = "update_time";

	@Override
	public void register(ServerStub server) {
		final CloudRecords groups = new CloudRecords(server.getStore(), GROUP_TABLE, GROUP_NUMBERS, GROUP_TEXTS, null);
		final CloudRecords contacts = new CloudRecords(server.getStore(), TABLE, NUMBERS, TEXTS, ARRAYS);

		server.handleLogin("/api/CloudContact/GetGroupAndContactCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				JSONObject answer = new JSONObject();
				CloudRecords.put(answer, "contact_count", contacts.rows(userId).size());
				CloudRecords.put(answer, "groups_count", groups.rows(userId).size());
				return answer.toString();
			}
		});

		// all groups on one page, by title (the upload merges them by title)
		server.handleLogin("/api/CloudContact/GetGroupListAll", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.all(groups.items(groups.sort(groups.rows(userId), "title", false)));
			}
		});

		server.handleLogin("/api/CloudContact/AddGroup", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				req.requireParam("title");
				return CloudRecords.answer("id", groups.add(userId, req).optLong("id"));
			}
		});

		server.handleLogin("/api/CloudContact/UpdateGroup", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				JSONObject row = groups.row(userId, req);
				groups.update(row, req);
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		server.handleLogin("/api/CloudContact/GetContactCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.answer("count", contacts.rows(userId).size());
			}
		});

		// contacts changed after last_date, by display_name (the upload and the restore merge them by name)
		server.handleLogin("/api/CloudContact/GetContactBackupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = contacts.after(contacts.rows(userId), UPDATE_TIME, CloudCalllogApi.lastDate(req));
				return CloudRecords.page(contacts.items(contacts.sort(rows, "display_name", false)), req);
			}
		});

		// contacts whose name or a phone number contains search_key, by display_name
		server.handleLogin("/api/CloudContact/GetContactList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				String key = req.getParam("search_key");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject row : contacts.rows(userId)) {
					if (key == null || key.length() == 0 || !contacts.search(Collections.singletonList(row), key, "display_name").isEmpty()
							|| hasPhone(row, plain(key), false)) {
						rows.add(row);
					}
				}
				return CloudRecords.page(contacts.items(contacts.sort(rows, "display_name", false)), req);
			}
		});

		server.handleLogin("/api/CloudContact/GetContactDetail", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return contacts.item(contacts.row(userId, req)).toString();
			}
		});

		// the first contact with a phone number equal to number (ignoring spaces, dashes, brackets); "" when none
		server.handleLogin("/api/CloudContact/GetContactDetailByNumber", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				String number = plain(req.requireParam("number"));
				for (JSONObject row : contacts.rows(userId)) {
					if (hasPhone(row, number, true)) {
						return contacts.item(row).toString();
					}
				}
				return "";
			}
		});

		server.handleLogin("/api/CloudContact/AddContact", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				req.requireParam("display_name");
				JSONObject row = contacts.add(userId, req);
				touch(row);
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		// photo_url_new replaces photo_url; the contacts of del_id_arr (merged into this one) are deleted
		server.handleLogin("/api/CloudContact/UpdateContact", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				JSONObject row = contacts.row(userId, req);
				contacts.update(row, req);
				String photo = req.getParam("photo_url_new");
				if (photo != null && photo.length() > 0) {
					CloudRecords.put(row, "photo_url", photo);
				}
				if (req.getParam("del_id_arr") != null) {
					for (String id : CloudRecords.array(req, "del_id_arr")) {
						long deleteId = CloudRecords.number("del_id_arr", id);
						if (deleteId != row.optLong("id")) {
							contacts.delete(userId, deleteId);
						}
					}
				}
				touch(row);
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		server.handleLogin("/api/CloudContact/DeleteContact", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				contacts.row(userId, req);
				contacts.delete(userId, req.requireLong("id"));
				return CloudRecords.answer("count", 1);
			}
		});

		server.handleLogin("/api/CloudContact/BatchDeleteContact", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.answer("count", contacts.deleteIds(userId, req, "id_arr"));
			}
		});
	}

	private static void touch(JSONObject row) {
		Date now = new Date();
		CloudRecords.put(row, "update_date", Store.formatDate(now));
		CloudRecords.put(row, UPDATE_TIME, now.getTime());
	}

	/**
	 * @param row a contact
	 * @param number a number without spaces, dashes, brackets
	 * @param exact true: a phone equal to it, false: a phone containing it
	 * @return whether the contact has such a phone (sub-item key data1)
	 */
	private static boolean hasPhone(JSONObject row, String number, boolean exact) {
		JSONArray phones = row.optJSONArray("phone");
		for (int i = 0; phones != null && i < phones.length(); i++) {
			JSONObject phone = phones.optJSONObject(i);
			String value = phone == null ? "" : plain(phone.optString("data1", ""));
			if (exact ? number.equals(value) : number.length() > 0 && value.contains(number)) {
				return true;
			}
		}
		return false;
	}

	private static String plain(String number) {
		return number.replaceAll("[\\s\\-()]", "");
	}
}
