/*
 * Backup record for one alarm: plain fields with getters and setters, plus the IBackupBean hooks
 * that compare two records, write the fields to JSON or XML text, and read them back from JSON.
 * toJsonObject, toXmlString and toBean handle the id and the same eight fields in the same key
 * order. A field added to one of them must also be added to the others for a backup to restore
 * fully.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-闹钟
 */
public class AlarmBean extends IBackupBean {

	private String message;
	private String alert;
	private int hour;
	private int minutes;
	/**
	 * daysofweek is a single int, and it is stored, compared and written as one whole value.
	 */
	private int daysofweek;
	private long alarmtime;
	private int vibrate;
	/**
	 * vibrate and enabled are held as ints rather than booleans, and equals compares them as ints.
	 */
	private int enabled;

	// JSON KEY
	private static final String ID = "id";
	/**
	 * These key strings are the names written by toJsonObject and toXmlString and looked up by
	 * toBean. Changing one means text written under the old name is no longer read into that
	 * field.
	 */
	private static final String MESSAGE = "message";
	private static final String ALERT = "alert";
	private static final String HOUR = "hour";
	private static final String MINUTES = "minutes";
	private static final String DAYSOFWEEK = "daysofweek";
	private static final String ALARMTIME = "alarmtime";
	private static final String VIBRATE = "vibrate";
	private static final String ENABLED = "enabled";

	/**
	 * Get Message
	 * @return
	 */
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Get Alert
	 * @return
	 */
	public String getAlert() {
		return alert;
	}
	public void setAlert(String alert) {
		this.alert = alert;
	}

	/**
	 * Get Hour
	 * @return
	 */
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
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
	 * Get Daysofweek
	 * @return
	 */
	public int getDaysofweek() {
		return daysofweek;
	}
	public void setDaysofweek(int daysofweek) {
		this.daysofweek = daysofweek;
	}

	/**
	 * Get Alarmtime
	 * @return
	 */
	public long getAlarmtime() {
		return alarmtime;
	}
	public void setAlarmtime(long alarmtime) {
		this.alarmtime = alarmtime;
	}

	/**
	 * Get Vibrate
	 * @return
	 */
	public int getVibrate() {
		return vibrate;
	}
	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	/**
	 * Get Enabled
	 * @return
	 */
	public int getEnabled() {
		return enabled;
	}
	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		// The backup title is the alarm message as stored, so it is null when no message was set.
		return message;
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
				!(object instanceof AlarmBean)) {
			// Rejects null, anything the parent comparison rejects, and objects that are not
			// AlarmBean; super.equals runs with isComID before the type check.
			return false;
		}

		// The instanceof check above guarantees that this cast cannot fail.
		AlarmBean compare = (AlarmBean)object;

		// Message
		if (!isEquals(getMessage(), compare.getMessage())) {
			// Fields are compared one by one in declaration order, and the first mismatch returns
			// false; true is returned only when all eight match.
			return false;
		}

		// Alert
		if (!isEquals(getAlert(), compare.getAlert())) {
			return false;
		}

		// Hour
		if (!isEquals(getHour(), compare.getHour())) {
			return false;
		}

		// Minutes
		if (!isEquals(getMinutes(), compare.getMinutes())) {
			return false;
		}

		// Daysofweek
		if (!isEquals(getDaysofweek(), compare.getDaysofweek())) {
			return false;
		}

		// Alarmtime
		if (!isEquals(getAlarmtime(), compare.getAlarmtime())) {
			return false;
		}

		// Vibrate
		if (!isEquals(getVibrate(), compare.getVibrate())) {
			return false;
		}

		// Enabled
		if (!isEquals(getEnabled(), compare.getEnabled())) {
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
		// Message
		addJson(jsonObject, MESSAGE, getMessage());
		// Alert
		addJson(jsonObject, ALERT, getAlert());
		// Hour
		addJson(jsonObject, HOUR, getHour());
		// Minutes
		addJson(jsonObject, MINUTES, getMinutes());
		// Daysofweek
		addJson(jsonObject, DAYSOFWEEK, getDaysofweek());
		// Alarmtime
		addJson(jsonObject, ALARMTIME, getAlarmtime());
		// Vibrate
		addJson(jsonObject, VIBRATE, getVibrate());
		// Enabled
		addJson(jsonObject, ENABLED, getEnabled());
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
		// Message
		addXML(buffer, MESSAGE, getMessage());
		// Alert
		addXML(buffer, ALERT, getAlert());
		// Hour
		addXML(buffer, HOUR, getHour());
		// Minutes
		addXML(buffer, MINUTES, getMinutes());
		// Daysofweek
		addXML(buffer, DAYSOFWEEK, getDaysofweek());
		// Alarmtime
		addXML(buffer, ALARMTIME, getAlarmtime());
		// Vibrate
		addXML(buffer, VIBRATE, getVibrate());
		// Enabled
		addXML(buffer, ENABLED, getEnabled());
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
			// A null object leaves every field unchanged. Otherwise each setter is applied, so a
			// field the helpers cannot find takes whatever getInt, getLong or getString returns
			// for it.
			return;
		}
		// ID
		setId(getLong(jsonObject, ID));
		// Message
		setMessage(getString(jsonObject, MESSAGE));
		// Alert
		setAlert(getString(jsonObject, ALERT));
		// Hour
		setHour(getInt(jsonObject, HOUR));
		// Minutes
		setMinutes(getInt(jsonObject, MINUTES));
		// Daysofweek
		setDaysofweek(getInt(jsonObject, DAYSOFWEEK));
		// Alarmtime
		setAlarmtime(getLong(jsonObject, ALARMTIME));
		// Vibrate
		setVibrate(getInt(jsonObject, VIBRATE));
		// Enabled
		setEnabled(getInt(jsonObject, ENABLED));
	}
}
