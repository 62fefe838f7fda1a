/*
 * Wraps the cloud app endpoints as POST calls: backup count and lists, search, icon path lookup,
 * add, update, batch delete, group count, and the recommend, ranking and newest catalogs. Every
 * method builds a new RequestParams and adds its own fields. It then calls addAuthParams before
 * handing url and cb to request or requestNoAddList. The paged methods all send a fixed page_size
 * of 20, and addApp and updateApp share buildAppsParams for the app fields.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 云网络备份和恢复。应用管理
 */
public class AppsApi extends BaseCloudApi {

	/**
	 * 获取当前用户已在云端备份的应用程序量
	 */
	public static void getAppsCount(RequestCallBack cb) {
		RequestParams p = new RequestParams();
		addAuthParams(p);
		String url = "/api/CloudApps/GetCount";
		requestNoAddList(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取备份数据
	 */
	public static void getAppsBackupList(RequestCallBack cb, int pageIndex) {
		RequestParams p = new RequestParams();
		// pageIndex is not checked; for example, 0 is sent as page_index=0 with page_size=20.
		p.put("page_index", String.valueOf(pageIndex));
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudApps/GetBackupList";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 查找应用程序列表数据
	 */
	public static void searchApps(RequestCallBack cb, String key, int pageIndex) {
		RequestParams p = new RequestParams();
		// search_key is added only for a non-empty key; otherwise only the paging fields and auth
		// params are sent.
		if (key != null && !key.isEmpty()) {
			p.put("search_key", String.valueOf(key));
		}
		p.put("page_index", String.valueOf(pageIndex));
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudApps/GetList";
		requestNoAddList(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取APP icon path
	 */
	public static void getAppIconPath(RequestCallBack cb, String packages,
			String version) {
		// When packages or version is null or empty, the method returns before any request, so cb
		// is never invoked and the caller gets no callback for that call.
		if (packages == null || packages.length() <= 0 || version == null
				|| version.length() <= 0) {
			return;
		}
		RequestParams p = new RequestParams();
		p.put("packages", packages);
		p.put("version", version);
		addAuthParams(p);
		String url = "/api/CloudApps/GetAppIconPath";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 添加备份
	 */
	public static void addApp(RequestCallBack cb, AppsBean o) {
		RequestParams p = buildAppsParams(o);
		addAuthParams(p);
		String url = "/api/CloudApps/Add";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 更新app
	 */
	public static void updateApp(RequestCallBack cb, AppsBean o) {
		RequestParams p = buildAppsParams(o);
		// Update sends the shared app fields plus icon_path_new, which addApp does not send.
		p.put("icon_path_new", String.valueOf(o.getNewUpdateIconPath()));
		addAuthParams(p);
		String url = "/api/CloudApps/Update";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 批量删除备份
	 */
	public static boolean batchDeleteApps(RequestCallBack cb, ArrayList<Long> ids) {

		// The boolean tells whether a request was issued: null or empty ids return false with no
		// call to cb.
		if (ids != null && ids.size() > 0) {
			RequestParams p = new RequestParams();
			JSONArray mJsonArray = new JSONArray();
			for (Long o : ids) {
				mJsonArray.put(o);
			}
			// The ids travel as one JSON array text; for example, ids 5 and 9 give id_arr=[5,9].
			p.put("id_arr", String.valueOf(mJsonArray));
			addAuthParams(p);
			String url = "/api/CloudApps/BatchDelete";
			request(url, "POST", null, p, null, cb);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 编译App信息参数
	 */
	private static RequestParams buildAppsParams(AppsBean o) {
		RequestParams p = new RequestParams();
		if (o != null) {
			// String.valueOf writes every field as text, including file_size; only a null bean
			// leaves the params without app fields.
			p.put("app_name", String.valueOf(o.getName()));
			p.put("icon_path", String.valueOf(o.getIconPath()));
			p.put("packages", String.valueOf(o.getPackages()));
			p.put("version", String.valueOf(o.getVersion()));
			p.put("file_size", String.valueOf(o.getFileSize()));
		}
		return p;
	}

	/**
	 * 获取当前用户对应的备份APP群组数量
	 */
	public static void getGroupCount(RequestCallBack cb) {
		// Unlike getAppsCount, this count goes through request rather than requestNoAddList.
		RequestParams p = new RequestParams();
		addAuthParams(p);
		String url = "/api/CloudApps/GetGroupCount";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取APP推荐列表。
	 */
	public static void getRecommendList(RequestCallBack cb, int pageIndex) {
		RequestParams p = new RequestParams();
		p.put("page_index", String.valueOf(pageIndex));
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudApps/GetRecommendList";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取APP排行列表。
	 */
	public static void getRankingList(RequestCallBack cb, int pageIndex) {
		RequestParams p = new RequestParams();
		p.put("page_index", String.valueOf(pageIndex));
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudApps/GetRankingList";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取APP最新数据列表。
	 */
	public static void getNewestList(RequestCallBack cb, int pageIndex) {
		RequestParams p = new RequestParams();
		p.put("page_index", String.valueOf(pageIndex));
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudApps/GetNewestList";
		request(url, "POST", null, p, null, cb);
	}

}
