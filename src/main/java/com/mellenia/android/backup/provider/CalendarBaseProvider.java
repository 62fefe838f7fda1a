package com.mellenia.android.backup.provider;

import android.content.Context;
import android.database.Cursor;

/**
 * Base of the stores of the rows that hang on a calendar event (attendees, alerts ...).
 */
public abstract class CalendarBaseProvider extends BaseProvider
{
	/**
	 * The rows of one event.
	 */
	public abstract Cursor queryByEventId(Context context, long eventId);
}
