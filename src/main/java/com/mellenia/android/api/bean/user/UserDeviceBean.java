/*
 * Plain record of one device's app usage: a device number, date, count, app name and version,
 * Android version, manufacturer, model and update time, all held in public fields without
 * accessors.
 */
package com.mellenia.android.api.bean.user;

import com.mellenia.android.api.bean.BaseBean;

public class UserDeviceBean extends BaseBean {

	private static final long serialVersionUID = -8349715172093336872L;

	/**
	 * 设备号.
	 */
	public String device_number;
	
	/**
	 * 日期.
	 */
	public long date;
	
	/**
	 * 次数.
	 */
	public int count;
	
	/**
	 * 应用名称.
	 */
	public String app_name;

	/**
	 * 应用版本.
	 */
	public String app_version;
	
	/**
	 * 安卓版本.
	 */
	public String android_version;
	
	/**
	 * 制造商.
	 */
	public String manufacturer;
	
	/**
	 * 型号.
	 */
	public String model;
	
	/**
	 * 更新时间.
	 */
	public long update_date;
}
