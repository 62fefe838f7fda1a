package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-日历
 */
public class CalendarBean extends IBCalendarBean {

	private int accessLevel;
	private int color;
	private String timezone;
	private int selected;
	private int syncEvents;
	private String syncAccount;
	private String syncAccountType;
	private String syncId;
	private int syncTime;
	private String syncVersion;
	private int syncData;
	private int syncMark;
	private int syncDirty;
	private String url;
	private String name;
	private String displayName;
	private String location;
	private int hidden;
	private String ownerAccount;
	private int organizerCanRespond;

	// JSON KEY
	private static final String ACCESS_LEVEL = "access_level";
	private static final String COLOR = "color";
	private static final String TIMEZONE = "timezone";
	private static final String SELECTED = "selected";
	private static final String SYNC_EVENTS = "sync_events";
	private static final String SYNC_ACCOUNT = "_sync_account";
	private static final String SYNC_ACCOUNT_TYPE = "_sync_account_type";
	private static final String SYNC_ID = "_sync_id";
	private static final String SYNC_TIME = "_sync_time";
	private static final String SYNC_VERSION = "_sync_version";
	private static final String SYNC_DATA = "_sync_data";
	private static final String SYNC_MARK = "_sync_mark";
	private static final String SYNC_DIRTY = "_sync_dirty";
	private static final String URL = "url";
	private static final String NAME = "name";
	private static final String DISPLAY_NAME = "displayName";
	private static final String LOCATION = "location";
	private static final String HIDDEN = "hidden";
	private static final String OWNER_ACCOUNT = "ownerAccount";
	private static final String ORGANIZER_CAN_RESPOND = "organizerCanRespond";

	/**
	 * Get Access Level
	 * @return
	 */
	public int getAccessLevel() {
		return accessLevel;
	}
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	/**
	 * Get Color
	 * @return
	 */
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Get Timezone
	 * @return
	 */
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * Get Selected
	 * @return
	 */
	public int getSelected() {
		return selected;
	}
	public void setSelected(int selected) {
		this.selected = selected;
	}

	/**
	 * Get Sync Events
	 * @return
	 */
	public int getSyncEvents() {
		return syncEvents;
	}
	public void setSyncEvents(int syncEvents) {
		this.syncEvents = syncEvents;
	}

	/**
	 * Get Sync Account
	 * @return
	 */
	public String getSyncAccount() {
		return syncAccount;
	}
	public void setSyncAccount(String syncAccount) {
		this.syncAccount = syncAccount;
	}

	/**
	 * Get Sync Account Type
	 * @return
	 */
	public String getSyncAccountType() {
		return syncAccountType;
	}
	public void setSyncAccountType(String syncAccountType) {
		this.syncAccountType = syncAccountType;
	}

	/**
	 * Get Sync Id
	 * @return
	 */
	public String getSyncId() {
		return syncId;
	}
	public void setSyncId(String syncId) {
		this.syncId = syncId;
	}

	/**
	 * Get Sync Time
	 * @return
	 */
	public int getSyncTime() {
		return syncTime;
	}
	public void setSyncTime(int syncTime) {
		this.syncTime = syncTime;
	}

	/**
	 * Get Sync Version
	 * @return
	 */
	public String getSyncVersion() {
		return syncVersion;
	}
	public void setSyncVersion(String syncVersion) {
		this.syncVersion = syncVersion;
	}

	/**
	 * Get Sync Data
	 * @return
	 */
	public int getSyncData() {
		return syncData;
	}
	public void setSyncData(int syncData) {
		this.syncData = syncData;
	}

	/**
	 * Get Sync Mark
	 * @return
	 */
	public int getSyncMark() {
		return syncMark;
	}
	public void setSyncMark(int syncMark) {
		this.syncMark = syncMark;
	}

	/**
	 * Get Sync Dirty
	 * @return
	 */
	public int getSyncDirty() {
		return syncDirty;
	}
	public void setSyncDirty(int syncDirty) {
		this.syncDirty = syncDirty;
	}

	/**
	 * Get Url
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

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
	 * Get Location
	 * @return
	 */
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Get Hidden
	 * @return
	 */
	public int getHidden() {
		return hidden;
	}
	public void setHidden(int hidden) {
		this.hidden = hidden;
	}

