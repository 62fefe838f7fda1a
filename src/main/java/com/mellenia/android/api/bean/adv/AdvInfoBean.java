/*
 * Carries one advert placed in an ad slot: the owner and slot ids, the slot's price type and buy
 * price, the advert's text, image and target URLs, its own price, view and click counters, and its
 * validity and bookkeeping timestamps. Fields use snake_case names, while the accessors expose
 * them in camelCase. Values pass through unchanged, with no validation or conversion.
 */
package com.mellenia.android.api.bean.adv;

import com.mellenia.android.api.bean.BaseBean;

public class AdvInfoBean extends BaseBean {

	private static final long serialVersionUID = 4596847435852157592L;

	/** 用户ID */
	private long user_id;
	
	/** 广告位ID */
	private long adv_pos_id;

	/** 广告位名字 */
	private String adv_pos_name;

	/** 广告位类型 */
	private int adv_pos_price_type;
	
	/** 广告位价格 */
	private float adv_pos_buy_price;
	
	/** 广告名字 */
	private String adv_name;
	
	/** 标题 */
	private String title;
	
	/** 摘要*/
	private String summary;
	
	/** 显示图片URL */
	private String imageUrl;
	
	/** 点击跳转URL */
	private String adv_url;
	
	/** 价格 */
	private float adv_price;
	
	/** PW */
	private int view_count;
	
	/** CP */
	private int click_count;
	
	/** 有效期开始 */
	private long adv_start_date;
	
	/** 有效期 */
	private long adv_end_date;
	
	/** 创建日期 */
	private long create_date;
	
	/** 更新时间 */
	private long update_date;
	
	public long getUserId() {
		return user_id;
	}
	public void setUserId(long user_id) {
		this.user_id = user_id;
	}
	public long getAdvPosId() {
		return adv_pos_id;
	}
	public void setAdvPosId(long adv_pos_id) {
		this.adv_pos_id = adv_pos_id;
	}
	public String getAdvPosName() {
		return adv_pos_name;
	}
	public void setAdvPosName(String adv_pos_name) {
		this.adv_pos_name = adv_pos_name;
	}
	/**
	 * The price type is an int code that is only stored here; nothing in this class interprets its
	 * values.
	 */
	public int getAdvPosPriceType() {
		return adv_pos_price_type;
	}
	public void setAdvPosPriceType(int adv_pos_price_type) {
		this.adv_pos_price_type = adv_pos_price_type;
	}
	/**
	 * The slot's buy price is kept apart from the advert's own price returned by getAdvPrice. Both
	 * are floats stored as given, with no rounding.
	 */
	public float getAdvPosBuyPrice() {
		return adv_pos_buy_price;
	}
	public void setAdvPosBuyPrice(float adv_pos_buy_price) {
		this.adv_pos_buy_price = adv_pos_buy_price;
	}
	public String getAdvName() {
		return adv_name;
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
	public String getSummary() {
		return summary;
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
	public String getAdvUrl() {
		return adv_url;
	}
	public void setAdvUrl(String adv_url) {
		this.adv_url = adv_url;
	}
	public float getAdvPrice() {
		return adv_price;
	}
	public void setAdvPrice(float adv_price) {
		this.adv_price = adv_price;
	}
	/**
	 * The counters are plain ints. Setters accept any value, including negatives, and nothing here
	 * increments them.
	 */
	public int getViewCount() {
		return view_count;
	}
	public void setViewCount(int view_count) {
		this.view_count = view_count;
	}
	public int getClickCount() {
		return click_count;
	}
	public void setClickCount(int click_count) {
		this.click_count = click_count;
	}
	/**
	 * The start and end of validity are long values stored as given. Nothing checks that the start
	 * comes before the end.
	 */
	public long getAdvStartDate() {
		return adv_start_date;
	}
	public void setAdvStartDate(long adv_start_date) {
		this.adv_start_date = adv_start_date;
	}
	public long getAdvEndDate() {
		return adv_end_date;
	}
	public void setAdvEndDate(long adv_end_date) {
		this.adv_end_date = adv_end_date;
	}
	/**
	 * The creation and update timestamps are also plain longs that are only stored and returned.
	 */
	public long getCreateDate() {
		return create_date;
	}
	public void setCreateDate(long create_date) {
		this.create_date = create_date;
	}
	public long getUpdateDate() {
		return update_date;
	}
	public void setUpdateDate(long update_date) {
		this.update_date = update_date;
	}
	
}
