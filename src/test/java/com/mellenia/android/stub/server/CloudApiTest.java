package com.mellenia.android.stub.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The stand-in's cloud backup pages a user's records by the merge key, and keeps users and credentials apart. */
public class CloudApiTest {

	private static final String AUTH = "\"acc_token\":\"t\",\"app_id\":\"1\",\"app_key\":\"k\"";

	private ServerStub server;
	private String ann;
	private String bob;

	@Before
	public void setUp() throws Exception {
		server = ServerStub.start();
		ann = server.getStore().createSession(server.getStore().users().insert(new JSONObject().put("user_name", "ann")));
		bob = server.getStore().createSession(server.getStore().users().insert(new JSONObject().put("user_name", "bob")));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void backupListPagesByDateAfterLastDate() throws Exception {
		for (int i = 0; i < 25; i++) {
			long date = (i * 7) % 25 + 1;	// 1..25, not in order
			ok("/api/CloudCalllog/Add", "\"number\":\"10" + date + "\",\"type\":\"1\",\"date\":\"" + date + "\"", ann);
		}

		JSONObject page1 = new JSONObject(ok("/api/CloudCalllog/GetBackupList", "\"page_index\":\"1\",\"page_size\":\"20\"", ann));
		JSONObject page2 = new JSONObject(ok("/api/CloudCalllog/GetBackupList", "\"page_index\":\"2\",\"page_size\":\"20\"", ann));
		assertEquals(2, page1.getInt("count"));
		assertEquals(25, page1.getInt("total"));
		assertEquals(2, page2.getInt("page"));
		assertDates(page1.getJSONArray("result_list"), 1, 20);
		assertDates(page2.getJSONArray("result_list"), 21, 25);

		JSONObject newer = new JSONObject(ok("/api/CloudCalllog/GetBackupList", "\"last_date\":\"20\",\"page_index\":\"1\"", ann));
		assertDates(newer.getJSONArray("result_list"), 21, 25);
		assertEquals(25, new JSONObject(ok("/api/CloudCalllog/GetLastSyncTime", "", ann)).getLong("date"));
	}

	@Test
	public void recordsStayWithTheirUserAndNeedCredentials() throws Exception {
		long id = new JSONObject(ok("/api/CloudBrowser/AddBookmark", "\"title\":\"a\",\"url\":\"http://a/\"", ann)).getLong("id");

		assertEquals(0, new JSONObject(ok("/api/CloudBrowser/GetBookmarkCount", "", bob)).getInt("count"));
		assertEquals(404, post("/api/CloudBrowser/GetBookmarkDetail", "{" + AUTH + ",\"id\":\"" + id + "\"}", bob).getInt("ret_code"));
		assertEquals(404, post("/api/CloudBrowser/DeleteBookmark", "{" + AUTH + ",\"id\":\"" + id + "\"}", bob).getInt("ret_code"));
		assertEquals("http://a/", new JSONObject(ok("/api/CloudBrowser/GetBookmarkDetail", "\"id\":\"" + id + "\"", ann)).getString("url"));

		assertEquals(400, post("/api/CloudBrowser/GetBookmarkCount", "{\"acc_token\":\"\",\"app_id\":\"1\",\"app_key\":\"k\"}", ann).getInt("ret_code"));
		assertEquals(2100, post("/api/CloudBrowser/GetBookmarkCount", "{" + AUTH + "}", null).getInt("ret_code"));
	}

	private static void assertDates(JSONArray items, long first, long last) throws Exception {
		assertEquals(last - first + 1, items.length());
		for (int i = 0; i < items.length(); i++) {
			assertEquals(first + i, items.getJSONObject(i).getLong("date"));
		}
	}

	/** Posts params plus the credentials in a session; answers ret_data, failing unless ret_code is 200. */
	private String ok(String path, String params, String session) throws Exception {
		JSONObject answer = post(path, "{" + AUTH + (params.length() > 0 ? "," + params : "") + "}", session);
		assertEquals(answer.toString(), 200, answer.getInt("ret_code"));
		return answer.getString("ret_data");
	}

	private JSONObject post(String path, String json, String session) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		if (session != null) {
			conn.setRequestProperty("Cookie", "SESSIONID=" + session);
		}
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		return new JSONObject(new String(Request.readAll(conn.getInputStream()), "UTF-8"));
	}
}
