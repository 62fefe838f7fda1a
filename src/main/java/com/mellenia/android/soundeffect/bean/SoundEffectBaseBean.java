package com.mellenia.android.soundeffect.bean;

import android.text.TextUtils;

import com.mellenia.android.api.bean.BaseBean;

public class SoundEffectBaseBean extends BaseBean {
	private static final long serialVersionUID = -5816467847580466306L;
	// sound name
	public String title;
	// category id
	public long p_cate_id;
	// category name
	public String p_cate_name;
	// category id
	public long s_cate_id;
	// category name
	public String s_cate_name;
	// source url
	private String source_url;
	// new url, preferred over the source url when set
	private String new_url;
	// update date
	public long update_date;
	// download count
	public long down_count;
	// play count
	public long play_count;
	// source price
	public float source_price;
	// discount price
	public float discount_price;
	
	public SoundEffectBaseBean() {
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

}
