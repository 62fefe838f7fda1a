package com.mellenia.android.httpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * Sends the API requests with HttpURLConnection on its own threads and gives the results to the callbacks on the
 * main thread.
 */
public class HttpManager {
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int		TIMEOUT			= 60 * 1000;
	/**
	 * This marker must not appear inside any part's content, or the server will split the body in
	 * the wrong place.
	 */
	private static final String		BOUNDARY		= "----MelleniaFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * getInstance returns null until initInstance has run. The context is not used.
	 */
	private static HttpManager		mInstance		= null;

	/**
	 * At most three requests run at once; the rest wait in the executor's queue.
	 */
	private ExecutorService			mExecutor		= Executors.newFixedThreadPool(3);
	/**
	 * Callbacks are delivered on the main thread through this handler.
	 */
	private Handler					mHandler		= new Handler(Looper.getMainLooper());

	private HttpManager() {
	}

	public static void initInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpManager();
		}
	}

	public static HttpManager getInstance() {
		return mInstance;
	}

	/**
	 * Send a GET request.
	 * 
	 * @param param
	 *            the queued request, given back to queueCallBack
	 * @param url
	 *            absolute url
	 * @param headers
	 *            extra headers, may be null
	 * @param params
	 *            parameters, may be null
	 * @param sessionId
	 *            sent as cookie SESSIONID when not null
	 * @param contentType
	 *            content type of the body
	 * @param callBack
	 *            request callback (main thread)
	 * @param queueCallBack
	 *            told when the request is done, may be null
	 */
	public void get(MelleniaParam param, String url, Header[] headers, RequestParams params, String sessionId,
			String contentType, RequestCallBack callBack, HttpHandler.HttpCallBack queueCallBack) {
		send(param, url, "GET", headers, params, sessionId, contentType, callBack, queueCallBack);
	}

	/**
	 * Send a POST request; the parameters go as a JSON object, or as multipart/form-data when there is a file.
	 * Arguments as {@link #get}.
	 */
	public void post(MelleniaParam param, String url, Header[] headers, RequestParams params, String sessionId,
			String contentType, RequestCallBack callBack, HttpHandler.HttpCallBack queueCallBack) {
		send(param, url, "POST", headers, params, sessionId, contentType, callBack, queueCallBack);
	}

	/**
	 * Send a DELETE request. Arguments as {@link #post}.
	 */
	public void delete(MelleniaParam param, String url, Header[] headers, RequestParams params, String sessionId,
			String contentType, RequestCallBack callBack, HttpHandler.HttpCallBack queueCallBack) {
		send(param, url, "DELETE", headers, params, sessionId, contentType, callBack, queueCallBack);
	}

	/**
	 * Send a PUT request. Arguments as {@link #post}.
	 */
	public void put(MelleniaParam param, String url, Header[] headers, RequestParams params, String sessionId,
			String contentType, RequestCallBack callBack, HttpHandler.HttpCallBack queueCallBack) {
		send(param, url, "PUT", headers, params, sessionId, contentType, callBack, queueCallBack);
	}

	/**
	 * Fetch a page synchronously.
	 * 
	 * @param url
	 *            absolute url
	 * @param method
	 *            GET or POST
	 * @param params
	 *            parameters, may be null
	 * @param charset
	 *            charset of the page
	 * @return the page body
	 * @throws HttpExceptions
	 *             no connection, I/O error or HTTP status of 300 or more
	 */
	public static String openUrl(String url, String method, RequestParams params, String charset)
			throws HttpExceptions {
		try {
			HttpURLConnection conn = openConnection(url, method, null, params, null, null);
			int code = conn.getResponseCode();
			// Any status of 300 or more becomes an HttpExceptions carrying the code and message.
			if (code >= 300) {
				throw new HttpExceptions(code + " " + conn.getResponseMessage(), null);
			}
			return HttpHandler.readBody(conn.getInputStream(), conn.getContentLength(), charset, null);
		} catch (IOException e) {
			throw new HttpExceptions(e.getMessage(), e);
		}
	}

	private void send(MelleniaParam param, String url, String method, Header[] headers, RequestParams params,
			String sessionId, String contentType, RequestCallBack callBack, HttpHandler.HttpCallBack queueCallBack) {
		mExecutor.submit(new HttpHandler(mHandler, param, url, method, headers, params, sessionId, contentType,
				callBack, queueCallBack));
	}

	/**
	 * Open the connection and send the request with its body.
	 */
	static HttpURLConnection openConnection(String url, String method, Header[] headers, RequestParams params,
			String sessionId, String contentType) throws IOException {
		// For GET, the string params go into the query string, URL-encoded as UTF-8, joined with &
		// when the url already has a ?. For example, "a?x=1" with {y: "b c"} becomes
		// "a?x=1&y=b+c". File params are not sent with GET.
		if (params != null && "GET".equalsIgnoreCase(method)) {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> item : params.getStringParams().entrySet()) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(item.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(item.getValue(), "UTF-8"));
			}
			if (query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
		}
		// All request properties must be set before getOutputStream, so headers come before the
		// body.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method);
		if (headers != null) {
			for (Header header : headers) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}
		}
		if (sessionId != null) {
			// setRequestProperty replaces any Cookie header set from headers.
			conn.setRequestProperty("Cookie", "SESSIONID=" + sessionId);
		}

		// Any method other than GET writes the body here, before returning. Without files the
		// params go as JSON with the given content type, or application/json by default. With
		// files the body is multipart and contentType is ignored.
		if (params != null && !"GET".equalsIgnoreCase(method)) {
			conn.setDoOutput(true);
			if (params.getFileParams().isEmpty()) {
				conn.setRequestProperty("Content-Type", (contentType != null) ? contentType : "application/json");
				OutputStream out = conn.getOutputStream();
				out.write(params.getParamJsonString().getBytes("UTF-8"));
				out.close();
			} else {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				writeMultipart(new DataOutputStream(conn.getOutputStream()), params);
			}
		}
		return conn;
	}

	/**
	 * String fields go first, then files. Each part opens with --BOUNDARY, and the body ends with
	 * --BOUNDARY--.
	 */
	private static void writeMultipart(DataOutputStream out, RequestParams params) throws IOException {
		for (Map.Entry<String, String> item : params.getStringParams().entrySet()) {
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"" + item.getKey() + "\"\r\n\r\n");
			out.write(item.getValue().getBytes("UTF-8"));
			out.writeBytes("\r\n");
		}
		for (Map.Entry<String, File> item : params.getFileParams().entrySet()) {
			out.writeBytes("--" + BOUNDARY + "\r\n");
			// writeBytes keeps only the low byte of each char, so this line is encoded to UTF-8
			// first to keep non-ASCII file names intact.
			out.write(("Content-Disposition: form-data; name=\"" + item.getKey() + "\"; filename=\""
					+ item.getValue().getName() + "\"\r\n").getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(item.getValue());
			// Streams the file 4 KB at a time so it is never held whole in memory.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.writeBytes("\r\n");
		}
		out.writeBytes("--" + BOUNDARY + "--\r\n");
		// This also closes the connection's output stream.
		out.close();
	}
}
