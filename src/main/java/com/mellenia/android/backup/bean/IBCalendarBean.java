package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-日历(列表项)
 */
public class IBCalendarBean extends IBackupBean {

	private String accountName;
	private String accountType;

	// JSON KEY
	private static final String ID = "id";
	private static final String ACCOUNT_NAME = "account_name";
	private static final String ACCOUNT_TYPE = "account_type";

	/**
	 * Get Account Name
	 * @return
	 */
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Get Account Type
	 * @return
	 */
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		return getAccountName();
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
				!(object instanceof IBCalendarBean)) {
			return false;
		}

		IBCalendarBean compare = (IBCalendarBean)object;

		// Account Name
		if (!isEquals(getAccountName(), compare.getAccountName())) {
			return false;
		}

		// Account Type
		if (!isEquals(getAccountType(), compare.getAccountType())) {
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
		// Account Name
		addJson(jsonObject, ACCOUNT_NAME, getAccountName());
		// Account Type
		addJson(jsonObject, ACCOUNT_TYPE, getAccountType());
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
		// Account Name
		addXML(buffer, ACCOUNT_NAME, getAccountName());
		// Account Type
		addXML(buffer, ACCOUNT_TYPE, getAccountType());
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
		// Account Name
		setAccountName(getString(jsonObject, ACCOUNT_NAME));
		// Account Type
		setAccountType(getString(jsonObject, ACCOUNT_TYPE));
	}
}
