/*
 * Holds one call log entry's number, cached name and date next to the id kept by IBackupBean,
 * writes them to JSON and XML under the keys id, number, name and date, and reads them back the
 * same way in toBean. CalllogBean extends it and starts its JSON, XML and parsing from this
 * class's output, so changing a key here changes every call log record.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-通话记录(列表项)
 */
public class IBCalllogBean extends IBackupBean {

	private String number;
	private String cachedname;
	private long date;

	// JSON KEY
	private static final String ID = "id";
	private static final String NUMBER = "number";
	/**
	 * The cached name is stored under the key "name", which does not match the field name.
	 */
	private static final String CACHEDNAME = "name";
	private static final String DATE = "date";

	/**
	 * Get Number
	 * @return
	 */
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Get Cachedname
	 * @return
	 */
	public String getCachedname() {
		return cachedname;
	}
	public void setCachedname(String cachedname) {
		this.cachedname = cachedname;
	}

	/**
	 * Get Date
	 * @return
	 */
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		// For example, an empty cachedname with number "5551234" gives "5551234"; if both are
		// null, the title is null.
		return (cachedname != null && cachedname.length() > 0) ? cachedname : number;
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
				!(object instanceof IBCalllogBean)) {
			return false;
		}

		// The parent comparison, which receives isComID, runs before this cast; each field below
		// must then match, or false is returned.
		IBCalllogBean compare = (IBCalllogBean)object;

		// Number
		if (!isEquals(getNumber(), compare.getNumber())) {
			return false;
		}

		// Cachedname
		if (!isEquals(getCachedname(), compare.getCachedname())) {
			return false;
		}

		// Date
		if (!isEquals(getDate(), compare.getDate())) {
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
		// Number
		addJson(jsonObject, NUMBER, getNumber());
		// Cachedname
		addJson(jsonObject, CACHEDNAME, getCachedname());
		// Date
		addJson(jsonObject, DATE, getDate());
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
		// Number
		addXML(buffer, NUMBER, getNumber());
		// Cachedname
		addXML(buffer, CACHEDNAME, getCachedname());
		// Date
		addXML(buffer, DATE, getDate());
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
			// A null object leaves all four fields unchanged.
			return;
		}
		// ID
		setId(getLong(jsonObject, ID));
		// Number
		setNumber(getString(jsonObject, NUMBER));
		// Cachedname
		setCachedname(getString(jsonObject, CACHEDNAME));
		// Date
		setDate(getLong(jsonObject, DATE));
	}
}
