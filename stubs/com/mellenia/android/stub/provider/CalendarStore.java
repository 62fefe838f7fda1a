/*
 * Stand-in for the system calendar provider (CalendarContract, authority com.android.calendar),
 * absent under Robolectric. Serves calendars, events, attendees, reminders, calendar_alerts and
 * extendedproperties with the CalendarContract columns the backup code uses (CalendarProvider,
 * CalendarEventBackupHandler, CalendarAttendeesProvider, CalendarAlertsProvider, the calendar
 * screens). caller_is_syncadapter and account query parameters are accepted; deleting a calendar
 * deletes its events, deleting an event deletes its attendees, reminders, alerts and properties.
 */
package com.mellenia.android.stub.provider;

public class CalendarStore extends SqliteStubProvider {

	public static final String AUTHORITY = "com.android.calendar";

	@Override
	protected String databaseName() {
		return "stub_calendar.db";
	}

	@Override
	protected String[] schema() {
		// Here only calendar_id is required for an event row, whereas the system calendar provider
		// rejects an event that lacks dtstart, an event timezone, or both dtend and duration.
		return new String[] {
			"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
					+ " _sync_id TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
					+ " calendar_access_level INTEGER, calendar_timezone TEXT, calendar_location TEXT,"
					+ " sync_events INTEGER NOT NULL DEFAULT 0, ownerAccount TEXT)",
			"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT,"
					+ " description TEXT, organizer TEXT, eventLocation TEXT, eventStatus INTEGER,"
					+ " dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT,"
					+ " allDay INTEGER NOT NULL DEFAULT 0, availability INTEGER NOT NULL DEFAULT 0, eventColor INTEGER,"
					+ " rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, accessLevel INTEGER NOT NULL DEFAULT 0,"
					+ " originalInstanceTime INTEGER, originalAllDay INTEGER, lastDate INTEGER,"
					+ " lastSynced INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0,"
					+ " hasAttendeeData INTEGER NOT NULL DEFAULT 0, hasExtendedProperties INTEGER NOT NULL DEFAULT 0,"
					+ " guestsCanModify INTEGER NOT NULL DEFAULT 0, guestsCanInviteOthers INTEGER NOT NULL DEFAULT 1,"
					+ " guestsCanSeeGuests INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT,"
					+ " attendeeEmail TEXT, attendeeRelationship INTEGER, attendeeType INTEGER, attendeeStatus INTEGER)",
			"CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
					+ " minutes INTEGER NOT NULL DEFAULT -1, method INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE calendar_alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER,"
					+ " end INTEGER, alarmTime INTEGER, state INTEGER NOT NULL DEFAULT 0, minutes INTEGER)",
			"CREATE TABLE extendedproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, name TEXT, value TEXT)",
			"CREATE TRIGGER calendar_deleted AFTER DELETE ON calendars BEGIN"
					+ " DELETE FROM events WHERE calendar_id = old._id; END",
			"CREATE TRIGGER event_deleted AFTER DELETE ON events BEGIN"
					+ " DELETE FROM attendees WHERE event_id = old._id; DELETE FROM reminders WHERE event_id = old._id;"
					+ " DELETE FROM calendar_alerts WHERE event_id = old._id;"
					+ " DELETE FROM extendedproperties WHERE event_id = old._id; END",
		};
	}

	@Override
	protected void declareRoutes() {
		serve(AUTHORITY, "calendars", "calendars");
		serve(AUTHORITY, "events", "events");
		serve(AUTHORITY, "attendees", "attendees");
		serve(AUTHORITY, "reminders", "reminders");
		serve(AUTHORITY, "calendar_alerts", "calendar_alerts");
		serve(AUTHORITY, "extendedproperties", "extendedproperties");
	}
}
