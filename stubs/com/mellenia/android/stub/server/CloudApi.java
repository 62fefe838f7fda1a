// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/Cloud endpoint (totals of the cloud backup of all users, api.CloudAPI).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * /api/Cloud/GetCloudCount (login needed, no params): how many records of each kind all users keep in the
 * cloud tables of the Cloud* groups (CloudParseAPI.getCount): contact, calllog, conv (conversations: distinct
 * addresses of a user's messages), message, calendar, event, bookmark, search, alarm, apps.
 */
public class CloudApi implements ApiGroup {

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();

		server.handleLogin("/api/Cloud/GetCloudCount", new ApiHandler() {
			@Override
			public String handle(Request req) {
				Set<String> conversations = new HashSet<String>();
				for (JSONObject row : store.table(CloudMessageApi.TABLE).list()) {
					conversations.add(row.optLong("user_id") + "/" + row.optString("address"));
				}
				JSONObject answer = new JSONObject();
				CloudRecords.put(answer, "contact", store.table(CloudContactApi.TABLE).size());
				CloudRecords.put(answer, "calllog", store.table(CloudCalllogApi.TABLE).size());
				CloudRecords.put(answer, "conv", conversations.size());
				CloudRecords.put(answer, "message", store.table(CloudMessageApi.TABLE).size());
				CloudRecords.put(answer, "calendar", store.table(CloudCalendarApi.CALENDAR_TABLE).size());
				CloudRecords.put(answer, "event", store.table(CloudCalendarApi.TABLE).size());
				CloudRecords.put(answer, "bookmark", store.table(CloudBrowserApi.TABLE).size());
				CloudRecords.put(answer, "search", store.table(CloudBrowserApi.SEARCH_TABLE).size());
				CloudRecords.put(answer, "alarm", store.table(CloudAlarmApi.TABLE).size());
				CloudRecords.put(answer, "apps", store.table(CloudAppsApi.TABLE).size());
				return answer.toString();
			}
		});
	}
}
