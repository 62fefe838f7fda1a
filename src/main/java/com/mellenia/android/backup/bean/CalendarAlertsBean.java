/*
 * Holds one calendar alert: its id, the event it belongs to, begin and end times, alarm time,
 * state and minutes, with every value written as a string under a fixed key and read back as long
 * or int. Each serializer builds its output from scratch instead of extending the parent's, so
 * adding a field means touching toJsonObject, toXmlString, toBean and equals together.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONObject;

public class CalendarAlertsBean extends IBackupBean {
	
	private static final String ID = "id";
	private static final String EVENT_ID = "event_id";
	private static final String BEGIN = "begin";
	private static final String END = "end";
	private static final String ALARM_TIME = "alarmTime";
	private static final String STATE = "state";
	private static final String MINUTES = "minutes";
	
	private long eventId;
	private long begin;
	private long end;
	private long alarmTime;
	private int state;
	private int minutes;

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public long getBegin() {
		return begin;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	@Override
	public String getBTitle() {
		// The class has no text field of its own, so the title is always empty.
		return "";
	}
	
	@Override
	public boolean equals(boolean ignoreId, Object o) {
		boolean isSame = false;
		// Equal only when the parent's check passes and all six alert fields match; the ignoreId
		// flag goes only to the parent's check, since the fields compared here do not include the
		// id.
		if (o != null && super.equals(ignoreId, o)) {
			if (o instanceof CalendarAlertsBean) {
				CalendarAlertsBean vo = (CalendarAlertsBean)o;
				if (
						isEquals(getEventId(), vo.getEventId()) && 
						isEquals(getBegin(), vo.getBegin()) && 
						isEquals(getEnd(), vo.getEnd()) && 
						isEquals(getAlarmTime(), vo.getAlarmTime()) && 
						isEquals(getState(), vo.getState()) && 
						isEquals(getMinutes(), vo.getMinutes())
				) {
					isSame = true;
				}
			}
		}
		return isSame;
	}
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = new JSONObject();
		// Each long or int is stored as its decimal string, so a begin of 1700000000000 becomes
		// "1700000000000", and toBean reads it back through getLong.
		addJson(jo, ID,			String.valueOf(getId()));
		addJson(jo, EVENT_ID,	String.valueOf(getEventId()));
		addJson(jo, BEGIN,		String.valueOf(getBegin()));
		addJson(jo, END,		String.valueOf(getEnd()));
		addJson(jo, ALARM_TIME,	String.valueOf(getAlarmTime()));
		addJson(jo, STATE,		String.valueOf(getState()));
		addJson(jo, MINUTES,	String.valueOf(getMinutes()));
		return jo;
	}

	@Override
	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		addXML(sb, ID,			String.valueOf(getId()));
		addXML(sb, EVENT_ID,	String.valueOf(getEventId()));
		addXML(sb, BEGIN,		String.valueOf(getBegin()));
		addXML(sb, END,			String.valueOf(getEnd()));
		addXML(sb, ALARM_TIME,		String.valueOf(getAlarmTime()));
		addXML(sb, STATE,		String.valueOf(getState()));
		addXML(sb, MINUTES,		String.valueOf(getMinutes()));
		return sb.toString();
	}

	@Override
	public void toBean(JSONObject o) {
		if (o != null) {
			setId(getLong(o, ID));
			setEventId(getLong(o, EVENT_ID));
			setBegin(getLong(o, BEGIN));
			setEnd(getLong(o, END));
			setAlarmTime(getLong(o, ALARM_TIME));
			// State and minutes are the only fields read as int; the rest are read as long.
			setState(getInt(o, STATE));
			setMinutes(getInt(o, MINUTES));
		}
	}
}
