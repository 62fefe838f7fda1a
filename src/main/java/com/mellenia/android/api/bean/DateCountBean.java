package com.mellenia.android.api.bean;

/**
 * 带日期的个数(某日的统计个数, 或某类云端数据的个数及其获取时间).
 * 
 */
public class DateCountBean extends BaseBean {

	private static final long serialVersionUID = -3152771458842911520L;

	/**
	 * 个数.
	 */
	public long count;

	/**
	 * 日期(毫秒).
	 */
	public long date;

	/**
	 * 构造函数.
	 */
	public DateCountBean() {
	}

	/**
	 * 构造函数.
	 * @param count 个数
	 * @param date 日期(毫秒)
	 */
	public DateCountBean(long count, long date) {
		this.count = count;
		this.date = date;
	}

}
