/*
 * Holds one message group entry, adding address, subject and body to the fields that
 * ConversationBean supplies. Every method calls the parent version first and then handles these
 * three fields. equals compares them only after the parent comparison succeeds. toJsonObject and
 * toXmlString append them after the parent's output, and toBean fills them after the parent has
 * read its own keys. JSON and XML use the same key strings, so the output of toJsonObject can be
 * read back by toBean.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-短信分组(按号码)
 */
public class MessageGrpBean extends ConversationBean {

	private String address;
	private String subject;
	private String body;

	// JSON KEY
	private static final String ADDRESS = "address";
	private static final String SUBJECT = "subject";
	private static final String BODY = "body";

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
	 * Get Subject
	 * @return
	 */
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Get Body
	 * @return
	 */
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		// The body text is used as the display title, so a group whose body was never set has a
		// null title.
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
				!(object instanceof MessageGrpBean)) {
			// A null object or a failed parent comparison returns here before the type is tested,
			// so the cast below only runs on a MessageGrpBean.
			return false;
		}

		MessageGrpBean compare = (MessageGrpBean)object;

		// Address
		if (!isEquals(getAddress(), compare.getAddress())) {
			return false;
		}

		// Subject
		if (!isEquals(getSubject(), compare.getSubject())) {
			return false;
		}

		// Body
		if (!isEquals(getBody(), compare.getBody())) {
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
		JSONObject jsonObject = super.toJsonObject();
		// Address
		addJson(jsonObject, ADDRESS, getAddress());
		// Subject
		addJson(jsonObject, SUBJECT, getSubject());
		// Body
		addJson(jsonObject, BODY, getBody());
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
		buffer.append(super.toXmlString());
		// Address
		addXML(buffer, ADDRESS, getAddress());
		// Subject
		addXML(buffer, SUBJECT, getSubject());
		// Body
		addXML(buffer, BODY, getBody());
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
		// A null object returns above without reaching this call, so both the parent fields and
		// these three keep their previous values.
		super.toBean(jsonObject);
		// Address
		setAddress(getString(jsonObject, ADDRESS));
		// Subject
		setSubject(getString(jsonObject, SUBJECT));
		// Body
		setBody(getString(jsonObject, BODY));
	}
}
