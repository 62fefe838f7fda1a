/*
 * Maps rows of the browser search-history content URI to and from BrowserSearchBean objects for
 * backup and restore. queryAll delegates to queryWithSelection, which applies the sort order
 * chosen at construction; readBean copies the cursor's current row into a bean, and
 * toContentValues turns a bean back into ContentValues, writing only the columns that pass checks
 * against a fresh query of the table. update finds the existing row by its search text rather than
 * its id, then hands off to the base class's updateBean.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.IBackupBean;

public class BrowserSearchProvider extends BaseProvider
{
	/**
	 * Order passed to every query this provider runs; null lets the content provider use its own
	 * default order.
	 */
	private String sortOrder = null;

	public BrowserSearchProvider() {
		super();
		// Default orders rows by the search text column, descending, so "zebra" comes before
		// "apple".
		sortOrder = Browser.SearchColumns.SEARCH + " DESC";
	}

	public BrowserSearchProvider(String sortOrder) {
		super();
		this.sortOrder = sortOrder;
	}

    @Override
    public Uri getContentUri(Context context)
    {
        return Uri.parse("content://browser/searches");
    }

	@Override
	public Uri getUriForId(Context context, long id)
	{
		return ContentUris.withAppendedId(getContentUri(context), id);
	}

	@Override
	public int delete(Context context, String where)
	{
		int nResult = deleteByUri(context, getContentUri(context), where);
		return nResult;
	}

	@Override
	public Cursor queryAll(Context context)
	{
		return queryWithSelection(context, null);
	}

	@Override
	public Cursor queryWithSelection(Context context, String selection)
	{
		if (context == null) {
			return null;
		}

		Uri uri = getContentUri(context);
		// A null projection fetches every column, which toContentValues relies on when it checks
		// the returned cursor for columns.
		return context.getContentResolver().query(uri, null, selection, null, sortOrder);
	}

	@Override
	public long getCursorId(Cursor c)
	{
		// -1 stands for "no current row", so callers can tell a missing cursor or exhausted row
		// apart from a real row id.
		if (null == c || c.isAfterLast()) {
			return -1;
		}

		return getLong(c, Browser.SearchColumns._ID);
	}

    @Override
    public IBackupBean readBean(Context context, Cursor c)
    {
        IBackupBean bean = null;

        if (context == null || c == null || c.isAfterLast()) {
	        return bean;
        }

        BrowserSearchBean tmpBean = new BrowserSearchBean();

        tmpBean.setId(getLong(c, Browser.SearchColumns._ID));
        tmpBean.setSearch(getString(c, Browser.SearchColumns.SEARCH));
        tmpBean.setDate(getLong(c, Browser.SearchColumns.DATE));

		bean = tmpBean;

        return bean;
    }

	@Override
	public ContentValues toContentValues(Context context, boolean bIncludeID, IBackupBean bean)
	{
        if (context == null || bean == null) {
            return null;
        }

		BrowserSearchBean tmpBean = (BrowserSearchBean) bean;
		// The whole table is queried only so its columns can be checked; the cursor is closed
		// below once the values are built.
		Cursor c = queryAll(context);

		ContentValues cv = new ContentValues();

		// When bIncludeID is false no _id is put, so the values carry no id of their own.
		if (bIncludeID && hasColumn(c, Browser.SearchColumns._ID)) {
			cv.put(Browser.SearchColumns._ID, tmpBean.getId());
		}
        // The search text goes through hasColumnForValue, which also gets the value itself; the
        // date uses hasColumn with the column alone.
        if (hasColumnForValue(c, Browser.SearchColumns.SEARCH, tmpBean.getSearch())) {
            cv.put(Browser.SearchColumns.SEARCH, tmpBean.getSearch());
        }
        if (hasColumn(c, Browser.SearchColumns.DATE)) {
            cv.put(Browser.SearchColumns.DATE, tmpBean.getDate());
        }

        if (null != c) {
            c.close();
        }

		return cv;
	}

    @Override
    public boolean update(Context context, IBackupBean bean)
    {
        if (context == null || bean == null) {
            return false;
        }

	    BrowserSearchBean tmpBrowser = (BrowserSearchBean) bean;

	    // origin
	    StringBuffer sb = new StringBuffer();
        // The condition is built from the bean's search text, so the row is located by text, not
        // id; two entries with the same text both satisfy it.
        appendCondition(sb, Browser.SearchColumns.SEARCH, tmpBrowser.getSearch(), true);

        // new
        return updateBean(context, getContentUri(context), bean, sb.toString());
    }

    public boolean replace(Context context, IBackupBean oldBean, IBackupBean newBean)
    {
	    // Delegates to the base class with this provider's URI; no provider-specific matching is
	    // added here.
	    return replaceBean(context, getContentUri(context), oldBean, newBean);
    }
}
