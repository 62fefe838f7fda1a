/*
 * Backs up and restores calendar attendee rows from CalendarContract.Attendees through
 * CalendarAttendeesBean. Every query fetches all columns in ascending _id order, and
 * queryByEventId limits rows to one event's attendees. readBean copies the current cursor row into
 * a bean; toContentValues reverses this, putting a field only when the column passes a check
 * against a fresh full query, and checking the string fields together with their values. update
 * passes no where string to the base class's updateBean.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;

import com.mellenia.android.backup.bean.CalendarAttendeesBean;
import com.mellenia.android.backup.bean.IBackupBean;

public class CalendarAttendeesProvider extends CalendarBaseProvider
{
    @Override
    public Uri getContentUri(Context context)
    {
        return Attendees.CONTENT_URI;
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
		// Sorting by ascending _id keeps the row order the same from one query to the next.
		return context.getContentResolver().query(uri, null, selection, null, "_id ASC");
	}

	@Override
	public Cursor queryByEventId(Context context, long nEventID)
	{
		Cursor c = null;

		// A null context or an id of zero or less, such as the -1 from getCursorId, returns null
		// rather than running a query.
		if (null != context && nEventID > 0) {
			String filter = "event_id=?";
			// The event id is passed as a bound argument, so 7 becomes "7" compared against
			// event_id rather than text joined into the filter.
			String values[] = {String.valueOf(nEventID)};
			c = context.getContentResolver().query(getContentUri(context), null, filter, values, null);
		}

		return c;
	}

	@Override
	public long getCursorId(Cursor c)
	{
		// -1 signals a null cursor or one already past its last row.
		if (null == c || c.isAfterLast()) {
			return -1;
		}

		return getLong(c, Attendees._ID);
	}

    @Override
    public IBackupBean readBean(Context context, Cursor c)
    {
        IBackupBean bean = null;

        if (context == null || c == null || c.isAfterLast()) {
	        return bean;
        }

        CalendarAttendeesBean tmpBean = new CalendarAttendeesBean();

        // _id is read with getInt here, while the event id is read with getLong.
        tmpBean.setId(getInt(c, Attendees._ID));
        tmpBean.setEventId(getLong(c, Attendees.EVENT_ID));
        tmpBean.setAttendeeName(getString(c, Attendees.ATTENDEE_NAME));
        tmpBean.setAttendeeEmail(getString(c, Attendees.ATTENDEE_EMAIL));
        tmpBean.setAttendeeRelationship(getInt(c, Attendees.ATTENDEE_RELATIONSHIP));
        tmpBean.setAttendeeType(getInt(c, Attendees.ATTENDEE_TYPE));
        tmpBean.setAttendeeStatus(getInt(c, Attendees.ATTENDEE_STATUS));

        bean = tmpBean;

        return bean;
    }

	@Override
	public boolean update(Context context, IBackupBean bean)
	{
		// A null where string means this method adds no matching condition of its own.
		return updateBean(context, getContentUri(context), bean, (String) null);
	}

	@Override
	public ContentValues toContentValues(Context context, boolean bIncludeID, IBackupBean bean)
	{
        // Only the bean is checked; with a null context, queryAll returns null and that null
        // cursor goes to the column checks.
        if (bean == null) {
            return null;
        }

		CalendarAttendeesBean tmpBean = (CalendarAttendeesBean) bean;
		// Queried only to check which columns the table has; closed below once every field has
		// been considered.
		Cursor c = queryAll(context);

		ContentValues cv = new ContentValues();

		// The id is put only when bIncludeID is true and the table reports an _id column.
		if (bIncludeID && hasColumn(c, Attendees._ID)) {
			cv.put(Attendees._ID, tmpBean.getId());
		}
        if (hasColumn(c, Attendees.EVENT_ID)) {
            cv.put(Attendees.EVENT_ID, tmpBean.getEventId());
        }
        // Name and email, the two string fields, go through hasColumnForValue with the value
        // itself; the numeric fields use hasColumn with the column alone.
        if (hasColumnForValue(c, Attendees.ATTENDEE_NAME, tmpBean.getAttendeeName())) {
            cv.put(Attendees.ATTENDEE_NAME, tmpBean.getAttendeeName());
        }
        if (hasColumnForValue(c, Attendees.ATTENDEE_EMAIL, tmpBean.getAttendeeEmail())) {
            cv.put(Attendees.ATTENDEE_EMAIL, tmpBean.getAttendeeEmail());
        }
        if (hasColumn(c, Attendees.ATTENDEE_RELATIONSHIP)) {
            cv.put(Attendees.ATTENDEE_RELATIONSHIP, tmpBean.getAttendeeRelationship());
        }
        if (hasColumn(c, Attendees.ATTENDEE_TYPE)) {
            cv.put(Attendees.ATTENDEE_TYPE, tmpBean.getAttendeeType());
        }
        if (hasColumn(c, Attendees.ATTENDEE_STATUS)) {
            cv.put(Attendees.ATTENDEE_STATUS, tmpBean.getAttendeeStatus());
        }

        if (null != c) {
            c.close();
        }

		return cv;
	}
}
