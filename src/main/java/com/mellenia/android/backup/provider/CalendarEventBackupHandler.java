/*
 * Backs up and restores calendar events together with their attendees, alerts, reminders and
 * extended properties. Reading an event through readBean runs four more queries keyed by its id to
 * fill the four child lists. Saving looks up the same event by calendar, start and title, writes
 * the event row first, then deletes and reinserts its child rows under the event's id. Attendee
 * and alert rows go through their own provider objects, while reminder and extended-property rows
 * are read and written here directly through the content resolver.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.CalendarAlertsBean;
import com.mellenia.android.backup.bean.CalendarAttendeesBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalendarExtendedBean;
import com.mellenia.android.backup.bean.CalendarRemindersBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's calendar events (CalendarContract.Events), each with its attendees, reminders,
 * alerts and extended properties.
 */
public class CalendarEventBackupHandler extends BaseProvider
{
	/**
	 * Sort order passed with every query of the events table made through queryWhere(Context,
	 * String).
	 */
	private String sortOrder = null;

	public CalendarEventBackupHandler() {
		super();
		sortOrder = Events.DTSTART + " ASC";
	}

	@Override
	public Uri getContentUri(Context context)
	{
		return Events.CONTENT_URI;
	}

	/**
	 * The base class's query names end here, so queryAll, query and getById see events in
	 * ascending DTSTART order.
	 */
	@Override
	public Cursor queryWhere(Context context, String selection)
	{
		if (context == null) {
			return null;
		}

		return context.getContentResolver().query(getContentUri(context), null, selection, null, sortOrder);
	}

	/**
	 * The events of one calendar.
	 */
	public Cursor queryEvents(Context context, long calendarId)
	{
		// The id is a long, so it goes into the selection unquoted: calendar 3 gives calendar_id =
		// 3.
		return queryWhere(context, Events.CALENDAR_ID + " = " + calendarId);
	}

	/**
	 * The event of a calendar that starts at the same time with the same title, or null.
	 */
	public CalendarEventBean findEvent(Context context, long calendarId, CalendarEventBean event)
	{
		if (context == null || event == null) {
			return null;
		}

		// For calendar 3, start 1000 and title Lunch this builds calendar_id = 3 AND dtstart =
		// 1000 AND title = 'Lunch'; a null title gives title IS NULL instead.
		StringBuffer sb = new StringBuffer();
		appendSelection(sb, Events.CALENDAR_ID, calendarId, true, true);
		appendSelection(sb, Events.DTSTART, event.getDtstart(), true, true);
		appendSelection(sb, Events.TITLE, event.getTitle(), true);

		// queryBean uses the unsorted uri query and readBean, so the match comes back with its
		// child lists filled; with several matches the first row the provider returns is taken.
		return (CalendarEventBean) queryBean(context, getContentUri(context), sb.toString());
	}

	/**
	 * Same as {@link #count(Context, String)}.
	 */
	public int countBySelection(Context context, String selection)
	{
		return count(context, selection);
	}

	/**
	 * Deletes the events of one calendar; the number of events deleted.
	 */
	public int deleteByCalendarId(Context context, long calendarId)
	{
		// Goes through the base delete on this store's uri, so the result is 0 when context is
		// null.
		return delete(context, Events.CALENDAR_ID + " = " + calendarId);
	}

