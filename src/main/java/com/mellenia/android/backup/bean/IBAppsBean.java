package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-应用(列表项)
 */
public class IBAppsBean extends IBackupBean {

	private String name;
	private String packages;
	private String version;
	private String iconPath;

	// JSON KEY
	private static final String ID = "id";
	private static final String NAME = "app_name";
	private static final String PACKAGES = "packages";
	private static final String VERSION = "version";
	private static final String ICON_PATH = "icon_path";

	/**
	 * Get Name
	 * @return
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get Packages
	 * @return
	 */
	public String getPackages() {
		return packages;
	}
	public void setPackages(String packages) {
		this.packages = packages;
	}

	/**
	 * Get Version
	 * @return
	 */
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Get Icon Path
	 * @return
	 */
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		return getName();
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
				!(object instanceof IBAppsBean)) {
			return false;
		}

		IBAppsBean compare = (IBAppsBean)object;

		// Name
		if (!isEquals(getName(), compare.getName())) {
			return false;
		}

		// Packages
		if (!isEquals(getPackages(), compare.getPackages())) {
			return false;
		}

		// Version
		if (!isEquals(getVersion(), compare.getVersion())) {
			return false;
		}

		// Icon Path
		if (!isEquals(getIconPath(), compare.getIconPath())) {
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
		// Name
		addJson(jsonObject, NAME, getName());
		// Packages
		addJson(jsonObject, PACKAGES, getPackages());
		// Version
		addJson(jsonObject, VERSION, getVersion());
		// Icon Path
		addJson(jsonObject, ICON_PATH, getIconPath());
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
		// Name
		addXML(buffer, NAME, getName());
		// Packages
		addXML(buffer, PACKAGES, getPackages());
		// Version
		addXML(buffer, VERSION, getVersion());
		// Icon Path
		addXML(buffer, ICON_PATH, getIconPath());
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
		// Name
		setName(getString(jsonObject, NAME));
		// Packages
		setPackages(getString(jsonObject, PACKAGES));
		// Version
		setVersion(getString(jsonObject, VERSION));
		// Icon Path
		setIconPath(getString(jsonObject, ICON_PATH));
	}
}
