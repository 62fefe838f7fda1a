/*
 * Turns JSON text from the backup service into alarm beans: either one alarm, or a page of alarms
 * plus paging data written into the caller's PageNumberBean. Both list and single parsing pass
 * each alarm object through parseAlarmObject, so a field change there affects both. Errors are
 * printed and swallowed rather than thrown, so callers get null for an empty response and
 * otherwise a list or bean that may be only partly filled.
 */
package com.mellenia.android.backup.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmParser extends BaseParseAPI {

	/**
	 * 解析全部的报警列表
	 */
	public static List<IBackupBean> parseAlarms(final String response, PageNumberBean pages) {
		return parsePagedAlarms(response, pages);
	}
	
	/**
	 * 解析分页的闹钟列表
	 */
	public static List<IBackupBean> parsePagedAlarms(final String response, PageNumberBean pages) {
		ArrayList<IBackupBean> lAlarms = null;
		if(!TextUtils.isEmpty(response)){
			lAlarms = new ArrayList<IBackupBean>();
			try {
				JSONObject jsonObject =  new JSONObject(response);
				//取得分页的信息
				if (jsonObject.has("total")) {
					// total is optional, and without it the caller's earlier total count is kept.
					// A missing count or page ends parsing before any alarm is read, leaving an
					// empty list.
					pages.setTotalCount(jsonObject.getLong("total"));
				}
				pages.setTotalPage(jsonObject.getInt("count"));
				pages.setCurrentPage(jsonObject.getInt("page"));
				//闹钟数据列表
				JSONArray jsonArray = jsonObject.getJSONArray("result_list");
				final int count = jsonArray.length();
				for(int i = 0; i < count; i++) {
					// A non-object element throws here and ends the loop, so the list keeps only
					// the alarms before it. A missing field inside an element does not stop the
					// loop, because parseAlarmObject absorbs that error.
					lAlarms.add(parseAlarmObject(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lAlarms;
	}
	
	/**
	 * 解析出闹钟信息的Bean
	 */
	public static AlarmBean parseAlarm(final String response){
		AlarmBean lAlarm = null;
		if(!TextUtils.isEmpty(response)){
			try {
				lAlarm = parseAlarmObject(new JSONObject(response));
			} catch (JSONException e){
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return lAlarm;
	}
	
	private static AlarmBean parseAlarmObject(JSONObject jsonalarm){
		AlarmBean lAlarmBean = null;
		if(jsonalarm == null){
			return null;
		}
		lAlarmBean = new AlarmBean();
		// The first missing or mistyped key ends the block, but the bean is still returned, with
		// earlier setters applied and later fields at their defaults.
		try {
			lAlarmBean.setId(jsonalarm.getLong("local_id"));
			lAlarmBean.setMessage(jsonalarm.getString("message"));
			lAlarmBean.setAlert(jsonalarm.getString("alert"));
			lAlarmBean.setHour(jsonalarm.getInt("hour"));
			lAlarmBean.setMinutes(jsonalarm.getInt("minutes"));
			lAlarmBean.setDaysofweek(jsonalarm.getInt("daysofweek"));
			lAlarmBean.setAlarmtime(jsonalarm.getLong("alarmtime"));
			lAlarmBean.setVibrate(jsonalarm.getInt("vibrate"));
			lAlarmBean.setEnabled(jsonalarm.getInt("enabled"));
		} catch (JSONException e){
			e.printStackTrace();
		} // end try-catch block
		return lAlarmBean;
	}

}
