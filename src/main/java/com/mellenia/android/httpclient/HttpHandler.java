package com.mellenia.android.httpclient;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request on a worker thread: sends it, reads the response and gives the result to the request callback
 * on the main thread, then tells the queue callback.
 */
public class HttpHandler implements Runnable {
	private Handler					mHandler		= null;
	private MelleniaParam			mParam			= null;
	private String					mUrl			= null;
	private String					mMethod			= null;
	private Header[]				mHeaders		= null;
	private RequestParams			mParams			= null;
	private String					mSessionId		= null;
	private String					mContentType	= null;
	private RequestCallBack			mCallBack		= null;
	private HttpCallBack			mQueueCallBack	= null;

	HttpHandler(Handler handler, MelleniaParam param, String url, String method, Header[] headers,
			RequestParams params, String sessionId, String contentType, RequestCallBack callBack,
			HttpCallBack queueCallBack) {
		mHandler = handler;
		mParam = param;
		mUrl = url;
		mMethod = method;
		mHeaders = headers;
		mParams = params;
		mSessionId = sessionId;
		mContentType = contentType;
		mCallBack = callBack;
		mQueueCallBack = queueCallBack;
	}

	@Override
	public void run() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onStart();
			}
		});

		int code = 0;
		try {
			HttpURLConnection conn = HttpManager.openConnection(mUrl, mMethod, mHeaders, mParams, mSessionId,
					mContentType);
			code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpExceptions(code + " " + conn.getResponseMessage(), null);
			}
			onResult(readBody(conn.getInputStream(), conn.getContentLength(), "UTF-8", this));
		} catch (Exception e) {
			failure(e, code, e.getMessage());
		}
	}

	/**
	 * Read the whole body; tells handler's callback the progress when handler is not null.
	 */
	static String readBody(InputStream in, final long total, String charset, HttpHandler handler) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			if (handler != null) {
				handler.loading(total, out.size());
			}
		}
		in.close();
		return out.toString(charset);
	}

	private void onResult(String body) {
		try {
			JSONObject json = new JSONObject(body);
			if (json.has("ret_code") && json.has("ret_data")) {
				int retCode = json.getInt("ret_code");
				String retData = json.get("ret_data").toString();
				if (retCode == 200) {
					success(retData);
				} else {
					failure(null, retCode, retData);
				}
				return;
			}
		} catch (JSONException e) {
			// not an API envelope: the body itself is the result
		}
		success(body);
	}

	private void loading(final long total, final long current) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onLoading(total, current);
			}
		});
	}

	private void success(final String result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onSuccess(false, result);
				if (mQueueCallBack != null) {
					mQueueCallBack.onSuccess(mParam);
				}
			}
		});
	}

	private void failure(final Throwable t, final int code, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onFailure(t, code, msg);
				if (mQueueCallBack != null) {
					mQueueCallBack.onFailed(new HttpFailedModel(code), mParam);
				}
			}
		});
	}

	/**
	 * Told when a queued request is done, so the queue can go on.
	 */
	public interface HttpCallBack {
		/**
		 * The request succeeded.
		 */
		public void onSuccess(MelleniaParam param);

		/**
		 * The request failed; model.code is the HTTP status or the server's ret_code.
		 */
		public void onFailed(HttpFailedModel model, MelleniaParam param);
	}
}
