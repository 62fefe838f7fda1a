/*
 * Parses responses about nuisance-call numbers: a paged list of call types, and a single record
 * holding a number, its type id and a count. getTypeList uses the same paging and result_list
 * layout as the other list parsers built on BaseParseAPI. getMaxTypeCount reads its fields
 * straight from the root object.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.bean.crank.CrankCallsBean;
import com.mellenia.android.api.bean.crank.CrankCallsTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骚扰电话
 *
 */
public class CrankCallsParseAPI extends BaseParseAPI {

	/**
	 * 获取骚扰电话类型
	 * @param content
	 * @param pageNum
	 * @return
	 */
	public static List<CrankCallsTypeBean> getTypeList(String content, PageNumberBean pageNum) {
		// null for empty or blank content. Otherwise it is a list, empty if a page key or
		// result_list is missing, and holding only the items before the first unreadable one.
		List<CrankCallsTypeBean> list = null;

		if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
			list = new ArrayList<CrankCallsTypeBean>();
			try {
				JSONObject root = new JSONObject(content);

				if (pageNum!=null) {
					pageNum.setTotalPage(root.getInt(PAGECOUNT));
					pageNum.setCurrentPage(root.getInt(CURRPAGE));
				}

				JSONArray resultList = root.getJSONArray(RESULT_LIST);
				if (resultList!=null) {
					int size = resultList.length();
					JSONObject itemObj = null;
					CrankCallsTypeBean info = null;
					int i = 0;
					for (; i<size; i++) {
						itemObj = resultList.getJSONObject(i);
						if (itemObj!=null) {
							info = new CrankCallsTypeBean();
							info.setId(itemObj.getLong("id"));
							// name is set directly as a field, while the id goes through its
							// setter.
							info.name = itemObj.getString("name");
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

	/**
	 * 获取统计个数最大的数据
	 * @param content
	 * @return
	 */
	public static CrankCallsBean getMaxTypeCount(String content) {
		// Returns null for blank content and for any missing or unreadable field, so a partly
		// filled bean never reaches the caller.
		CrankCallsBean info = null;

		if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
			try {
				JSONObject root = new JSONObject(content);
				info = new CrankCallsBean();
				info.setId(root.getLong("id"));
				info.number = root.getString("number");
				info.typeId = root.getLong("typeid");
				info.count = root.getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
				// Drops the partly filled bean.
				info = null;
			} catch (NullPointerException e) {
				e.printStackTrace();
				info = null;
			}
		}

		return info;
	}
}
