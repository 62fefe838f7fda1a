// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/UserDonation endpoints (donations made from a device).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Donations in the table {@link #TABLE} (device, order_no, price, user_id (0 if none), app_name,
 * app_version, date). Nothing here adds one: the payment provider would, and no payment is made by
 * the stand-ins, so only a test puts rows there. /api/UserDonation/GetMyList pages those of a device.
 */
public class UserDonationApi implements ApiGroup {

	/** Table of the donations. */
	public static final String TABLE = "donation";

	private static final String[] FIELDS = { "id", "order_no", "price", "app_name", "app_version", "date" };

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();

		server.handle("/api/UserDonation/GetMyList", new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject row : UserCenterApi.newestFirst(store.table(TABLE).findAll("device", req.requireParam("device")))) {
					JSONObject item = new JSONObject();
					for (String field : FIELDS) {
						UserCenterApi.put(item, field, row.opt(field));
					}
					UserCenterApi.put(item, "device_number", row.optString("device"));
					JSONObject user = store.users().get(row.optLong("user_id"));
					if (user != null) {
						UserCenterApi.put(item, "user", UserCenterApi.baseInfo(user));
					}
					items.add(item);
				}
				return UserCenterApi.page(items, req).toString();
			}
		});
	}
}
