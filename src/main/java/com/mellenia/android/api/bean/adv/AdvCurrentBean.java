/*
 * Holds one advertisement's fields on top of BaseBean. Every field has a setter, but only the
 * title, the image URL and the click URL have getters. Nothing here is derived or checked.
 */
package com.mellenia.android.api.bean.adv;

import com.mellenia.android.api.bean.BaseBean;

/**
 * 当前广告(/api/Adv/GetCurrentAdv的返回).
 * 
 */
public class AdvCurrentBean extends BaseBean {

	private static final long serialVersionUID = -4424406474290717035L;

	/** 用户ID */
	private long user_id;

	/** 广告名字 */
	private String adv_name;

	/** 标题 */
	private String title;

	/** 摘要 */
	private String summary;

	/** 显示图片URL(完整地址) */
	private String imageUrl;

	/** 点击跳转URL(完整地址) */
	private String adv_url;

	public void setUserId(long user_id) {
		this.user_id = user_id;
	}

	public void setAdvName(String adv_name) {
		this.adv_name = adv_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * The camel-case accessor pair getAdvUrl/setAdvUrl maps onto the underscore field adv_url.
	 */
	public String getAdvUrl() {
		return adv_url;
	}

	public void setAdvUrl(String adv_url) {
		this.adv_url = adv_url;
	}

}
