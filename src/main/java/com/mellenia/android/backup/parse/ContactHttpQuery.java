/*
 * Parses contact and group responses from the server. readList handles the shared wrapper: it
 * copies the paging fields into pages and returns "result_list", or null for an empty or malformed
 * response. The parse methods build one bean per element: IBContactBean in parseContacts,
 * ContactBean in parseContactList, and ContactGroupsBean with its id from "id" in parseGroups.
 * parseGroupIds reduces the groups to a title-to-id map.
 */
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
 * 解析云端的联系人及联系人分组(列表项为 IBContactBean / ContactGroupsBean 的 JSON)
 */
public class ContactHttpQuery extends BaseParseAPI {

	/**
	 * 解析出分页的联系人(IBContactBean)
	 */
	public static List<IBackupBean> parseContacts(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lContacts = null;
		JSONArray jsonArray = readList(response, pages);
		// A null array from readList gives a null result. An element that fails to parse stops the
		// loop, and the contacts built before it are returned.
		if (jsonArray != null) {
			lContacts = new ArrayList<IBackupBean>();
			try {
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					lContacts.add(new IBContactBean(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return lContacts;
	}

	/**
	 * 解析出分页的联系人(ContactBean, 云端联系人列表用)
	 */
	public static List<IBackupBean> parseContactList(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lContacts = null;
		JSONArray jsonArray = readList(response, pages);
		if (jsonArray != null) {
			lContacts = new ArrayList<IBackupBean>();
			try {
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					lContacts.add(new ContactBean(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return lContacts;
	}

	/**
	 * 解析出分页的联系人分组
	 */
	public static List<IBackupBean> parseGroups(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lGroups = null;
		JSONArray jsonArray = readList(response, pages);
		if (jsonArray != null) {
			lGroups = new ArrayList<IBackupBean>();
			try {
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					JSONObject jsonTemp = jsonArray.getJSONObject(i);
					ContactGroupsBean lGroupBean = new ContactGroupsBean();
					lGroupBean.toBean(jsonTemp);
					// The id is set after toBean, so the value under "id" always ends up on the
					// bean. A missing "id" throws and ends the loop.
					lGroupBean.setId(jsonTemp.getLong("id"));
					lGroups.add(lGroupBean);
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return lGroups;
	}

	/**
	 * 解析出分组的标题与云端ID的对应
	 */
	public static Map<String, Long> parseGroupIds(final String response) {
		Map<String, Long> lGroupIds = new HashMap<String, Long>();
		// pages is null, so the paging fields are not read.
		List<IBackupBean> lGroups = parseGroups(response, null);
		if (lGroups != null) {
			for (IBackupBean lGroup : lGroups) {
				// When titles repeat, the later group's id replaces the earlier one. The map is
				// empty rather than null when nothing parses.
				lGroupIds.put(((ContactGroupsBean) lGroup).getTitle(), Long.valueOf(lGroup.getId()));
			}
		}
		return lGroupIds;
	}

	/**
	 * 解析出联系人的信息
	 */
	public static ContactBean parseContact(final String response) {
		ContactBean lContact = null;
		if(!TextUtils.isEmpty(response)){
			try {
				// Invalid JSON gives null.
				lContact = new ContactBean(new JSONObject(response));
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return lContact;
	}

	/**
	 * 取得分页的信息(pages 为 null 时不取)及 result_list
	 */
	private static JSONArray readList(final String response, PageNumberBean pages) {
		if(TextUtils.isEmpty(response)){
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (pages != null) {
				if (jsonObject.has("total")) {
					pages.setTotalCount(jsonObject.getLong("total"));
				}
				// A missing "count" or "page" rejects the whole response, even though
				// "result_list" may be present.
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
			}
			return jsonObject.getJSONArray("result_list");
		} catch (JSONException e){
			e.printStackTrace();
		}
		return null;
	}
}
