package com.mellenia.android.stub.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The stand-in server's user rules: passwords checked at login, sessions opened and closed, recovery by questions. */
public class UserServerTest {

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
	public void wrongPasswordIsRefusedAndSessionEndsAtLogout() throws Exception {
		assertEquals(200, post("/api/UserCenter/CreateUser", "{\"user_name\":\"ann\",\"password\":\"secret1\"}", null).getInt("ret_code"));
		assertEquals(UserCenterApi.WRONG_LOGIN, post("/api/UserCenter/UserLogin", "{\"user_name\":\"ann\",\"password\":\"secret2\"}", null).getInt("ret_code"));

		JSONObject login = post("/api/UserCenter/UserLogin", "{\"user_name\":\"ann\",\"password\":\"secret1\"}", null);
		assertEquals(200, login.getInt("ret_code"));
		String cookie = "SESSIONID=" + new JSONObject(login.getString("ret_data")).getString("session_id");
		JSONObject info = post("/api/UserCenter/GetUserInfo", "{}", cookie);
		assertEquals("ann", new JSONObject(info.getString("ret_data")).getString("user_name"));

		post("/api/UserCenter/UserLogout", "{}", cookie);
		assertEquals(2100, post("/api/UserCenter/GetUserInfo", "{}", cookie).getInt("ret_code"));
	}

	@Test
	public void rightAnswersGiveANewPasswordThatLogsIn() throws Exception {
		JSONObject created = post("/api/UserCenter/CreateUser", "{\"user_name\":\"bob\",\"password\":\"secret1\"}", null);
		String cookie = "SESSIONID=" + new JSONObject(created.getString("ret_data")).getString("session_id");
		String answers = "\"question_id1\":1,\"answer1\":\"a\",\"question_id2\":2,\"answer2\":\"b\",\"question_id3\":3,\"answer3\":\"c\"";
		assertEquals(200, post("/api/UserPassword/AddPwdQuesionResultAll", "{" + answers + "}", cookie).getInt("ret_code"));

		assertEquals(UserCenterApi.WRONG_ANSWERS, post("/api/UserPassword/ValidatePwdQuesionResultAll",
				"{\"user_name\":\"bob\"," + answers.replace("\"c\"", "\"x\"") + "}", null).getInt("ret_code"));
		JSONObject valid = post("/api/UserPassword/ValidatePwdQuesionResultAll", "{\"user_name\":\"bob\"," + answers + "}", null);
		String password = new JSONObject(valid.getString("ret_data")).getString("password");
		assertEquals(200, post("/api/UserCenter/UserLogin", "{\"user_name\":\"bob\",\"password\":\"" + password + "\"}", null).getInt("ret_code"));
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
