/*
 * Holds one MobileXJ row: a mobile-number key, a plain result that MobileXJDao encrypts on write,
 * and a timestamp.
 */
package com.mellenia.android.db;

import com.mellenia.android.api.bean.BaseBean;

public class MobileXJBean extends BaseBean {

	private static final long serialVersionUID = 5691711984074317860L;

	public String mobile;
	
	public String result;
	
	public long date;
	
	public MobileXJBean() {
		
	}
	
	public MobileXJBean(String mobile, String result) {
		this.mobile = mobile;
		this.result = result;
	}
}
