package com.mellenia.android.backup.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBContactBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析云备份联系人和分组的数据(/api/CloudContact/*)，联系人为IBContactBean/ContactBean的JSON
 */
public class ContactHttpQuery extends BaseParseAPI {

	/**
	 * 解析分页的联系人备份列表(列表项IBContactBean)
	 */
	public static List<IBackupBean> parseContacts(final String response, PageNumberBean pages) {
		return parseList(response, pages, 0);
	}

	/**
	 * 解析分页的联系人列表(ContactBean)
	 */
	public static List<IBackupBean> parseContactList(final String response, PageNumberBean pages) {
		return parseList(response, pages, 1);
	}

	/**
	 * 解析分组列表(ContactGroupsBean)
	 */
	public static List<IBackupBean> parseGroups(final String response, PageNumberBean pages) {
		return parseList(response, pages, 2);
	}

	/**
	 * 解析出联系人的信息
	 */
	public static ContactBean parseContact(final String response) {
		ContactBean lContact = null;
		if(!TextUtils.isEmpty(response)){
			try {
				lContact = new ContactBean(new JSONObject(response));
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return lContact;
	}

	/**
	 * 解析分组列表，取得分组标题对应的云端ID
	 */
	public static Map<String, Long> parseGroupIds(final String response) {
		Map<String, Long> lGroupIds = new HashMap<String, Long>();
		List<IBackupBean> lGroups = parseGroups(response, new PageNumberBean());
		if (lGroups != null) {
			for (IBackupBean lGroup : lGroups) {
				lGroupIds.put(((ContactGroupsBean) lGroup).getTitle(), lGroup.getId());
			}
		}
		return lGroupIds;
	}

	/**
	 * 解析分页的列表：type 0 IBContactBean，1 ContactBean，2 ContactGroupsBean
	 */
	private static List<IBackupBean> parseList(final String response, PageNumberBean pages, int type) {
		ArrayList<IBackupBean> lBeans = null;
		if(!TextUtils.isEmpty(response)){
			lBeans = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				if (jsonObject.has("total")) {
					pages.setTotalCount(jsonObject.getLong("total"));
				}
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//数据列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				JSONObject jsonTemp = null;
				for(int i = 0; i < count; i++) {
					jsonTemp = jsonArray.getJSONObject(i);
					if (type == 0) {
						lBeans.add(new IBContactBean(jsonTemp));
					} else if (type == 1) {
						lBeans.add(new ContactBean(jsonTemp));
					} else {
						ContactGroupsBean lGroup = new ContactGroupsBean();
						lGroup.toBean(jsonTemp);
						lGroup.setId(jsonTemp.getLong("id"));
						lBeans.add(lGroup);
					}
				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lBeans;
	}

}
