// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/Server endpoints.
package com.mellenia.android.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /api/Server/GetServerVerInfo: the server-info record of the store, whose api_url and file_url are set to
 * this server's base url when the group is registered.
 */
public class ServerApi implements ApiGroup {

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();
		synchronized (store) {
			JSONObject info = store.getServerInfo();
			try {
				info.put("api_url", server.getBaseUrl());
				info.put("file_url", server.getBaseUrl());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		server.handle("/api/Server/GetServerVerInfo", new ApiHandler() {
			@Override
			public String handle(Request req) {
				return store.getServerInfo().toString();
			}
		});
	}
}
