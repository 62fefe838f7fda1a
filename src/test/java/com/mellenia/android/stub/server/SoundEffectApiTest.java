package com.mellenia.android.stub.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A sound order stays unpaid until the payment notify reports the order's full price. */
public class SoundEffectApiTest {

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
	public void orderIsPaidOnlyByTheNotify() throws Exception {
		long userId = server.getStore().users().insert(new JSONObject().put("user_name", "ann"));
		String cookie = "SESSIONID=" + server.getStore().createSession(userId);
		JSONObject sound = server.getStore().table("se_sound").find("title", "Pop Melody");
		String id = sound.getString("id");
		double price = sound.getDouble("discount_price");

		JSONObject order = new JSONObject().put("sound_id", id).put("sound_name", "Pop Melody").put("order_no", "T1")
				.put("source_price", sound.getDouble("source_price")).put("app_name", "Sound");
		assertEquals(400, post("/api/SoundEffect/AddPayOrder", order.put("pay_price", 0.01), cookie).getInt("ret_code"));
		assertEquals(200, post("/api/SoundEffect/AddPayOrder", order.put("pay_price", price), cookie).getInt("ret_code"));
		assertEquals(0, payStatus(id, cookie));

		JSONObject notify = new JSONObject().put("out_trade_no", "T1").put("trade_status", "TRADE_SUCCESS");
		assertEquals(400, post("/api/AlipayNotify/SoundEffectUrl", notify.put("total_fee", 0.01), null).getInt("ret_code"));
		assertEquals(0, payStatus(id, cookie));
		assertEquals("success", post("/api/AlipayNotify/SoundEffectUrl", notify.put("total_fee", price), null).getString("ret_data"));
		assertEquals(1, payStatus(id, cookie));
	}

	private int payStatus(String soundId, String cookie) throws Exception {
		JSONObject answer = post("/api/SoundEffect/GetPayInfo", new JSONObject().put("sound_id", soundId), cookie);
		return new JSONObject(answer.getString("ret_data")).getInt("pay_status");
	}

	private JSONObject post(String path, JSONObject body, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return new JSONObject(new String(Request.readAll(conn.getInputStream()), "UTF-8"));
	}
}
