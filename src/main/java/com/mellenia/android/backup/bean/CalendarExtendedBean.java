package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-日历事件扩展属性
 */
public class CalendarExtendedBean extends IBackupBean {

	private long eventId;
	private String name;
	private String value;

	// JSON KEY
	private static final String ID = "id";
	private static final String EVENT_ID = "event_id";
	private static final String NAME = "name";
	private static final String VALUE = "value";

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
	 * Get Name
	 * @return
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get Value
	 * @return
	 */
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		return getName();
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
				!(object instanceof CalendarExtendedBean)) {
			return false;
		}

		CalendarExtendedBean compare = (CalendarExtendedBean)object;

		// Event Id
		if (!isEquals(getEventId(), compare.getEventId())) {
			return false;
		}

		// Name
		if (!isEquals(getName(), compare.getName())) {
			return false;
		}

		// Value
		if (!isEquals(getValue(), compare.getValue())) {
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
		// Name
		addJson(jsonObject, NAME, getName());
		// Value
		addJson(jsonObject, VALUE, getValue());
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
		// Name
		addXML(buffer, NAME, getName());
		// Value
		addXML(buffer, VALUE, getValue());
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
		// Name
		setName(getString(jsonObject, NAME));
		// Value
		setValue(getString(jsonObject, VALUE));
	}
}
