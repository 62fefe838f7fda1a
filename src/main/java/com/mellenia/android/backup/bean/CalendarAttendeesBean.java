package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-日历事件参与者
 */
public class CalendarAttendeesBean extends IBackupBean {

	private long eventId;
	private String attendeeName;
	private String attendeeEmail;
	private int attendeeRelationship;
	private int attendeeType;
	private int attendeeStatus;

	// JSON KEY
	private static final String ID = "id";
	private static final String EVENT_ID = "event_id";
	private static final String ATTENDEE_NAME = "attendeeName";
	private static final String ATTENDEE_EMAIL = "attendeeEmail";
	private static final String ATTENDEE_RELATIONSHIP = "attendeeRelationship";
	private static final String ATTENDEE_TYPE = "attendeeType";
	private static final String ATTENDEE_STATUS = "attendeeStatus";

	/**
	 * Get Event Id
	 * @return
	 */
	public long getEventId() {
		return eventId;
	}
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	/**
	 * Get Attendee Name
	 * @return
	 */
	public String getAttendeeName() {
		return attendeeName;
	}
	public void setAttendeeName(String attendeeName) {
		this.attendeeName = attendeeName;
	}

	/**
	 * Get Attendee Email
	 * @return
	 */
	public String getAttendeeEmail() {
		return attendeeEmail;
	}
	public void setAttendeeEmail(String attendeeEmail) {
		this.attendeeEmail = attendeeEmail;
	}

	/**
	 * Get Attendee Relationship
	 * @return
	 */
	public int getAttendeeRelationship() {
		return attendeeRelationship;
	}
	public void setAttendeeRelationship(int attendeeRelationship) {
		this.attendeeRelationship = attendeeRelationship;
	}

	/**
	 * Get Attendee Type
	 * @return
	 */
	public int getAttendeeType() {
		return attendeeType;
	}
	public void setAttendeeType(int attendeeType) {
		this.attendeeType = attendeeType;
	}

	/**
	 * Get Attendee Status
	 * @return
	 */
	public int getAttendeeStatus() {
		return attendeeStatus;
	}
	public void setAttendeeStatus(int attendeeStatus) {
		this.attendeeStatus = attendeeStatus;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		return (attendeeName != null && attendeeName.length() > 0) ? attendeeName : attendeeEmail;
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
				!(object instanceof CalendarAttendeesBean)) {
			return false;
		}

		CalendarAttendeesBean compare = (CalendarAttendeesBean)object;

		// Event Id
		if (!isEquals(getEventId(), compare.getEventId())) {
			return false;
		}

		// Attendee Name
		if (!isEquals(getAttendeeName(), compare.getAttendeeName())) {
			return false;
		}

		// Attendee Email
		if (!isEquals(getAttendeeEmail(), compare.getAttendeeEmail())) {
			return false;
		}

		// Attendee Relationship
		if (!isEquals(getAttendeeRelationship(), compare.getAttendeeRelationship())) {
			return false;
		}

		// Attendee Type
		if (!isEquals(getAttendeeType(), compare.getAttendeeType())) {
			return false;
		}

		// Attendee Status
		if (!isEquals(getAttendeeStatus(), compare.getAttendeeStatus())) {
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
		// JSON
		JSONObject jsonObject = new JSONObject();
		// ID
		addJson(jsonObject, ID, getId());
		// Event Id
		addJson(jsonObject, EVENT_ID, getEventId());
		// Attendee Name
		addJson(jsonObject, ATTENDEE_NAME, getAttendeeName());
		// Attendee Email
		addJson(jsonObject, ATTENDEE_EMAIL, getAttendeeEmail());
		// Attendee Relationship
		addJson(jsonObject, ATTENDEE_RELATIONSHIP, getAttendeeRelationship());
		// Attendee Type
		addJson(jsonObject, ATTENDEE_TYPE, getAttendeeType());
		// Attendee Status
		addJson(jsonObject, ATTENDEE_STATUS, getAttendeeStatus());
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
		// ID
		addXML(buffer, ID, getId());
		// Event Id
		addXML(buffer, EVENT_ID, getEventId());
		// Attendee Name
		addXML(buffer, ATTENDEE_NAME, getAttendeeName());
		// Attendee Email
		addXML(buffer, ATTENDEE_EMAIL, getAttendeeEmail());
		// Attendee Relationship
		addXML(buffer, ATTENDEE_RELATIONSHIP, getAttendeeRelationship());
		// Attendee Type
		addXML(buffer, ATTENDEE_TYPE, getAttendeeType());
		// Attendee Status
		addXML(buffer, ATTENDEE_STATUS, getAttendeeStatus());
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
			return;
		}
		// ID
		setId(getLong(jsonObject, ID));
		// Event Id
		setEventId(getLong(jsonObject, EVENT_ID));
		// Attendee Name
		setAttendeeName(getString(jsonObject, ATTENDEE_NAME));
		// Attendee Email
		setAttendeeEmail(getString(jsonObject, ATTENDEE_EMAIL));
		// Attendee Relationship
		setAttendeeRelationship(getInt(jsonObject, ATTENDEE_RELATIONSHIP));
		// Attendee Type
		setAttendeeType(getInt(jsonObject, ATTENDEE_TYPE));
		// Attendee Status
		setAttendeeStatus(getInt(jsonObject, ATTENDEE_STATUS));
	}
}
