/*
 * Requests one page of donations for a given device id. The page number, the inherited default
 * page size and the id are packed into a POST through the inherited request helper; deviceId is
 * put without an emptiness check.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 捐赠
 *
 */
public class UserDonationAPI extends MelleniaAPI {

	private static final String URL_GET_MY_LIST = "/api/UserDonation/GetMyList";

	/**
	 * 获取本设备的捐赠列表
	 * @param callback
	 * @param page_index
	 * @param deviceId
	 */
	public static void getMyList(RequestCallBack callback, int page_index, String deviceId) {
		RequestParams params = new RequestParams();
		params.put(PAGE_INDEX, String.valueOf(page_index));
		params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));
		params.put("device", deviceId);

		request(URL_GET_MY_LIST, "POST", null, params, null, callback);
	}

}
