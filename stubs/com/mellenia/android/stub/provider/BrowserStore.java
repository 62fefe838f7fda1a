/*
 * Stand-in for the old system browser provider (android.provider.Browser, authority browser;
 * BOOKMARKS_URI and SEARCHES_URI are gone from the SDK), absent under Robolectric. Serves
 * content://browser/bookmarks and content://browser/searches with the columns the backup code uses
 * (BookmarkBackupHandler, BrowserSearchProvider).
 */
package com.mellenia.android.stub.provider;

public class BrowserStore extends SqliteStubProvider {

	public static final String AUTHORITY = "browser";

	@Override
	protected String databaseName() {
		return "stub_browser.db";
	}

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
					+ " visits INTEGER NOT NULL DEFAULT 0, date INTEGER, created INTEGER,"
					+ " bookmark INTEGER NOT NULL DEFAULT 0, favicon BLOB)",
			"CREATE TABLE searches (_id INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT, date INTEGER)",
		};
	}

	@Override
	protected void declareRoutes() {
		serve(AUTHORITY, "bookmarks", "bookmarks");
		serve(AUTHORITY, "searches", "searches");
	}
}
