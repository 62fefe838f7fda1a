package com.mellenia.android.soundeffect.bean;

import android.text.TextUtils;

import com.mellenia.android.api.bean.BaseBean;

public class SoundEffectPayBean extends BaseBean {
	private static final long serialVersionUID = -1084101971158996292L;
	// order no
	public String order_no;
	// app name
	public String app_name;
	// sound id
	public long sound_id;
	// sound name
	public String sound_name;
	// source url
	private String source_url;
	// new url, preferred over the source url when set
	private String new_url;
	// source price
	public float source_price;
	// pay price
	public float pay_price;
	// user id
	public long userId;
	// pay mode
	public int pay_mode;
	// pay status
	public int pay_status;
	// update date
	public long update_date;
	
	public SoundEffectPayBean() {
		super();
	}
	
	public void setUrl(String sourceUrl, String newUrl) {
		this.source_url = sourceUrl;
		this.new_url = newUrl;
	}
	
	public String getSourceUrl() {
		return source_url;
	}
	
	public String getNewUrl() {
		return new_url;
	}
	
	public String getUrl() {
		if(!TextUtils.isEmpty(new_url) && !new_url.equalsIgnoreCase("NULL")) {
			return new_url;
		}
		return source_url;
	}
	
	public void copy(long userId, SoundEffectDetailBean bean) {
		this.userId = userId;
		this.sound_id = bean.getId();
		this.sound_name = bean.title;
		this.source_price = bean.source_price;
		this.pay_price = bean.discount_price;
	}

}
