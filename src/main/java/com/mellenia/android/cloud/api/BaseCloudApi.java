/*
 * Holds one set of cloud credentials in static fields that every subclass shares, and adds them to
 * each request. setCredentials may be called first; if it is not, the first addAuthParams call
 * fills the fields from JLAuth.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.httpclient.RequestParams;
import com.mellenia.android.jni.JLAuth;

/**
 * 公共的处理类，对基础API的业务性封装
 *
 */
public class BaseCloudApi extends MelleniaAPI{

	private static String accessToken = null;
	private static long appId = -1;
	private static String appKey = null;

	public static void setCredentials(String access_token, long app_id, String app_key) {
		accessToken = access_token;
		appId = app_id;
		appKey = app_key;
	}

	/**
	 * 设置公共参数
	 * @param requestParams
	 */
	protected static void addAuthParams(RequestParams requestParams) {

		// If any of the three values is missing, all three are reloaded, with app ID 1. If JLAuth
		// still yields a null token or key, the guard below adds nothing, and the next call tries
		// again.
		if(accessToken==null || appId==-1 || appKey==null) {
			setCredentials(JLAuth.token(), 1, JLAuth.appKey());
		}

		// 设置参数
		if(requestParams!=null && accessToken!=null && appId>0 && appKey!=null) {

			requestParams.putToken("acc_token", accessToken);
			requestParams.putToken("app_id", String.valueOf(appId));
			requestParams.putToken("app_key", appKey);
		}

	}

}
