// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// a small working replacement on 127.0.0.1 that keeps its data in memory (see Store).
package com.mellenia.android.stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server: POST /api/<Controller>/<Action> (JSON object or multipart/form-data body, cookie
 * SESSIONID) answered with HTTP 200 and {"ret_code":200,"ret_data":"<text>"} or {"ret_code":<code>,
 * "ret_data":"<message>"}; stored files under GET /files/<name> (with Range support for the app's downloader).
 */
public class ServerStub {

	private static final String FILES = "/files/";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final Store mStore = new Store();
	private final Map<String, ApiHandler> mHandlers = new ConcurrentHashMap<String, ApiHandler>();
	private final HttpServer mServer;
	private final ExecutorService mExecutor;

	/**
	 * Binds a server on 127.0.0.1 with no endpoint yet; {@link #start(int)} makes the full server.
	 *
	 * @param port the port, 0 for any free port
	 */
	public ServerStub(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mExecutor = Executors.newFixedThreadPool(8, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ServerStub");
				thread.setDaemon(true);
				return thread;
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					if (ex.getRequestURI().getPath().startsWith(FILES)) {
						onFile(ex);
					} else {
						onApi(ex);
					}
				} finally {
					ex.close();
				}
			}
		});
	}

	/**
	 * Starts the app's server on any free port with all endpoint groups.
	 *
	 * @return the running server
	 */
	public static ServerStub start() throws IOException {
		return start(0);
	}

	/**
	 * Starts the app's server with all endpoint groups. A new group is added to the list here.
	 *
	 * @param port the port, 0 for any free port
	 * @return the running server
	 */
	public static ServerStub start(int port) throws IOException {
		ServerStub server = new ServerStub(port);
		ApiGroup[] groups = {
			new ServerApi(),
			new DeviceApi(),
			new AdvApi(),
			new AppProductApi(),
			new UserCenterApi(),
			new UserDictApi(),
			new UserPasswordApi(),
			new UserDonationApi(),
			new UserFeedbackApi(),
			new SoundEffectApi(),
			new CloudContactApi(),
			new CloudMessageApi(),
			new CloudCalllogApi(),
			new CloudCalendarApi(),
			new CloudBrowserApi(),
			new CloudAlarmApi(),
			new CloudAppsApi(),
			new CloudApi(),
			new FileServerApi(),
			new CrankCallsApi(),
		};
		for (ApiGroup group : groups) {
			group.register(server);
		}
		server.mServer.start();
		return server;
	}

	/**
	 * Stops the server.
	 */
	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/**
	 * @return the port the server listens on
	 */
	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * @return "http://127.0.0.1:<port>" (no trailing slash)
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/**
	 * @return the server's data
	 */
	public Store getStore() {
		return mStore;
	}

	/**
	 * Registers an endpoint; paths are matched ignoring case, like the app's server.
	 *
	 * @param path e.g. /api/Adv/GetCurrentAdv
	 * @param handler answers the calls of the path
	 */
	public void handle(String path, ApiHandler handler) {
		mHandlers.put(path.toLowerCase(Locale.US), handler);
	}

	/**
	 * Registers an endpoint that needs a login: without a known SESSIONID it answers 2100,
	 * else the handler runs and finds the user in {@link Request#getUser()}.
	 *
	 * @param path e.g. /api/Cloud/GetCloudCount
	 * @param handler answers the calls of logged-in users
	 */
	public void handleLogin(String path, final ApiHandler handler) {
		handle(path, new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				req.requireUser();
				return handler.handle(req);
			}
		});
	}

	/**
	 * Answers an API call with the JSON envelope.
	 */
	private void onApi(HttpExchange ex) throws IOException {
		int code;
		String data;
		try {
			Request req = Request.read(ex, mStore);
			ApiHandler handler = mHandlers.get(req.getPath().toLowerCase(Locale.US));
			if (handler == null) {
				throw new ApiException(ApiException.NOT_FOUND, "unknown path " + req.getPath());
			}
			synchronized (mStore) {
				data = handler.handle(req);
			}
			code = 200;
		} catch (ApiException e) {
			code = e.getCode();
			data = e.getMessage();
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = ApiException.SERVER_ERROR;
			data = String.valueOf(e);
		}

		String text;
		try {
			text = new JSONObject().put("ret_code", code).put("ret_data", data == null ? "" : data).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, text.getBytes("UTF-8"), 0, -1);
	}

	/**
	 * Serves a stored file: whole, or the part asked for by a Range header (answer 206).
	 */
	private void onFile(HttpExchange ex) throws IOException {
		Request.readAll(ex.getRequestBody());
		String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(FILES.length()), "UTF-8");
		byte[] data = mStore.getFile(name);
		if (data == null) {
			send(ex, 404, new byte[0], 0, -1);
			return;
		}

		Headers headers = ex.getResponseHeaders();
		headers.set("Content-Type", contentType(name));
		headers.set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches() || (m.group(1).length() == 0 && m.group(2).length() == 0)) {
			send(ex, 200, data, 0, data.length);
			return;
		}

		long start;
		long end;
		if (m.group(1).length() == 0) {
			// suffix range: the last n bytes
			start = Math.max(0, data.length - Long.parseLong(m.group(2)));
			end = data.length - 1;
		} else {
			start = Long.parseLong(m.group(1));
			end = m.group(2).length() == 0 ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		}
		if (start >= data.length || start > end) {
			headers.set("Content-Range", "bytes */" + data.length);
			send(ex, 416, new byte[0], 0, -1);
			return;
		}
		headers.set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		send(ex, 206, data, (int) start, (int) (end - start + 1));
	}

	/**
	 * Sends the status and length bytes of data from offset (length -1: no body); HEAD gets no body.
	 */
	private static void send(HttpExchange ex, int status, byte[] data, int offset, int length) throws IOException {
		if (length < 0) {
			length = data.length - offset;
		}
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, length == 0 ? -1 : length);
		OutputStream out = ex.getResponseBody();
		out.write(data, offset, length);
		out.close();
	}

	/**
	 * @param name a file name
	 * @return the Content-Type of its extension
	 */
	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (ext.equals("png")) {
			return "image/png";
		} else if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		} else if (ext.equals("gif")) {
			return "image/gif";
		} else if (ext.equals("html") || ext.equals("htm")) {
			return "text/html; charset=utf-8";
		} else if (ext.equals("json")) {
			return "application/json; charset=utf-8";
		} else if (ext.equals("txt")) {
			return "text/plain; charset=utf-8";
		} else if (ext.equals("mp3")) {
			return "audio/mpeg";
		} else if (ext.equals("ogg")) {
			return "audio/ogg";
		} else if (ext.equals("wav")) {
			return "audio/wav";
		} else if (ext.equals("amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}
}
