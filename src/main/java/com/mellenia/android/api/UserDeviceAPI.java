/*
 * Wraps the device endpoints. One call reports this device's build and app details; the others
 * fetch per-day device counts and device lists, with an optional date filter. Each method fills a
 * new RequestParams and passes it, with the path and verb, to a helper inherited from MelleniaAPI,
 * and replies arrive through the callback.
 */
package com.mellenia.android.api;

import android.text.TextUtils;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 用户设备
 *
 */
public class UserDeviceAPI extends MelleniaAPI {

	private static final String URL_ADD_DEVICE = "/api/UserDevice/AddDevice";
	private static final String URL_GET_DATE_GROUP_LIST = "/api/UserDevice/GetDateGroupList";
	private static final String URL_GET_DEVICE_GROUP_COUNT = "/api/UserDevice/GetDeviceGroupCount";
	private static final String URL_GET_DEVICE_LIST = "/api/UserDevice/GetDeviceList";

	/**
	 * 上报设备信息
	 * @param callback
	 * @param deviceId
	 * @param manufacturer
	 * @param model
	 * @param androidVersion
	 * @param appName
	 * @param appVersion
	 */
	public static void addDevice(RequestCallBack callback, String deviceId, String manufacturer, String model, String androidVersion, String appName, String appVersion) {
		// All six values are put without emptiness checks, unlike
		// UserErrorReportAPI.addErrorReport, which drops empty ones.
		RequestParams params = new RequestParams();
		params.put("device", deviceId);
		params.put("manufacturer", manufacturer);
		params.put("model", model);
		params.put("android_version", androidVersion);
		params.put("app_name", appName);
		params.put("app_version", appVersion);

		// Reporting goes through requestNoAddList, while the count and list calls below use
		// request.
		requestNoAddList(URL_ADD_DEVICE, "POST", null, params, null, callback);
	}

	/**
	 * 获取每天的设备个数列表
	 * @param callback
	 * @param page_index
	 */
	public static void getDateGroupList(RequestCallBack callback, int page_index) {
		RequestParams params = new RequestParams();
		params.put(PAGE_INDEX, String.valueOf(page_index));
		params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));

		request(URL_GET_DATE_GROUP_LIST, "POST", null, params, null, callback);
	}

	/**
	 * 获取某天的设备个数
	 * @param callback
	 * @param date yyyy-MM-dd, empty for all days
	 */
	public static void getDeviceGroupCount(RequestCallBack callback, String date) {
		RequestParams params = new RequestParams();
		// A null or empty date omits the key. Otherwise the date is sent as given, expected as
		// yyyy-MM-dd but not validated.
		if (!TextUtils.isEmpty(date)) {
			params.put("date", date);
		}

		request(URL_GET_DEVICE_GROUP_COUNT, "POST", null, params, null, callback);
	}

	/**
	 * 获取某天的设备列表
	 * @param callback
	 * @param date yyyy-MM-dd, empty for all days
	 * @param page_index
	 */
	public static void getDeviceList(RequestCallBack callback, String date, int page_index) {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(date)) {
			params.put("date", date);
		}
		// The page size is fixed to the inherited default, so only the page number varies between
		// calls.
		params.put(PAGE_INDEX, String.valueOf(page_index));
		params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));

		request(URL_GET_DEVICE_LIST, "POST", null, params, null, callback);
	}

}
