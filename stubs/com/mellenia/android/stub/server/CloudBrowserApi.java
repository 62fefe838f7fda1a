// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/CloudBrowser endpoints (cloud backup of browser bookmarks and searches, cloud.api.BrowserApi).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

import java.util.List;

/**
 * Each user's backed-up bookmarks (table "cloud_bookmark": title, url, visits, bookmark, favicon_url, created,
 * date) and searches (table "cloud_search": search, date), answered under the same names (BrowserParser).
 */
public class CloudBrowserApi implements ApiGroup {

	public static final String TABLE = "cloud_bookmark";
	public static final String SEARCH_TABLE = "cloud_search";

	private static final String[] NUMBERS = { "visits", "bookmark", "created", "date" };
	private static final String[] TEXTS = { "title", "url", "favicon_url" };

	private static final String[] SEARCH_NUMBERS = { "date" };
	private static final String[] SEARCH_TEXTS = { "search" };

	@Override
	public void register(ServerStub server) {
		final CloudRecords bookmarks = new CloudRecords(server.getStore(), TABLE, NUMBERS, TEXTS, null);
		final CloudRecords searches = new CloudRecords(server.getStore(), SEARCH_TABLE, SEARCH_NUMBERS, SEARCH_TEXTS, null);

		server.handleLogin("/api/CloudBrowser/GetBookSearchCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				JSONObject answer = new JSONObject();
				CloudRecords.put(answer, "book_count", bookmarks.rows(userId).size());
				CloudRecords.put(answer, "search_count", searches.rows(userId).size());
				return answer.toString();
			}
		});

		server.handleLogin("/api/CloudBrowser/GetBookmarkCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.answer("count", bookmarks.rows(userId).size());
			}
		});

		// bookmarks visited after last_date, by url (the upload merges them by url)
		server.handleLogin("/api/CloudBrowser/GetBookmarkBackupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = bookmarks.after(bookmarks.rows(userId), "date", CloudCalllogApi.lastDate(req));
				return CloudRecords.page(bookmarks.items(bookmarks.sort(rows, "url", false)), req);
			}
		});

		// bookmarks whose title or url contains search_key, last visited first
		server.handleLogin("/api/CloudBrowser/GetBookmarkList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = bookmarks.search(bookmarks.rows(userId), req.getParam("search_key"), "title", "url");
				return CloudRecords.page(bookmarks.items(bookmarks.sort(rows, "date", true)), req);
			}
		});

		server.handleLogin("/api/CloudBrowser/GetBookmarkDetail", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return bookmarks.item(bookmarks.row(userId, req)).toString();
			}
		});

		server.handleLogin("/api/CloudBrowser/AddBookmark", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				req.requireParam("url");
				return CloudRecords.answer("id", bookmarks.add(userId, req).optLong("id"));
			}
		});

		server.handleLogin("/api/CloudBrowser/UpdateBookmark", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				JSONObject row = bookmarks.row(userId, req);
				bookmarks.update(row, req);
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		server.handleLogin("/api/CloudBrowser/DeleteBookmark", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				bookmarks.delete(userId, bookmarks.row(userId, req).optLong("id"));
				return CloudRecords.answer("count", 1);
			}
		});

		server.handleLogin("/api/CloudBrowser/BatchDeleteBookmark", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.answer("count", bookmarks.deleteIds(userId, req, "id_arr"));
			}
		});

		// searches made after last_date, by search text (the upload merges them by text)
		server.handleLogin("/api/CloudBrowser/GetSearchBackupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = searches.after(searches.rows(userId), "date", CloudCalllogApi.lastDate(req));
				return CloudRecords.page(searches.items(searches.sort(rows, "search", false)), req);
			}
		});

		server.handleLogin("/api/CloudBrowser/AddSearch", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				req.requireParam("search");
				return CloudRecords.answer("id", searches.add(userId, req).optLong("id"));
			}
		});

		server.handleLogin("/api/CloudBrowser/UpdateSearch", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				JSONObject row = searches.row(userId, req);
				searches.update(row, req);
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		// the most visited and the last visited bookmark, each as JSON text, "" when there is none
		server.handleLogin("/api/CloudBrowser/GetContactGroup", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				List<JSONObject> byVisits = bookmarks.sort(bookmarks.rows(userId), "visits", true);
				List<JSONObject> byDate = bookmarks.sort(bookmarks.rows(userId), "date", true);
				JSONObject answer = new JSONObject();
				CloudRecords.put(answer, "max", byVisits.isEmpty() ? "" : bookmarks.item(byVisits.get(0)).toString());
				CloudRecords.put(answer, "last", byDate.isEmpty() ? "" : bookmarks.item(byDate.get(0)).toString());
				return answer.toString();
			}
		});
	}
}
