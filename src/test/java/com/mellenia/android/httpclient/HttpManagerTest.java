package com.mellenia.android.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** API requests reach the request callback on the main thread and always release the request queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpManagerTest {

	private HttpServer		mServer;
	private String			mCookie;
	private final List<String>	mEvents	= new ArrayList<String>();

	@Before
	public void setUp() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				mCookie = exchange.getRequestHeaders().getFirst("Cookie");
				String body = exchange.getRequestURI().getPath().equals("/ok")
						? "{\"ret_code\":200,\"ret_data\":{\"id\":7}}"
						: "{\"ret_code\":2100,\"ret_data\":\"session invalid\"}";
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		mServer.start();
		HttpManager.initInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void successAndServerErrorReachCallbacksAndQueue() throws Exception {
		String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
		RequestParams params = new RequestParams();
		params.put("page_index", "1");

		MelleniaParam ok = new MelleniaParam("/ok", "POST", null, params, null, callBack());
		HttpManager.getInstance().post(ok, base + "/ok", null, params, "abc", "application/json", ok.getCallBack(),
				queue());
		waitFor(2);
		assertEquals("success:{\"id\":7}", mEvents.get(0));
		assertEquals("queue success", mEvents.get(1));
		assertEquals("SESSIONID=abc", mCookie);

		mEvents.clear();
		MelleniaParam bad = new MelleniaParam("/bad", "POST", null, params, null, callBack());
		HttpManager.getInstance().post(bad, base + "/bad", null, params, null, "application/json", bad.getCallBack(),
				queue());
		waitFor(2);
		assertEquals("failure:2100:session invalid", mEvents.get(0));
		assertEquals("queue failed 2100", mEvents.get(1));
	}

	private RequestCallBack callBack() {
		return new RequestCallBack("tag", null) {
			@Override
			public void onSuccess(boolean cache, String result) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				mEvents.add("success:" + result);
			}

			@Override
			public void onFailure(Throwable t, int code, String msg) {
				mEvents.add("failure:" + code + ":" + msg);
			}
		};
	}

	private com.mellenia.android.httpclient.HttpHandler.HttpCallBack queue() {
		return new com.mellenia.android.httpclient.HttpHandler.HttpCallBack() {
			@Override
			public void onSuccess(MelleniaParam param) {
				mEvents.add("queue success");
			}

			@Override
			public void onFailed(HttpFailedModel model, MelleniaParam param) {
				mEvents.add("queue failed " + model.code);
			}
		};
	}

	private void waitFor(int count) throws InterruptedException {
		for (int i = 0; i < 500 && mEvents.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
