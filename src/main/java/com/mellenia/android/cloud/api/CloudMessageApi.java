/*
 * Issues the authenticated POST requests for messages stored in the cloud: counts, last sync time,
 * paged backup, group and per-address lists, details, adding one message, and batch deletes by id
 * or by address. Each method builds a RequestParams, appends addAuthParams and passes it to
 * request or requestNoAddList along with the caller's RequestCallBack, which is the only way
 * results come back. Methods that guard their input send nothing on null or empty input, and the
 * batch deletes then return false.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;

public class CloudMessageApi extends BaseCloudApi {

	public static void getMessageCount(RequestCallBack callBack,int type){
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(type));
		addAuthParams(params);
		requestNoAddList("/api/CloudMessage/GetCount", "POST", null, params, null, callBack);
	}
	
	public static void getLastSyncTime(RequestCallBack callBack){
		RequestParams params = new RequestParams();
		addAuthParams(params);
		request("/api/CloudMessage/GetLastSyncTime", "POST", null, params, null, callBack);
	}
	
	public static void getBackupList(RequestCallBack callBack,long lastDate,int pageIndex){
		RequestParams params = new RequestParams();
		// A lastDate of 0 or below leaves last_date out; paging is fixed at 20 per page, so
		// pageIndex alone selects the page.
		if (lastDate > 0){
			params.put("last_date", String.valueOf(lastDate));
		}
		params.put("page_index", String.valueOf(pageIndex));
		params.put("page_size", String.valueOf(20));
		addAuthParams(params);
		request("/api/CloudMessage/GetBackupList", "POST", null, params, null, callBack);
	}
	
	public static void getGroupList(RequestCallBack callBack,String searchKeys,int pageIndex){
		RequestParams params = new RequestParams();
		// search_key is left out when it is null or empty.
		if (null != searchKeys && !searchKeys.isEmpty()){
			params.put("search_key", String.valueOf(searchKeys));
		}
		params.put("page_index", String.valueOf(pageIndex));
		params.put("page_size", String.valueOf(20));
		addAuthParams(params);
		request("/api/CloudMessage/GetGroupList", "POST", null, params, null, callBack);
	}
	
	public static void getListByAddress(RequestCallBack callBack,String address,int pageIndex){
		// A null or empty address sends nothing and callBack is not invoked; a whitespace-only
		// address is still sent, unlike in getStatisticAddressCount.
		if(null != address && address.length() > 0){
			RequestParams params = new RequestParams();
			params.put("address", String.valueOf(address));
			params.put("page_index", String.valueOf(pageIndex));
			params.put("page_size", String.valueOf(20));
			addAuthParams(params);
			request("/api/CloudMessage/GetListByAddress", "POST", null, params, null, callBack);
		}
	}
	
	public static void getDetail(RequestCallBack callBack,long id){
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));
		addAuthParams(params);
		request("/api/CloudMessage/GetDetail", "POST", null, params, null, callBack);
	}
	
	public static void addMessage(RequestCallBack callBack,MessageBean message){
		// A null message yields params with only the auth fields, since buildMessageParams adds
		// message fields only for a non-null bean.
		RequestParams params = buildMessageParams(message);
		addAuthParams(params);
		request("/api/CloudMessage/Add", "POST", null, params, null, callBack);
	}
	
	public static boolean batchDeleteId(RequestCallBack callBack,ArrayList<Long> ids){
		boolean ret = false;
		// Returns false and sends nothing for null or empty input; otherwise the ids go as a JSON
		// array string, e.g. "[4,9]", and true means only that the request was issued.
		if (null != ids && ids.size() > 0){
			RequestParams params = new RequestParams();
			JSONArray array = new JSONArray();
			for (Long id : ids) {
				array.put(id);
			}
			params.put("id_arr", String.valueOf(array));
			addAuthParams(params);
			request("/api/CloudMessage/BatchDeleteId", "POST", null, params, null, callBack);
			
			ret = true;
		}
		return ret;
	}

	/**
	 * 构造记录参数
	 * @param message
	 * @return RequestParams
	 */
	private static RequestParams buildMessageParams(MessageBean message){
		RequestParams params = new RequestParams();
		if (null != message){
			// Null address and body are written back into the caller's bean as empty strings, so
			// they are sent as "" and not as the text "null" that String.valueOf would produce;
			// subject is instead left out when it is empty.
			if (null == message.getAddress()){ message.setAddress("");}
			if (null == message.getBody()) { message.setBody("");}
			params.put("thread_id", String.valueOf(message.getThreadId()));
			params.put("address", String.valueOf(message.getAddress()));
			if (null != message.getSubject() && message.getSubject().length() > 0){
				params.put("subject", String.valueOf(message.getSubject()));
			}
			params.put("body", String.valueOf(message.getBody()));
			params.put("read", String.valueOf(message.getRead()));
			params.put("type", String.valueOf(message.getType()));
			params.put("status", String.valueOf(message.getStatus()));
			params.put("protocol", String.valueOf(message.getProtocol()));
			params.put("reply_path_present", String.valueOf(message.getReplyPathPresent()));
			params.put("service_center", String.valueOf(message.getServiceSenter()));
			params.put("locked", String.valueOf(message.getLocked()));
			params.put("person", String.valueOf(message.getPerson()));
			params.put("seen", String.valueOf(message.getSeen()));
			params.put("advanced_seen", String.valueOf(message.getAdvancedSeen()));
			params.put("marker", String.valueOf(message.getMarker()));
			params.put("source", String.valueOf(message.getSource()));
			params.put("date_sent", String.valueOf(message.getDateSent()));
			params.put("out_time", String.valueOf(message.getOutTime()));
			params.put("timed", String.valueOf(message.getTimed()));
			params.put("date", String.valueOf(message.getDate()));
			params.put("deleted", String.valueOf(message.getDeleted()));
		}
		return params;
	}

	
	public static boolean batchDeleteAddress(RequestCallBack callBack,ArrayList<String> addresses){
		boolean ret = false;
		if (null != addresses && addresses.size() > 0){
			RequestParams params = new RequestParams();
			JSONArray array = new JSONArray();
			// Addresses are sent as one JSON array of strings under addr_arr, e.g. ["123","456"],
			// with the same false-on-empty contract as batchDeleteId.
			for (String address : addresses) {
				array.put(address);
			}
			params.put("addr_arr", String.valueOf(array));
			addAuthParams(params);
			request("/api/CloudMessage/BatchDeleteAddress", "POST", null, params, null, callBack);
			
			ret = true;
		}
		return ret;
	}
	
	public static void getStatisticAddressCount(RequestCallBack callBack,String address){
		// trim is used only for the emptiness check and the untrimmed address is what gets sent,
		// so "  " sends nothing while " 123 " is sent with its spaces.
		if (null != address && address.trim().length() > 0){
			RequestParams params = new RequestParams();
			params.put("address", String.valueOf(address));
			addAuthParams(params);
			requestNoAddList("/api/CloudMessage/GetStatisticAddressCount", "POST", null, params, null, callBack);
		}
	}
	
	public static void getContactGroup(RequestCallBack callBack){
		// The cache key is the same path as the request and is set on callBack before the request
		// starts.
		setUrlCache(callBack,"/api/CloudMessage/GetContactGroup");
		RequestParams params = new RequestParams();
		addAuthParams(params);
		requestNoAddList("/api/CloudMessage/GetContactGroup", "POST", null, params, null, callBack);
	}
}
