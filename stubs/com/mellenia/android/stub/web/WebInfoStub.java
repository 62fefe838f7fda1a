// Stand-in for the two third-party web sites that HtmlContentParser reads, which can't be had here:
// the phone-number information page (mobile.9om.com/<prefix>/<number>.html, the div class="detail")
// and the birthday page (birth.m.supfree.net/wocao.asp?yue=M&ri=D, the div id="main").
// The number page looks the number's block up in a small table kept here (any other block gets the site's
// "not found" page); the birthday page is computed from the date asked.
package com.mellenia.android.stub.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small web server on 127.0.0.1 answering GET /mobile/<prefix>/<number>.html (UTF-8) and
 * GET /birth/wocao.asp?yue=<month>&ri=<day> (GB2312), like the sites HtmlContentParser reads.
 * {@link #useAsSettings()} points the parser at it (system properties mellenia.mobile.url and mellenia.birth.url).
 */
public class WebInfoStub {

	/** Setting read by HtmlContentParser.fetchDetailPage (format: prefix, number). */
	public static final String PROP_MOBILE_URL = "mellenia.mobile.url";

	/** Setting read by HtmlContentParser.fetchBirthPage (format: month, day). */
	public static final String PROP_BIRTH_URL = "mellenia.birth.url";

	private static final Pattern MOBILE = Pattern.compile("/mobile/([0-9+]+)/([0-9+]+)\\.html");
	private static final Pattern QUERY_INT = Pattern.compile("(?:^|&)(yue|ri)=(\\d+)");

	/** Number prefixes (first three digits) of the three carriers. */
	private static final String[] MOBILE_PREFIXES = { "134", "135", "136", "137", "138", "139", "147", "150", "151",
			"152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198" };
	private static final String[] UNICOM_PREFIXES = { "130", "131", "132", "145", "155", "156", "166", "167", "171",
			"175", "176", "185", "186", "196" };
	private static final String[] TELECOM_PREFIXES = { "133", "149", "153", "162", "173", "174", "177", "180", "181",
			"189", "190", "191", "193", "199" };

	/** The number blocks (first seven digits) that the site knows, with their area. */
	private static final String[][] BLOCKS = { { "1300000", "Beijing" }, { "1350000", "Beijing" },
			{ "1380000", "Beijing" }, { "1380210", "Shanghai" }, { "1392000", "Guangzhou" }, { "1890000", "Shanghai" } };

	/** Star signs with the first day of each (month, day), from Capricorn in January. */
	private static final Object[][] SIGNS = {
		{ 1, 20, "Aquarius", "Air" }, { 2, 19, "Pisces", "Water" }, { 3, 21, "Aries", "Fire" },
		{ 4, 20, "Taurus", "Earth" }, { 5, 21, "Gemini", "Air" }, { 6, 22, "Cancer", "Water" },
		{ 7, 23, "Leo", "Fire" }, { 8, 23, "Virgo", "Earth" }, { 9, 23, "Libra", "Air" },
		{ 10, 24, "Scorpio", "Water" }, { 11, 23, "Sagittarius", "Fire" }, { 12, 22, "Capricorn", "Earth" },
	};

	private static final String[] BIRTHSTONES = { "Garnet", "Amethyst", "Aquamarine", "Diamond", "Emerald", "Pearl",
			"Ruby", "Peridot", "Sapphire", "Opal", "Topaz", "Turquoise" };

	private static final int[] DAYS_IN_MONTH = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	private final HttpServer mServer;
	private final ExecutorService mExecutor;

	private WebInfoStub(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "WebInfoStub");
				thread.setDaemon(true);
				return thread;
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					onPage(ex);
				} finally {
					ex.close();
				}
			}
		});
	}

	/**
	 * Starts the pages on any free port.
	 *
	 * @return the running server
	 */
	public static WebInfoStub start() throws IOException {
		return start(0);
	}

	/**
	 * Starts the pages.
	 *
	 * @param port the port, 0 for any free port
	 * @return the running server
	 */
	public static WebInfoStub start(int port) throws IOException {
		WebInfoStub server = new WebInfoStub(port);
		server.mServer.start();
		return server;
	}

	/**
	 * Points HtmlContentParser at these pages (sets the two system properties).
	 */
	public void useAsSettings() {
		System.setProperty(PROP_MOBILE_URL, getMobileUrl());
		System.setProperty(PROP_BIRTH_URL, getBirthUrl());
	}

	/**
	 * Stops the server.
	 */
	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/**
	 * @return "http://127.0.0.1:<port>" (no trailing slash)
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/**
	 * @return the number page address as a format (prefix, number), the value of mellenia.mobile.url
	 */
	public String getMobileUrl() {
		return getBaseUrl() + "/mobile/%s/%s.html";
	}

	/**
	 * @return the birthday page address as a format (month, day), the value of mellenia.birth.url
	 */
	public String getBirthUrl() {
		return getBaseUrl() + "/birth/wocao.asp?yue=%d&ri=%d";
	}

	private void onPage(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher mobile = MOBILE.matcher(path);
		String page = mobile.matches() && mobile.group(2).startsWith(mobile.group(1)) ? mobilePage(mobile.group(2)) : null;
		if (page != null) {
			send(ex, 200, page, "UTF-8");
			return;
		}
		if ("/birth/wocao.asp".equals(path)) {
			int month = 0;
			int day = 0;
			Matcher query = QUERY_INT.matcher(ex.getRequestURI().getRawQuery() != null ? ex.getRequestURI().getRawQuery() : "");
			while (query.find()) {
				if ("yue".equals(query.group(1))) {
					month = Integer.parseInt(query.group(2));
				} else {
					day = Integer.parseInt(query.group(2));
				}
			}
			if (month >= 1 && month <= 12 && day >= 1 && day <= DAYS_IN_MONTH[month - 1]) {
				send(ex, 200, birthPage(month, day), "GB2312");
				return;
			}
		}
		send(ex, 404, "<html><body><p>Not found</p></body></html>", "UTF-8");
	}

	/**
	 * The number page: carrier from the first three digits, area of the number block from the table.
	 *
	 * @return the page, or null when the table has no such block
	 */
	static String mobilePage(String number) {
		String prefix = number.length() >= 3 ? number.substring(0, 3) : number;
		String carrier = "Unknown";
		if (contains(MOBILE_PREFIXES, prefix)) {
			carrier = "China Mobile";
		} else if (contains(UNICOM_PREFIXES, prefix)) {
			carrier = "China Unicom";
		} else if (contains(TELECOM_PREFIXES, prefix)) {
			carrier = "China Telecom";
		}
		boolean isMobile = number.length() == 11 && number.startsWith("1");
		String block = number.length() >= 7 ? number.substring(0, 7) : number;
		String area = null;
		for (String[] row : BLOCKS) {
			if (row[0].equals(block)) {
				area = row[1];
			}
		}
		if (area == null) {
			return null;
		}

		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"UTF-8\"><title>").append(number).append("</title></head><body>\n");
		html.append("<div class=\"nav\"><a href=\"/\">Home</a></div>\n");
		html.append("<div class=\"detail\">\n");
		html.append("<h1>").append(number).append("</h1>\n");
		html.append("<p>Number block: <span class=\"gray\">").append(block).append("</span></p>\n");
		html.append("<p>Type: ").append(isMobile ? "Mobile" : "Fixed line").append("</p>\n");
		html.append("<p>Carrier: <span class=\"green\">").append(carrier).append("</span></p>\n");
		html.append("<p>Area: <span class=\"red\">").append(area).append("</span></p>\n");
		html.append("<p><a href=\"/mobile/").append(block).append("/\">Numbers of this block</a></p>\n");
		html.append("</div>\n</body></html>\n");
		return html.toString();
	}

	/**
	 * The birthday page: star sign, element, birthstone and day of the year of the date.
	 */
	static String birthPage(int month, int day) {
		Object[] sign = SIGNS[11];
		for (Object[] item : SIGNS) {
			int m = (Integer) item[0];
			int d = (Integer) item[1];
			if (month > m || (month == m && day >= d)) {
				sign = item;
			}
		}
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(2000, month - 1, day);
		String monthName = new java.text.DateFormatSymbols(java.util.Locale.ENGLISH).getMonths()[month - 1];

		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"gb2312\"><title>").append(monthName).append(' ').append(day)
				.append("</title></head><body>\n");
		html.append("<div id=\"top\"><a href=\"/\">Home</a></div>\n");
		html.append("<div id=\"main\">\n");
		html.append("<h2>").append(monthName).append(' ').append(day).append("</h2>\n");
		html.append("<p>Star sign: <span class=\"red\">").append(sign[2]).append("</span> (").append(sign[3]).append(")</p>\n");
		html.append("<p>Birthstone: <span class=\"green\">").append(BIRTHSTONES[month - 1]).append("</span></p>\n");
		html.append("<p>Day ").append(date.get(Calendar.DAY_OF_YEAR)).append(" of a leap year</p>\n");
		html.append("<p><a href=\"/birth/\">Other days</a></p>\n");
		html.append("</div>\n</body></html>\n");
		return html.toString();
	}

	private static boolean contains(String[] list, String value) {
		for (String item : list) {
			if (item.equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static void send(HttpExchange ex, int code, String html, String charset) throws IOException {
		byte[] body = html.getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=" + charset.toLowerCase(java.util.Locale.US));
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