	/**
	 * Get Owner Account
	 * @return
	 */
	public String getOwnerAccount() {
		return ownerAccount;
	}
	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	/**
	 * Get Organizer Can Respond
	 * @return
	 */
	public int getOrganizerCanRespond() {
		return organizerCanRespond;
	}
	public void setOrganizerCanRespond(int organizerCanRespond) {
		this.organizerCanRespond = organizerCanRespond;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		return (displayName != null && displayName.length() > 0) ? displayName : getAccountName();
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
				!(object instanceof CalendarBean)) {
			return false;
		}

		CalendarBean compare = (CalendarBean)object;

		// Access Level
		if (!isEquals(getAccessLevel(), compare.getAccessLevel())) {
			return false;
		}

		// Color
		if (!isEquals(getColor(), compare.getColor())) {
			return false;
		}

		// Timezone
		if (!isEquals(getTimezone(), compare.getTimezone())) {
			return false;
		}

		// Selected
		if (!isEquals(getSelected(), compare.getSelected())) {
			return false;
		}

		// Sync Events
		if (!isEquals(getSyncEvents(), compare.getSyncEvents())) {
			return false;
		}

		// Sync Account
		if (!isEquals(getSyncAccount(), compare.getSyncAccount())) {
			return false;
		}

		// Sync Account Type
		if (!isEquals(getSyncAccountType(), compare.getSyncAccountType())) {
			return false;
		}

		// Sync Id
		if (!isEquals(getSyncId(), compare.getSyncId())) {
			return false;
		}

		// Sync Time
		if (!isEquals(getSyncTime(), compare.getSyncTime())) {
			return false;
		}

		// Sync Version
		if (!isEquals(getSyncVersion(), compare.getSyncVersion())) {
			return false;
		}

		// Sync Data
		if (!isEquals(getSyncData(), compare.getSyncData())) {
			return false;
		}

		// Sync Mark
		if (!isEquals(getSyncMark(), compare.getSyncMark())) {
			return false;
		}

		// Sync Dirty
		if (!isEquals(getSyncDirty(), compare.getSyncDirty())) {
			return false;
		}

		// Url
		if (!isEquals(getUrl(), compare.getUrl())) {
			return false;
		}

		// Name
		if (!isEquals(getName(), compare.getName())) {
			return false;
		}

		// Display Name
		if (!isEquals(getDisplayName(), compare.getDisplayName())) {
			return false;
		}

		// Location
		if (!isEquals(getLocation(), compare.getLocation())) {
			return false;
		}

		// Hidden
		if (!isEquals(getHidden(), compare.getHidden())) {
			return false;
		}

		// Owner Account
		if (!isEquals(getOwnerAccount(), compare.getOwnerAccount())) {
			return false;
		}

