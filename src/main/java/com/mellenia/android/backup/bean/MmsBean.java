/*
 * Carries one multimedia message row for backup, with public fields named like the columns they
 * mirror. It writes the id plus six fields to JSON or XML under fixed keys, and toBean reads the
 * same keys back, so the two lists must stay in step. It builds its own JSONObject and handles the
 * id itself rather than chaining to the parent.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 	备份-彩信(content://mms 的一行, 字段名同列名)
 */
public class MmsBean extends IBackupBean {
	// 信箱(1:收件箱 2:已发送 3:草稿 4:发件箱)
	public int msg_box;
	// 主题
	public String sub;
	// 状态
	public int st;
	// 大小
	public long m_size;
	// 有效期
	public long exp;
	// 日期
	public long date;

	// JSON KEY
	private static final String ID = "id";
	private static final String MSG_BOX = "msg_box";
	private static final String SUB = "sub";
	private static final String ST = "st";
	private static final String M_SIZE = "m_size";
	private static final String EXP = "exp";
	private static final String DATE = "date";

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		// The subject is used as the title and is null until it is set.
		return sub;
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
				!(object instanceof MmsBean)) {
			return false;
		}

		MmsBean compare = (MmsBean)object;

		// All six fields must match after the parent check, and the chain stops at the first
		// mismatch.
		return isEquals(msg_box, compare.msg_box) &&
				isEquals(sub, compare.sub) &&
				isEquals(st, compare.st) &&
				isEquals(m_size, compare.m_size) &&
				isEquals(exp, compare.exp) &&
				isEquals(date, compare.date);
	}
	/**
	 * 生成JSONObject
	 * @return
	 */
	@Override
	public JSONObject toJsonObject() {
		// A fresh object rather than the parent's output, so the id is added explicitly as the
		// first key.
		JSONObject jsonObject = new JSONObject();
		addJson(jsonObject, ID, getId());
		addJson(jsonObject, MSG_BOX, msg_box);
		addJson(jsonObject, SUB, sub);
		addJson(jsonObject, ST, st);
		addJson(jsonObject, M_SIZE, m_size);
		addJson(jsonObject, EXP, exp);
		addJson(jsonObject, DATE, date);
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
		addXML(buffer, MSG_BOX, msg_box);
		addXML(buffer, SUB, sub);
		addXML(buffer, ST, st);
		addXML(buffer, M_SIZE, m_size);
		addXML(buffer, EXP, exp);
		addXML(buffer, DATE, date);
		return buffer.toString();
	}

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	@Override
	public void toBean(JSONObject jsonObject) {
		// A null object returns at once and leaves every field, including the id, unchanged.
		if (jsonObject == null) {
			return;
		}
		setId(getLong(jsonObject, ID));
		msg_box = getInt(jsonObject, MSG_BOX);
		sub = getString(jsonObject, SUB);
		st = getInt(jsonObject, ST);
		m_size = getLong(jsonObject, M_SIZE);
		exp = getLong(jsonObject, EXP);
		date = getLong(jsonObject, DATE);
	}
}
