/*
 * Backs up and restores alarms through whichever clock app alarm provider responds on the device.
 * getContentUri probes the candidates once and keeps the result for this instance; queryWhere,
 * toValues and save all use it. readBean copies the columns of the cursor's current row into an
 * AlarmBean. toValues does the reverse, but only for columns that a query of all rows shows the
 * provider has. save updates the row with the alarm's id or inserts a new one.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider2.AlarmClockUris;

/**
 * The alarms of the phone's clock app (the first of the AlarmClockUris.Providers the phone has).
 */
public class AlarmBackupHandler extends BaseProvider
{
	private static final Uri[] PROVIDERS = {
		AlarmClockUris.Providers.DESKCLOCK_ALARM_URI,
		AlarmClockUris.Providers.ALARMCLOCK_ALARM_URI,
		AlarmClockUris.Providers.GOOGLE_DESKCLOCK_ALARM_URI,
		AlarmClockUris.Providers.HTC_ALARMCLOCK_ALARM_URI,
		AlarmClockUris.Providers.MOTOROLA_BLUR_ALARMCLOCK_URI,
	};

	private static final String HOUR = "hour";
	private static final String MINUTES = "minutes";
	private static final String DAYS_OF_WEEK = "daysofweek";
	private static final String ALARM_TIME = "alarmtime";
	private static final String ENABLED = "enabled";
	private static final String VIBRATE = "vibrate";
	private static final String MESSAGE = "message";
	private static final String ALERT = "alert";

	// the alarm provider found on the phone
	private Uri contentUri = null;

	public AlarmBackupHandler() {
		super();
	}

	/**
	 * The first alarm provider the phone answers for (the deskclock one when none does).
	 */
	@Override
	public Uri getContentUri(Context context)
	{
		if (contentUri == null) {
			for (Uri uri : PROVIDERS) {
				// Candidates are tried in array order, and the first whose queryCount is zero or
				// more is taken as the provider.
				if (queryCount(context, uri, null) >= 0) {
					contentUri = uri;
					break;
				}
			}
			if (contentUri == null) {
				// If no candidate responds, the first is used anyway, so later queries still go to
				// a single fixed URI.
				contentUri = PROVIDERS[0];
			}
		}

		return contentUri;
	}

	@Override
	public Cursor queryWhere(Context context, String selection)
	{
		if (context == null) {
			return null;
		}

		// Rows come back sorted by _id in ascending order, so a backup keeps the provider's id
		// order.
		return context.getContentResolver().query(getContentUri(context), null, selection, null, "_id ASC");
	}

	@Override
	public IBackupBean readBean(Context context, Cursor c)
	{
		// The cursor must already be on a row; a cursor past its end gives null.
		if (context == null || c == null || c.isAfterLast()) {
			return null;
		}

		AlarmBean bean = new AlarmBean();

		bean.setId(getLong(c, "_id"));
		bean.setHour(getInt(c, HOUR));
		bean.setMinutes(getInt(c, MINUTES));
		bean.setDaysofweek(getInt(c, DAYS_OF_WEEK));
		bean.setAlarmtime(getLong(c, ALARM_TIME));
		bean.setEnabled(getInt(c, ENABLED));
		bean.setVibrate(getInt(c, VIBRATE));
		bean.setMessage(getString(c, MESSAGE));
		bean.setAlert(getString(c, ALERT));

		return bean;
	}

	@Override
	public ContentValues toValues(Context context, boolean withId, IBackupBean bean)
	{
		if (context == null || bean == null) {
			return null;
		}

		AlarmBean alarm = (AlarmBean) bean;
		// This cursor is used only to check which columns exist, and it is closed before
		// returning. It is opened on every call, so each save queries all rows.
		Cursor c = queryAll(context);

		ContentValues cv = new ContentValues();

		// _id is included only when withId is set, so updates never rewrite the key.
		if (withId && hasColumn(c, "_id")) {
			cv.put("_id", alarm.getId());
		}
		if (hasColumn(c, HOUR)) {
			cv.put(HOUR, alarm.getHour());
		}
		if (hasColumn(c, MINUTES)) {
			cv.put(MINUTES, alarm.getMinutes());
		}
		if (hasColumn(c, DAYS_OF_WEEK)) {
			cv.put(DAYS_OF_WEEK, alarm.getDaysofweek());
		}
		if (hasColumn(c, ALARM_TIME)) {
			cv.put(ALARM_TIME, alarm.getAlarmtime());
		}
		if (hasColumn(c, ENABLED)) {
			cv.put(ENABLED, alarm.getEnabled());
		}
		if (hasColumn(c, VIBRATE)) {
			cv.put(VIBRATE, alarm.getVibrate());
		}
		// Text columns go through hasColumnValue, which also receives the value to be written.
		if (hasColumnValue(c, MESSAGE, alarm.getMessage())) {
			cv.put(MESSAGE, alarm.getMessage());
		}
		if (hasColumnValue(c, ALERT, alarm.getAlert())) {
			cv.put(ALERT, alarm.getAlert());
		}

		if (null != c) {
			c.close();
		}

		return cv;
	}

	/**
	 * Writes an alarm under its own _id (the key of the cloud copy): updates that row, else
	 * inserts the alarm with that _id.
	 */
	@Override
	public boolean save(Context context, IBackupBean bean)
	{
		if (context == null || bean == null) {
			return false;
		}

		Uri uri = getContentUri(context);
		// If a row with this id exists, it is updated, and the values carry no _id. Otherwise the
		// alarm is inserted with its _id when that id is positive, so the restored alarm keeps the
		// id of the cloud copy; an id of 0 or less is inserted without _id.
		if (bean.getId() > 0 && getById(context, bean.getId()) != null) {
			return updateValues(context, uri, bean.getId(), toValues(context, false, bean)) > 0;
		}

		return insertRecord(context, uri, toValues(context, bean.getId() > 0, bean), bean);
	}
}
