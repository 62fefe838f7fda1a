package com.android.module.config;

/**
 * <p>Description: 应用配置的存取方式（Preference 或 Properties 文件）</p>
 */
public interface IConfig {

	/**
	 * 配置是否已加载
	 */
	boolean isLoadConfig();

	/**
	 * 加载配置
	 */
	void loadConfig();
}
