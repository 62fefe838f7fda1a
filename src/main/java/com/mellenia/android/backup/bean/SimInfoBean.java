package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-SIM卡信息
 */
public class SimInfoBean extends IBackupBean {

	private String iccId;
	private int simId;
	private String displayName;
	private String carrierName;
	private int mcc;
	private int mnc;

	// JSON KEY
	private static final String ID = "id";
	private static final String ICC_ID = "icc_id";
	private static final String SIM_ID = "sim_id";
	private static final String DISPLAY_NAME = "display_name";
	private static final String CARRIER_NAME = "carrier_name";
	private static final String MCC = "mcc";
	private static final String MNC = "mnc";

	/**
	 * Get Icc Id
	 * @return
	 */
	public String getIccId() {
		return iccId;
	}
	public void setIccId(String iccId) {
		this.iccId = iccId;
	}

	/**
	 * Get Sim Id
	 * @return
	 */
	public int getSimId() {
		return simId;
	}
	public void setSimId(int simId) {
		this.simId = simId;
	}

	/**
	 * Get Display Name
	 * @return
	 */
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Get Carrier Name
	 * @return
	 */
	public String getCarrierName() {
		return carrierName;
	}
	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	/**
	 * Get Mcc
	 * @return
	 */
	public int getMcc() {
		return mcc;
	}
	public void setMcc(int mcc) {
		this.mcc = mcc;
	}

	/**
	 * Get Mnc
	 * @return
	 */
	public int getMnc() {
		return mnc;
	}
	public void setMnc(int mnc) {
		this.mnc = mnc;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		return (displayName != null && displayName.length() > 0) ? displayName : carrierName;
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
				!(object instanceof SimInfoBean)) {
			return false;
		}

		SimInfoBean compare = (SimInfoBean)object;

		// Icc Id
		if (!isEquals(getIccId(), compare.getIccId())) {
			return false;
		}

		// Sim Id
		if (!isEquals(getSimId(), compare.getSimId())) {
			return false;
		}

		// Display Name
		if (!isEquals(getDisplayName(), compare.getDisplayName())) {
			return false;
		}

		// Carrier Name
		if (!isEquals(getCarrierName(), compare.getCarrierName())) {
			return false;
		}

		// Mcc
		if (!isEquals(getMcc(), compare.getMcc())) {
			return false;
		}

		// Mnc
		if (!isEquals(getMnc(), compare.getMnc())) {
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
		// Icc Id
		addJson(jsonObject, ICC_ID, getIccId());
		// Sim Id
		addJson(jsonObject, SIM_ID, getSimId());
		// Display Name
		addJson(jsonObject, DISPLAY_NAME, getDisplayName());
		// Carrier Name
		addJson(jsonObject, CARRIER_NAME, getCarrierName());
		// Mcc
		addJson(jsonObject, MCC, getMcc());
		// Mnc
		addJson(jsonObject, MNC, getMnc());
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
		// Icc Id
		addXML(buffer, ICC_ID, getIccId());
		// Sim Id
		addXML(buffer, SIM_ID, getSimId());
		// Display Name
		addXML(buffer, DISPLAY_NAME, getDisplayName());
		// Carrier Name
		addXML(buffer, CARRIER_NAME, getCarrierName());
		// Mcc
		addXML(buffer, MCC, getMcc());
		// Mnc
		addXML(buffer, MNC, getMnc());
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
		// Icc Id
		setIccId(getString(jsonObject, ICC_ID));
		// Sim Id
		setSimId(getInt(jsonObject, SIM_ID));
		// Display Name
		setDisplayName(getString(jsonObject, DISPLAY_NAME));
		// Carrier Name
		setCarrierName(getString(jsonObject, CARRIER_NAME));
		// Mcc
		setMcc(getInt(jsonObject, MCC));
		// Mnc
		setMnc(getInt(jsonObject, MNC));
	}
}
