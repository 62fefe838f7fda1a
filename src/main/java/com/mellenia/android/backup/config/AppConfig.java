/*
 * A lazily created singleton that gathers the backup paths and a few saved settings. The paths
 * come from BackupStorage. init must run once with a Context: it sets up BackupStorage and opens
 * the "backup_config" preferences. Before init, the preference getters return null or 0 and the
 * setters do nothing. getBackupDir, getBackupPath, getLocalPath and getRootPath all return the
 * same directory.
 */
package com.mellenia.android.backup.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellenia.android.ui.storage.BackupStorage;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;

/**
 * 备份应用的配置: 本地备份的目录及文件名, 应用及缓存目录, 以及保存在
 * SharedPreferences "backup_config" 中的几个设定值
 */
public class AppConfig {

	private static final String PREFERENCES_NAME = "backup_config";
	private static final String KEY_DEFAULT_SMS_PACKAGE = "default_sms_package";
	private static final String KEY_APP_MARKET_SHOW_COUNT = "app_market_show_count";
	private static final String KEY_SMS_SOUND_PATH = "sms_sound_path";

	// 本地备份文件名(不含扩展名)
	private static final String PREFIX_NAME = "mellenia_backup";

	private static AppConfig instance = null;

	private SharedPreferences mPreferences = null;

	/**
	 * 初始化(备份目录及设定值)
	 * @param context
	 */
	public static void init(Context context) {
		if (context == null) {
			return;
		}
		AppConfig config = getInstance();
		// Only the first init does any work; later calls, even with another Context, change
		// nothing.
		if (config.mPreferences == null) {
			BackupStorage.getBackupInstance().init(context.getApplicationContext());
			config.mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * 取得实例
	 * @return AppConfig
	 */
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * 本地备份目录(备份文件, 导出的 vCard 及下载的 APK 所在)
	 * @return String
	 */
	public String getBackupDir() {
		// getCachePath makes the same BackupStorage call but passes true.
		return BackupStorage.getBackupInstance().getBackupPath(false);
	}

	/**
	 * 同 getBackupDir()
	 * @return String
	 */
	public String getBackupPath() {
		return getBackupDir();
	}

	/**
	 * 同 getBackupDir() (设定画面中显示的本地路径)
	 * @return String
	 */
	public String getLocalPath() {
		return getBackupDir();
	}

	/**
	 * 同 getBackupDir() (联系人等子目录的上级)
	 * @return String
	 */
	public String getRootPath() {
		return getBackupDir();
	}

	/**
	 * 应用(APK)备份目录
	 * @return String
	 */
	public String getAppsPath() {
		return BackupStorage.getBackupInstance().getAppsPath(false);
	}

	/**
	 * 缓存目录(分享用的截图等)
	 * @return String
	 */
	public String getCachePath() {
		String path = StorageManager.joinPath(BackupStorage.getBackupInstance().getBackupPath(true), "cache");
		// Creates the cache directory on each call if it is missing. The result of mkdirs is
		// ignored, so the path is returned even when the directory could not be created.
		new File(path).mkdirs();
		return path;
	}

	/**
	 * 备份文件名前缀
	 * @return String
	 */
	public String getPrefixName() {
		return PREFIX_NAME;
	}

	/**
	 * 本地备份文件名(不含扩展名; 每次备份写同一个文件)
	 * @return String
	 */
	public String getBackupName() {
		return getPrefixName();
	}

	/**
	 * 原来的默认短信应用(本应用成为默认短信应用前)
	 * @return String
	 */
	public String getDefaultSmsPackage() {
		if (null == mPreferences) {
			return null;
		}
		// null means no value has been stored yet.
		return mPreferences.getString(KEY_DEFAULT_SMS_PACKAGE, null);
	}
	public void setDefaultSmsPackage(String packageName) {
		if (null == mPreferences) {
			return;
		}
		// commit writes to disk synchronously; its success flag is ignored.
		mPreferences.edit().putString(KEY_DEFAULT_SMS_PACKAGE, packageName).commit();
	}

	/**
	 * 应用市场入口已显示的次数
	 * @return int
	 */
	public int getAppMarketShowCount() {
		if (null == mPreferences) {
			return 0;
		}
		return mPreferences.getInt(KEY_APP_MARKET_SHOW_COUNT, 0);
	}
	public void setAppMarketShowCount(int count) {
		if (null == mPreferences) {
			return;
		}
		mPreferences.edit().putInt(KEY_APP_MARKET_SHOW_COUNT, count).commit();
	}

	/**
	 * 短信提示音文件(null: 默认提示音)
	 * @return String
	 */
	public String getSmsSoundPath() {
		if (null == mPreferences) {
			return null;
		}
		return mPreferences.getString(KEY_SMS_SOUND_PATH, null);
	}
	public void setSmsSoundPath(String path) {
		if (null == mPreferences) {
			return;
		}
		mPreferences.edit().putString(KEY_SMS_SOUND_PATH, path).commit();
	}
}
