package com.mellenia.android.api.bean.crank;

import com.mellenia.android.api.bean.BaseBean;

/**
 * 骚扰电话类型
 * 
 */
public class CrankCallsTypeBean extends BaseBean {

	private static final long serialVersionUID = -5883186802471192867L;

	/**
	 * 名字.
	 */
	public String name;

	/**
	 * 最近一次时间.
	 */	
	public long date;
	
	/**
	 * 构造函数.
	 */
	public CrankCallsTypeBean() {
		
	}
	
	/**
	 * 构造函数.
	 * @param id id
	 * @param name 类型
	 */
	public CrankCallsTypeBean(long id, String name) {
		setId(id);
		this.name = name;
	}
	
}
