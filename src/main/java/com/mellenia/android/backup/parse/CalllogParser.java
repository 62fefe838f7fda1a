/*
 * Parses call-log JSON from the backup service into beans, filling the caller's PageNumberBean
 * with paging data from list responses. parseCalllogs builds short IBCalllogBean entries inline
 * (id, number, name, date). parsePagedCalllogs, also reached through parseCalllogPage, shares
 * parseCalllogObject with parseCalllog to build the full CalllogBean. JSON and null-pointer
 * failures are printed and swallowed, which leaves null, partial lists or partly set beans.
 */
package com.mellenia.android.backup.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBCalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalllogParser extends BaseParseAPI {

	/**
	 * 解析出全部的通话记录
	 */
	public static List<IBackupBean> parseCalllogs(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lCalllogs = null;
		// Only a null or empty response gives null; otherwise a list is returned, even when
		// parsing fails at once.
		if(!TextUtils.isEmpty(response)){
			lCalllogs = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//取得通话记录的列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				JSONObject jsonTemp = null;
				IBCalllogBean lCalllogBean = null;
				// One try block covers every item, so a missing key in the third of ten items
				// returns just the first two.
				for(int i = 0; i < count; i++) {
					jsonTemp = jsonArray.getJSONObject(i);
					lCalllogBean = new IBCalllogBean();
					lCalllogBean.setId(jsonTemp.getLong("id"));
					lCalllogBean.setNumber(jsonTemp.getString("number"));
					lCalllogBean.setCachedname(jsonTemp.getString("name"));
					lCalllogBean.setDate(jsonTemp.getLong("date"));
					lCalllogs.add(lCalllogBean);
				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lCalllogs;
	}

	/**
	 * 解析出分页的通话记录
	 */
	public static List<IBackupBean> parseCalllogPage(final String response, PageNumberBean pages) {
		// Gives the same result as parsePagedCalllogs, including the optional total.
		return parsePagedCalllogs(response, pages);
	}
	
	/**
	 * 解析出分页的通话记录
	 */
	public static List<IBackupBean> parsePagedCalllogs(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lCalllogs = null;
		if(!TextUtils.isEmpty(response)){
			lCalllogs = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				if (jsonObject.has("total")) {
					pages.setTotalCount(jsonObject.getLong("total"));
				}
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//取得通话记录的列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					// Per-item failures are absorbed by parseCalllogObject, so each element that
					// is a JSON object adds a bean, possibly partly filled.
					lCalllogs.add(parseCalllogObject(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lCalllogs;
	}

	/**
	 * 解析出通话记录的信息
	 */
	public static CalllogBean parseCalllog(final String response){
		CalllogBean lCalllog = null;
		if(!TextUtils.isEmpty(response)){
			try {
				lCalllog = parseCalllogObject(new JSONObject(response));
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lCalllog;
	}
	
	/**
	 * 解析出通话记录的信息
	 */
	private static CalllogBean parseCalllogObject(JSONObject jsoncalllog){
		CalllogBean lCalllogBean = null;
		if(jsoncalllog == null){
			return null;
		}
		lCalllogBean = new CalllogBean();
		// The first missing or mistyped key stops the remaining setters; the bean is still
		// returned with earlier fields set and the rest at defaults.
		try {
			lCalllogBean.setId(jsoncalllog.getLong("id"));
			lCalllogBean.setType(jsoncalllog.getInt("type"));
			lCalllogBean.setNumber(jsoncalllog.getString("number"));
			lCalllogBean.setDuration(jsoncalllog.getInt("duration"));
			lCalllogBean.setNews(jsoncalllog.getInt("new"));
			lCalllogBean.setCachedname(jsoncalllog.getString("name"));
			lCalllogBean.setCachednumbertype(jsoncalllog.getInt("numbertype"));
			lCalllogBean.setCachednumberlabel(jsoncalllog.getString("numberlabel"));
			lCalllogBean.setSimid(jsoncalllog.getInt("simid"));
			lCalllogBean.setMissedCount(jsoncalllog.getInt("missed_count"));
			lCalllogBean.setIsRead(jsoncalllog.getInt("is_read"));
			lCalllogBean.setGeocodedLocation(jsoncalllog.getString("geocoded_location"));
			lCalllogBean.setDate(jsoncalllog.getLong("date"));
			// total_count is optional and read last, so its absence never affects the other
			// fields.
			if (jsoncalllog.has("total_count")) {
				lCalllogBean.setTotalCount(jsoncalllog.getInt("total_count"));
			}
		} catch (JSONException e){
			e.printStackTrace();
		} // end try-catch block
		return lCalllogBean;
	}
	
}
