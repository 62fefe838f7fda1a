/*
 * Holds one calendar event for backup and restore, adding event fields and four child lists
 * (attendees, reminders, alerts, extended properties) on top of the inherited event data. Each
 * serialization method calls the parent first and then adds this class's fields in one fixed
 * order, so the parent's output always comes before the event-specific part. toJsonObject and
 * toBean use the same key constants, so a bean written by one can be read back by the other.
 * toXmlString writes only the scalar fields and leaves the four lists out. equals checks the
 * parent state, then every scalar field, then each list, and stops at the first difference.
 */
package com.mellenia.android.backup.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份-日历事件
 */
public class CalendarEventBean extends IBCalendarEventBean {

	/**
	 * One of four long fields, with dtend, originalInstanceTime and lastDate, that toBean reads
	 * with getLong rather than getInt; keep that pairing if the type changes.
	 */
	private long calendarId;
	private String description;
	private String organizer;
	private String eventLocation;
	private int eventStatus;
	private long dtend;
	private String duration;
	private String eventTimezone;
	private int allDay;
	/**
	 * Written and read under the key "availability", not "visibility", so look this value up by
	 * its constant rather than by the field name.
	 */
	private int visibility;
	/**
	 * Stored in backups under "eventColor", which differs from the plain "color" key that
	 * CalendarBean uses for its own color.
	 */
	private int color;
	private String rrule;
	private String rdate;
	private String exrule;
	private String exdate;
	private int accessLevel;
	private long originalInstanceTime;
	private int originalAllDay;
	private long lastDate;
	private int lastSynced;
	private int hasAlarm;
	private int hasAttendeeData;
	private int hasExtendedProperties;
	private int guestsCanModify;
	private int guestsCanInviteOthers;
	private int guestsCanSeeGuests;
	private int deleted;
	/**
	 * The four child lists start out null. Only their setters or toBean assign them, and toBean
	 * does so only when the matching key is present; toJsonObject and equals take them as they
	 * are, null included.
	 */
	private List<IBackupBean> attendeesList;
	private List<IBackupBean> remindersList;
	private List<IBackupBean> alertsList;
	private List<IBackupBean> extendsList;

	// JSON KEY
	private static final String CALENDAR_ID = "calendar_id";
	/**
	 * toBean finds values by these exact strings, so changing the text of a key means values
	 * written under the old text are no longer read back.
	 */
	private static final String DESCRIPTION = "description";
	private static final String ORGANIZER = "organizer";
	private static final String EVENT_LOCATION = "eventLocation";
	private static final String EVENT_STATUS = "eventStatus";
	private static final String DTEND = "dtend";
	private static final String DURATION = "duration";
	private static final String EVENT_TIMEZONE = "eventTimezone";
	private static final String ALL_DAY = "allDay";
	/**
	 * The constant is named VISIBILITY but its text is "availability"; backups already written
	 * depend on this text.
	 */
	private static final String VISIBILITY = "availability";
	private static final String COLOR = "eventColor";
	private static final String RRULE = "rrule";
	private static final String RDATE = "rdate";
	private static final String EXRULE = "exrule";
	private static final String EXDATE = "exdate";
	private static final String ACCESS_LEVEL = "accessLevel";
	private static final String ORIGINAL_INSTANCE_TIME = "originalInstanceTime";
	private static final String ORIGINAL_ALL_DAY = "originalAllDay";
	private static final String LAST_DATE = "lastDate";
	private static final String LAST_SYNCED = "lastSynced";
	private static final String HAS_ALARM = "hasAlarm";
	private static final String HAS_ATTENDEE_DATA = "hasAttendeeData";
	private static final String HAS_EXTENDED_PROPERTIES = "hasExtendedProperties";
	private static final String GUESTS_CAN_MODIFY = "guestsCanModify";
	private static final String GUESTS_CAN_INVITE_OTHERS = "guestsCanInviteOthers";
	private static final String GUESTS_CAN_SEE_GUESTS = "guestsCanSeeGuests";
	private static final String DELETED = "deleted";
	/**
	 * Unlike the scalar keys, toBean reads these four list keys as text and parses that text again
	 * as a JSON array.
	 */
	private static final String ATTENDEES = "attendees";
	private static final String REMINDERS = "reminders";
	private static final String ALERTS = "alerts";
	private static final String EXTENDS = "extends";

