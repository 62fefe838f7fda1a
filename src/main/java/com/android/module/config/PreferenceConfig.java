/*
 * Application-wide config singleton backed by the private SharedPreferences file "app_config". The
 * preferences field stays null until loadConfig runs, and isLoadConfig reports whether that has
 * happened.
 */
package com.android.module.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>Description: 以 SharedPreferences 保存的应用配置</p>
 */
public class PreferenceConfig implements IConfig {
	/** 配置文件名 **/
	private static final String PREFERENCE_NAME = "app_config";

	private static PreferenceConfig mPreferenceConfig = null;

	private Context mContext = null;
	private SharedPreferences mSharedPreferences = null;
	private boolean mIsLoadConfig = false;

	private PreferenceConfig(Context context) {
		// Holding the application context keeps the singleton from retaining an Activity passed in
		// by a caller.
		mContext = context.getApplicationContext();
	}

	/**
	 * 取得配置（单例）
	 * @param context 上下文
	 */
	public static synchronized PreferenceConfig getPreferenceConfig(Context context) {
		if (mPreferenceConfig == null) {
			mPreferenceConfig = new PreferenceConfig(context);
		}
		return mPreferenceConfig;
	}

	@Override
	public boolean isLoadConfig() {
		return mIsLoadConfig;
	}

	@Override
	public void loadConfig() {
		mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		mIsLoadConfig = true;
	}
}
