/*
 * Maps the device call log to and from CalllogBean for backup and restore. queryWhere fetches rows
 * in sortOrder, readBean copies the current cursor row into a bean, and toValues turns a bean back
 * into ContentValues. toValues opens its own cursor over the call log only to decide which columns
 * to include, and closes it before returning. The non-standard "simid" column is read and written
 * alongside the Calls columns, and deletes go through BaseProvider helpers by id or by number.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;

/**
 * The phone's call log (CallLog.Calls).
 */
public class CallLogBackupHandler extends BaseProvider
{
	// sim card of the call (MTK phones)
	private static final String SIM_ID = "simid";

	/**
	 * Passed unchanged to the resolver query, so null leaves row order to the provider.
	 */
	private String sortOrder = null;

	public CallLogBackupHandler() {
		super();
		// Calls.DATE is "date", so the default order is "date ASC", oldest call first.
		sortOrder = Calls.DATE + " ASC";
	}

	/**
	 * A caller-supplied order replaces the default; null is allowed and means provider order.
	 */
	public CallLogBackupHandler(String sortOrder) {
		super();
		this.sortOrder = sortOrder;
	}

	@Override
	public Uri getContentUri(Context context)
	{
		return Calls.CONTENT_URI;
	}

	@Override
	public Cursor queryWhere(Context context, String selection)
	{
		if (context == null) {
			return null;
		}

		// A null projection returns every column, so readBean and the column checks can look up
		// fields by name.
		return context.getContentResolver().query(getContentUri(context), null, selection, null, sortOrder);
	}

	@Override
	public IBackupBean readBean(Context context, Cursor c)
	{
		// A cursor past its last row yields null rather than a bean built from an invalid
		// position.
		if (context == null || c == null || c.isAfterLast()) {
			return null;
		}

		CalllogBean bean = new CalllogBean();

		bean.setId(getLong(c, Calls._ID));
		bean.setType(getInt(c, Calls.TYPE));
		bean.setNumber(getString(c, Calls.NUMBER));
		bean.setDuration(getInt(c, Calls.DURATION));
		bean.setNews(getInt(c, Calls.NEW));
		bean.setCachedname(getString(c, Calls.CACHED_NAME));
		bean.setCachednumbertype(getInt(c, Calls.CACHED_NUMBER_TYPE));
		bean.setCachednumberlabel(getString(c, Calls.CACHED_NUMBER_LABEL));
		bean.setSimid(getInt(c, SIM_ID));
		bean.setIsRead(getInt(c, Calls.IS_READ));
		bean.setGeocodedLocation(getString(c, Calls.GEOCODED_LOCATION));
		bean.setDate(getLong(c, Calls.DATE));

		return bean;
	}

	@Override
	public ContentValues toValues(Context context, boolean withId, IBackupBean bean)
	{
		if (context == null || bean == null) {
			return null;
		}

		CalllogBean call = (CalllogBean) bean;
		// This cursor is used only by the column checks below and is closed at the end.
		Cursor c = queryAll(context);

		ContentValues cv = new ContentValues();

		// With withId false, _id is left out of the values.
		if (withId && hasColumn(c, Calls._ID)) {
			cv.put(Calls._ID, call.getId());
		}
		if (hasColumn(c, Calls.TYPE)) {
			cv.put(Calls.TYPE, call.getType());
		}
		// Text fields use hasColumnValue, which is also given the bean's value, so the check can
		// depend on the value and not only on the column.
		if (hasColumnValue(c, Calls.NUMBER, call.getNumber())) {
			cv.put(Calls.NUMBER, call.getNumber());
		}
		if (hasColumn(c, Calls.DURATION)) {
			cv.put(Calls.DURATION, call.getDuration());
		}
		if (hasColumn(c, Calls.NEW)) {
			cv.put(Calls.NEW, call.getNews());
		}
		if (hasColumnValue(c, Calls.CACHED_NAME, call.getCachedname())) {
			cv.put(Calls.CACHED_NAME, call.getCachedname());
		}
		if (hasColumn(c, Calls.CACHED_NUMBER_TYPE)) {
			cv.put(Calls.CACHED_NUMBER_TYPE, call.getCachednumbertype());
		}
		if (hasColumnValue(c, Calls.CACHED_NUMBER_LABEL, call.getCachednumberlabel())) {
			cv.put(Calls.CACHED_NUMBER_LABEL, call.getCachednumberlabel());
		}
		if (hasColumn(c, SIM_ID)) {
			cv.put(SIM_ID, call.getSimid());
		}
		if (hasColumn(c, Calls.IS_READ)) {
			cv.put(Calls.IS_READ, call.getIsRead());
		}
		if (hasColumnValue(c, Calls.GEOCODED_LOCATION, call.getGeocodedLocation())) {
			cv.put(Calls.GEOCODED_LOCATION, call.getGeocodedLocation());
		}
		if (hasColumn(c, Calls.DATE)) {
			cv.put(Calls.DATE, call.getDate());
		}

		// queryAll may return null, hence the check before closing.
		if (null != c) {
			c.close();
		}

		return cv;
	}

	/**
	 * Deletes one call.
	 */
	public boolean deleteById(Context context, long id)
	{
		// Deletes against the call log uri.
		return deleteById(context, getContentUri(context), id);
	}

	/**
	 * Deletes every call of a number; the number of calls deleted.
	 */
	public int deleteByNumber(Context context, String number)
	{
		StringBuffer sb = new StringBuffer();
		// The selection matches the number column, and the return value is the number of deleted
		// rows.
		appendSelection(sb, Calls.NUMBER, number, true);
		return delete(context, sb.toString());
	}
}
