/*
 * Application-wide config singleton read from config.properties in the app's internal files
 * directory. getPropertiesConfig creates it with the application context. loadConfig reads the
 * file into a fresh Properties object, then swaps that in and sets the loaded flag.
 */
package com.android.module.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <p>Description: 以 Properties 文件（应用 files 目录下的 config.properties）保存的应用配置</p>
 */
public class PropertiesConfig implements IConfig {
	/** 配置文件名 **/
	private static final String CONFIG_NAME = "config.properties";

	private static PropertiesConfig mPropertiesConfig = null;

	private Context mContext = null;
	private Properties mProperties = new Properties();
	private boolean mIsLoadConfig = false;

	private PropertiesConfig(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * 取得配置（单例）
	 * @param context 上下文
	 */
	public static synchronized PropertiesConfig getPropertiesConfig(Context context) {
		if (mPropertiesConfig == null) {
			mPropertiesConfig = new PropertiesConfig(context);
		}
		return mPropertiesConfig;
	}

	@Override
	public boolean isLoadConfig() {
		return mIsLoadConfig;
	}

	@Override
	public void loadConfig() {
		// Loading into a new object replaces rather than merges, so keys from an earlier load
		// never survive a reload.
		Properties properties = new Properties();
		File file = new File(mContext.getFilesDir(), CONFIG_NAME);
		// A missing file is not treated as an error: the config still counts as loaded, just
		// empty.
		if (file.isFile()) {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				properties.load(is);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		mProperties = properties;
		mIsLoadConfig = true;
	}
}
