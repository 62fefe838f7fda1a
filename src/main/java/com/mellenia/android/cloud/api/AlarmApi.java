/*
 * Builds form parameters for each cloud alarm operation (count, paged backup list, search, detail,
 * add, update) and hands them to the inherited request helpers as POST calls. Each method fills a
 * fresh RequestParams and calls addAuthParams on it after the operation's own fields. The callback
 * is passed straight through, so results arrive only through cb. Add and update share
 * buildAlarmParams, so both send the same field set.
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 云网络备份和恢复。警铃管理
 */
public class AlarmApi extends BaseCloudApi {

	/**
	 * 获取当前用户已在云端备份的警铃量
	 */
	public static void getAlarmCount(RequestCallBack cb) {
		RequestParams p = new RequestParams();
		addAuthParams(p);
		String url = "/api/CloudAlarm/GetCount";
		requestNoAddList(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取备份数据
	 */
	public static void getAlarmBackupList(RequestCallBack cb, int pageIndex) {
		RequestParams p = new RequestParams();
		p.put("page_index", String.valueOf(pageIndex));
		// Page size is fixed at 20, and pageIndex is sent unchanged; for example, 3 becomes
		// page_index=3, page_size=20.
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudAlarm/GetBackupList";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 查找警铃列表数据
	 */
	public static void searchAlarms(RequestCallBack cb, String key,
			int pageIndex) {
		RequestParams p = new RequestParams();
		// A null or empty key leaves search_key out entirely rather than sending an empty value.
		if (key != null && !key.isEmpty()) {
			p.put("search_key", String.valueOf(key));
		}
		p.put("page_index", String.valueOf(pageIndex));
		p.put("page_size", String.valueOf(20));
		addAuthParams(p);
		String url = "/api/CloudAlarm/GetList";
		requestNoAddList(url, "POST", null, p, null, cb);
	}

	/**
	 * 获取警铃明细
	 */
	public static void getAlarmDetail(RequestCallBack cb, long id) {
		RequestParams p = new RequestParams();
		// The id goes under local_id, the same key buildAlarmParams fills from AlarmBean.getId().
		p.put("local_id", String.valueOf(id));
		addAuthParams(p);
		String url = "/api/CloudAlarm/GetDetail";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 添加备份
	 */
	public static void addAlarm(RequestCallBack cb, AlarmBean o) {
		RequestParams p = buildAlarmParams(o);
		addAuthParams(p);
		String url = "/api/CloudAlarm/Add";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 更新
	 */
	public static void updateAlarm(RequestCallBack cb, AlarmBean o) {
		RequestParams p = buildAlarmParams(o);
		addAuthParams(p);
		String url = "/api/CloudAlarm/Update";
		request(url, "POST", null, p, null, cb);
	}

	/**
	 * 编译警铃信息参数
	 */
	private static RequestParams buildAlarmParams(AlarmBean o) {
		RequestParams p = new RequestParams();
		// A null bean yields params with no alarm fields, and callers still send that request
		// after the auth params are added.
		if (o != null) {
			p.put("local_id", String.valueOf(o.getId()));
			if (o.getMessage() != null && o.getMessage().length() > 0) {
				p.put("message", String.valueOf(o.getMessage()));
			}
			if (o.getAlert() != null && o.getAlert().length() > 0) {
				p.put("alert", String.valueOf(o.getAlert()));
			}
			p.put("hour", String.valueOf(o.getHour()));
			p.put("minutes", String.valueOf(o.getMinutes()));
			p.put("daysofweek", String.valueOf(o.getDaysofweek()));
			p.put("alarmtime", String.valueOf(o.getAlarmtime()));
			p.put("vibrate", String.valueOf(o.getVibrate()));
			p.put("enabled", String.valueOf(o.getEnabled()));
		}
		return p;
	}

}
