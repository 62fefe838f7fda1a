/*
 * Builds and sends the authenticated POST requests for cloud contact groups and contacts. Each
 * public method fills a RequestParams with form fields, calls addAuthParams on it, then passes the
 * path, method and params to request or requestNoAddList from BaseCloudApi, so results come back
 * only through the supplied RequestCallBack. Group writes share buildGroupParams and contact
 * writes share buildContactParams, and the update variants add an id field on top of those shared
 * fields. Paged calls always send a page_size of 20, and optional filters are sent only when they
 * hold a value.
 */
package com.mellenia.android.cloud.api;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CloudContactApi extends BaseCloudApi {

	/**
	 * 获取分组和联系人数量（云）
	 * @param callBack
	 * @return void
	 */
	public static void getGroupAndContactCount(RequestCallBack callBack){
		RequestParams params = new RequestParams();
		addAuthParams(params);
		request("/api/CloudContact/GetGroupAndContactCount", "POST", null, params, null, callBack);
	}

	/**
	 * 获取分组列表（云）
	 * @param callBack
	 * @return void
	 */
	public static void getGroupListAll(RequestCallBack callBack){
		RequestParams params = new RequestParams();
		addAuthParams(params);
		request("/api/CloudContact/GetGroupListAll", "POST", null, params, null, callBack);
	}
	
	/**
	 * 添加分组
	 * @param callBack
	 * @return void
	 */
	public static void addGroup(RequestCallBack callBack,ContactGroupsBean contactGroup){
		// For a null group the params carry no group fields, so only what addAuthParams adds is
		// sent.
		RequestParams params = buildGroupParams(contactGroup);
		if (null != params){
			addAuthParams(params);
			request("/api/CloudContact/AddGroup", "POST", null, params, null, callBack);
		}
	}
	
	/**
	 * 修改分组
	 * @param callBack
	 * @param contactGroup
	 * @return void
	 */
	public static void updateGroup(RequestCallBack callBack,ContactGroupsBean contactGroup){
		RequestParams params = buildGroupParams(contactGroup);
		if (null != params){
			// The id is added after the shared group fields so that one builder serves both add
			// and update; contactGroup must not be null here because getId is called on it
			// directly.
			params.put("id", String.valueOf(contactGroup.getId()));
			addAuthParams(params);
			request("/api/CloudContact/UpdateGroup", "POST", null, params, null, callBack);
		}
	}
	
	/**
	 * 构造参数
	 * @param contactGroup
	 * @return RequestParams
	 */
	private static RequestParams buildGroupParams(ContactGroupsBean contactGroup){
		RequestParams params = new RequestParams();
		if (null != contactGroup){
			params.put("title", String.valueOf(contactGroup.getTitle()));
			// notes is left out for null or empty text rather than sent blank, while title,
			// visible and favorites are always sent when a group is given.
			if (null != contactGroup.getNotes() && contactGroup.getNotes().length() > 0){
				params.put("notes", String.valueOf(contactGroup.getNotes()));
			}
			params.put("visible", String.valueOf(contactGroup.getVisible()));
			params.put("favorites", String.valueOf(contactGroup.getFavorites()));
		}
		return params;
	}
	
	/**
	 * 获取联系人总数（云）
	 * @param callBack
	 * @return void
	 */
	public static void getContactCount(RequestCallBack callBack){
		RequestParams params = new RequestParams();
		addAuthParams(params);
		requestNoAddList("/api/CloudContact/GetContactCount", "POST", null, params, null, callBack);
	}

	/**
	 * 获取联系人备份信息列表（云）
	 * @param callBack
	 * @return void
	 */
	public static void getContactBackupList(RequestCallBack callBack,long lastDate,int pageIndex){
		RequestParams params = new RequestParams();
		// A lastDate of 0 or below leaves last_date out, so a first fetch sends only paging
		// fields; for example, lastDate 0 and pageIndex 1 give page_index "1" and page_size "20".
		if (lastDate > 0){
			params.put("last_date", String.valueOf(lastDate));
		}
		params.put("page_index", String.valueOf(pageIndex));
		params.put("page_size", String.valueOf(20));
		// page_size is fixed at 20 in every paged call of this class, so pageIndex is the only way
		// to move through the results.
		addAuthParams(params);
		request("/api/CloudContact/GetContactBackupList", "POST", null, params, null, callBack);
	}
	
	/**
	 * 获取联系人列表（云）
	 * @param callBack
	 * @return void
	 */
	public static void getContactList(RequestCallBack callBack,String searchKeys,int pageIndex){
		RequestParams params = new RequestParams();
		// search_key is sent only for a non-empty key; null or "" leaves the field out.
		if (null != searchKeys && !searchKeys.isEmpty()){
			params.put("search_key", String.valueOf(searchKeys));
		}
		params.put("page_index", String.valueOf(pageIndex));
		params.put("page_size", String.valueOf(20));
		addAuthParams(params);
		requestNoAddList("/api/CloudContact/GetContactList", "POST", null, params, null, callBack);
	}
	
	/**
	 * 获取联系人详情（云）
	 * @param callBack
	 * @param cloudContactId
	 * @return void
	 */
	public static void getContactDetail(RequestCallBack callBack,long cloudContactId){
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(cloudContactId));
		addAuthParams(params);
		request("/api/CloudContact/GetContactDetail", "POST", null, params, null, callBack);
	}
	
	/**
	 * 根据号码获取联系人信息
	 * @param callBack
	 * @param number
	 * @return void
	 */
	public static void getContactDetailByNumber(RequestCallBack callBack,String number){
		// A null number sends nothing and this call never invokes callBack; an empty string is
		// still sent.
		if(null != number){
			// The cache key is the endpoint path plus the number, e.g. number 5550100 gives
			// /api/CloudContact/GetContactDetailByNumber/5550100, and it is set on callBack before
			// the request starts.
			setUrlCache(callBack,"/api/CloudContact/GetContactDetailByNumber/" + number);
			RequestParams params = new RequestParams();
			params.put("number", String.valueOf(number));
			addAuthParams(params);
			request("/api/CloudContact/GetContactDetailByNumber", "POST", null, params, null, callBack);
		}
	}
	
	/**
	 * 新增联系人（云）
	 * @param callBack
	 * @param contact
	 * @return void
	 */
	public static void addContact(RequestCallBack callBack,ContactBean contact){
		// Fields come from buildContactParams, which reads the bean's date outside its null check,
		// so contact must not be null.
		RequestParams params = buildContactParams(contact);
		addAuthParams(params);
		request("/api/CloudContact/AddContact", "POST", null, params, null, callBack);
	}
	
	/**
	 * 更新联系人（云）
	 * @param callBack
	 * @param contact
	 * @param cloudDeleteIds
	 * @return void
	 */
	public static void updateContact(RequestCallBack callBack,ContactBean contact,ArrayList<Long> cloudDeleteIds){
		RequestParams params = buildContactParams(contact);
		addAuthParams(params);
		// Unlike add, update names the record by the bean's id; the photo and delete-id fields
		// below are extras that only update sends.
		params.put("id", String.valueOf(contact.getId()));
		
		// photo_url_new is sent only for a non-empty path, in addition to any photo_url that the
		// builder already put in.
		if (!TextUtils.isEmpty(contact.getNewUpdateIconPath())){
			params.put("photo_url_new", String.valueOf(contact.getNewUpdateIconPath()));
		}
		// Detail ids to remove are sent as one JSON array string, e.g. ids 3 and 7 become "[3,7]"
		// under del_id_arr; a null or empty list leaves the field out.
		if (null != cloudDeleteIds && cloudDeleteIds.size() > 0){
			JSONArray array = new JSONArray();
			for (Long id : cloudDeleteIds) {
				array.put(id);
			}
			params.put("del_id_arr", String.valueOf(array));
		}
		
		request("/api/CloudContact/UpdateContact", "POST", null, params, null, callBack);
	}

	/**
	 * 删除联系人（云）
	 * @param callBack
	 * @param contactId
	 * @return boolean
	 */
	public static boolean deleteContact(RequestCallBack callBack,long contactId){
		// The return value only tells whether a request was issued, not whether the server deleted
		// anything; an id of 0 or below returns false without a request, so callBack is not
		// invoked.
		boolean ret = false;
		if (contactId <= 0){return false;}
		
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(contactId));
		addAuthParams(params);
		request("/api/CloudContact/DeleteContact", "POST", null, params, null, callBack);
		
		ret = true;
		
		return ret;
	}
	
	/**
	 * 批量删除联系人（云）
	 * @param contactIds
	 * @return boolean
	 */
	public static boolean batchDeleteContact(RequestCallBack callBack,ArrayList<Long> contactIds){
		boolean ret = false;
		// A null or empty list returns false and sends nothing; otherwise the ids go as one JSON
		// array string under id_arr, e.g. "[12,15]", and true is returned as soon as the request
		// is issued.
		if (null != contactIds && contactIds.size() > 0){
			RequestParams params = new RequestParams();
			JSONArray array = new JSONArray();
			for (Long id : contactIds) {
				array.put(id);
			}
			params.put("id_arr", String.valueOf(array));
			addAuthParams(params);
			request("/api/CloudContact/BatchDeleteContact", "POST", null, params, null, callBack);
			
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 构造新增或修改时的参数
	 * @param contact
	 * @return RequestParams
	 */
	private static RequestParams buildContactParams(ContactBean contact){
		// Scalar fields are always sent for a non-null contact and are turned into text with
		// String.valueOf; photo_url alone is skipped when it is empty.
		RequestParams params = new RequestParams();
		if (null != contact){
			params.put("display_name", String.valueOf(contact.getDisplayName()));
			if (!TextUtils.isEmpty(contact.getPhotoUrl())){
				params.put("photo_url", String.valueOf(contact.getPhotoUrl()));
			}
			params.put("has_phone_number", String.valueOf(contact.getHasPhoneNumber()));
			params.put("times_contacted", String.valueOf(contact.getTimesContacted()));
			params.put("starred", String.valueOf(contact.getStarred()));
			params.put("custom_ringtone", String.valueOf(contact.getCustomRingtone()));
			params.put("send_to_voicemail", String.valueOf(contact.getSendToVoicemail()));
			params.put("last_time_contacted", String.valueOf(contact.getLastTimeContacted()));
			
			//account
			List<IBackupBean> accounts = contact.getAccountList();
			if (null != accounts && accounts.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean accountBean : accounts) {
					array.put(accountBean.toJsonObject());
				}
				params.put("account", String.valueOf(array.toString()));
			}
				
			//groups
			List<IBackupBean> groups = contact.getGroupList();
			if (null != groups && groups.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean groupBean : groups) {
					array.put(groupBean.toJsonObject());
				}
				params.put("grp", String.valueOf(array.toString()));
			}
			//phones
			List<IBackupBean> phones = contact.getPhoneList();
			if (null != phones && phones.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean phoneBean : phones) {
					array.put(phoneBean.toJsonObject());
				}
				params.put("phone", String.valueOf(array.toString()));
			}
			
			//emails
			List<IBackupBean> emails = contact.getMailList();
			if (null != emails && emails.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean emailBean : emails) {
					array.put(emailBean.toJsonObject());
				}
				params.put("email", String.valueOf(array.toString()));
			}
			
			//ims
			List<IBackupBean> ims = contact.getImList();
			if (null != ims && ims.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean imBean : ims) {
					array.put(imBean.toJsonObject());
				}
				params.put("im", String.valueOf(array.toString()));
			}
			
			//nicknames
			List<IBackupBean> nicknames = contact.getNickList();
			if (null != nicknames && nicknames.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean nickBean : nicknames) {
					array.put(nickBean.toJsonObject());
				}
				params.put("nick", String.valueOf(array.toString()));
			}
			
			//notes
			List<IBackupBean> notes = contact.getNoteList();
			if (null != notes && notes.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean noteBean : notes) {
					array.put(noteBean.toJsonObject());
				}
				params.put("note", String.valueOf(array.toString()));
			}
			
			//orgs
			List<IBackupBean> orgs = contact.getOrgList();
			if (null != orgs && orgs.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean orgBean : orgs) {
					array.put(orgBean.toJsonObject());
				}
				params.put("org", String.valueOf(array.toString()));
			}
			
			//events
			List<IBackupBean> events = contact.getEventList();
			if (null != events && events.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean eventBean : events) {
					array.put(eventBean.toJsonObject());
				}
				params.put("event", String.valueOf(array.toString()));
			}
			
			//relations
			List<IBackupBean> relations = contact.getRelaList();
			if (null != relations && relations.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean relaBean : relations) {
					array.put(relaBean.toJsonObject());
				}
				params.put("relation", String.valueOf(array.toString()));
			}
			
			//stru names
			List<IBackupBean> stru_names = contact.getStruNameList();
			if (null != stru_names && stru_names.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean struBean : stru_names) {
					array.put(struBean.toJsonObject());
				}
				params.put("struname", String.valueOf(array.toString()));
			}
			
			//postals 
			List<IBackupBean> postals = contact.getPostalList();
			if (null != postals && postals.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean postBean : postals) {
					array.put(postBean.toJsonObject());
				}
				params.put("postal", String.valueOf(array.toString()));
			}
			
			//webs
			List<IBackupBean> webs = contact.getWebList();
			if (null != webs && webs.size() > 0){
				JSONArray array = new JSONArray();
				for (IBackupBean webBean : webs) {
					array.put(webBean.toJsonObject());
				}
				params.put("web", String.valueOf(array.toString()));
			}
		}
		// date is added on every call and read straight from the bean, so it is the one field
		// outside the null check and needs a non-null contact.
		params.put("date", String.valueOf(contact.getDate()));
		return params;
	}

}
