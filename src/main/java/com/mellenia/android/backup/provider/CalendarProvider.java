/*
 * Converts rows of the Android calendars table to CalendarBean objects and back, for backup and
 * restore. readCalendar copies the current cursor row into a bean and tries two candidate column
 * names for several fields. toContentValues does the reverse: it first queries the table to learn
 * which columns exist, then writes each field only under a column the provider exposes. update and
 * replace write through the calendars URI flagged as a sync-adapter caller, and replace and
 * findByAccount scope their work by account name and type.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.IBackupBean;

public class CalendarProvider extends BaseProvider
{
    /**
     * Delegates to readCalendar, so the result is null for a null context, a null cursor, or a
     * cursor past its last row.
     */
    @Override
    public IBackupBean readBean(Context context, Cursor c)
    {
        return readCalendar(context, c);
    }

	/**
	 * Sort clause handed to the content resolver by queryWithSelection; the no-argument
	 * constructor sets ascending _id, and null leaves the order to the provider.
	 */
	private String sortOrder = null;

	public CalendarProvider() {
		super();
		sortOrder = "_id ASC";
	}

	public CalendarProvider(String sortOrder) {
		super();
		this.sortOrder = sortOrder;
	}

    @Override
    public Uri getContentUri(Context context)
    {
		Uri uri;
		uri = Calendars.CONTENT_URI;
		return uri;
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
		// A null selection matches every row of the calendars table.
		return queryWithSelection(context, (String) null);
	}

	@Override
	public Cursor queryWithSelection(Context context, String selection)
	{
		// A null context yields a null cursor instead of an exception, so callers must check the
		// result.
		if (context == null) {
			return null;
		}

		Uri uri = getContentUri(context);
		return context.getContentResolver().query(uri, null, selection, null, sortOrder);
	}

	@Override
	public long getCursorId(Cursor c)
	{
		// Returns -1 when there is no current row to read an id from.
		if (null == c || c.isAfterLast()) {
			return -1;
		}

		return getLong(c, Calendars._ID);
	}

    public CalendarBean readCalendar(Context context, Cursor c)
    {
        CalendarBean bean = null;

        // Reads only the row the cursor is on and never moves it, so the caller does the
        // iteration.
        if (context == null || c == null || c.isAfterLast()) {
	        return bean;
        }

	    CalendarBean tmpBean = new CalendarBean();

        tmpBean.setId(getLong(c, Calendars._ID));

	    tmpBean.setAccountName(getString(c, Calendars.ACCOUNT_NAME));
		tmpBean.setAccountType(getString(c, Calendars.ACCOUNT_TYPE));
		// Each "Either" call passes two column names, an unprefixed one and the calendar_ prefixed
		// one used by CalendarContract, so one bean shape serves providers that expose either
		// name.
		tmpBean.setAccessLevel(getIntEither(c, "access_level", "calendar_access_level"));
		tmpBean.setColor(getIntEitherOrDefault(c, "color", "calendar_color", 0));			// Calendars.CALENDAR_COLOR
		tmpBean.setTimezone(getStringEither(c, "timezone", "calendar_timezone"));
		tmpBean.setSelected(getIntOrDefault(c, "selected", 0));
		tmpBean.setSyncEvents(getInt(c, Calendars.SYNC_EVENTS));

		// These sync columns are read by raw name; toContentValues writes each one back only if
		// the provider has it.
		tmpBean.setSyncAccount(getString(c, "_sync_account"));
		tmpBean.setSyncAccountType(getString(c, "_sync_account_type"));
		tmpBean.setSyncId(getString(c, Calendars._SYNC_ID));
		tmpBean.setSyncTime(getInt(c, "_sync_time"));
		tmpBean.setSyncVersion(getString(c, "_sync_version"));
		tmpBean.setSyncData(getInt(c, "_sync_local_id"));
		tmpBean.setSyncMark(getInt(c, "_sync_mark"));
		tmpBean.setSyncDirty(getInt(c, "_sync_dirty"));

        tmpBean.setName(getString(c, Calendars.NAME));
        tmpBean.setDisplayName(getStringEither(c, "displayName", "calendar_displayName"));
        tmpBean.setLocation(getStringEither(c, "location", "calendar_location"));
        tmpBean.setOwnerAccount(getString(c, Calendars.OWNER_ACCOUNT));
        tmpBean.setOrganizerCanRespond(getIntOrDefault(c, "organizerCanRespond", 0));

	    // The bean is published only after every field has been read.
	    bean = tmpBean;

        return bean;
    }

	@Override
	public boolean update(Context context, IBackupBean bean)
	{
        Uri uri = getContentUri(context);

        // CALLER_IS_SYNCADAPTER=true lets the calendar provider accept changes to columns that
        // only sync adapters may write.
        uri = uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .build();

		return updateBean(context, uri, bean, (String) null);
	}

	public boolean replace(Context context, IBackupBean oldBean, IBackupBean newBean)
	{
		if (context != null && newBean != null) {
			CalendarBean calendarBean = (CalendarBean) newBean;
			String szAccountName = calendarBean.getAccountName();
			String szAccountType = calendarBean.getAccountType();

			// An empty account name or type becomes the literal string "null" so the query
			// parameter is still present; for example, an empty type yields account_type=null in
			// the URI.
			if (TextUtils.isEmpty(szAccountName)) {
				szAccountName = "null";
			}
			if (TextUtils.isEmpty(szAccountType)) {
				szAccountType = "null";
			}

			Uri uri = getContentUri(context);

			// If there are multiple Google accounts, URI must also specify ACCOUNT_NAME and ACCOUNT_TYPE.
			// Note that these parameters limit the scope of the update to the specified account.
			uri = uri.buildUpon()
					.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
					.appendQueryParameter(Calendars.ACCOUNT_NAME, szAccountName)
					.appendQueryParameter(Calendars.ACCOUNT_TYPE, szAccountType)
					.build();

			// Only context and newBean are checked; oldBean goes to replaceBean as given, and
			// false is returned when either check fails.
			return replaceBean(context, uri, oldBean, newBean);
		}

		return false;
	}

	@Override
	public ContentValues toContentValues(Context context, boolean bIncludeID, IBackupBean bean)
	{
        if (bean == null) {
            return null;
        }

		CalendarBean tmpBean = (CalendarBean) bean;
		// The full-table cursor is used only to probe which columns exist, and it is closed before
		// returning.
		Cursor c = queryAll(context);

		ContentValues cv = new ContentValues();
		// The id is written only on request, so a restore can either keep the backed-up _id or let
		// the provider assign a new one.
		if (bIncludeID && hasColumn(c, Calendars._ID)) {
			cv.put(Calendars._ID, tmpBean.getId());
		}
		if (hasColumn(c, Calendars.ACCOUNT_NAME)) {
			cv.put(Calendars.ACCOUNT_NAME, tmpBean.getAccountName());
		}
		if (hasColumn(c, Calendars.ACCOUNT_TYPE)) {
			cv.put(Calendars.ACCOUNT_TYPE, tmpBean.getAccountType());
		}
		// The else-if writes the value under at most one of the two names, preferring the
		// unprefixed column.
		if (hasColumn(c, "access_level")) {
			cv.put("access_level", tmpBean.getAccessLevel());
		} else if (hasColumn(c, "calendar_access_level")) {
			cv.put("calendar_access_level", tmpBean.getAccessLevel());
		}
		if (hasColumn(c, "color")) {
			cv.put("color", tmpBean.getColor());
		} else if (hasColumn(c, "calendar_color")) {
			cv.put("calendar_color", tmpBean.getColor());
		}
		// For these fields the value is passed to hasColumnForValue along with the column name,
		// and that call decides whether the column is written.
		if (hasColumnForValue(c, "timezone", tmpBean.getTimezone())) {
			cv.put("timezone", tmpBean.getTimezone());
		} else if (hasColumnForValue(c, "calendar_timezone", tmpBean.getTimezone())) {
			cv.put("calendar_timezone", tmpBean.getTimezone());
		}
		if (hasColumn(c, "selected")) {
			cv.put("selected", tmpBean.getSelected());
		}
		if (hasColumn(c, Calendars.SYNC_EVENTS)) {
			cv.put(Calendars.SYNC_EVENTS, tmpBean.getSyncEvents());
		}

		if (hasColumnForValue(c, "_sync_account", tmpBean.getSyncAccount())) {
			cv.put("_sync_account", tmpBean.getSyncAccount());
		}
		if (hasColumnForValue(c, "_sync_account_type", tmpBean.getSyncAccountType())) {
			cv.put("_sync_account_type", tmpBean.getSyncAccountType());
		}
		// An empty sync id is skipped, so the restore never stores an empty string in _SYNC_ID.
		if (hasColumn(c, Calendars._SYNC_ID)) {
			String syncId = tmpBean.getSyncId();
			if (!TextUtils.isEmpty(syncId)) {
				cv.put(Calendars._SYNC_ID, syncId);
			}
		}
		if (hasColumn(c, "_sync_time")) {
			cv.put("_sync_time", tmpBean.getSyncTime());
		}
		// The sync version follows the same rule: it is written only when non-empty.
		if (hasColumn(c, "_sync_version")) {
			String version = tmpBean.getSyncVersion();
			if (!TextUtils.isEmpty(version)) {
				cv.put("_sync_version", version);
			}
		}
		if (hasColumn(c, "_sync_local_id")) {
			cv.put("_sync_local_id", tmpBean.getSyncData());
		}
		if (hasColumn(c, "_sync_mark")) {
			cv.put("_sync_mark", tmpBean.getSyncMark());
		}
		if (hasColumn(c, "_sync_dirty")) {
			cv.put("_sync_dirty", tmpBean.getSyncDirty());
		}

        if (hasColumnForValue(c, Calendars.NAME, tmpBean.getName())) {
            cv.put(Calendars.NAME, tmpBean.getName());
        }
        if (hasColumnForValue(c, "displayName", tmpBean.getDisplayName())) {
            cv.put("displayName", tmpBean.getDisplayName());
        } else if (hasColumnForValue(c, "calendar_displayName", tmpBean.getDisplayName())) {
            cv.put("calendar_displayName", tmpBean.getDisplayName());
        }
        if (hasColumnForValue(c, "location", tmpBean.getLocation())) {
            cv.put("location", tmpBean.getLocation());
        } else if (hasColumnForValue(c, "calendar_location", tmpBean.getLocation())) {
            cv.put("calendar_location", tmpBean.getLocation());
        }
        if (hasColumn(c, "organizerCanRespond")) {
            cv.put("organizerCanRespond", tmpBean.getOrganizerCanRespond());
        }

        // Closes the probe cursor once all columns have been checked.
        if (null != c) {
            c.close();
        }

		return cv;
	}

	public CalendarBean findByAccount(Context context, CalendarBean calendarBean)
	{
		// A null account name gives null, but an empty name goes on and is searched as the literal
		// "null", matching what replace puts in its URI.
		if (null == context || null == calendarBean || null == calendarBean.getAccountName()) {
			return null;
		}

		String accountName = calendarBean.getAccountName();
		String accountType = calendarBean.getAccountType();

		if (TextUtils.isEmpty(accountName)) {
			accountName = "null";
		}

		if (TextUtils.isEmpty(accountType)) {
			accountType = "null";
		}

		StringBuffer sb = new StringBuffer();

		sb.append(Calendars.ACCOUNT_NAME);
		// sqlEscapeString quotes and escapes the value; for example, a name O'Neil becomes
		// 'O''Neil', giving a selection such as account_name == 'O''Neil' AND account_type ==
		// 'work'.
		sb.append(String.format(" == %s", DatabaseUtils.sqlEscapeString(accountName)));

		sb.append(" AND ");

		sb.append(Calendars.ACCOUNT_TYPE);
		sb.append(String.format(" == %s", DatabaseUtils.sqlEscapeString(accountType)));

		// The matching row, if any, is read through the base provider's query helper and cast to
		// CalendarBean.
		return (CalendarBean) queryBean(context, getContentUri(context), sb.toString());
	}
}
