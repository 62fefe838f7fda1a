/*
 * Converts JSON responses from the backup service into browser bookmark and search beans, and
 * copies paging data from each list response into the caller's PageNumberBean. There are two
 * bookmark list forms: parseBookmarks builds light IBBrowserBookmarkBean items inline, while
 * parsePagedBookmarks and parseBookmark share parseBookmarkObject to build the full
 * BrowserBookmarkBean with visits, decoded favicon and creation time. Searches go through
 * parseSearchList and parseSearchObject. JSON and null-pointer failures are printed and swallowed,
 * so results can be partial instead of thrown.
 */
package com.mellenia.android.backup.parse;

import android.text.TextUtils;
import android.util.Base64;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.IBBrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserParser extends BaseParseAPI {
	
	/**
	 * 解析浏览器的书签
	 */
	public static List<IBackupBean> parseBookmarks(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lBookmarks = null;
		// A null or empty response returns null; any other response returns a list, which is empty
		// when count, page or result_list cannot be read.
		if(!TextUtils.isEmpty(response)){
			lBookmarks = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//浏览器书签数据列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				JSONObject jsonTemp = null;
				IBBrowserBookmarkBean lBookmarkBean = null;
				// All items are read inside the one shared try block. If the third of ten items
				// lacks favicon_url, the loop ends and only the first two are returned.
				for(int i = 0; i < count; i++) {
					jsonTemp = jsonArray.getJSONObject(i);
					lBookmarkBean = new IBBrowserBookmarkBean();
					lBookmarkBean.setId(jsonTemp.getLong("id"));
					lBookmarkBean.setTitle(jsonTemp.getString("title"));
					lBookmarkBean.setUrl(jsonTemp.getString("url"));
					lBookmarkBean.setFaviconUrl(jsonTemp.getString("favicon_url"));
					lBookmarkBean.setDate(jsonTemp.getLong("date"));
					lBookmarks.add(lBookmarkBean);
				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lBookmarks;
	}

	/**
	 * 解析分页的浏览器的书签
	 */
	public static List<IBackupBean> parsePagedBookmarks(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lBookmarks = null;
		if(!TextUtils.isEmpty(response)){
			lBookmarks = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				if (jsonObject.has("total")) {
					pages.setTotalCount(jsonObject.getLong("total"));
				}
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//浏览器书签数据列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					// Each item's own errors are swallowed inside parseBookmarkObject, so a bad
					// item still adds a partly filled bean and the loop goes on.
					lBookmarks.add(parseBookmarkObject(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lBookmarks;
	}
	
	public static BrowserBookmarkBean parseBookmark(final String response){
		BrowserBookmarkBean lBookmark = null;
		if(!TextUtils.isEmpty(response)){
			try {
				lBookmark = parseBookmarkObject(new JSONObject(response));
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lBookmark;
	}
	
	/**
	 * 解析浏览器的书签信息
	 */
	private static BrowserBookmarkBean parseBookmarkObject(JSONObject jsonbookmark){
		BrowserBookmarkBean lBookmarkBean = null;
		if(jsonbookmark == null){
			return null;
		}
		lBookmarkBean = new BrowserBookmarkBean();
		// The first missing or mistyped key ends the block; earlier setters keep their values and
		// later fields stay at the bean's defaults.
		try {
			lBookmarkBean.setId(jsonbookmark.getLong("id"));
			lBookmarkBean.setTitle(jsonbookmark.getString("title"));
			lBookmarkBean.setUrl(jsonbookmark.getString("url"));
			lBookmarkBean.setVisits(jsonbookmark.getInt("visits"));
			lBookmarkBean.setBookmark(jsonbookmark.getInt("bookmark"));
			//解码BASE64数据
			if(jsonbookmark.has("favicon")){
				String encoderBase64 = jsonbookmark.getString("favicon");
				if(encoderBase64 != null && encoderBase64.length() > 0){
					byte[] faviconData = Base64.decode(encoderBase64, Base64.DEFAULT);
					lBookmarkBean.setFavicon(faviconData);
				}// end inner if
			} // end if
			// This key is read after the favicon, so a missing favicon_url leaves the decoded icon
			// set but created and date unset.
			lBookmarkBean.setFaviconUrl(jsonbookmark.getString("favicon_url"));
			lBookmarkBean.setCreated(jsonbookmark.getLong("created"));
			lBookmarkBean.setDate(jsonbookmark.getLong("date"));
		} catch (JSONException e){
			e.printStackTrace();
		} // end try-catch block
		return lBookmarkBean;
	}
	
	/**
	 * 解析全部的搜索数据列表
	 */
	public static List<IBackupBean> parseSearches(final String response, PageNumberBean pages) {
		// Delegates unchanged; both names skip the total key.
		return parseSearchList(response, pages);
	}

	/**
	 * 解析浏览器的搜索数据列表
	 */
	public static List<IBackupBean> parseSearchList(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lSearches = null;
		if(!TextUtils.isEmpty(response)){
			lSearches = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//浏览器搜索数据列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					lSearches.add(parseSearchObject(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lSearches;
	}
	
	/**
	 * 解析浏览器的搜索数据
	 */
	private static BrowserSearchBean parseSearchObject(JSONObject jsonsearch){
		BrowserSearchBean lSearchBean = null;
		if(jsonsearch == null){
			return lSearchBean;
		}
		lSearchBean = new BrowserSearchBean();
		try {
			lSearchBean.setId(jsonsearch.getLong("id"));
			lSearchBean.setSearch(jsonsearch.getString("search"));
			lSearchBean.setDate(jsonsearch.getLong("date"));
		} catch (JSONException e){
			e.printStackTrace();
		} // end try-catch block
		return lSearchBean;
	}
	
}
