/*
 * Plain record of one donation: device number, order number, price as a double, donating user, app
 * name and version, date and an int flag, all held in public fields.
 */
package com.mellenia.android.api.bean.user;

import com.mellenia.android.api.bean.BaseBean;

public class UserDonationBean extends BaseBean {

	private static final long serialVersionUID = -5669736982320451428L;

	/**
	 * 设备号.
	 */
	public String device_number;
	
	/**
	 * 订单号.
	 */
	public String orderNo;
	
	/**
	 * 价格.
	 */
	public double price;
	
	/**
	 * 用户.
	 */
	public UserBaseBean user;

	/**
	 * 应用名称.
	 */
	public String app_name;

	/**
	 * 应用版本.
	 */
	public String app_version;
	
	/**
	 * 日期.
	 */
	public long date;
	
	/**
	 * 标志.
	 */
	public int flag;
}
