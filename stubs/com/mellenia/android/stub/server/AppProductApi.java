// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/AppProduct endpoint (the company's apps, listed by the register screen).
package com.mellenia.android.stub.server;

/**
 * The company's apps kept in the table "app_product" (rows {id, name}), seeded with the two programs of this
 * project and answered as {"result_list": [{id, name}]} (AppProductParseAPI.getList).
 */
public class AppProductApi implements ApiGroup {

	private static final String[] PRODUCTS = { "Mellenia Backup", "Sound Effects" };

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();
		synchronized (store) {
			UserDictApi.seed(store.table("app_product"), PRODUCTS);
		}

		server.handle("/api/AppProduct/GetListAll", new ApiHandler() {
			@Override
			public String handle(Request req) {
				return UserDictApi.list(store.table("app_product"));
			}
		});
	}
}
