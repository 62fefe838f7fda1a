/*
 * Holds one backed-up message and converts it to JSON and to an XML fragment, and back from JSON,
 * through helpers inherited from IBackupBean. equals runs the parent check first and then compares
 * address, body, type and date. The body doubles as the entry title, so the title comparators
 * order messages by their text.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 	备份-消息属性
 */
public class IBMessageBean extends IBackupBean {
	private String address;
	private String body;
	private int type;
	private long date;

	// JSON KEY
	private static final String ID = "id";
	private static final String ADDRESS = "address";
	private static final String BODY = "body";
	private static final String TYPE = "type";
	private static final String DATE = "date";

	/**
	 * Get Address
	 * @return
	 */
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Get Body
	 */
	public String getBody() {
		// A null body reads as empty text, so equals, toJsonObject and toXmlString treat null and
		// empty bodies alike, while toString prints the raw field and shows null.
		return body != null ? body : "";
	}
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Get Type
	 * @return
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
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
	public String getBTitle() {
		return getBody();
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
				!(object instanceof IBMessageBean)) {
			return false;
		}

		// Fields are compared in the order address, body, type, date, and the first difference
		// returns false.
		IBMessageBean compare = (IBMessageBean)object;

		// Address
		if (!isEquals(getAddress(), compare.getAddress())) {
			return false;
		}

		// Body
		if (!isEquals(getBody(), compare.getBody())) {
			return false;
		}

		// Type
		if (!isEquals(getType(), compare.getType())) {
			return false;
		}

		// DATE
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
	public JSONObject toJsonObject() {
		// JSON
		JSONObject jsonObject = new JSONObject();
		// ID
		addJson(jsonObject, ID, getId());
		// Address
		addJson(jsonObject, ADDRESS, getAddress());
		// Body
		addJson(jsonObject, BODY, getBody());
		// Type
		addJson(jsonObject, TYPE, getType());
		// Date
		addJson(jsonObject, DATE, getDate());
		// 结束
		return jsonObject;
	}
	/**
	 * 生成XML String
	 * @return
	 */
	public String toXmlString() {
		// StringBuffer
		StringBuffer buffer = new StringBuffer();
		// ID
		addXML(buffer, ID, getId());
		// Address
		addXML(buffer, ADDRESS, getAddress());
		// Body
		addXML(buffer, BODY, getBody());
		// Type
		addXML(buffer, TYPE, getType());
		// Date
		addXML(buffer, DATE, getDate());
		// 结束
		return buffer.toString();
	}

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	public void toBean(JSONObject jsonObject) {
		// 空值判断
		if (jsonObject == null) {
			// A null object changes nothing.
			return;
		}
		// ID
		setId(getLong(jsonObject, ID));
		// Address
		setAddress(getString(jsonObject, ADDRESS));
		// Body
		setBody(getString(jsonObject, BODY));
		// Type
		setType(getInt(jsonObject, TYPE));
		// Date
		setDate(getLong(jsonObject, DATE));
	}

	/**
	 * 获取字符串
	 */
	public String toString() {
		// Reads the fields directly rather than through getBody, and ends with a trailing comma
		// and space after the date.
		StringBuffer buffer = new StringBuffer();
		buffer.append("id = " + getId() + ", ");
		buffer.append("address = " + address + ", ");
		buffer.append("body = " + body + ", ");
		buffer.append("type = " + type + ", ");
		buffer.append("date = " + date + ", ");

		return buffer.toString();
	}
}