		// Organizer Can Respond
		if (!isEquals(getOrganizerCanRespond(), compare.getOrganizerCanRespond())) {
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
		// Access Level
		addJson(jsonObject, ACCESS_LEVEL, getAccessLevel());
		// Color
		addJson(jsonObject, COLOR, getColor());
		// Timezone
		addJson(jsonObject, TIMEZONE, getTimezone());
		// Selected
		addJson(jsonObject, SELECTED, getSelected());
		// Sync Events
		addJson(jsonObject, SYNC_EVENTS, getSyncEvents());
		// Sync Account
		addJson(jsonObject, SYNC_ACCOUNT, getSyncAccount());
		// Sync Account Type
		addJson(jsonObject, SYNC_ACCOUNT_TYPE, getSyncAccountType());
		// Sync Id
		addJson(jsonObject, SYNC_ID, getSyncId());
		// Sync Time
		addJson(jsonObject, SYNC_TIME, getSyncTime());
		// Sync Version
		addJson(jsonObject, SYNC_VERSION, getSyncVersion());
		// Sync Data
		addJson(jsonObject, SYNC_DATA, getSyncData());
		// Sync Mark
		addJson(jsonObject, SYNC_MARK, getSyncMark());
		// Sync Dirty
		addJson(jsonObject, SYNC_DIRTY, getSyncDirty());
		// Url
		addJson(jsonObject, URL, getUrl());
		// Name
		addJson(jsonObject, NAME, getName());
		// Display Name
		addJson(jsonObject, DISPLAY_NAME, getDisplayName());
		// Location
		addJson(jsonObject, LOCATION, getLocation());
		// Hidden
		addJson(jsonObject, HIDDEN, getHidden());
		// Owner Account
		addJson(jsonObject, OWNER_ACCOUNT, getOwnerAccount());
		// Organizer Can Respond
		addJson(jsonObject, ORGANIZER_CAN_RESPOND, getOrganizerCanRespond());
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
		// Access Level
		addXML(buffer, ACCESS_LEVEL, getAccessLevel());
		// Color
		addXML(buffer, COLOR, getColor());
		// Timezone
		addXML(buffer, TIMEZONE, getTimezone());
		// Selected
		addXML(buffer, SELECTED, getSelected());
		// Sync Events
		addXML(buffer, SYNC_EVENTS, getSyncEvents());
		// Sync Account
		addXML(buffer, SYNC_ACCOUNT, getSyncAccount());
		// Sync Account Type
		addXML(buffer, SYNC_ACCOUNT_TYPE, getSyncAccountType());
		// Sync Id
		addXML(buffer, SYNC_ID, getSyncId());
		// Sync Time
		addXML(buffer, SYNC_TIME, getSyncTime());
		// Sync Version
		addXML(buffer, SYNC_VERSION, getSyncVersion());
		// Sync Data
		addXML(buffer, SYNC_DATA, getSyncData());
		// Sync Mark
		addXML(buffer, SYNC_MARK, getSyncMark());
		// Sync Dirty
		addXML(buffer, SYNC_DIRTY, getSyncDirty());
		// Url
		addXML(buffer, URL, getUrl());
		// Name
		addXML(buffer, NAME, getName());
		// Display Name
		addXML(buffer, DISPLAY_NAME, getDisplayName());
		// Location
		addXML(buffer, LOCATION, getLocation());
		// Hidden
		addXML(buffer, HIDDEN, getHidden());
		// Owner Account
		addXML(buffer, OWNER_ACCOUNT, getOwnerAccount());
		// Organizer Can Respond
		addXML(buffer, ORGANIZER_CAN_RESPOND, getOrganizerCanRespond());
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
		super.toBean(jsonObject);
		// Access Level
		setAccessLevel(getInt(jsonObject, ACCESS_LEVEL));
		// Color
		setColor(getInt(jsonObject, COLOR));
		// Timezone
		setTimezone(getString(jsonObject, TIMEZONE));
		// Selected
		setSelected(getInt(jsonObject, SELECTED));
		// Sync Events
		setSyncEvents(getInt(jsonObject, SYNC_EVENTS));
		// Sync Account
		setSyncAccount(getString(jsonObject, SYNC_ACCOUNT));
		// Sync Account Type
		setSyncAccountType(getString(jsonObject, SYNC_ACCOUNT_TYPE));
		// Sync Id
		setSyncId(getString(jsonObject, SYNC_ID));
		// Sync Time
		setSyncTime(getInt(jsonObject, SYNC_TIME));
		// Sync Version
		setSyncVersion(getString(jsonObject, SYNC_VERSION));
		// Sync Data
		setSyncData(getInt(jsonObject, SYNC_DATA));
		// Sync Mark
		setSyncMark(getInt(jsonObject, SYNC_MARK));
		// Sync Dirty
		setSyncDirty(getInt(jsonObject, SYNC_DIRTY));
		// Url
		setUrl(getString(jsonObject, URL));
		// Name
		setName(getString(jsonObject, NAME));
		// Display Name
		setDisplayName(getString(jsonObject, DISPLAY_NAME));
		// Location
		setLocation(getString(jsonObject, LOCATION));
		// Hidden
		setHidden(getInt(jsonObject, HIDDEN));
		// Owner Account
		setOwnerAccount(getString(jsonObject, OWNER_ACCOUNT));
		// Organizer Can Respond
		setOrganizerCanRespond(getInt(jsonObject, ORGANIZER_CAN_RESPOND));
	}
}