	@Override
	public IBackupBean readBean(Context context, Cursor c)
	{
		if (context == null || c == null || c.isAfterLast()) {
			return null;
		}

		CalendarEventBean bean = new CalendarEventBean();

		bean.setId(getLong(c, Events._ID));
		bean.setCalendarId(getLong(c, Events.CALENDAR_ID));
		bean.setTitle(getString(c, Events.TITLE));
		bean.setDescription(getString(c, Events.DESCRIPTION));
		bean.setOrganizer(getString(c, Events.ORGANIZER));
		bean.setEventLocation(getString(c, Events.EVENT_LOCATION));
		bean.setEventStatus(getInt(c, Events.STATUS));
		bean.setDtstart(getLong(c, Events.DTSTART));
		bean.setDtend(getLong(c, Events.DTEND));
		bean.setDuration(getString(c, Events.DURATION));
		bean.setEventTimezone(getString(c, Events.EVENT_TIMEZONE));
		bean.setAllDay(getInt(c, Events.ALL_DAY));
		// Events.AVAILABILITY is kept in the bean's visibility field, and toValues writes it back
		// from there, so the value round-trips.
		bean.setVisibility(getInt(c, Events.AVAILABILITY));
		bean.setColor(getInt(c, Events.EVENT_COLOR));
		bean.setRrule(getString(c, Events.RRULE));
		bean.setRdate(getString(c, Events.RDATE));
		bean.setExrule(getString(c, Events.EXRULE));
		bean.setExdate(getString(c, Events.EXDATE));
		bean.setAccessLevel(getInt(c, Events.ACCESS_LEVEL));
		bean.setOriginalInstanceTime(getLong(c, Events.ORIGINAL_INSTANCE_TIME));
		bean.setOriginalAllDay(getInt(c, Events.ORIGINAL_ALL_DAY));
		bean.setLastDate(getLong(c, Events.LAST_DATE));
		bean.setLastSynced(getInt(c, Events.LAST_SYNCED));
		bean.setHasAlarm(getInt(c, Events.HAS_ALARM));
		bean.setHasAttendeeData(getInt(c, Events.HAS_ATTENDEE_DATA));
		bean.setHasExtendedProperties(getInt(c, Events.HAS_EXTENDED_PROPERTIES));
		bean.setGuestsCanModify(getInt(c, Events.GUESTS_CAN_MODIFY));
		bean.setGuestsCanInviteOthers(getInt(c, Events.GUESTS_CAN_INVITE_OTHERS));
		bean.setGuestsCanSeeGuests(getInt(c, Events.GUESTS_CAN_SEE_GUESTS));
		bean.setDeleted(getInt(c, Events.DELETED));

		// Each event read costs four more queries, one per child table, all keyed by the id just
		// read; a null cursor or no rows gives an empty list.
		bean.setAttendeesList(readRows(context, new CalendarAttendeesProvider(), bean.getId()));
		bean.setAlertsList(readRows(context, new CalendarAlertsProvider(), bean.getId()));
		bean.setRemindersList(readReminders(context, bean.getId()));
		bean.setExtendsList(readExtendedProperties(context, bean.getId()));

		return bean;
	}

	/**
	 * Collects every row of one child table for the event through the given provider's query and
	 * row reader, then closes the cursor.
	 */
	private List<IBackupBean> readRows(Context context, CalendarBaseProvider provider, long eventId)
	{
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		Cursor c = provider.queryByEventId(context, eventId);

		if (c != null) {
			while (c.moveToNext()) {
				list.add(provider.readBean(context, c));
			}
			c.close();
		}

		return list;
	}

	private List<IBackupBean> readReminders(Context context, long eventId)
	{
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		// Reminders are read here rather than through a provider object, and the base uri query
		// gives them no sort order.
		Cursor c = queryWhere(context, Reminders.CONTENT_URI, Reminders.EVENT_ID + " = " + eventId);

		if (c != null) {
			while (c.moveToNext()) {
				CalendarRemindersBean reminder = new CalendarRemindersBean();
				reminder.setId(getLong(c, Reminders._ID));
				reminder.setEventId(getLong(c, Reminders.EVENT_ID));
				reminder.setMinutes(getInt(c, Reminders.MINUTES));
				reminder.setMethod(getInt(c, Reminders.METHOD));
				list.add(reminder);
			}
			c.close();
		}

		return list;
	}

	private List<IBackupBean> readExtendedProperties(Context context, long eventId)
	{
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		// Same pattern as readReminders, for the event's name and value pairs.
		Cursor c = queryWhere(context, ExtendedProperties.CONTENT_URI, ExtendedProperties.EVENT_ID + " = " + eventId);

		if (c != null) {
			while (c.moveToNext()) {
				CalendarExtendedBean property = new CalendarExtendedBean();
				property.setId(getLong(c, ExtendedProperties._ID));
				property.setEventId(getLong(c, ExtendedProperties.EVENT_ID));
				property.setName(getString(c, ExtendedProperties.NAME));
				property.setValue(getString(c, ExtendedProperties.VALUE));
				list.add(property);
			}
			c.close();
		}

		return list;
	}

