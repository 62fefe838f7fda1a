package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-日历事件提醒
 */
public class CalendarRemindersBean extends IBackupBean {

	private long eventId;
	private int minutes;
	private int method;

	// JSON KEY
	private static final String ID = "id";
	private static final String EVENT_ID = "event_id";
	private static final String MINUTES = "minutes";
	private static final String METHOD = "method";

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
	 * Get Minutes
	 * @return
	 */
	public int getMinutes() {
		return minutes;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * Get Method
	 * @return
	 */
	public int getMethod() {
		return method;
	}
	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		return "";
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
				!(object instanceof CalendarRemindersBean)) {
			return false;
		}

		CalendarRemindersBean compare = (CalendarRemindersBean)object;

		// Event Id
		if (!isEquals(getEventId(), compare.getEventId())) {
			return false;
		}

		// Minutes
		if (!isEquals(getMinutes(), compare.getMinutes())) {
			return false;
		}

		// Method
		if (!isEquals(getMethod(), compare.getMethod())) {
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
		// Minutes
		addJson(jsonObject, MINUTES, getMinutes());
		// Method
		addJson(jsonObject, METHOD, getMethod());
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
		// Minutes
		addXML(buffer, MINUTES, getMinutes());
		// Method
		addXML(buffer, METHOD, getMethod());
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
		// Minutes
		setMinutes(getInt(jsonObject, MINUTES));
		// Method
		setMethod(getInt(jsonObject, METHOD));
	}
}
