/*
 * A singleton that stores one flag for each kind of data (contacts, call log, messages, calendar,
 * browser, alarms, apps) in two independent sets: plain keys and keys prefixed "local_". Every
 * getter and setter pair passes its key to isChecked or setChecked. Every flag defaults to true,
 * including before init. Changes are saved only after init has been called with a Context.
 */
package com.mellenia.android.backup.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 备份哪些数据的设定(SharedPreferences "backup_settings", 默认全部备份)。
 * 云备份画面用 isXxxEnabled/setXxxEnabled, 本地备份画面用 isXxxBackup/setXxxBackup, 两者各自保存(后者的键加前缀 "local_")。
 */
public class BackupSettings {

	private static final String PREFERENCES_NAME = "backup_settings";
	private static final String KEY_CONTACT = "contact";
	private static final String KEY_CALLLOG = "calllog";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_CALENDAR = "calendar";
	private static final String KEY_BROWSER = "browser";
	private static final String KEY_ALARM = "alarm";
	private static final String KEY_APP = "app";
	/**
	 * For example, "local_" + "calllog" gives "local_calllog", so the local and cloud choices
	 * never overwrite each other.
	 */
	private static final String LOCAL = "local_";

	private static BackupSettings instance = null;

	private SharedPreferences mPreferences = null;

	/**
	 * 初始化
	 * @param context
	 */
	public static void init(Context context) {
		// The first non-null Context wins; later calls do nothing.
		if (context != null && getInstance().mPreferences == null) {
			getInstance().mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * 取得实例
	 * @return BackupSettings
	 */
	public static BackupSettings getInstance() {
		if (instance == null) {
			instance = new BackupSettings();
		}
		return instance;
	}

	private boolean isChecked(String key) {
		if (null == mPreferences) {
			// Before init, every type counts as selected.
			return true;
		}
		// A type that was never toggled defaults to true, meaning it is backed up.
		return mPreferences.getBoolean(key, true);
	}

	private void setChecked(String key, boolean checked) {
		if (null == mPreferences) {
			return;
		}
		// Before init, the change is dropped without notice. After init, commit writes
		// synchronously and its result is ignored.
		mPreferences.edit().putBoolean(key, checked).commit();
	}

	/**
	 * 是否备份联系人
	 * @return boolean
	 */
	public boolean isContactEnabled() {
		return isChecked(KEY_CONTACT);
	}
	public void setContactEnabled(boolean enabled) {
		// Changes only the cloud flag; the local screen's flag is set through setContactBackup,
		// and the other types follow the same pattern.
		setChecked(KEY_CONTACT, enabled);
	}
	/**
	 * 本地备份画面的 isContactEnabled()
	 * @return boolean
	 */
	public boolean isContactBackup() {
		// Reads "local_contact", which does not depend on isContactEnabled.
		return isChecked(LOCAL + KEY_CONTACT);
	}
	public void setContactBackup(boolean backup) {
		setChecked(LOCAL + KEY_CONTACT, backup);
	}

	/**
	 * 是否备份通话记录
	 * @return boolean
	 */
	public boolean isCallLogEnabled() {
		return isChecked(KEY_CALLLOG);
	}
	public void setCallLogEnabled(boolean enabled) {
		setChecked(KEY_CALLLOG, enabled);
	}
	/**
	 * 本地备份画面的 isCallLogEnabled()
	 * @return boolean
	 */
	public boolean isCallLogBackup() {
		return isChecked(LOCAL + KEY_CALLLOG);
	}
	public void setCallLogBackup(boolean backup) {
		setChecked(LOCAL + KEY_CALLLOG, backup);
	}

	/**
	 * 是否备份短信
	 * @return boolean
	 */
	public boolean isMessageEnabled() {
		return isChecked(KEY_MESSAGE);
	}
	public void setMessageEnabled(boolean enabled) {
		setChecked(KEY_MESSAGE, enabled);
	}
	/**
	 * 本地备份画面的 isMessageEnabled()
	 * @return boolean
	 */
	public boolean isMessageBackup() {
		return isChecked(LOCAL + KEY_MESSAGE);
	}
	public void setMessageBackup(boolean backup) {
		setChecked(LOCAL + KEY_MESSAGE, backup);
	}

	/**
	 * 是否备份日历
	 * @return boolean
	 */
	public boolean isCalendarEnabled() {
		return isChecked(KEY_CALENDAR);
	}
	public void setCalendarEnabled(boolean enabled) {
		setChecked(KEY_CALENDAR, enabled);
	}
	/**
	 * 本地备份画面的 isCalendarEnabled()
	 * @return boolean
	 */
	public boolean isCalendarBackup() {
		return isChecked(LOCAL + KEY_CALENDAR);
	}
	public void setCalendarBackup(boolean backup) {
		setChecked(LOCAL + KEY_CALENDAR, backup);
	}

	/**
	 * 是否备份浏览器
	 * @return boolean
	 */
	public boolean isBrowserEnabled() {
		return isChecked(KEY_BROWSER);
	}
	public void setBrowserEnabled(boolean enabled) {
		setChecked(KEY_BROWSER, enabled);
	}
	/**
	 * 本地备份画面的 isBrowserEnabled()
	 * @return boolean
	 */
	public boolean isBrowserBackup() {
		return isChecked(LOCAL + KEY_BROWSER);
	}
	public void setBrowserBackup(boolean backup) {
		setChecked(LOCAL + KEY_BROWSER, backup);
	}

	/**
	 * 是否备份闹钟
	 * @return boolean
	 */
	public boolean isAlarmEnabled() {
		return isChecked(KEY_ALARM);
	}
	public void setAlarmEnabled(boolean enabled) {
		setChecked(KEY_ALARM, enabled);
	}
	/**
	 * 本地备份画面的 isAlarmEnabled()
	 * @return boolean
	 */
	public boolean isAlarmBackup() {
		return isChecked(LOCAL + KEY_ALARM);
	}
	public void setAlarmBackup(boolean backup) {
		setChecked(LOCAL + KEY_ALARM, backup);
	}

	/**
	 * 是否备份应用
	 * @return boolean
	 */
	public boolean isAppEnabled() {
		return isChecked(KEY_APP);
	}
	public void setAppEnabled(boolean enabled) {
		setChecked(KEY_APP, enabled);
	}
	/**
	 * 本地备份画面的 isAppEnabled()
	 * @return boolean
	 */
	public boolean isAppBackup() {
		return isChecked(LOCAL + KEY_APP);
	}
	public void setAppBackup(boolean backup) {
		setChecked(LOCAL + KEY_APP, backup);
	}
}
