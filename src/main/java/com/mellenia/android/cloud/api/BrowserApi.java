/*
 * Sends browser bookmark and search history backup operations, plus a contact group lookup, to
 * cloud endpoints as POST calls. Each method builds a fresh RequestParams, adds its own fields and
 * calls addAuthParams. It then passes url and cb to request or requestNoAddList, and results come
 * back only through cb. Bookmark add and update share buildBookmarkParams, with update also adding
 * the id. The search and batch methods check their input first and return false without sending
 * when it is unusable.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 云网络备份和恢复。浏览器管理
 */
public class BrowserApi extends BaseCloudApi {

	/**
	 * 获取当前用户已在云端备份的搜索记录数量
	 */
	public static void getBookSearchCount(RequestCallBack cb) {
		RequestParams p = new RequestParams();
		addAuthParams(p);
		String url = "/api/CloudBrowser/GetBookSearchCount";
		// Unlike getBookmarkCount below, this count goes through request rather than
		// requestNoAddList.
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取当前用户已在云端备份的书签量
	 */
	public static void getBookmarkCount(RequestCallBack cb) {
		RequestParams p = new RequestParams();
		addAuthParams(p);
		String url = "/api/CloudBrowser/GetBookmarkCount";
		requestNoAddList(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取书签备份数据
	 */
	public static void getBookmarkBackupList(RequestCallBack cb,
			long lastUpdateDate, int pageIndex) {
		RequestParams p = new RequestParams();
		// last_date is sent only when positive, so 0 passes no date bound; for example,
		// lastUpdateDate 0 with pageIndex 1 sends just page_index=1 and page_size=20.
		if (lastUpdateDate > 0) {
			p.put("last_date", String.valueOf(lastUpdateDate));
		}
		p.put("page_index", String.valueOf(pageIndex));
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudBrowser/GetBookmarkBackupList";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 查找浏览器书签列表数据
	 */
	public static void searchBookmarks(RequestCallBack cb, String key,
			int pageIndex) {
		RequestParams p = new RequestParams();
		// A null or empty key omits search_key, leaving only the paging and auth fields.
		if (key != null && !key.isEmpty()) {
			p.put("search_key", String.valueOf(key));
		}
		p.put("page_index", String.valueOf(pageIndex));
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudBrowser/GetBookmarkList";
		requestNoAddList(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取书签明细
	 */
	public static void getBookmarkDetail(RequestCallBack cb, long id) {
		RequestParams p = new RequestParams();
		// Bookmark detail keys on id, whereas the alarm detail call uses local_id.
		p.put("id", String.valueOf(id));
		addAuthParams(p);
		String url = "/api/CloudBrowser/GetBookmarkDetail";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 添加书签
	 */
	public static void addBookmark(RequestCallBack cb, BrowserBookmarkBean o) {
		RequestParams p = buildBookmarkParams(o);
		addAuthParams(p);
		String url = "/api/CloudBrowser/AddBookmark";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 更新书签
	 */
	public static void updateBookmark(RequestCallBack cb, BrowserBookmarkBean o) {
		RequestParams p = buildBookmarkParams(o);
		// id is added after the shared fields because buildBookmarkParams does not send it, so
		// addBookmark never sends an id.
		p.put("id", String.valueOf(o.getId()));
		addAuthParams(p);
		String url = "/api/CloudBrowser/UpdateBookmark";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 删除书签
	 */
	public static void deleteBookmark(RequestCallBack cb, long id) {
		RequestParams p = new RequestParams();
		p.put("id", String.valueOf(id));
		addAuthParams(p);
		String url = "/api/CloudBrowser/DeleteBookmark";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 批量删除书签
	 */
	public static boolean batchDeleteBookmarks(RequestCallBack cb,
			ArrayList<Long> ids) {
		// Returns false and sends nothing for a null or empty list; otherwise the ids are joined
		// into one JSON array, such as [12,40], under id_arr.
		if (ids != null && ids.size() > 0) {
			RequestParams p = new RequestParams();

			JSONArray mJsonArray = new JSONArray();
			for (Long o : ids) {
				mJsonArray.put(o);
			}
			p.put("id_arr", String.valueOf(mJsonArray));

			addAuthParams(p);
			String url = "/api/CloudBrowser/BatchDeleteBookmark";
			request(url, "POST", null, p, null, cb);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 编译书签信息参数
	 */
	private static RequestParams buildBookmarkParams(BrowserBookmarkBean o) {
		RequestParams p = new RequestParams();
		if (o != null) {
			// A null title or url is replaced on the passed bean itself, so building params
			// changes the caller's object.
			if (o.getTitle() == null) {
				o.setTitle("");
			}
			if (o.getUrl() == null) {
				o.setUrl("");
			}
			p.put("title", String.valueOf(o.getTitle()));
			p.put("url", String.valueOf(o.getUrl()));
			p.put("visits", String.valueOf(o.getVisits()));
			p.put("bookmark", String.valueOf(o.getBookmark()));
			// favicon_url is the only optional field here and is left out when null or empty.
			if (o.getFaviconUrl() != null && o.getFaviconUrl().length() > 0) {
				p.put("favicon_url", o.getFaviconUrl());
			}
			p.put("created", String.valueOf(o.getCreated()));
			p.put("date", String.valueOf(o.getDate()));
		}
		return p;
	}

	/**
	 * 获取搜索备份数据
	 */
	public static void getSearchBackupList(RequestCallBack cb,
			long lastUpdateDate, int pageIndex) {
		RequestParams p = new RequestParams();
		// Same last_date rule as the bookmark list: only positive values are sent.
		if (lastUpdateDate > 0) {
			p.put("last_date", String.valueOf(lastUpdateDate));
		}
		p.put("page_index", String.valueOf(pageIndex));
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudBrowser/GetSearchBackupList";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 添加搜索
	 */
	public static boolean addSearch(RequestCallBack cb, BrowserSearchBean o) {
		// A null bean, or a null or empty search text, returns false without a request, so cb is
		// not called.
		if (o != null && o.getSearch() != null && o.getSearch().length() > 0) {
			RequestParams p = new RequestParams();
			p.put("search", String.valueOf(o.getSearch()));
			p.put("date", String.valueOf(o.getDate()));
			addAuthParams(p);
			String url = "/api/CloudBrowser/AddSearch";
			request(url, "POST", null, p, null, cb);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 更新搜索
	 */
	public static boolean updateSearch(RequestCallBack cb, BrowserSearchBean o) {
		if (o != null && o.getSearch() != null && o.getSearch().length() > 0) {
			RequestParams p = new RequestParams();
			// Update differs from add only by also sending the record id.
			p.put("id", String.valueOf(o.getId()));
			p.put("search", String.valueOf(o.getSearch()));
			p.put("date", String.valueOf(o.getDate()));
			addAuthParams(p);
			String url = "/api/CloudBrowser/UpdateSearch";
			request(url, "POST", null, p, null, cb);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取联系人群组数据，结果按URL缓存
	 */
	public static void getContactGroup(RequestCallBack cb) {
		String url = "/api/CloudBrowser/GetContactGroup";
		// setUrlCache receives cb and the same url string before the request is sent.
		setUrlCache(cb, url);
		RequestParams p = new RequestParams();
		addAuthParams(p);
		requestNoAddList(url, "POST", null, p, null, cb);
	}
}
