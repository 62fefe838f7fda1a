// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/UserDevice endpoints.
package com.mellenia.android.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /api/UserDevice/AddDevice: keeps a row in {@link Store#devices()} (device, manufacturer, model,
 * android_version, app_name, app_version, create_date) and answers "".
 */
public class DeviceApi implements ApiGroup {

	private static final String[] FIELDS = { "device", "manufacturer", "model", "android_version", "app_name", "app_version" };

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();

		server.handle("/api/UserDevice/AddDevice", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				JSONObject row = new JSONObject();
				try {
					for (String field : FIELDS) {
						row.put(field, req.getParam(field, ""));
					}
					row.put("create_date", Store.now());
				} catch (JSONException e) {
					throw new ApiException(ApiException.SERVER_ERROR, e.getMessage());
				}
				store.devices().insert(row);
				return "";
			}
		});
	}
}
