package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-日历事件(列表项)
 */
public class IBCalendarEventBean extends IBackupBean {

	private String title;
	private long dtstart;

	// JSON KEY
	private static final String ID = "id";
	private static final String TITLE = "title";
	private static final String DTSTART = "dtstart";

	/**
	 * Get Title
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get Dtstart
	 * @return
	 */
	public long getDtstart() {
		return dtstart;
	}
	public void setDtstart(long dtstart) {
		this.dtstart = dtstart;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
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
				!(object instanceof IBCalendarEventBean)) {
			return false;
		}

		IBCalendarEventBean compare = (IBCalendarEventBean)object;

		// Title
		if (!isEquals(getTitle(), compare.getTitle())) {
			return false;
		}

		// Dtstart
		if (!isEquals(getDtstart(), compare.getDtstart())) {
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
		// Title
		addJson(jsonObject, TITLE, getTitle());
		// Dtstart
		addJson(jsonObject, DTSTART, getDtstart());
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
		// Title
		addXML(buffer, TITLE, getTitle());
		// Dtstart
		addXML(buffer, DTSTART, getDtstart());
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
		// Title
		setTitle(getString(jsonObject, TITLE));
		// Dtstart
		setDtstart(getLong(jsonObject, DTSTART));
	}
}
