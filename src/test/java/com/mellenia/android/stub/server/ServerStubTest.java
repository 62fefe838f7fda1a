package com.mellenia.android.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** The stand-in server answers a login-required call by its session, and serves the ad image in ranged parts. */
public class ServerStubTest {

	private ServerStub server;

	@Before
	public void setUp() throws Exception {
		server = ServerStub.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginRequiredCallAnswers2100WithoutKnownSession() throws Exception {
		server.handleLogin("/api/Test/Me", new ApiHandler() {
			@Override
			public String handle(Request req) {
				return req.getUser().optString("user_name");
			}
		});
		long userId = server.getStore().users().insert(new JSONObject().put("user_name", "ann"));
		String session = server.getStore().createSession(userId);

		assertEquals(2100, post("/api/Test/Me", "{}", null).getInt("ret_code"));
		assertEquals(2100, post("/api/Test/Me", "{}", "SESSIONID=nobody").getInt("ret_code"));
		JSONObject ok = post("/api/Test/Me", "{}", "lang=en; SESSIONID=" + session);
		assertEquals(200, ok.getInt("ret_code"));
		assertEquals("ann", ok.getString("ret_data"));
	}

	@Test
	public void splashAdImageIsServedInRanges() throws Exception {
		JSONObject answer = post("/api/Adv/GetCurrentAdv", "{\"adv_pos\":\"splash\"}", null);
		assertEquals(200, answer.getInt("ret_code"));
		String imageUrl = new JSONObject(answer.getString("ret_data")).getString("image_url");

		HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + imageUrl).openConnection();
		conn.setRequestProperty("RANGE", "bytes=1-3");
		assertEquals(206, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		byte[] part = new byte[3];
		assertEquals(3, in.read(part));
		assertTrue(Arrays.equals("PNG".getBytes("US-ASCII"), part));
		assertEquals(-1, in.read());
	}

	private JSONObject post(String path, String json, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		assertEquals(200, conn.getResponseCode());
		return new JSONObject(new String(Request.readAll(conn.getInputStream()), "UTF-8"));
	}
}
