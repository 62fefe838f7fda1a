/*
 * Backs up and restores calendar alert rows from CalendarContract.CalendarAlerts through
 * CalendarAlertsBean. Queries fetch every column in ascending _id order; readBean copies the
 * current cursor row into a bean, and toContentValues reverses this, writing only the columns that
 * pass a hasColumn check against a fresh full query. queryByEventId narrows rows to a single
 * event, and update gives the base class's updateBean no condition of its own.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.CalendarAlerts;

import com.mellenia.android.backup.bean.CalendarAlertsBean;
import com.mellenia.android.backup.bean.IBackupBean;

public class CalendarAlertsProvider extends CalendarBaseProvider
{
    @Override
    public Uri getContentUri(Context context)
    {
        return CalendarAlerts.CONTENT_URI;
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
		// Ascending _id gives the same row order on every query, whatever order the provider would
		// default to.
		return context.getContentResolver().query(uri, null, selection, null, "_id ASC");
	}

	@Override
	public Cursor queryByEventId(Context context, long nEventID)
	{
		Cursor c = null;

		// Returns null without querying when the context is missing or the id is not positive,
		// e.g. the -1 that getCursorId gives for an exhausted cursor.
		if (null != context && nEventID > 0) {
			String filter = "event_id=?";
			// The event id is bound as a selection argument, so 42 becomes the string "42" matched
			// against event_id instead of being spliced into the filter text.
			String values[] = {String.valueOf(nEventID)};
			c = context.getContentResolver().query(getContentUri(context), null, filter, values, null);
		}

		return c;
	}

	@Override
	public long getCursorId(Cursor c)
	{
		// -1 means there is no current row to take an id from.
		if (null == c || c.isAfterLast()) {
			return -1;
		}

		return getLong(c, CalendarAlerts._ID);
	}

    @Override
    public IBackupBean readBean(Context context, Cursor c)
    {
        IBackupBean bean = null;

        if (context == null || c == null || c.isAfterLast()) {
	        return bean;
        }

        CalendarAlertsBean tmpBean = new CalendarAlertsBean();

        tmpBean.setId(getLong(c, CalendarAlerts._ID));
        tmpBean.setEventId(getLong(c, CalendarAlerts.EVENT_ID));
        tmpBean.setBegin(getLong(c, CalendarAlerts.BEGIN));
        tmpBean.setEnd(getLong(c, CalendarAlerts.END));
        tmpBean.setAlarmTime(getLong(c, CalendarAlerts.ALARM_TIME));
        // State and minutes are read as ints; every other field here is read as a long.
        tmpBean.setState(getInt(c, CalendarAlerts.STATE));
        tmpBean.setMinutes(getInt(c, CalendarAlerts.MINUTES));

        bean = tmpBean;

        return bean;
    }

	@Override
	public boolean update(Context context, IBackupBean bean)
	{
		// The where string is null, so no condition is added here beyond what updateBean applies
		// itself.
		return updateBean(context, getContentUri(context), bean, (String) null);
	}

	@Override
	public ContentValues toContentValues(Context context, boolean bIncludeID, IBackupBean bean)
	{
        // Only the bean is checked; a null context reaches queryAll, which then returns null
        // instead of a cursor.
        if (bean == null) {
            return null;
        }

		CalendarAlertsBean tmpBean = (CalendarAlertsBean) bean;
		// This full-table cursor serves only the column checks below and is closed before the
		// values are returned.
		Cursor c = queryAll(context);

		ContentValues cv = new ContentValues();

		// The id is included only when bIncludeID is true and the table reports an _id column.
		if (bIncludeID && hasColumn(c, CalendarAlerts._ID)) {
			cv.put(CalendarAlerts._ID, tmpBean.getId());
		}
        if (hasColumn(c, CalendarAlerts.EVENT_ID)) {
            cv.put(CalendarAlerts.EVENT_ID, tmpBean.getEventId());
        }
        if (hasColumn(c, CalendarAlerts.BEGIN)) {
            cv.put(CalendarAlerts.BEGIN, tmpBean.getBegin());
        }
        if (hasColumn(c, CalendarAlerts.END)) {
            cv.put(CalendarAlerts.END, tmpBean.getEnd());
        }
        if (hasColumn(c, CalendarAlerts.ALARM_TIME)) {
            cv.put(CalendarAlerts.ALARM_TIME, tmpBean.getAlarmTime());
        }
        if (hasColumn(c, CalendarAlerts.STATE)) {
            cv.put(CalendarAlerts.STATE, tmpBean.getState());
        }
        if (hasColumn(c, CalendarAlerts.MINUTES)) {
            cv.put(CalendarAlerts.MINUTES, tmpBean.getMinutes());
        }

        if (null != c) {
            c.close();
        }

		return cv;
	}
}
