/*
 * Sends the advertising calls as POST requests. Each static method puts its arguments into a
 * RequestParams under fixed snake_case keys and passes it, with a relative path, to the inherited
 * requestNoAddList. Nothing is kept between calls, so results reach the caller only through the
 * supplied callback. The optional device details are sent only when they are non-empty, and the
 * device value is first passed through SecurityUtils.device_e.
 */
package com.mellenia.android.api;

import android.text.TextUtils;

import com.mellenia.android.http.util.SecurityUtils;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

public class AdvAPI extends MelleniaAPI {

    /**
     * Only this path is public; the other three can be used only inside this class.
     */
    public static final String URL_GET_CURRENT_ADV = "/api/Adv/GetCurrentAdv";
    private static final String URL_GET_TODAY_ADV_INFO = "/api/Adv/GetTodayAdvInfo";
    private static final String URL_ADD_OR_COUNT_ADV_USER_INFO = "/api/Adv/AddOrCountUserInfo";
    private static final String URL_ADD_ADV_USER_CLICK = "/api/Adv/AddUserClickCount";

	public static void getTodayAdvInfo(RequestCallBack callback, long advPosId){
		RequestParams params = new RequestParams();
		// advPosId is sent as its decimal string and is not checked, so 0 or a negative id still
		// goes out.
		params.put("adv_pos_id", String.valueOf(advPosId));
		
		requestNoAddList(URL_GET_TODAY_ADV_INFO, "POST", null, params, null, callback);
	}
	
	public static void getCurrentAdv(RequestCallBack callback, String advPos){
        // A null or empty position returns with no request, so the callback is never called in
        // that case.
        if (advPos != null && advPos.length() > 0) {
    		RequestParams params = new RequestParams();
    		params.put("adv_pos", advPos);
    		
    		requestNoAddList(URL_GET_CURRENT_ADV, "POST", null, params, null, callback);
        }
	}

    public static void addOrCountUserInfo(RequestCallBack callback, long advId, String manufacturer, String model, String androidVersion, String appName, String appVersion, String device){
        RequestParams params = new RequestParams();
        params.put("adv_id", String.valueOf(advId));
        // TextUtils.isEmpty treats null and "" alike, so a caller passing "" for model sends no
        // model key at all.
        if (!TextUtils.isEmpty(manufacturer)) {
            params.put("manufacturer", manufacturer);
        }
        if (!TextUtils.isEmpty(model)) {
            params.put("model", model);
        }
        if (!TextUtils.isEmpty(androidVersion)) {
            params.put("android_version", androidVersion);
        }
        if (!TextUtils.isEmpty(appName)) {
            params.put("app_name", appName);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            params.put("app_version", appVersion);
        }
        if (!TextUtils.isEmpty(device)) {
            // The device value is never sent as given; it goes through SecurityUtils.device_e
            // first.
            params.put("device", SecurityUtils.device_e(device));
        }

        requestNoAddList(URL_ADD_OR_COUNT_ADV_USER_INFO, "POST", null, params, null, callback);
    }

    /**
     * Works like addOrCountUserInfo with fewer fields: adv_id is always sent, and the other values
     * are sent only when non-empty.
     */
    public static void addUserClickCount(RequestCallBack callback, long advId, String appName, String appVersion, String device){
        RequestParams params = new RequestParams();
        params.put("adv_id", String.valueOf(advId));
        if (!TextUtils.isEmpty(appName)) {
            params.put("app_name", appName);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            params.put("app_version", appVersion);
        }
        if (!TextUtils.isEmpty(device)) {
            params.put("device", SecurityUtils.device_e(device));
        }

        requestNoAddList(URL_ADD_ADV_USER_CLICK, "POST", null, params, null, callback);
    }

}
