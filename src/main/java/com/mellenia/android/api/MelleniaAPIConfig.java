package com.mellenia.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 接口配置(保存在SharedPreferences "mellenia_api_config"中).
 * <p>服务器地址: 启动页从/api/Server/GetServerVerInfo取得接口/文件服务器地址并保存(initServerAddr);
 * 未保存时使用默认地址. 默认地址可用系统属性 mellenia.api.url / mellenia.file.url 覆盖
 * (例如JVM测试中指向 http://127.0.0.1:端口).</p>
 * 
 */
public class MelleniaAPIConfig {

	/** 默认接口服务器地址 */
	public static final String DEFAULT_API_URL = "http://203.0.113.9:8089";

	/** 默认文件(图片)服务器地址 */
	public static final String DEFAULT_FILE_URL = "http://203.0.113.9:8080";

	/** 覆盖默认接口服务器地址的系统属性 */
	private static final String PROP_API_URL = "mellenia.api.url";

	/** 覆盖默认文件服务器地址的系统属性 */
	private static final String PROP_FILE_URL = "mellenia.file.url";

	/** 市场版(由主界面设置) */
	public static boolean MARKET = false;

	/** 两次上报设备信息的最小间隔: 1天 */
	private static final long UP_TIME_INTERVAL = 24L * 60 * 60 * 1000;

	private static final String PREF_NAME = "mellenia_api_config";
	private static final String KEY_SERVER_IP = "server_ip";
	private static final String KEY_FILE_URL = "file_url";
	private static final String KEY_SERVER_INFO = "server_info";
	private static final String KEY_2G3G_PHOTO = "2g3g_photo";
	private static final String KEY_UP_LAST_TIME = "up_last_time";

	private static MelleniaAPIConfig mInstance = null;

	private SharedPreferences mPrefs = null;

	private MelleniaAPIConfig(Context context) {
		mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 初始化配置(每次调用都重新绑定到该上下文的SharedPreferences)
	 * @param context 上下文
	 */
	public static void initPref(Context context) {
		mInstance = new MelleniaAPIConfig(context.getApplicationContext());
	}

	/**
	 * 获取配置
	 * @return 配置, initPref之前为null
	 */
	public static MelleniaAPIConfig getInstance() {
		return mInstance;
	}

	/**
	 * 默认接口服务器地址(系统属性mellenia.api.url, 否则DEFAULT_API_URL)
	 * @return 地址
	 */
	public static String getDefaultApiUrl() {
		return System.getProperty(PROP_API_URL, DEFAULT_API_URL);
	}

	/**
	 * 默认文件服务器地址(系统属性mellenia.file.url, 否则DEFAULT_FILE_URL)
	 * @return 地址
	 */
	public static String getDefaultFileUrl() {
		return System.getProperty(PROP_FILE_URL, DEFAULT_FILE_URL);
	}

	/**
	 * 接口服务器地址(含协议和端口)
	 * @return 保存的地址, 没有时为默认地址
	 */
	public String getServerIP() {
		String url = mPrefs.getString(KEY_SERVER_IP, null);
		return TextUtils.isEmpty(url) ? getDefaultApiUrl() : url;
	}

	/**
	 * 文件(图片)服务器地址
	 * @return 保存的地址, 没有时为默认地址
	 */
	public String getFileUrl() {
		String url = mPrefs.getString(KEY_FILE_URL, null);
		return TextUtils.isEmpty(url) ? getDefaultFileUrl() : url;
	}

	/**
	 * 保存服务器地址
	 * @param apiUrl 接口服务器地址
	 * @param fileUrl 文件服务器地址
	 */
	public void initServerAddr(String apiUrl, String fileUrl) {
		mPrefs.edit().putString(KEY_SERVER_IP, apiUrl).putString(KEY_FILE_URL, fileUrl).commit();
	}

	/**
	 * 保存服务器信息
	 * @param json 服务器信息(ServerInfoBean.getJsonString)
	 */
	public void setServerInfo(String json) {
		mPrefs.edit().putString(KEY_SERVER_INFO, json).commit();
	}

	/**
	 * 2G/3G网络下是否下载图片
	 * @return true: 下载(默认)
	 */
	public boolean is2G3GPhoto() {
		return mPrefs.getBoolean(KEY_2G3G_PHOTO, true);
	}

	/**
	 * 设置2G/3G网络下是否下载图片
	 * @param photo true: 下载
	 */
	public void setG3GPhoto(boolean photo) {
		mPrefs.edit().putBoolean(KEY_2G3G_PHOTO, photo).commit();
	}

	/**
	 * 记录本次上报设备信息的时间
	 */
	public void setUpLastCurrTime() {
		mPrefs.edit().putLong(KEY_UP_LAST_TIME, System.currentTimeMillis()).commit();
	}

	/**
	 * 距上次上报设备信息是否不足1天
	 * @return true: 不足1天, 不需要再上报
	 */
	public boolean isUpTimeFast() {
		long last = mPrefs.getLong(KEY_UP_LAST_TIME, 0);
		long now = System.currentTimeMillis();
		return now >= last && now - last < UP_TIME_INTERVAL;
	}

}
