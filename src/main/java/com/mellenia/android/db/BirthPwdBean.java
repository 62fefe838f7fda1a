/*
 * Holds one BirthPwd row: a month and day key, a plain-text result that BirthPwdDao encrypts when
 * writing, and a millisecond timestamp.
 */
package com.mellenia.android.db;

import com.mellenia.android.api.bean.BaseBean;

public class BirthPwdBean extends BaseBean {

	private static final long serialVersionUID = 2767860797733339759L;

	public int month;
	public int day;
	
	public String result;
	
	public long date;
	
	public BirthPwdBean() {
		
	}
	
	public BirthPwdBean(int month, int day, String result) {
		this.month = month;
		this.day = day;
		this.result = result;
	}
}