	@Override
	public ContentValues toValues(Context context, boolean withId, IBackupBean bean)
	{
		if (context == null || bean == null) {
			return null;
		}

		CalendarEventBean event = (CalendarEventBean) bean;
		// Queried only to learn which columns this calendar provider exposes; a value is put only
		// for a present column, and empty texts are left out so an update keeps the row's text.
		Cursor c = queryAll(context);

		ContentValues cv = new ContentValues();

		// Every save path shown passes withId false, so the id goes in only for a caller that asks
		// for it.
		if (withId && hasColumn(c, Events._ID)) {
			cv.put(Events._ID, event.getId());
		}
		if (hasColumn(c, Events.CALENDAR_ID)) {
			cv.put(Events.CALENDAR_ID, event.getCalendarId());
		}
		if (hasColumnValue(c, Events.TITLE, event.getTitle())) {
			cv.put(Events.TITLE, event.getTitle());
		}
		if (hasColumnValue(c, Events.DESCRIPTION, event.getDescription())) {
			cv.put(Events.DESCRIPTION, event.getDescription());
		}
		if (hasColumnValue(c, Events.ORGANIZER, event.getOrganizer())) {
			cv.put(Events.ORGANIZER, event.getOrganizer());
		}
		if (hasColumnValue(c, Events.EVENT_LOCATION, event.getEventLocation())) {
			cv.put(Events.EVENT_LOCATION, event.getEventLocation());
		}
		if (hasColumn(c, Events.STATUS)) {
			cv.put(Events.STATUS, event.getEventStatus());
		}
		if (hasColumn(c, Events.DTSTART)) {
			cv.put(Events.DTSTART, event.getDtstart());
		}
		// a repeating event has a duration instead of an end
		if (hasColumn(c, Events.DTEND) && TextUtils.isEmpty(event.getDuration())) {
			cv.put(Events.DTEND, event.getDtend());
		}
		// The complement of the DTEND rule: a duration of P1H puts DURATION and no DTEND, while an
		// empty duration puts DTEND and no DURATION.
		if (hasColumnValue(c, Events.DURATION, event.getDuration())) {
			cv.put(Events.DURATION, event.getDuration());
		}
		if (hasColumnValue(c, Events.EVENT_TIMEZONE, event.getEventTimezone())) {
			cv.put(Events.EVENT_TIMEZONE, event.getEventTimezone());
		}
		if (hasColumn(c, Events.ALL_DAY)) {
			cv.put(Events.ALL_DAY, event.getAllDay());
		}
		if (hasColumn(c, Events.AVAILABILITY)) {
			cv.put(Events.AVAILABILITY, event.getVisibility());
		}
		if (hasColumn(c, Events.EVENT_COLOR)) {
			cv.put(Events.EVENT_COLOR, event.getColor());
		}
		if (hasColumnValue(c, Events.RRULE, event.getRrule())) {
			cv.put(Events.RRULE, event.getRrule());
		}
		if (hasColumnValue(c, Events.RDATE, event.getRdate())) {
			cv.put(Events.RDATE, event.getRdate());
		}
		if (hasColumnValue(c, Events.EXRULE, event.getExrule())) {
			cv.put(Events.EXRULE, event.getExrule());
		}
		if (hasColumnValue(c, Events.EXDATE, event.getExdate())) {
			cv.put(Events.EXDATE, event.getExdate());
		}
		if (hasColumn(c, Events.ACCESS_LEVEL)) {
			cv.put(Events.ACCESS_LEVEL, event.getAccessLevel());
		}
		if (hasColumn(c, Events.ORIGINAL_INSTANCE_TIME)) {
			cv.put(Events.ORIGINAL_INSTANCE_TIME, event.getOriginalInstanceTime());
		}
		if (hasColumn(c, Events.ORIGINAL_ALL_DAY)) {
			cv.put(Events.ORIGINAL_ALL_DAY, event.getOriginalAllDay());
		}
		if (hasColumn(c, Events.LAST_DATE)) {
			cv.put(Events.LAST_DATE, event.getLastDate());
		}
		if (hasColumn(c, Events.LAST_SYNCED)) {
			cv.put(Events.LAST_SYNCED, event.getLastSynced());
		}
		if (hasColumn(c, Events.HAS_ALARM)) {
			cv.put(Events.HAS_ALARM, event.getHasAlarm());
		}
		if (hasColumn(c, Events.HAS_ATTENDEE_DATA)) {
			cv.put(Events.HAS_ATTENDEE_DATA, event.getHasAttendeeData());
		}
		if (hasColumn(c, Events.HAS_EXTENDED_PROPERTIES)) {
			cv.put(Events.HAS_EXTENDED_PROPERTIES, event.getHasExtendedProperties());
		}
		if (hasColumn(c, Events.GUESTS_CAN_MODIFY)) {
			cv.put(Events.GUESTS_CAN_MODIFY, event.getGuestsCanModify());
		}
		if (hasColumn(c, Events.GUESTS_CAN_INVITE_OTHERS)) {
			cv.put(Events.GUESTS_CAN_INVITE_OTHERS, event.getGuestsCanInviteOthers());
		}
		if (hasColumn(c, Events.GUESTS_CAN_SEE_GUESTS)) {
			cv.put(Events.GUESTS_CAN_SEE_GUESTS, event.getGuestsCanSeeGuests());
		}
		if (hasColumn(c, Events.DELETED)) {
			cv.put(Events.DELETED, event.getDeleted());
		}

		if (null != c) {
			c.close();
		}

		return cv;
	}

