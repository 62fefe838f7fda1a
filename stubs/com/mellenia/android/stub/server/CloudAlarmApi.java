// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/CloudAlarm endpoints (cloud backup of alarms, cloud.api.AlarmApi).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

import java.util.List;

/**
 * Each user's backed-up alarms, in the table "cloud_alarm", named by the phone's alarm id local_id (one
 * alarm per local_id and user), with the fields of /api/CloudAlarm/Add answered under the same names (AlarmParser).
 */
public class CloudAlarmApi implements ApiGroup {

	public static final String TABLE = "cloud_alarm";

	private static final String[] NUMBERS = { "local_id", "hour", "minutes", "daysofweek", "alarmtime", "vibrate", "enabled" };
	private static final String[] TEXTS = { "message", "alert" };

	@Override
	public void register(ServerStub server) {
		final CloudRecords alarms = new CloudRecords(server.getStore(), TABLE, NUMBERS, TEXTS, null);

		server.handleLogin("/api/CloudAlarm/GetCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.answer("count", alarms.rows(userId).size());
			}
		});

		// by local_id (the upload merges them by the phone's alarm id)
		server.handleLogin("/api/CloudAlarm/GetBackupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.page(alarms.items(alarms.sort(alarms.rows(userId), "local_id", false)), req);
			}
		});

		// alarms whose label contains search_key, by local_id
		server.handleLogin("/api/CloudAlarm/GetList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = alarms.search(alarms.rows(userId), req.getParam("search_key"), "message");
				return CloudRecords.page(alarms.items(alarms.sort(rows, "local_id", false)), req);
			}
		});

		server.handleLogin("/api/CloudAlarm/GetDetail", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return alarms.item(alarm(alarms, userId, req)).toString();
			}
		});

		// a second Add of the same local_id replaces the alarm
		server.handleLogin("/api/CloudAlarm/Add", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				long localId = req.requireLong("local_id");
				List<JSONObject> rows = CloudRecords.where(alarms.rows(userId), "local_id", localId);
				JSONObject row;
				if (rows.isEmpty()) {
					row = alarms.add(userId, req);
				} else {
					row = rows.get(0);
					alarms.update(row, req);
				}
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		server.handleLogin("/api/CloudAlarm/Update", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				JSONObject row = alarm(alarms, userId, req);
				alarms.update(row, req);
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});
	}

	/**
	 * @return the user's alarm of the param local_id
	 * @throws ApiException 400 without local_id, 404 when there is none
	 */
	private static JSONObject alarm(CloudRecords alarms, long userId, Request req) throws ApiException {
		long localId = req.requireLong("local_id");
		List<JSONObject> rows = CloudRecords.where(alarms.rows(userId), "local_id", localId);
		if (rows.isEmpty()) {
			throw new ApiException(ApiException.NOT_FOUND, "no alarm " + localId);
		}
		return rows.get(0);
	}
}
