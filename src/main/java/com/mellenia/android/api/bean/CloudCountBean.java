package com.mellenia.android.api.bean;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各类备份数据的个数(本地/备份文件/云端), 每类带获取日期.
 * <p>类型: contact, calllog, conv, message, calendar, event, bookmark, search, alarm, app.
 * 没有数据的类型个数为-1.</p>
 * 
 */
public class CloudCountBean implements Serializable {

	private static final long serialVersionUID = 2702515961826460807L;

	/**
	 * 云端个数缓存(cloud_count.xml)中保存的类型, 按查询顺序.
	 */
	private static final String[] CACHE_TYPES = {"contact", "calllog", "message", "event", "bookmark", "alarm", "app"};

	/**
	 * 类型 -> 个数及日期.
	 */
	private Map<String, DateCountBean> counts = new ConcurrentHashMap<String, DateCountBean>();

	/**
	 * 设置某类型的个数及日期
	 * @param type 类型
	 * @param bean 个数及日期
	 */
	public void set(String type, DateCountBean bean) {
		counts.put(type, bean);
	}

	/**
	 * 设置某类型的个数, 日期为当前时间
	 * @param type 类型
	 * @param count 个数
	 */
	public void set(String type, long count) {
		counts.put(type, new DateCountBean(count, System.currentTimeMillis()));
	}

	/**
	 * 获取某类型的个数及日期
	 * @param type 类型
	 * @return 个数及日期, 没有时为null
	 */
	public DateCountBean get(String type) {
		return counts.get(type);
	}

	/**
	 * 获取某类型的个数
	 * @param type 类型
	 * @return 个数, 没有时为-1
	 */
	public long getValue(String type) {
		DateCountBean bean = counts.get(type);
		return bean != null ? bean.count : -1;
	}

	/**
	 * 获取日期最早(最久未更新)的类型, 没有数据的类型视为最早
	 * @return 类型(contact, calllog, message, event, bookmark, alarm, app之一)
	 */
	public String getFirstDateType() {
		String firstType = null;
		long firstDate = Long.MAX_VALUE;
		for (String type : CACHE_TYPES) {
			DateCountBean bean = counts.get(type);
			long date = bean != null ? bean.date : 0;
			if (date < firstDate) {
				firstDate = date;
				firstType = type;
			}
		}
		return firstType;
	}

	public long getContact() {
		return getValue("contact");
	}

	public void setContact(long count) {
		set("contact", count);
	}

	public long getCalllog() {
		return getValue("calllog");
	}

	public void setCalllog(long count) {
		set("calllog", count);
	}

	public void setConversation(long count) {
		set("conv", count);
	}

	public long getMessage() {
		return getValue("message");
	}

	public void setMessage(long count) {
		set("message", count);
	}

	public void setCalendar(long count) {
		set("calendar", count);
	}

	public long getEvent() {
		return getValue("event");
	}

	public void setEvent(long count) {
		set("event", count);
	}

	public long getBookmark() {
		return getValue("bookmark");
	}

	public void setBookmark(long count) {
		set("bookmark", count);
	}

	public void setSearch(long count) {
		set("search", count);
	}

	public long getAlarm() {
		return getValue("alarm");
	}

	public void setAlarm(long count) {
		set("alarm", count);
	}

	public long getApps() {
		return getValue("app");
	}

	public void setApps(long count) {
		set("app", count);
	}

}
