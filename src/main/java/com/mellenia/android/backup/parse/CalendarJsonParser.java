/*
 * Parses server JSON responses into calendar beans. A list response is an object with the paging
 * fields "total", "count" and "page" and an array "result_list", and each element is passed to
 * CalendarBean.toBean or CalendarEventBean.toBean. An empty response gives null. Malformed JSON
 * gives the list built so far, which may be empty, rather than null.
 */
package com.mellenia.android.backup.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析云端的日历及日历事件(列表项为 CalendarBean / CalendarEventBean 的 JSON)
 */
public class CalendarJsonParser extends BaseParseAPI {

	/**
	 * 解析出分页的日历(pages 为 null 时不取分页信息)
	 */
	public static List<IBackupBean> parseCalendars(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lCalendars = null;
		if(!TextUtils.isEmpty(response)){
			lCalendars = new ArrayList<IBackupBean>();
			try {
				// On a JSONException at any step, the elements parsed before it stay in the
				// returned list, and pages may be partly filled.
				JSONObject jsonObject = new JSONObject(response);
				//取得分页的信息
				readPages(jsonObject, pages);
				//取得日历的列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					CalendarBean lCalendarBean = new CalendarBean();
					lCalendarBean.toBean(jsonArray.getJSONObject(i));
					lCalendars.add(lCalendarBean);
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return lCalendars;
	}

	/**
	 * 解析出分页的日历
	 */
	public static List<IBackupBean> parseCalendarList(final String response, PageNumberBean pages) {
		return parseCalendars(response, pages);
	}

	/**
	 * 解析出分页的日历事件
	 */
	public static List<IBackupBean> parseEvents(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lEvents = null;
		if(!TextUtils.isEmpty(response)){
			lEvents = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject = new JSONObject(response);
				//取得分页的信息
				readPages(jsonObject, pages);
				//取得日历事件的列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					CalendarEventBean lEventBean = new CalendarEventBean();
					lEventBean.toBean(jsonArray.getJSONObject(i));
					lEvents.add(lEventBean);
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return lEvents;
	}

	/**
	 * 解析出日历的信息
	 */
	public static CalendarBean parseCalendar(final String response) {
		CalendarBean lCalendar = null;
		if(!TextUtils.isEmpty(response)){
			try {
				lCalendar = new CalendarBean();
				// A response that is not valid JSON gives null rather than an empty CalendarBean.
				lCalendar.toBean(new JSONObject(response));
			} catch (JSONException e){
				e.printStackTrace();
				lCalendar = null;
			}
		}
		return lCalendar;
	}

	/**
	 * 取得分页的信息(count: 页数, page: 当前页, total: 条数)
	 */
	private static void readPages(JSONObject jsonObject, PageNumberBean pages) throws JSONException {
		if (pages == null) {
			return;
		}
		// "total" is optional, but "count" and "page" are required. If either is missing, getInt
		// throws, and the caller returns an empty list without reading "result_list".
		if (jsonObject.has("total")) {
			pages.setTotalCount(jsonObject.getLong("total"));
		}
		pages.setTotalPage(jsonObject.getInt("count"));
		pages.setCurrentPage(jsonObject.getInt("page"));
	}
}
