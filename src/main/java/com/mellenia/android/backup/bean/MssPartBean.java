/*
 * Carries one attachment row of a multimedia message: content type, stored file path and text,
 * with the id written and read by this class itself. toJsonObject, toXmlString and toBean share
 * the same four keys, so a part keeps its values through a JSON round trip.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 	备份-彩信附件(content://mms/part 的一行, 字段名同列名)
 */
public class MssPartBean extends IBackupBean {
	// 内容类型(text/plain, image/jpeg ...)
	public String ct;
	// 附件文件路径
	public String _data;
	// 文本内容
	public String text;

	// JSON KEY
	private static final String ID = "id";
	private static final String CT = "ct";
	/**
	 * The key keeps the leading underscore of the _data field it stores.
	 */
	private static final String DATA = "_data";
	private static final String TEXT = "text";

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		// The text content is the title, so parts with no text give a null title.
		return text;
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
				!(object instanceof MssPartBean)) {
			return false;
		}

		MssPartBean compare = (MssPartBean)object;

		// Type, path and text must all match once the parent comparison has passed.
		return isEquals(ct, compare.ct) &&
				isEquals(_data, compare._data) &&
				isEquals(text, compare.text);
	}
	/**
	 * 生成JSONObject
	 * @return
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		addJson(jsonObject, ID, getId());
		addJson(jsonObject, CT, ct);
		addJson(jsonObject, DATA, _data);
		addJson(jsonObject, TEXT, text);
		return jsonObject;
	}
	/**
	 * 生成XML String
	 * @return
	 */
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		addXML(buffer, ID, getId());
		addXML(buffer, CT, ct);
		addXML(buffer, DATA, _data);
		addXML(buffer, TEXT, text);
		return buffer.toString();
	}

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	@Override
	public void toBean(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		setId(getLong(jsonObject, ID));
		ct = getString(jsonObject, CT);
		_data = getString(jsonObject, DATA);
		text = getString(jsonObject, TEXT);
	}
}
