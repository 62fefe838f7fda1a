// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/CloudCalendar endpoints (cloud backup of calendars and events, cloud.api.CalendarCloudApi).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

import java.util.List;

/**
 * Each user's backed-up calendars (table "cloud_calendar") and events (table "cloud_event"), with the params
 * of SyncCalendar and AddEvent (attendees, reminders, alerts, extends kept as the JSON arrays the app sent).
 * Answers use the same names, which are those of the app's CalendarBean / CalendarEventBean JSON
 * (CalendarJsonParser reads them with toBean). An event belongs to a calendar of the same user (calendar_id).
 */
public class CloudCalendarApi implements ApiGroup {

	public static final String CALENDAR_TABLE = "cloud_calendar";
	public static final String TABLE = "cloud_event";

	private static final String[] CALENDAR_NUMBERS = { "access_level", "color", "selected", "sync_events", "_sync_time",
			"_sync_data", "_sync_mark", "_sync_dirty", "hidden", "organizerCanRespond" };
	private static final String[] CALENDAR_TEXTS = { "account_name", "account_type", "timezone", "_sync_account",
			"_sync_account_type", "_sync_id", "_sync_version", "url", "name", "displayName", "location", "ownerAccount" };

	private static final String[] NUMBERS = { "calendar_id", "eventStatus", "dtstart", "dtend", "allDay", "availability",
			"eventColor", "accessLevel", "originalInstanceTime", "originalAllDay", "lastDate", "lastSynced", "hasAlarm",
			"hasAttendeeData", "hasExtendedProperties", "guestsCanModify", "guestsCanInviteOthers", "guestsCanSeeGuests",
			"deleted" };
	private static final String[] TEXTS = { "title", "description", "organizer", "eventLocation", "duration",
			"eventTimezone", "rrule", "rdate", "exrule", "exdate" };
	private static final String[] ARRAYS = { "attendees", "reminders", "alerts", "extends" };

	/** Fields that tell one calendar of a device from another: SyncCalendar updates the calendar they match. */
	private static final String[] CALENDAR_KEY = { "account_name", "account_type", "name", "displayName" };

	@Override
	public void register(ServerStub server) {
		final CloudRecords calendars = new CloudRecords(server.getStore(), CALENDAR_TABLE, CALENDAR_NUMBERS, CALENDAR_TEXTS, null);
		final CloudRecords events = new CloudRecords(server.getStore(), TABLE, NUMBERS, TEXTS, ARRAYS);

		server.handleLogin("/api/CloudCalendar/GetCalendarCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				return CloudRecords.answer("count", calendars.rows(userId).size());
			}
		});

		server.handleLogin("/api/CloudCalendar/GetCalendarBackupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.page(calendars.items(calendars.rows(userId)), req);
			}
		});

		// all calendars whose names or account contain search_key, on one page
		server.handleLogin("/api/CloudCalendar/GetBaseCalendarListAll", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) {
				List<JSONObject> rows = calendars.search(calendars.rows(userId), req.getParam("search_key"),
						"displayName", "name", "account_name");
				return CloudRecords.all(calendars.items(rows));
			}
		});

		server.handleLogin("/api/CloudCalendar/GetCalendarDetail", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return calendars.item(calendars.row(userId, req)).toString();
			}
		});

		// adds the calendar, or updates the one with the same account and names; answers its cloud id
		server.handleLogin("/api/CloudCalendar/SyncCalendar", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				req.requireParam("account_name");
				req.requireParam("account_type");
				List<JSONObject> rows = calendars.rows(userId);
				for (String field : CALENDAR_KEY) {
					rows = CloudRecords.where(rows, field, req.getParam(field, ""));
				}
				JSONObject row;
				if (rows.isEmpty()) {
					row = calendars.add(userId, req);
					for (String field : CALENDAR_KEY) {
						CloudRecords.put(row, field, req.getParam(field, ""));
					}
				} else {
					row = rows.get(0);
					calendars.update(row, req);
				}
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		// deletes the calendar and its events
		server.handleLogin("/api/CloudCalendar/DeleteCalendar", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				long id = calendars.row(userId, req).optLong("id");
				events.delete(CloudRecords.where(events.rows(userId), "calendar_id", id));
				calendars.delete(userId, id);
				return CloudRecords.answer("count", 1);
			}
		});

		// events of calendar_id (all calendars when it is missing)
		server.handleLogin("/api/CloudCalendar/GetEventCount", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.answer("count", ofCalendar(events, userId, req).size());
			}
		});

		// events of calendar_id starting after last_date, by dtstart (the upload merges them by dtstart)
		server.handleLogin("/api/CloudCalendar/GetEventBackupList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				req.requireLong("calendar_id");
				List<JSONObject> rows = events.after(ofCalendar(events, userId, req), "dtstart", CloudCalllogApi.lastDate(req));
				return CloudRecords.page(events.items(events.sort(rows, "dtstart", false)), req);
			}
		});

		// events of calendar_id (all when missing) whose title, description or place contains search_key, by dtstart
		server.handleLogin("/api/CloudCalendar/GetEventList", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				List<JSONObject> rows = events.search(ofCalendar(events, userId, req), req.getParam("search_key"),
						"title", "description", "eventLocation");
				return CloudRecords.page(events.items(events.sort(rows, "dtstart", false)), req);
			}
		});

		server.handleLogin("/api/CloudCalendar/AddEvent", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				calendars.row(userId, req.requireLong("calendar_id"));
				req.requireLong("dtstart");
				return CloudRecords.answer("id", events.add(userId, req).optLong("id"));
			}
		});

		server.handleLogin("/api/CloudCalendar/UpdateEvent", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				JSONObject row = events.row(userId, req);
				if (req.getParam("calendar_id") != null) {
					calendars.row(userId, req.requireLong("calendar_id"));
				}
				events.update(row, req);
				return CloudRecords.answer("id", row.optLong("id"));
			}
		});

		server.handleLogin("/api/CloudCalendar/DeleteEvent", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				events.delete(userId, events.row(userId, req).optLong("id"));
				return CloudRecords.answer("count", 1);
			}
		});

		server.handleLogin("/api/CloudCalendar/BatchDeleteEvent", new CloudRecords.Handler() {
			@Override
			protected String answer(Request req, long userId) throws ApiException {
				return CloudRecords.answer("count", events.deleteIds(userId, req, "id_arr"));
			}
		});
	}

	/**
	 * @return the user's events of the param calendar_id, all of them when it is missing or <= 0
	 */
	private static List<JSONObject> ofCalendar(CloudRecords events, long userId, Request req) throws ApiException {
		List<JSONObject> rows = events.rows(userId);
		long calendarId = req.getParam("calendar_id") == null ? 0 : req.requireLong("calendar_id");
		return calendarId > 0 ? CloudRecords.where(rows, "calendar_id", calendarId) : rows;
	}
}
