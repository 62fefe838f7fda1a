/*
 * Covers feedback entries: users submit, edit and list their own entries, and the admin calls
 * reply to entries, delete them by id and page through all of them. Each method builds a new
 * RequestParams, converts numeric ids and status to text, and POSTs it through the inherited
 * request helper. Answers reach the caller only through the callback.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 意见反馈
 *
 */
public class UserFeedbackAPI extends MelleniaAPI {

	private static final String URL_ADD = "/api/UserFeedback/Add";
	private static final String URL_UPDATE = "/api/UserFeedback/Update";
	private static final String URL_UPDATE_REPLY = "/api/UserFeedback/UpdateReply";
	private static final String URL_DELETE = "/api/UserFeedback/Delete";
	private static final String URL_GET_LIST = "/api/UserFeedback/GetList";
	private static final String URL_GET_MY_LIST = "/api/UserFeedback/GetMyList";

	/**
	 * 提交意见反馈
	 * @param callback
	 * @param manufacturer
	 * @param model
	 * @param androidVersion
	 * @param appName
	 * @param appVersion
	 * @param title
	 * @param content
	 */
	public static void add(RequestCallBack callback, String manufacturer, String model, String androidVersion,
			String appName, String appVersion, String title, String content) {
		RequestParams params = new RequestParams();
		// Device and app details travel with each submission. Every value is put unchecked,
		// including null or empty ones.
		params.put("manufacturer", manufacturer);
		params.put("model", model);
		params.put("android_version", androidVersion);
		params.put("app_name", appName);
		params.put("app_version", appVersion);
		params.put("title", title);
		params.put("content", content);

		request(URL_ADD, "POST", null, params, null, callback);
	}

	/**
	 * 修改意见反馈
	 * @param callback
	 * @param id
	 * @param title
	 * @param content
	 */
	public static void update(RequestCallBack callback, long id, String title, String content) {
		RequestParams params = new RequestParams();
		// The numeric id is sent as text, e.g. 57 becomes "57", and selects the entry; updateReply
		// and delete key on it the same way.
		params.put("id", String.valueOf(id));
		params.put("title", title);
		params.put("content", content);

		request(URL_UPDATE, "POST", null, params, null, callback);
	}

	/**
	 * 回复意见反馈（管理员）
	 * @param callback
	 * @param id
	 * @param replyContent
	 * @param status 2: 已解决
	 */
	public static void updateReply(RequestCallBack callback, long id, String replyContent, int status) {
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));
		params.put("reply_content", replyContent);
		// Status passes through as a plain number. The doc comment names 2 as resolved, and no
		// value is range-checked here.
		params.put("status", String.valueOf(status));

		request(URL_UPDATE_REPLY, "POST", null, params, null, callback);
	}

	/**
	 * 删除意见反馈（管理员）
	 * @param callback
	 * @param id
	 */
	public static void delete(RequestCallBack callback, long id) {
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));

		request(URL_DELETE, "POST", null, params, null, callback);
	}

	/**
	 * 获取所有意见反馈
	 * @param callback
	 * @param page_index
	 */
	public static void getList(RequestCallBack callback, int page_index) {
		RequestParams params = new RequestParams();
		// getList and getMyList send identical paging params and differ only in the endpoint path;
		// the page size is fixed to the inherited default.
		params.put(PAGE_INDEX, String.valueOf(page_index));
		params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));

		request(URL_GET_LIST, "POST", null, params, null, callback);
	}

	/**
	 * 获取我的意见反馈
	 * @param callback
	 * @param page_index
	 */
	public static void getMyList(RequestCallBack callback, int page_index) {
		RequestParams params = new RequestParams();
		params.put(PAGE_INDEX, String.valueOf(page_index));
		params.put(PAGE_SIZE, String.valueOf(MelleniaAPI.DEF_PAGE_SIZE));

		request(URL_GET_MY_LIST, "POST", null, params, null, callback);
	}

}