	/**
	 * Writes an event over the same event of its calendar (found with
	 * {@link #findEvent(Context, long, CalendarEventBean)}), else inserts it.
	 */
	@Override
	public boolean save(Context context, IBackupBean bean)
	{
		if (context == null || bean == null) {
			return false;
		}

		CalendarEventBean event = (CalendarEventBean) bean;
		// findEvent returns null when no event matches, and replace then inserts; otherwise the
		// matched row is overwritten and keeps its id.
		return replace(context, findEvent(context, event.getCalendarId(), event), event);
	}

	/**
	 * Writes an event (inserted when the old one is null, else over the old one's row) and
	 * replaces its attendees, reminders, alerts and extended properties.
	 */
	@Override
	public boolean replace(Context context, IBackupBean oldBean, IBackupBean newBean)
	{
		// The event row is written first because its id, set on newBean by replaceBean, keys every
		// child row; if that write fails, no child is touched.
		if (!replaceBean(context, getContentUri(context), oldBean, newBean)) {
			return false;
		}

		CalendarEventBean event = (CalendarEventBean) newBean;
		long eventId = event.getId();
		// One selection serves all four child tables, each filtered on its event_id column.
		String where = "event_id = " + eventId;

		CalendarAttendeesProvider attendees = new CalendarAttendeesProvider();
		// Old children are deleted before the new ones go in so that a repeated restore does not
		// duplicate them; insertRecord with null values builds each row through that provider's
		// toValues.
		attendees.delete(context, where);
		if (event.getAttendeesList() != null) {
			for (IBackupBean item : event.getAttendeesList()) {
				((CalendarAttendeesBean) item).setEventId(eventId);
				attendees.insertRecord(context, attendees.getContentUri(context), null, item);
			}
		}

		CalendarAlertsProvider alerts = new CalendarAlertsProvider();
		alerts.delete(context, where);
		if (event.getAlertsList() != null) {
			for (IBackupBean item : event.getAlertsList()) {
				((CalendarAlertsBean) item).setEventId(eventId);
				alerts.insertRecord(context, alerts.getContentUri(context), null, item);
			}
		}

		ContentResolver cr = context.getContentResolver();
		// Reminders are rebuilt from minutes and method only, so each inserted row gets a new id
		// from the provider.
		cr.delete(Reminders.CONTENT_URI, where, null);
		if (event.getRemindersList() != null) {
			for (IBackupBean item : event.getRemindersList()) {
				CalendarRemindersBean reminder = (CalendarRemindersBean) item;
				reminder.setEventId(eventId);
				ContentValues cv = new ContentValues();
				cv.put(Reminders.EVENT_ID, eventId);
				cv.put(Reminders.MINUTES, reminder.getMinutes());
				cv.put(Reminders.METHOD, reminder.getMethod());
				cr.insert(Reminders.CONTENT_URI, cv);
			}
		}

		// Extended properties are likewise rebuilt from the event id, name and value only.
		cr.delete(ExtendedProperties.CONTENT_URI, where, null);
		if (event.getExtendsList() != null) {
			for (IBackupBean item : event.getExtendsList()) {
				CalendarExtendedBean property = (CalendarExtendedBean) item;
				property.setEventId(eventId);
				ContentValues cv = new ContentValues();
				cv.put(ExtendedProperties.EVENT_ID, eventId);
				cv.put(ExtendedProperties.NAME, property.getName());
				cv.put(ExtendedProperties.VALUE, property.getValue());
				cr.insert(ExtendedProperties.CONTENT_URI, cv);
			}
		}

		// The result reflects only the write of the event row; the child deletes and inserts do
		// not change it.
		return true;
	}
}
