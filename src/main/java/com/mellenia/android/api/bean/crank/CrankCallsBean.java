package com.mellenia.android.api.bean.crank;

import com.mellenia.android.api.bean.BaseBean;

/**
 * 骚扰电话
 * 
 */
public class CrankCallsBean extends BaseBean {

	private static final long serialVersionUID = 5691711984074317850L;

	/**
	 * 号码.
	 */
	public String number;
	
	/**
	 * 类型.
	 */
	public long typeId;
	
	/**
	 * 次数.
	 */
	public int count;
	
	/**
	 * 上传次数.
	 */
	public int upload;
	
	/**
	 * 最近一次时间.
	 */	
	public long date;
	
	/**
	 * 构造函数.
	 */
	public CrankCallsBean() {
		
	}
	
	/**
	 * 构造函数.
	 * @param number 号码
	 * @param typeId 类型
	 */
	public CrankCallsBean(String number, long typeId) {
		this.number = number;
		this.typeId = typeId;
	}
}