	/**
	 * Get Calendar Id
	 * @return
	 */
	public long getCalendarId() {
		return calendarId;
	}
	public void setCalendarId(long calendarId) {
		this.calendarId = calendarId;
	}

	/**
	 * Get Description
	 * @return
	 */
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get Organizer
	 * @return
	 */
	public String getOrganizer() {
		return organizer;
	}
	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	/**
	 * Get Event Location
	 * @return
	 */
	public String getEventLocation() {
		return eventLocation;
	}
	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	/**
	 * Get Event Status
	 * @return
	 */
	public int getEventStatus() {
		return eventStatus;
	}
	public void setEventStatus(int eventStatus) {
		this.eventStatus = eventStatus;
	}

	/**
	 * Get Dtend
	 * @return
	 */
	public long getDtend() {
		return dtend;
	}
	public void setDtend(long dtend) {
		this.dtend = dtend;
	}

	/**
	 * Get Duration
	 * @return
	 */
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Get Event Timezone
	 * @return
	 */
	public String getEventTimezone() {
		return eventTimezone;
	}
	public void setEventTimezone(String eventTimezone) {
		this.eventTimezone = eventTimezone;
	}

	/**
	 * Get All Day
	 * @return
	 */
	public int getAllDay() {
		return allDay;
	}
	public void setAllDay(int allDay) {
		this.allDay = allDay;
	}

	/**
	 * Get Visibility
	 * @return
	 */
	public int getVisibility() {
		return visibility;
	}
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	/**
	 * Get Color
	 * @return
	 */
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Get Rrule
	 * @return
	 */
	public String getRrule() {
		return rrule;
	}
	public void setRrule(String rrule) {
		this.rrule = rrule;
	}

	/**
	 * Get Rdate
	 * @return
	 */
	public String getRdate() {
		return rdate;
	}
	public void setRdate(String rdate) {
		this.rdate = rdate;
	}

	/**
	 * Get Exrule
	 * @return
	 */
	public String getExrule() {
		return exrule;
	}
	public void setExrule(String exrule) {
		this.exrule = exrule;
	}

	/**
	 * Get Exdate
	 * @return
	 */
	public String getExdate() {
		return exdate;
	}
	public void setExdate(String exdate) {
		this.exdate = exdate;
	}

	/**
	 * Get Access Level
	 * @return
	 */
	public int getAccessLevel() {
		return accessLevel;
	}
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	/**
	 * Get Original Instance Time
	 * @return
	 */
	public long getOriginalInstanceTime() {
		return originalInstanceTime;
	}
	public void setOriginalInstanceTime(long originalInstanceTime) {
		this.originalInstanceTime = originalInstanceTime;
	}

	/**
	 * Get Original All Day
	 * @return
	 */
	public int getOriginalAllDay() {
		return originalAllDay;
	}
	public void setOriginalAllDay(int originalAllDay) {
		this.originalAllDay = originalAllDay;
	}

