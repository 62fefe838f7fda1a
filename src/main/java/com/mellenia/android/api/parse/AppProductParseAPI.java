/*
 * Turns a paged JSON response into a list of id/name DictBean entries. When a PageNumberBean is
 * given, it first copies the page count and current page into it. The key names come from
 * BaseParseAPI.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.bean.PageNumberBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用市场分类信息解析
 *
 */
public class AppProductParseAPI extends BaseParseAPI {

	/**
	 * 获取应用列表
	 * @param content
	 * @param pageNum
	 * @return
	 */
	public static List<DictBean> getList(String content, PageNumberBean pageNum) {
		// Stays null for empty or blank content, so callers can tell nothing to parse (null) from
		// no items (an empty list).
		List<DictBean> list = null;

		if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
			list = new ArrayList<DictBean>();
			try {
				JSONObject root = new JSONObject(content);

				if (pageNum!=null) {
					pageNum.setTotalPage(root.getInt(PAGECOUNT));
					pageNum.setCurrentPage(root.getInt(CURRPAGE));
				}

				// A missing page key or result_list lands in the catch and leaves an empty list.
				// An unreadable item midway keeps the items added before it.
				JSONArray resultList = root.getJSONArray(RESULT_LIST);
				if (resultList!=null) {
					int size = resultList.length();
					JSONObject itemObj = null;
					DictBean info = null;
					int i = 0;
					for (; i<size; i++) {
						itemObj = resultList.getJSONObject(i);
						if (itemObj!=null) {
							info = new DictBean();
							info.setId(itemObj.getLong("id"));
							info.setName(itemObj.getString("name"));
							list.add(info);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

}
