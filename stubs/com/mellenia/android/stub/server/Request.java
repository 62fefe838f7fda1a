// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// one call to that server as its endpoints see it.
package com.mellenia.android.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One call: method, path, string params (from a JSON object body, a multipart/form-data body, a form
 * body or the query), uploaded files (multipart parts with a filename) and the session of the cookie SESSIONID.
 */
public class Request {

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=(?:\"([^\"]*)\"|([^;\\s]*))");
	private static final Pattern FILE_NAME = Pattern.compile("(?i)(?:^|[;\\s])filename=(?:\"([^\"]*)\"|([^;\\s]*))");

	private final String mPath;
	private final Map<String, String> mParams = new HashMap<String, String>();
	private final Map<String, Upload> mFiles = new HashMap<String, Upload>();
	private String mSessionId;
	private JSONObject mUser;

	private Request(String path) {
		mPath = path;
	}

	/**
	 * Reads a call from an exchange: body, query and cookie SESSIONID (looked up in the store).
	 */
	static Request read(HttpExchange ex, Store store) throws IOException, ApiException {
		Request req = new Request(ex.getRequestURI().getPath());
		req.parseForm(ex.getRequestURI().getRawQuery());

		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type.toLowerCase();
		if (body.length > 0) {
			if (type.startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("(?i)boundary=(?:\"([^\"]*)\"|([^;\\s]*))")
						.matcher(ex.getRequestHeaders().getFirst("Content-Type"));
				if (!m.find()) {
					throw new ApiException(ApiException.BAD_PARAM, "multipart without boundary");
				}
				req.parseMultipart(body, m.group(1) != null ? m.group(1) : m.group(2));
			} else if (type.startsWith("application/x-www-form-urlencoded")) {
				req.parseForm(new String(body, "UTF-8"));
			} else {
				req.parseJson(new String(body, "UTF-8"));
			}
		}

		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String pair : cookie.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase("SESSIONID")) {
					req.mSessionId = pair.substring(eq + 1).trim();
				}
			}
		}
		req.mUser = store.getSessionUser(req.mSessionId);
		return req;
	}

	/**
	 * @return the path, e.g. /api/Adv/GetCurrentAdv
	 */
	public String getPath() {
		return mPath;
	}

	/**
	 * @param name param name
	 * @return the param, or null
	 */
	public String getParam(String name) {
		return mParams.get(name);
	}

	/**
	 * @param name param name
	 * @param def value when the param is missing
	 * @return the param, or def
	 */
	public String getParam(String name, String def) {
		String value = mParams.get(name);
		return value == null ? def : value;
	}

	/**
	 * @param name param name
	 * @return the param
	 * @throws ApiException 400 if it is missing or empty
	 */
	public String requireParam(String name) throws ApiException {
		String value = mParams.get(name);
		if (value == null || value.length() == 0) {
			throw new ApiException(ApiException.BAD_PARAM, "missing param " + name);
		}
		return value;
	}

	/**
	 * @param name param name
	 * @return the param as a number
	 * @throws ApiException 400 if it is missing or not a number
	 */
	public long requireLong(String name) throws ApiException {
		String value = requireParam(name);
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new ApiException(ApiException.BAD_PARAM, "param " + name + " is not a number: " + value);
		}
	}

	/**
	 * @param name part name, e.g. "file"
	 * @return the uploaded file of that part, or null
	 */
	public Upload getFile(String name) {
		return mFiles.get(name);
	}

	/**
	 * @return the cookie SESSIONID, or null
	 */
	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * @return the user row of the session, or null when not logged in
	 */
	public JSONObject getUser() {
		return mUser;
	}

	/**
	 * @return the user row of the session
	 * @throws ApiException 2100 (not logged in) when the SESSIONID is missing or unknown
	 */
	public JSONObject requireUser() throws ApiException {
		if (mUser == null) {
			throw new ApiException(ApiException.NOT_LOGIN, "not logged in");
		}
		return mUser;
	}

	private void parseJson(String text) throws ApiException {
		if (text.trim().length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(text);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				mParams.put(key, json.isNull(key) ? null : json.get(key).toString());
			}
		} catch (JSONException e) {
			throw new ApiException(ApiException.BAD_PARAM, "body is not a JSON object: " + e.getMessage());
		}
	}

	private void parseForm(String text) throws UnsupportedEncodingException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				mParams.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) throws UnsupportedEncodingException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] headerEnd = "\r\n\r\n".getBytes("ISO-8859-1");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;	// closing delimiter
			}
			start += 2;	// CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int split = indexOf(body, headerEnd, start);
			if (split >= 0 && split < next) {
				String headers = new String(body, start, split - start, "UTF-8");
				byte[] data = Arrays.copyOfRange(body, split + 4, Math.max(split + 4, next - 2));
				String name = group(NAME.matcher(headers));
				String fileName = group(FILE_NAME.matcher(headers));
				if (name != null) {
					if (fileName != null) {
						mFiles.put(name, new Upload(fileName, data));
					} else {
						mParams.put(name, new String(data, "UTF-8"));
					}
				}
			}
			pos = next;
		}
	}

	private static String group(Matcher m) {
		if (!m.find()) {
			return null;
		}
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * A file sent as a multipart part with a filename.
	 */
	public static class Upload {

		private final String mFileName;
		private final byte[] mData;

		public Upload(String fileName, byte[] data) {
			mFileName = fileName;
			mData = data;
		}

		/**
		 * @return the client's file name
		 */
		public String getFileName() {
			return mFileName;
		}

		/**
		 * @return the file's bytes
		 */
		public byte[] getData() {
			return mData;
		}
	}
}
