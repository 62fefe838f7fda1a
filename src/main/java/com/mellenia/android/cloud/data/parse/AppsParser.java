/*
 * Turns the cloud app service's JSON responses into beans. A page response fills the caller's
 * PageNumberBean with the totals and builds one AppsBean per entry of "result_list". A null or
 * empty response gives null. A JSON or null-pointer error is printed and returns the beans parsed
 * so far.
 */
package com.mellenia.android.cloud.data.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析云备份应用的数据(/api/CloudApps/*)
 */
public class AppsParser extends BaseParseAPI {

	/**
	 * 解析分页的应用列表，每项为AppsBean的JSON
	 */
	public static List<IBackupBean> parseApps(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lApps = null;
		// Only a non-empty response creates the list. Otherwise the method returns null, not an
		// empty list.
		if(!TextUtils.isEmpty(response)){
			lApps = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				if (jsonObject.has("total")) {
					pages.setTotalCount(jsonObject.getLong("total"));
				}
				// "count" is the number of pages, not the number of items.
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//应用数据列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					lApps.add(new AppsBean(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lApps;
	}

	/**
	 * 解析已上传的应用图标路径(/api/CloudApps/GetAppIconPath)，未上传时为空
	 */
	public static String parseIconPath(final String response) {
		// Reads the "icon_path" field through the base parser's helper.
		return getString("icon_path", response);
	}

}
