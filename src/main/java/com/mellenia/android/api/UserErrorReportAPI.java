package com.mellenia.android.api;

import android.text.TextUtils;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 错误报告接口.
 * 
 */
public class UserErrorReportAPI extends MelleniaAPI {

	private static final String URL_ADD_ERROR_REPORT = "/api/UserErrorReport/AddErrorReport";

	/**
	 * 上报崩溃信息(不排队, 立即发送)
	 * @param callback 回调
	 * @param manufacturer 制造商
	 * @param model 型号
	 * @param release Android系统版本
	 * @param appName 应用名称
	 * @param appVersion 应用版本
	 * @param content 异常及堆栈
	 */
	public static void addErrorReport(RequestCallBack callback, String manufacturer, String model, String release, String appName, String appVersion, String content) {
		RequestParams params = new RequestParams();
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
		params.put("content", content);

		requestNoAddList(URL_ADD_ERROR_REPORT, "POST", null, params, null, callback);
	}

}
