/*
 * Parses a paged donation list from JSON text into UserDonationBean entries. It updates the
 * caller's PageNumberBean first, and reads each entry's optional user object through
 * UserCenterParseAPI.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.bean.user.UserDonationBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捐赠
 *
 */
public class UserDonationParseAPI extends BaseParseAPI {

	/**
	 * 获取捐赠列表
	 * @param content
	 * @param pageNum
	 * @return
	 */
	public static List<BaseBean> getList(String content, PageNumberBean pageNum) {
		List<BaseBean> list = null;

		// Null or blank content gives null. A JSONException or NullPointerException partway
		// through is only logged, and the method returns the items built so far.
		if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
			list = new ArrayList<BaseBean>();
			try {
				JSONObject root = new JSONObject(content);
				if (pageNum!=null) {
					pageNum.setTotalPage(root.getInt(PAGECOUNT));
					pageNum.setCurrentPage(root.getInt(CURRPAGE));
				}

				JSONArray resultList = root.getJSONArray(RESULT_LIST);
				int size = resultList.length();
				JSONObject itemObj = null;
				UserDonationBean info = null;
				for (int i=0; i<size; i++) {
					itemObj = resultList.getJSONObject(i);
					info = new UserDonationBean();
					info.setId(itemObj.getLong("id"));
					info.device_number = BaseParseAPI.getString("device_number", itemObj);
					info.orderNo = BaseParseAPI.getString("order_no", itemObj);
					// price is required: getDouble throws for a missing or non-numeric value,
					// which ends the loop at this entry.
					info.price = itemObj.getDouble("price");
					// Checking both has and isNull skips an absent user and a JSON null user
					// alike, leaving info.user unset instead of aborting the whole list.
					if (itemObj.has("user") && !itemObj.isNull("user")) {
						info.user = UserCenterParseAPI.getUserBaseInfo(itemObj.getJSONObject("user"));
					}
					info.app_name = BaseParseAPI.getString("app_name", itemObj);
					info.app_version = BaseParseAPI.getString("app_version", itemObj);
					info.date = getDateByFormat(BaseParseAPI.getString("date", itemObj), null);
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
