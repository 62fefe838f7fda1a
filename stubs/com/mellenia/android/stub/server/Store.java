// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// everything that server keeps (users, sessions, devices, ads, files ...), held in memory.
package com.mellenia.android.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The server's data in memory: named tables of JSON rows, sessions, stored files and the server-info record.
 * The store itself is the lock: handlers run under it, other threads may use synchronized(store).
 */
public class Store {

	/** Date format of the server's answers. */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final Map<String, Table> mTables = new HashMap<String, Table>();
	private final Map<String, Long> mSessions = new HashMap<String, Long>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private JSONObject mServerInfo = new JSONObject();

	public Store() {
		try {
			mServerInfo.put("api_url", "");
			mServerInfo.put("file_url", "");
			mServerInfo.put("prompt", "Mellenia local server");
			mServerInfo.put("company", "Mellenia");
			mServerInfo.put("donation", 0.99);
			mServerInfo.put("status", 0);
			mServerInfo.put("version", 0);
			mServerInfo.put("email", true);
			mServerInfo.put("show_adv", true);
			mServerInfo.put("contact_type", 3);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param name table name
	 * @return the table, created on first use with the id field "id"
	 */
	public Table table(String name) {
		return table(name, "id");
	}

	/**
	 * @param name table name
	 * @param idKey name of the id field, used when the table is created by this call
	 * @return the table, created on first use
	 */
	public synchronized Table table(String name, String idKey) {
		Table table = mTables.get(name);
		if (table == null) {
			table = new Table(this, idKey);
			mTables.put(name, table);
		}
		return table;
	}

	/**
	 * @return the users (id field "user_id")
	 */
	public Table users() {
		return table("user", "user_id");
	}

	/**
	 * @return the devices added by /api/UserDevice/AddDevice
	 */
	public Table devices() {
		return table("device");
	}

	/**
	 * @return the ads, one per position (field adv_pos)
	 */
	public Table ads() {
		return table("adv");
	}

	/**
	 * Opens a session for a user; the client sends it back as the cookie SESSIONID.
	 *
	 * @param userId user_id of a row of {@link #users()}
	 * @return the new session id
	 */
	public synchronized String createSession(long userId) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(sessionId, userId);
		return sessionId;
	}

	/**
	 * @param sessionId a session id, may be null
	 * @return the user row of the session, or null if the session or the user is unknown
	 */
	public synchronized JSONObject getSessionUser(String sessionId) {
		Long userId = sessionId == null ? null : mSessions.get(sessionId);
		return userId == null ? null : users().get(userId);
	}

	/**
	 * Ends a session.
	 *
	 * @param sessionId the session id
	 */
	public synchronized void removeSession(String sessionId) {
		mSessions.remove(sessionId);
	}

	/**
	 * Stores a file served under GET /files/<name>.
	 *
	 * @param name file name (no folder)
	 * @param data the bytes
	 */
	public synchronized void putFile(String name, byte[] data) {
		mFiles.put(name, data);
	}

	/**
	 * @param name file name
	 * @return the stored bytes, or null
	 */
	public synchronized byte[] getFile(String name) {
		return mFiles.get(name);
	}

	/**
	 * @return the server-info record answered by /api/Server/GetServerVerInfo (live, change it under the lock)
	 */
	public synchronized JSONObject getServerInfo() {
		return mServerInfo;
	}

	/**
	 * @return the current time as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String now() {
		return formatDate(new Date());
	}

	/**
	 * @param date a date
	 * @return the date as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * Makes a plain light amber PNG image, the stand-in for missing art (ad banners, photos).
	 *
	 * @param width width in pixels
	 * @param height height in pixels
	 * @return the PNG file's bytes
	 */
	public static byte[] blankPng(int width, int height) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream zip = new DeflaterOutputStream(pixels);
			byte[] row = new byte[1 + width * 3];
			byte[] amber = { (byte) 0xff, (byte) 0xe0, (byte) 0x82 };
			for (int i = 1; i < row.length; i++) {
				row[i] = amber[(i - 1) % 3];
			}
			for (int y = 0; y < height; y++) {
				zip.write(row);
			}
			zip.close();

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			writeInt(header, width);
			writeInt(header, height);
			header.write(new byte[] { 8, 2, 0, 0, 0 });	// 8 bits, RGB, deflate, no filter, no interlace
			writeChunk(png, "IHDR", header.toByteArray());
			writeChunk(png, "IDAT", pixels.toByteArray());
			writeChunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
