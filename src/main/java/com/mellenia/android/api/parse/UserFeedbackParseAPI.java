/*
 * Parses a paged feedback list from JSON text into UserFeedbackBean entries. Page numbers go into
 * the caller's PageNumberBean before the items are read, and each item's user is built by
 * UserCenterParseAPI.getUserBaseInfo.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.bean.user.UserFeedbackBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class UserFeedbackParseAPI extends BaseParseAPI {

	/**
	 * 获取意见反馈列表
	 * @param content
	 * @param pageNum
	 * @return
	 */
	public static List<UserFeedbackBean> getList(String content, PageNumberBean pageNum) {
		List<UserFeedbackBean> list = null;

		// Null or blank content returns null. Once the text is non-blank, a list is always
		// created, so a parse failure still returns a list holding the entries read before it.
		if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
			list = new ArrayList<UserFeedbackBean>();
			try {
				JSONObject root = new JSONObject(content);
				if (pageNum!=null) {
					pageNum.setTotalPage(root.getInt(PAGECOUNT));
					pageNum.setCurrentPage(root.getInt(CURRPAGE));
				}

				JSONArray resultList = root.getJSONArray(RESULT_LIST);
				int size = resultList.length();
				JSONObject itemObj = null;
				UserFeedbackBean info = null;
				for (int i=0; i<size; i++) {
					itemObj = resultList.getJSONObject(i);
					info = new UserFeedbackBean();
					info.setId(itemObj.getLong("id"));
					// Here user is mandatory: getJSONObject throws when it is missing or null,
					// which stops the loop and drops this entry and every later one.
					info.user = UserCenterParseAPI.getUserBaseInfo(itemObj.getJSONObject("user"));
					info.title = BaseParseAPI.getString("title", itemObj);
					info.content = BaseParseAPI.getString("content", itemObj);
					info.status = BaseParseAPI.getInt("status", itemObj);
					info.reply_user_id = BaseParseAPI.getLong("reply_user_id", itemObj);
					info.reply_date = getDateByFormat(BaseParseAPI.getString("reply_date", itemObj), null);
					info.reply_content = BaseParseAPI.getString("reply_content", itemObj);
					info.update_date = getDateByFormat(BaseParseAPI.getString("update_date", itemObj), null);
					info.app_name = BaseParseAPI.getString("app_name", itemObj);
					info.app_version = BaseParseAPI.getString("app_version", itemObj);
					info.android_version = BaseParseAPI.getString("android_version", itemObj);
					info.manufacturer = BaseParseAPI.getString("manufacturer", itemObj);
					info.model = BaseParseAPI.getString("model", itemObj);
					// An entry is added only after all of its fields are set, so an item never
					// reaches the list half filled.
					list.add(info);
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
