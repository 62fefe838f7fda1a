/*
 * Plain holder pairing a mobile number with an address and a timestamp. It has no encoding or
 * storage logic of its own.
 */
package com.mellenia.android.db;

import com.mellenia.android.api.bean.BaseBean;

public class MobileAddrBean extends BaseBean {

	private static final long serialVersionUID = 5691711984074317860L;

	public String mobile;
	
	public String address;
	
	public long date;
	
	public MobileAddrBean() {
		
	}
	
	public MobileAddrBean(String mobile, String address) {
		this.mobile = mobile;
		this.address = address;
	}
}
