/*
 * Reads browser bookmark rows into BrowserBookmarkBean objects and writes them back, matching a
 * written bookmark to an existing row by its url rather than by id. The base class's query names
 * end in the queryWhere override, readBean and toValues serve every read and write path, and the
 * base class's save names end in update.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;

/**
 * The browser's bookmarks and history (content://browser/bookmarks, the old Browser.BOOKMARKS_URI).
 */
public class BookmarkBackupHandler extends BaseProvider
{
	/** The bookmarks. */
	public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

	private static final String TITLE = "title";
	private static final String URL = "url";
	private static final String VISITS = "visits";
	private static final String BOOKMARK = "bookmark";
	private static final String FAVICON = "favicon";
	private static final String CREATED = "created";
	private static final String DATE = "date";

	/**
	 * Sort order of every table query this store makes through queryWhere(Context, String); null
	 * leaves the order to the provider.
	 */
	private String sortOrder = null;

	public BookmarkBackupHandler() {
		super();
		sortOrder = URL + " ASC";
	}

	public BookmarkBackupHandler(String sortOrder) {
		super();
		this.sortOrder = sortOrder;
	}

	@Override
	public Uri getContentUri(Context context)
	{
		return BOOKMARKS_URI;
	}

	/**
	 * queryAll, query and getById come back sorted by sortOrder; the uri-taking queryWhere used by
	 * saves does not sort.
	 */
	@Override
	public Cursor queryWhere(Context context, String selection)
	{
		if (context == null) {
			return null;
		}

		return context.getContentResolver().query(getContentUri(context), null, selection, null, sortOrder);
	}

	@Override
	public IBackupBean readBean(Context context, Cursor c)
	{
		if (context == null || c == null || c.isAfterLast()) {
			return null;
		}

		BrowserBookmarkBean bean = new BrowserBookmarkBean();

		bean.setId(getLong(c, "_id"));
		bean.setTitle(getString(c, TITLE));
		bean.setUrl(getString(c, URL));
		bean.setVisits(getInt(c, VISITS));
		bean.setBookmark(getInt(c, BOOKMARK));
		bean.setFavicon(getBlob(c, FAVICON));
		bean.setCreated(getLong(c, CREATED));
		bean.setDate(getLong(c, DATE));

		return bean;
	}

	@Override
	public ContentValues toValues(Context context, boolean withId, IBackupBean bean)
	{
		if (context == null || bean == null) {
			return null;
		}

		BrowserBookmarkBean bookmark = (BrowserBookmarkBean) bean;
		// The whole table is queried only to learn its columns, so a value is put only for a
		// column this provider has; a null cursor fails every check and leaves the values empty.
		Cursor c = queryAll(context);

		ContentValues cv = new ContentValues();

		if (withId && hasColumn(c, "_id")) {
			cv.put("_id", bookmark.getId());
		}
		// Empty titles and urls are left out, so an update keeps the row's text, while numbers are
		// put whenever their column exists.
		if (hasColumnValue(c, TITLE, bookmark.getTitle())) {
			cv.put(TITLE, bookmark.getTitle());
		}
		if (hasColumnValue(c, URL, bookmark.getUrl())) {
			cv.put(URL, bookmark.getUrl());
		}
		if (hasColumn(c, VISITS)) {
			cv.put(VISITS, bookmark.getVisits());
		}
		if (hasColumn(c, BOOKMARK)) {
			cv.put(BOOKMARK, bookmark.getBookmark());
		}
		if (hasColumn(c, FAVICON) && bookmark.getFavicon() != null) {
			cv.put(FAVICON, bookmark.getFavicon());
		}
		if (hasColumn(c, CREATED)) {
			cv.put(CREATED, bookmark.getCreated());
		}
		if (hasColumn(c, DATE)) {
			cv.put(DATE, bookmark.getDate());
		}

		if (null != c) {
			c.close();
		}

		return cv;
	}

	/**
	 * Writes a bookmark: updates the row of its url, else inserts it.
	 */
	@Override
	public boolean update(Context context, IBackupBean bean)
	{
		if (context == null || bean == null) {
			return false;
		}

		StringBuffer sb = new StringBuffer();
		// A url such as it's is quoted by sqlEscapeString into url = 'it''s', and a null url gives
		// url IS NULL.
		appendSelection(sb, URL, ((BrowserBookmarkBean) bean).getUrl(), true);

		return updateBean(context, getContentUri(context), bean, sb.toString());
	}
}
