// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/UserDict endpoints (the sex and security-question dictionaries).
package com.mellenia.android.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dictionaries held as data in the tables {@link #SEX} and {@link #QUESTION} (rows {id, name}), seeded
 * on register and answered as {"result_list": [{id, name}]} (DictParseAPI).
 */
public class UserDictApi implements ApiGroup {

	/** Table of sexes; ids 1 (male) and 2 (female) as AvatarUpdateView picks the default icon by them. */
	public static final String SEX = "dict_sex";
	/** Table of the security questions. */
	public static final String QUESTION = "dict_question";

	private static final String[] SEXES = { "Male", "Female", "Secret" };

	private static final String[] QUESTIONS = {
		"What is your mother's maiden name?",
		"What was the name of your first pet?",
		"In which city were you born?",
		"What was the name of your primary school?",
		"What is your favourite book?",
		"What was the model of your first car?",
	};

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();
		synchronized (store) {
			seed(store.table(SEX), SEXES);
			seed(store.table(QUESTION), QUESTIONS);
		}

		server.handle("/api/UserDict/GetSexListAll", new ApiHandler() {
			@Override
			public String handle(Request req) {
				return list(store.table(SEX));
			}
		});

		server.handle("/api/UserDict/GetPasswordProtectedQuestionListAll", new ApiHandler() {
			@Override
			public String handle(Request req) {
				return list(store.table(QUESTION));
			}
		});
	}

	static void seed(Table table, String[] names) {
		if (table.size() == 0) {
			for (String name : names) {
				table.insert(UserCenterApi.put(new JSONObject(), "name", name));
			}
		}
	}

	static String list(Table table) {
		JSONArray list = new JSONArray();
		for (JSONObject row : table.list()) {
			JSONObject item = new JSONObject();
			UserCenterApi.put(item, "id", row.optLong("id"));
			UserCenterApi.put(item, "name", row.optString("name"));
			list.put(item);
		}
		return UserCenterApi.put(new JSONObject(), "result_list", list).toString();
	}
}