	/**
	 * Get Last Date
	 * @return
	 */
	public long getLastDate() {
		return lastDate;
	}
	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}

	/**
	 * Get Last Synced
	 * @return
	 */
	public int getLastSynced() {
		return lastSynced;
	}
	public void setLastSynced(int lastSynced) {
		this.lastSynced = lastSynced;
	}

	/**
	 * Get Has Alarm
	 * @return
	 */
	public int getHasAlarm() {
		return hasAlarm;
	}
	public void setHasAlarm(int hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	/**
	 * Get Has Attendee Data
	 * @return
	 */
	public int getHasAttendeeData() {
		return hasAttendeeData;
	}
	public void setHasAttendeeData(int hasAttendeeData) {
		this.hasAttendeeData = hasAttendeeData;
	}

	/**
	 * Get Has Extended Properties
	 * @return
	 */
	public int getHasExtendedProperties() {
		return hasExtendedProperties;
	}
	public void setHasExtendedProperties(int hasExtendedProperties) {
		this.hasExtendedProperties = hasExtendedProperties;
	}

	/**
	 * Get Guests Can Modify
	 * @return
	 */
	public int getGuestsCanModify() {
		return guestsCanModify;
	}
	public void setGuestsCanModify(int guestsCanModify) {
		this.guestsCanModify = guestsCanModify;
	}

	/**
	 * Get Guests Can Invite Others
	 * @return
	 */
	public int getGuestsCanInviteOthers() {
		return guestsCanInviteOthers;
	}
	public void setGuestsCanInviteOthers(int guestsCanInviteOthers) {
		this.guestsCanInviteOthers = guestsCanInviteOthers;
	}

	/**
	 * Get Guests Can See Guests
	 * @return
	 */
	public int getGuestsCanSeeGuests() {
		return guestsCanSeeGuests;
	}
	public void setGuestsCanSeeGuests(int guestsCanSeeGuests) {
		this.guestsCanSeeGuests = guestsCanSeeGuests;
	}

	/**
	 * Get Deleted
	 * @return
	 */
	public int getDeleted() {
		return deleted;
	}
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	/**
	 * Get Attendees List
	 * @return
	 */
	public List<IBackupBean> getAttendeesList() {
		// Returns the list object itself, so changes a caller makes to it also change what this
		// bean serializes and compares.
		return attendeesList;
	}
	/**
	 * Keeps the given reference as is; toBean later replaces it with a new ArrayList whenever the
	 * matching key is present.
	 */
	public void setAttendeesList(List<IBackupBean> attendeesList) {
		this.attendeesList = attendeesList;
	}

	/**
	 * Get Reminders List
	 * @return
	 */
	public List<IBackupBean> getRemindersList() {
		return remindersList;
	}
	public void setRemindersList(List<IBackupBean> remindersList) {
		this.remindersList = remindersList;
	}

	/**
	 * Get Alerts List
	 * @return
	 */
	public List<IBackupBean> getAlertsList() {
		return alertsList;
	}
	public void setAlertsList(List<IBackupBean> alertsList) {
		this.alertsList = alertsList;
	}

	/**
	 * Get Extends List
	 * @return
	 */
	public List<IBackupBean> getExtendsList() {
		return extendsList;
	}
	public void setExtendsList(List<IBackupBean> extendsList) {
		this.extendsList = extendsList;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		// Uses the inherited title as the backup item's heading, with no fallback. CalendarBean,
		// by contrast, falls back to the account name when displayName is empty.
		return getTitle();
	}

	/**
	 * 比较两个对象内容是否一样
	 * @param isComID
	 * @param object
	 * @return
	 */
	@Override
	public boolean equals(boolean isComID, Object object) {
		// 判断父类
		if (object == null ||
				!super.equals(isComID, object) ||
				!(object instanceof CalendarEventBean)) {
			// Returns here for null, for a mismatch in the parent comparison, or for an object of
			// another class. super.equals runs before the instanceof test, so the parent receives
			// any object type.
			return false;
		}

		// The instanceof test above guarantees that this cast succeeds.
		CalendarEventBean compare = (CalendarEventBean)object;

		// Calendar Id
		if (!isEquals(getCalendarId(), compare.getCalendarId())) {
			// Fields are checked in declaration order and the first difference returns false, so
			// the order only changes how soon a mismatch is found, not the result.
			return false;
		}

		// Description
		if (!isEquals(getDescription(), compare.getDescription())) {
			return false;
		}

		// Organizer
		if (!isEquals(getOrganizer(), compare.getOrganizer())) {
			return false;
		}

		// Event Location
		if (!isEquals(getEventLocation(), compare.getEventLocation())) {
			return false;
		}

		// Event Status
		if (!isEquals(getEventStatus(), compare.getEventStatus())) {
			return false;
		}

		// Dtend
		if (!isEquals(getDtend(), compare.getDtend())) {
			return false;
		}

		// Duration
		if (!isEquals(getDuration(), compare.getDuration())) {
			return false;
		}

		// Event Timezone
		if (!isEquals(getEventTimezone(), compare.getEventTimezone())) {
			return false;
		}

		// All Day
		if (!isEquals(getAllDay(), compare.getAllDay())) {
			return false;
		}

		// Visibility
		if (!isEquals(getVisibility(), compare.getVisibility())) {
			return false;
		}

		// Color
		if (!isEquals(getColor(), compare.getColor())) {
			return false;
		}

		// Rrule
		if (!isEquals(getRrule(), compare.getRrule())) {
			return false;
		}

		// Rdate
		if (!isEquals(getRdate(), compare.getRdate())) {
			return false;
		}

		// Exrule
		if (!isEquals(getExrule(), compare.getExrule())) {
			return false;
		}

		// Exdate
		if (!isEquals(getExdate(), compare.getExdate())) {
			return false;
		}

		// Access Level
		if (!isEquals(getAccessLevel(), compare.getAccessLevel())) {
			return false;
		}

		// Original Instance Time
		if (!isEquals(getOriginalInstanceTime(), compare.getOriginalInstanceTime())) {
			return false;
		}

		// Original All Day
		if (!isEquals(getOriginalAllDay(), compare.getOriginalAllDay())) {
			return false;
		}

		// Last Date
		if (!isEquals(getLastDate(), compare.getLastDate())) {
			return false;
		}

		// Last Synced
		if (!isEquals(getLastSynced(), compare.getLastSynced())) {
			return false;
		}

		// Has Alarm
		if (!isEquals(getHasAlarm(), compare.getHasAlarm())) {
			return false;
		}

		// Has Attendee Data
		if (!isEquals(getHasAttendeeData(), compare.getHasAttendeeData())) {
			return false;
		}

		// Has Extended Properties
		if (!isEquals(getHasExtendedProperties(), compare.getHasExtendedProperties())) {
			return false;
		}

		// Guests Can Modify
		if (!isEquals(getGuestsCanModify(), compare.getGuestsCanModify())) {
			return false;
		}

		// Guests Can Invite Others
		if (!isEquals(getGuestsCanInviteOthers(), compare.getGuestsCanInviteOthers())) {
			return false;
		}

		// Guests Can See Guests
		if (!isEquals(getGuestsCanSeeGuests(), compare.getGuestsCanSeeGuests())) {
			return false;
		}

		// Deleted
		if (!isEquals(getDeleted(), compare.getDeleted())) {
			// The deleted flag is compared like any other field, so two beans that differ only in
			// it are not equal.
			return false;
		}

		// Attendees List
		if (!equalList(false, getAttendeesList(), compare.getAttendeesList())) {
			// The first argument to equalList is always false here, whatever isComID the caller
			// passed, so the child lists are compared the same way in both modes.
			return false;
		}

		// Reminders List
		if (!equalList(false, getRemindersList(), compare.getRemindersList())) {
			return false;
		}

		// Alerts List
		if (!equalList(false, getAlertsList(), compare.getAlertsList())) {
			return false;
		}

		// Extends List
		if (!equalList(false, getExtendsList(), compare.getExtendsList())) {
			return false;
		}

		// 正常结束
		return true;
	}
	/**
	 * 生成JSONObject
	 * @return
	 */
	@Override
	public JSONObject toJsonObject() {
		// Starting from the parent's JSONObject means the inherited keys are written first and the
		// event keys below are added to that same object, including the four lists under their
		// keys.
		JSONObject jsonObject = super.toJsonObject();
		// Calendar Id
		addJson(jsonObject, CALENDAR_ID, getCalendarId());
		// Description
		addJson(jsonObject, DESCRIPTION, getDescription());
		// Organizer
		addJson(jsonObject, ORGANIZER, getOrganizer());
		// Event Location
		addJson(jsonObject, EVENT_LOCATION, getEventLocation());
		// Event Status
		addJson(jsonObject, EVENT_STATUS, getEventStatus());
		// Dtend
		addJson(jsonObject, DTEND, getDtend());
		// Duration
		addJson(jsonObject, DURATION, getDuration());
		// Event Timezone
		addJson(jsonObject, EVENT_TIMEZONE, getEventTimezone());
		// All Day
		addJson(jsonObject, ALL_DAY, getAllDay());
		// Visibility
		addJson(jsonObject, VISIBILITY, getVisibility());
		// Color
		addJson(jsonObject, COLOR, getColor());
		// Rrule
		addJson(jsonObject, RRULE, getRrule());
		// Rdate
		addJson(jsonObject, RDATE, getRdate());
		// Exrule
		addJson(jsonObject, EXRULE, getExrule());
		// Exdate
		addJson(jsonObject, EXDATE, getExdate());
		// Access Level
		addJson(jsonObject, ACCESS_LEVEL, getAccessLevel());
		// Original Instance Time
		addJson(jsonObject, ORIGINAL_INSTANCE_TIME, getOriginalInstanceTime());
		// Original All Day
		addJson(jsonObject, ORIGINAL_ALL_DAY, getOriginalAllDay());
		// Last Date
		addJson(jsonObject, LAST_DATE, getLastDate());
		// Last Synced
		addJson(jsonObject, LAST_SYNCED, getLastSynced());
		// Has Alarm
		addJson(jsonObject, HAS_ALARM, getHasAlarm());
		// Has Attendee Data
		addJson(jsonObject, HAS_ATTENDEE_DATA, getHasAttendeeData());
		// Has Extended Properties
		addJson(jsonObject, HAS_EXTENDED_PROPERTIES, getHasExtendedProperties());
		// Guests Can Modify
		addJson(jsonObject, GUESTS_CAN_MODIFY, getGuestsCanModify());
		// Guests Can Invite Others
		addJson(jsonObject, GUESTS_CAN_INVITE_OTHERS, getGuestsCanInviteOthers());
		// Guests Can See Guests
		addJson(jsonObject, GUESTS_CAN_SEE_GUESTS, getGuestsCanSeeGuests());
		// Deleted
		addJson(jsonObject, DELETED, getDeleted());
		// Attendees List
		addJson(jsonObject, ATTENDEES, getAttendeesList());
		// Reminders List
		addJson(jsonObject, REMINDERS, getRemindersList());
		// Alerts List
		addJson(jsonObject, ALERTS, getAlertsList());
		// Extends List
		addJson(jsonObject, EXTENDS, getExtendsList());
		// 结束
		return jsonObject;
	}
	/**
	 * 生成XML String
	 * @return
	 */
	@Override
	public String toXmlString() {
		// StringBuffer
		StringBuffer buffer = new StringBuffer();
		// The parent's XML comes first and each addXML call appends to the same buffer, so element
		// order follows the call order below. The attendee, reminder, alert and extended lists are
		// not written here.
		buffer.append(super.toXmlString());
		// Calendar Id
		addXML(buffer, CALENDAR_ID, getCalendarId());
		// Description
		addXML(buffer, DESCRIPTION, getDescription());
		// Organizer
		addXML(buffer, ORGANIZER, getOrganizer());
		// Event Location
		addXML(buffer, EVENT_LOCATION, getEventLocation());
		// Event Status
		addXML(buffer, EVENT_STATUS, getEventStatus());
		// Dtend
		addXML(buffer, DTEND, getDtend());
		// Duration
		addXML(buffer, DURATION, getDuration());
		// Event Timezone
		addXML(buffer, EVENT_TIMEZONE, getEventTimezone());
		// All Day
		addXML(buffer, ALL_DAY, getAllDay());
		// Visibility
		addXML(buffer, VISIBILITY, getVisibility());
		// Color
		addXML(buffer, COLOR, getColor());
		// Rrule
		addXML(buffer, RRULE, getRrule());
		// Rdate
		addXML(buffer, RDATE, getRdate());
		// Exrule
		addXML(buffer, EXRULE, getExrule());
		// Exdate
		addXML(buffer, EXDATE, getExdate());
		// Access Level
		addXML(buffer, ACCESS_LEVEL, getAccessLevel());
		// Original Instance Time
		addXML(buffer, ORIGINAL_INSTANCE_TIME, getOriginalInstanceTime());
		// Original All Day
		addXML(buffer, ORIGINAL_ALL_DAY, getOriginalAllDay());
		// Last Date
		addXML(buffer, LAST_DATE, getLastDate());
		// Last Synced
		addXML(buffer, LAST_SYNCED, getLastSynced());
		// Has Alarm
		addXML(buffer, HAS_ALARM, getHasAlarm());
		// Has Attendee Data
		addXML(buffer, HAS_ATTENDEE_DATA, getHasAttendeeData());
		// Has Extended Properties
		addXML(buffer, HAS_EXTENDED_PROPERTIES, getHasExtendedProperties());
		// Guests Can Modify
		addXML(buffer, GUESTS_CAN_MODIFY, getGuestsCanModify());
		// Guests Can Invite Others
		addXML(buffer, GUESTS_CAN_INVITE_OTHERS, getGuestsCanInviteOthers());
		// Guests Can See Guests
		addXML(buffer, GUESTS_CAN_SEE_GUESTS, getGuestsCanSeeGuests());
		// Deleted
		addXML(buffer, DELETED, getDeleted());
		// 结束
		return buffer.toString();
	}

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	@Override
	public void toBean(JSONObject jsonObject) {
		// 空值判断
		if (jsonObject == null) {
			// A null input returns before super.toBean, so every field, inherited ones included,
			// keeps its previous value.
			return;
		}
		// Parent fields are filled first. The setters below then fill the scalar fields, and the
		// try block fills the lists.
		super.toBean(jsonObject);
		// Calendar Id
		setCalendarId(getLong(jsonObject, CALENDAR_ID));
		// Description
		setDescription(getString(jsonObject, DESCRIPTION));
		// Organizer
		setOrganizer(getString(jsonObject, ORGANIZER));
		// Event Location
		setEventLocation(getString(jsonObject, EVENT_LOCATION));
		// Event Status
		setEventStatus(getInt(jsonObject, EVENT_STATUS));
		// Dtend
		setDtend(getLong(jsonObject, DTEND));
		// Duration
		setDuration(getString(jsonObject, DURATION));
		// Event Timezone
		setEventTimezone(getString(jsonObject, EVENT_TIMEZONE));
		// All Day
		setAllDay(getInt(jsonObject, ALL_DAY));
		// Visibility
		setVisibility(getInt(jsonObject, VISIBILITY));
		// Color
		setColor(getInt(jsonObject, COLOR));
		// Rrule
		setRrule(getString(jsonObject, RRULE));
		// Rdate
		setRdate(getString(jsonObject, RDATE));
		// Exrule
		setExrule(getString(jsonObject, EXRULE));
		// Exdate
		setExdate(getString(jsonObject, EXDATE));
		// Access Level
		setAccessLevel(getInt(jsonObject, ACCESS_LEVEL));
		// Original Instance Time
		setOriginalInstanceTime(getLong(jsonObject, ORIGINAL_INSTANCE_TIME));
		// Original All Day
		setOriginalAllDay(getInt(jsonObject, ORIGINAL_ALL_DAY));
		// Last Date
		setLastDate(getLong(jsonObject, LAST_DATE));
		// Last Synced
		setLastSynced(getInt(jsonObject, LAST_SYNCED));
		// Has Alarm
		setHasAlarm(getInt(jsonObject, HAS_ALARM));
		// Has Attendee Data
		setHasAttendeeData(getInt(jsonObject, HAS_ATTENDEE_DATA));
		// Has Extended Properties
		setHasExtendedProperties(getInt(jsonObject, HAS_EXTENDED_PROPERTIES));
		// Guests Can Modify
		setGuestsCanModify(getInt(jsonObject, GUESTS_CAN_MODIFY));
		// Guests Can Invite Others
		setGuestsCanInviteOthers(getInt(jsonObject, GUESTS_CAN_INVITE_OTHERS));
		// Guests Can See Guests
		setGuestsCanSeeGuests(getInt(jsonObject, GUESTS_CAN_SEE_GUESTS));
		// Deleted
		setDeleted(getInt(jsonObject, DELETED));
		// A single try block covers all four lists, so a JSONException in one of them skips the
		// rest. Lists after the failing one keep what they held before this call. The list being
		// parsed keeps the beans added before the failure, because it was assigned before its
		// loop.
		try {
			// A missing key leaves the current list unchanged (null on a new bean). A present key
			// always replaces the list with a new one.
			if (jsonObject.has(ATTENDEES)) {
				attendeesList = new ArrayList<IBackupBean>();
				// The value is taken as text and parsed again. A key holding an empty string gives
				// an empty list, not null. Text holding an array of two objects gives two
				// CalendarAttendeesBean entries, in array order.
				String vag = jsonObject.getString(ATTENDEES);
				if (null != vag && vag.length() > 0) {
					JSONArray jsonArray = new JSONArray(vag);
					// The length is read once before the loop. Every element must be a JSON
					// object, because getJSONObject throws JSONException otherwise, which ends all
					// list parsing through the catch below.
					for (int i = 0, len = jsonArray.length(); i < len; i++) {
						// Each element becomes a new CalendarAttendeesBean that its own toBean
						// fills, so the list holds exactly one bean per array element.
						IBackupBean bean = new CalendarAttendeesBean();
						bean.toBean(jsonArray.getJSONObject(i));
						attendeesList.add(bean);
					}
				}
			}

			if (jsonObject.has(REMINDERS)) {
				// Same steps as for attendees, but each element becomes a CalendarRemindersBean.
				remindersList = new ArrayList<IBackupBean>();
				String vag = jsonObject.getString(REMINDERS);
				if (null != vag && vag.length() > 0) {
					JSONArray jsonArray = new JSONArray(vag);
					for (int i = 0, len = jsonArray.length(); i < len; i++) {
						IBackupBean bean = new CalendarRemindersBean();
						bean.toBean(jsonArray.getJSONObject(i));
						remindersList.add(bean);
					}
				}
			}

			if (jsonObject.has(ALERTS)) {
				// Same steps again, but each element becomes a CalendarAlertsBean; this runs only
				// if the two lists above parsed without an exception.
				alertsList = new ArrayList<IBackupBean>();
				String vag = jsonObject.getString(ALERTS);
				if (null != vag && vag.length() > 0) {
					JSONArray jsonArray = new JSONArray(vag);
					for (int i = 0, len = jsonArray.length(); i < len; i++) {
						IBackupBean bean = new CalendarAlertsBean();
						bean.toBean(jsonArray.getJSONObject(i));
						alertsList.add(bean);
					}
				}
			}

			if (jsonObject.has(EXTENDS)) {
				// The last list, built from CalendarExtendedBean elements. It is skipped whenever
				// any earlier list threw.
				extendsList = new ArrayList<IBackupBean>();
				String vag = jsonObject.getString(EXTENDS);
				if (null != vag && vag.length() > 0) {
					JSONArray jsonArray = new JSONArray(vag);
					for (int i = 0, len = jsonArray.length(); i < len; i++) {
						IBackupBean bean = new CalendarExtendedBean();
						bean.toBean(jsonArray.getJSONObject(i));
						extendsList.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			// The exception is printed and not rethrown, so the method returns normally and the
			// caller cannot tell that list parsing stopped early.
			e.printStackTrace();
		}
	}
}
