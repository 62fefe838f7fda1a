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
 * 解析云备份日历和日历事件的数据(/api/CloudCalendar/*)，各项为CalendarBean/CalendarEventBean的JSON
 */
public class CalendarJsonParser extends BaseParseAPI {

	/**
	 * 解析日历列表，pages为null时不取分页信息
	 */
	public static List<IBackupBean> parseCalendars(final String response, PageNumberBean pages) {
		return parseList(response, pages, false);
	}

	/**
	 * 解析分页的日历列表
	 */
	public static List<IBackupBean> parseCalendarList(final String response, PageNumberBean pages) {
		return parseCalendars(response, pages);
	}

	/**
	 * 解析分页的日历事件列表
	 */
	public static List<IBackupBean> parseEvents(final String response, PageNumberBean pages) {
		return parseList(response, pages, true);
	}

	/**
	 * 解析出日历的信息
	 */
	public static CalendarBean parseCalendar(final String response) {
		CalendarBean lCalendar = null;
		if(!TextUtils.isEmpty(response)){
			try {
				lCalendar = new CalendarBean();
				lCalendar.toBean(new JSONObject(response));
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return lCalendar;
	}

	/**
	 * 解析分页的列表：events为true时各项为日历事件，否则为日历
	 */
	private static List<IBackupBean> parseList(final String response, PageNumberBean pages, boolean events) {
		ArrayList<IBackupBean> lBeans = null;
		if(!TextUtils.isEmpty(response)){
			lBeans = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				if (pages != null) {
					if (jsonObject.has("total")) {
						pages.setTotalCount(jsonObject.getLong("total"));
					}
					pages.setTotalPage(jsonObject.getInt("count"));
					pages.setCurrentPage(jsonObject.getInt("page"));
				}
				//数据列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				IBackupBean lBean = null;
				for(int i = 0; i < count; i++) {
					lBean = events ? new CalendarEventBean() : new CalendarBean();
					lBean.toBean(jsonArray.getJSONObject(i));
					lBeans.add(lBean);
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
