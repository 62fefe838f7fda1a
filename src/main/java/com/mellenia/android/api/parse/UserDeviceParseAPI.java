/*
 * Parses paged device lists from JSON text. getDeviceList first copies the page count and current
 * page into the caller's PageNumberBean, then builds one UserDeviceBean for each entry of the
 * result array. getDateGroupList hands its work to UserCenterParseAPI.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.bean.user.UserDeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户设备
 *
 */
public class UserDeviceParseAPI extends BaseParseAPI {

	/**
	 * 获取每天的设备个数列表
	 * @param content
	 * @param pageNum
	 * @return
	 */
	public static List<BaseBean> getDateGroupList(String content, PageNumberBean pageNum) {
		return UserCenterParseAPI.getDateGroupList(content, pageNum);
	}

	/**
	 * 获取设备列表
	 * @param content
	 * @param pageNum
	 * @return
	 */
	public static List<BaseBean> getDeviceList(String content, PageNumberBean pageNum) {
		List<BaseBean> list = null;

		// Null, empty or blank content returns null rather than an empty list.
		if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
			list = new ArrayList<BaseBean>();
			try {
				JSONObject root = new JSONObject(content);
				if (pageNum!=null) {
					// The page count is read before the current page. If the count is missing,
					// getInt throws, setCurrentPage never runs, and the bean's pullPage flag keeps
					// its old value.
					pageNum.setTotalPage(root.getInt(PAGECOUNT));
					pageNum.setCurrentPage(root.getInt(CURRPAGE));
				}

				JSONArray resultList = root.getJSONArray(RESULT_LIST);
				int size = resultList.length();
				JSONObject itemObj = null;
				UserDeviceBean info = null;
				for (int i=0; i<size; i++) {
					itemObj = resultList.getJSONObject(i);
					info = new UserDeviceBean();
					// id is required. getLong throws on a missing id, the catch ends the loop, and
					// the list keeps only the entries added before that point; for example, two
					// items if the third entry lacks an id.
					info.setId(itemObj.getLong("id"));
					info.device_number = BaseParseAPI.getString("device_number", itemObj);
					info.date = getDateByFormat(BaseParseAPI.getString("date", itemObj), YMD);
					info.count = BaseParseAPI.getInt("count", itemObj);
					info.app_name = BaseParseAPI.getString("app_name", itemObj);
					info.app_version = BaseParseAPI.getString("app_version", itemObj);
					info.android_version = BaseParseAPI.getString("android_version", itemObj);
					info.manufacturer = BaseParseAPI.getString("manufacturer", itemObj);
					info.model = BaseParseAPI.getString("model", itemObj);
					info.update_date = getDateByFormat(BaseParseAPI.getString("update_date", itemObj), null);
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
