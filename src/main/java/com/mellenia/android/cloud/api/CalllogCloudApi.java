/*
 * Wraps the cloud call-log endpoints in the same pattern as the calendar API. Each static method
 * builds a fresh RequestParams, adds its own filters, appends the shared credentials with
 * addAuthParams, and passes the path and callback on. Counts, number groups, statistics and
 * contact groups go through requestNoAddList. Lists, details, adds and deletes go through request.
 * Records are turned into form fields by buildCalllogParams, and batch deletes send their ids or
 * numbers as one JSON array string.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 云备份通话记录接口
 *
 */
public class CalllogCloudApi extends BaseCloudApi{

	/**
	 * 返回云备份通话数量
	 * @param callBack
	 */
	public static void getCount(RequestCallBack callBack){

		RequestParams requestParams = new RequestParams();

		addAuthParams(requestParams);

		requestNoAddList("/api/CloudCalllog/GetCount", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取数据同步最新时间
	 * @param callBack
	 */
	public static void getLastSyncTime(RequestCallBack callBack){

		RequestParams requestParams = new RequestParams();

		addAuthParams(requestParams);

		request("/api/CloudCalllog/GetLastSyncTime", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取通话记录列表(加入时间的过滤)
	 * @param callBack
	 */
	public static void getBackupList(RequestCallBack callBack, long last_date, int page_index){

		RequestParams requestParams = new RequestParams();

		// last_date filters only when it is positive; 0 or below sends no date filter. Pages are
		// fixed at 20 records.
		if(last_date>0){
			requestParams.put("last_date", String.valueOf(last_date));
		}

		requestParams.put("page_index", String.valueOf(page_index));
		requestParams.put("page_size", String.valueOf(20));

		addAuthParams(requestParams);

		request("/api/CloudCalllog/GetBackupList", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取备份的号码分组列表
	 * @param callBack
	 * @param page_index
	 */
	public static void getNumberGroupList(RequestCallBack callBack, String search_key, int page_index){

		RequestParams requestParams = new RequestParams();

		// A null or empty key is left out, so the groups are not filtered by text.
		if(search_key!=null && !search_key.isEmpty()){
			requestParams.put("search_key", String.valueOf(search_key));
		}

		requestParams.put("page_index", String.valueOf(page_index));
		requestParams.put("page_size", String.valueOf(20));

		addAuthParams(requestParams);

		requestNoAddList("/api/CloudCalllog/GetNumberGroupList", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取通话记录列表
	 * @param callBack 回调
	 * @param search_type 搜索类型，只有0到4之间才传给服务器
	 * @param page_index
	 */
	public static void getList(RequestCallBack callBack, int search_type, String search_key, int page_index){

		RequestParams requestParams = new RequestParams();

		// Only search_type values from 0 to 4 are sent; for example, 2 goes out as "2". A value of
		// -1 or 5 is dropped silently, and the request then has no type filter.
		if(search_type>=0 && search_type<=4){
			requestParams.put("search_type", String.valueOf(search_type));
		}

		if(search_key!=null && !search_key.isEmpty()){
			requestParams.put("search_key", String.valueOf(search_key));
		}

		requestParams.put("page_index", String.valueOf(page_index));
		requestParams.put("page_size", String.valueOf(20));

		addAuthParams(requestParams);

		request("/api/CloudCalllog/GetList", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取通话记录详情
	 * @param callBack 回调
	 * @param id 记录ID
	 */
	public static void getDetail(RequestCallBack callBack, long id) {

		RequestParams requestParams = new RequestParams();
		// The id is sent as given with no range check.
		requestParams.put("id", String.valueOf(id));
		addAuthParams(requestParams);

		request("/api/CloudCalllog/GetDetail", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 向云备份中添加一条通话记录
	 * @param callBack 回调
	 * @param bean 通话记录数据
	 */
	public static void add(RequestCallBack callBack, CalllogBean bean){

		// buildCalllogParams returns an empty set for a null bean, so a null bean still sends an
		// add request carrying only the credentials.
		RequestParams requestParams = buildCalllogParams(bean);
		addAuthParams(requestParams);

		request("/api/CloudCalllog/Add", "POST", null, requestParams, null, callBack);

	}


	/**
	 * 根据ID数组删除通话记录备份
	 * @param callBack 回调
	 * @param id_arr ID数组
	 * @return 列表为空时返回false
	 */
	public static boolean batchDelete(RequestCallBack callBack, ArrayList<Long> id_arr) {

		// A null or empty list returns false and sends nothing.
		if(id_arr==null || id_arr.size()<=0) return false;

		RequestParams requestParams = new RequestParams();

		// The ids become one JSON array string; for example, ids 10 and 11 give id_arr "[10,11]".
		JSONArray jsonArray = new JSONArray();
		for (Long id : id_arr) {
			jsonArray.put(id);
		}

		requestParams.put("id_arr", String.valueOf(jsonArray));

		addAuthParams(requestParams);

		request("/api/CloudCalllog/BatchDelete", "POST", null, requestParams, null, callBack);

		return true;
	}

	/**
	 * 根据电话号码批量删除云备份中的通话记录
	 * @param callBack
	 * @param number_arr 号码数组
	 * @return 列表为空时返回false
	 */
	public static boolean batchDeleteNumber(RequestCallBack callBack, ArrayList<String> number_arr) {

		if(number_arr==null || number_arr.size()<=0) return false;

		RequestParams requestParams = new RequestParams();

		// The numbers stay JSON strings; for example, "123" and "456" give number_arr
		// ["123","456"].
		JSONArray jsonArray = new JSONArray();
		for (String number : number_arr) {
			jsonArray.put(number);
		}

		requestParams.put("number_arr", String.valueOf(jsonArray));

		addAuthParams(requestParams);

		request("/api/CloudCalllog/BatchDeleteNumber", "POST", null, requestParams, null, callBack);

		return true;
	}

	/**
	 * 构建通话记录参数
	 * @param bean 通话记录数据
	 * @return
	 */
	private static RequestParams buildCalllogParams(CalllogBean bean){

		// Several field names differ from the bean's getters: the cached name is sent as name, the
		// cached number type as numbertype, and getNews as new. Name, number label and geocoded
		// location are left out when null or empty. Every other field is always sent, and a null
		// bean leaves the set empty.
		RequestParams requestParams = new RequestParams();

		if(bean!=null){

			requestParams.put("type", String.valueOf(bean.getType()));
			requestParams.put("number", String.valueOf(bean.getNumber()));
			requestParams.put("duration", String.valueOf(bean.getDuration()));
			requestParams.put("new", String.valueOf(bean.getNews()));

			if(bean.getCachedname()!=null && bean.getCachedname().length()>0){
				requestParams.put("name", String.valueOf(bean.getCachedname()));
			}

			requestParams.put("numbertype", String.valueOf(bean.getCachednumbertype()));

			if(bean.getCachednumberlabel()!=null && bean.getCachednumberlabel().length()>0){
				requestParams.put("numberlabel", String.valueOf(bean.getCachednumberlabel()));
			}

			requestParams.put("simid", String.valueOf(bean.getSimid()));
			requestParams.put("missed_count", String.valueOf(bean.getMissedCount()));
			requestParams.put("is_read", String.valueOf(bean.getIsRead()));

			if(bean.getGeocodedLocation()!=null && bean.getGeocodedLocation().length()>0){
				requestParams.put("geocoded_location", String.valueOf(bean.getGeocodedLocation()));
			}

			requestParams.put("date", String.valueOf(bean.getDate()));

		}

		return requestParams;
	}

	/**
	 * 返回指定号码的各种类型的通话的数量
	 * @param callBack
	 * @param number 对方号码
	 */
	public static void getStatisticCount(RequestCallBack callBack, String number){

		RequestParams requestParams = new RequestParams();
		// A null number is sent as the text "null", because String.valueOf on a null String
		// reference returns that text. getStatisticTime below does the same.
		requestParams.put("number", String.valueOf(number));
		addAuthParams(requestParams);

		requestNoAddList("/api/CloudCalllog/GetStatisticCount", "POST", null, requestParams, null, callBack);

	}

	/**
	 * 获取指定号码的通话的总时长及最长通话时长
	 * @param callBack
	 * @param number 对方号码
	 */
	public static void getStatisticTime(RequestCallBack callBack, String number){

		RequestParams requestParams = new RequestParams();
		requestParams.put("number", String.valueOf(number));
		addAuthParams(requestParams);

		requestNoAddList("/api/CloudCalllog/GetStatisticTime", "POST", null, requestParams, null, callBack);

	}


	/**
	 * 获取服务器保存的通话记录联系人分组
	 * @param callBack
	 */
	public static void getContactGroup(RequestCallBack callBack){

		// setUrlCache is given the callback and the same path as the request below, before the
		// request is issued. Keep the two path strings in step when changing the endpoint.
		setUrlCache(callBack, "/api/CloudCalllog/GetContactGroup");

		RequestParams requestParams = new RequestParams();

		addAuthParams(requestParams);

		requestNoAddList("/api/CloudCalllog/GetContactGroup", "POST", null, requestParams, null, callBack);

	}

}
