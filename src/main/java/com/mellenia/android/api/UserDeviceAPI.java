package com.mellenia.android.api;

import android.text.TextUtils;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 用户设备接口.
 * 
 */
public class UserDeviceAPI extends MelleniaAPI {

	private static final String URL_ADD_DEVICE = "/api/UserDevice/AddDevice";

	/**
	 * 上报设备信息
	 * @param callback 回调
	 * @param deviceId 设备号
	 * @param manufacturer 制造商
	 * @param model 型号
	 * @param release Android系统版本
	 * @param appName 应用名称
	 * @param appVersion 应用版本
	 */
	public static void addDevice(RequestCallBack callback, String deviceId, String manufacturer, String model, String release, String appName, String appVersion) {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(deviceId)) {
			params.put("device", deviceId);
		}
		if (!TextUtils.isEmpty(manufacturer)) {
			params.put("manufacturer", manufacturer);
		}
		if (!TextUtils.isEmpty(model)) {
			params.put("model", model);
		}
		if (!TextUtils.isEmpty(release)) {
			params.put("android_version", release);
		}
		if (!TextUtils.isEmpty(appName)) {
			params.put("app_name", appName);
		}
		if (!TextUtils.isEmpty(appVersion)) {
			params.put("app_version", appVersion);
		}

		requestNoAddList(URL_ADD_DEVICE, "POST", null, params, null, callback);
	}

}
