package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-通话记录
 */
public class CalllogBean extends IBCalllogBean {

	private int type;
	private int duration;
	private int news;
	private int cachednumbertype;
	private String cachednumberlabel;
	private int simid;
	private int missedCount;
	private int isRead;
	private String geocodedLocation;
	private int totalCount;

	// JSON KEY
	private static final String TYPE = "type";
	private static final String DURATION = "duration";
	private static final String NEWS = "new";
	private static final String CACHEDNUMBERTYPE = "numbertype";
	private static final String CACHEDNUMBERLABEL = "numberlabel";
	private static final String SIMID = "simid";
	private static final String MISSED_COUNT = "missed_count";
	private static final String IS_READ = "is_read";
	private static final String GEOCODED_LOCATION = "geocoded_location";

	/**
	 * Get Type
	 * @return
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Get Duration
	 * @return
	 */
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Get News
	 * @return
	 */
	public int getNews() {
		return news;
	}
	public void setNews(int news) {
		this.news = news;
	}

	/**
	 * Get Cachednumbertype
	 * @return
	 */
	public int getCachednumbertype() {
		return cachednumbertype;
	}
	public void setCachednumbertype(int cachednumbertype) {
		this.cachednumbertype = cachednumbertype;
	}

	/**
	 * Get Cachednumberlabel
	 * @return
	 */
	public String getCachednumberlabel() {
		return cachednumberlabel;
	}
	public void setCachednumberlabel(String cachednumberlabel) {
		this.cachednumberlabel = cachednumberlabel;
	}

	/**
	 * Get Simid
	 * @return
	 */
	public int getSimid() {
		return simid;
	}
	public void setSimid(int simid) {
		this.simid = simid;
	}

	/**
	 * Get Missed Count
	 * @return
	 */
	public int getMissedCount() {
		return missedCount;
	}
	public void setMissedCount(int missedCount) {
		this.missedCount = missedCount;
	}

	/**
	 * Get Is Read
	 * @return
	 */
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * Get Geocoded Location
	 * @return
	 */
	public String getGeocodedLocation() {
		return geocodedLocation;
	}
	public void setGeocodedLocation(String geocodedLocation) {
		this.geocodedLocation = geocodedLocation;
	}

	/**
	 * Get Total Count
	 * @return
	 */
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * 比较两个对象内容是否一样
	 * @param isComID
	 * @param object
	 * @return
	 */
	@Override
	public boolean equals(boolean isComID, Object object) {
		// 判断父类
		if (object == null ||
				!super.equals(isComID, object) ||
				!(object instanceof CalllogBean)) {
			return false;
		}

		CalllogBean compare = (CalllogBean)object;

		// Type
		if (!isEquals(getType(), compare.getType())) {
			return false;
		}

		// Duration
		if (!isEquals(getDuration(), compare.getDuration())) {
			return false;
		}

		// News
		if (!isEquals(getNews(), compare.getNews())) {
			return false;
		}

		// Cachednumbertype
		if (!isEquals(getCachednumbertype(), compare.getCachednumbertype())) {
			return false;
		}

		// Cachednumberlabel
		if (!isEquals(getCachednumberlabel(), compare.getCachednumberlabel())) {
			return false;
		}

		// Simid
		if (!isEquals(getSimid(), compare.getSimid())) {
			return false;
		}

		// Missed Count
		if (!isEquals(getMissedCount(), compare.getMissedCount())) {
			return false;
		}

		// Is Read
		if (!isEquals(getIsRead(), compare.getIsRead())) {
			return false;
		}

		// Geocoded Location
		if (!isEquals(getGeocodedLocation(), compare.getGeocodedLocation())) {
			return false;
		}

		// 正常结束
		return true;
	}
	/**
	 * 生成JSONObject
	 * @return
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = super.toJsonObject();
		// Type
		addJson(jsonObject, TYPE, getType());
		// Duration
		addJson(jsonObject, DURATION, getDuration());
		// News
		addJson(jsonObject, NEWS, getNews());
		// Cachednumbertype
		addJson(jsonObject, CACHEDNUMBERTYPE, getCachednumbertype());
		// Cachednumberlabel
		addJson(jsonObject, CACHEDNUMBERLABEL, getCachednumberlabel());
		// Simid
		addJson(jsonObject, SIMID, getSimid());
		// Missed Count
		addJson(jsonObject, MISSED_COUNT, getMissedCount());
		// Is Read
		addJson(jsonObject, IS_READ, getIsRead());
		// Geocoded Location
		addJson(jsonObject, GEOCODED_LOCATION, getGeocodedLocation());
		// 结束
		return jsonObject;
	}
	/**
	 * 生成XML String
	 * @return
	 */
	@Override
	public String toXmlString() {
		// StringBuffer
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toXmlString());
		// Type
		addXML(buffer, TYPE, getType());
		// Duration
		addXML(buffer, DURATION, getDuration());
		// News
		addXML(buffer, NEWS, getNews());
		// Cachednumbertype
		addXML(buffer, CACHEDNUMBERTYPE, getCachednumbertype());
		// Cachednumberlabel
		addXML(buffer, CACHEDNUMBERLABEL, getCachednumberlabel());
		// Simid
		addXML(buffer, SIMID, getSimid());
		// Missed Count
		addXML(buffer, MISSED_COUNT, getMissedCount());
		// Is Read
		addXML(buffer, IS_READ, getIsRead());
		// Geocoded Location
		addXML(buffer, GEOCODED_LOCATION, getGeocodedLocation());
		// 结束
		return buffer.toString();
	}

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	@Override
	public void toBean(JSONObject jsonObject) {
		// 空值判断
		if (jsonObject == null) {
			return;
		}
		super.toBean(jsonObject);
		// Type
		setType(getInt(jsonObject, TYPE));
		// Duration
		setDuration(getInt(jsonObject, DURATION));
		// News
		setNews(getInt(jsonObject, NEWS));
		// Cachednumbertype
		setCachednumbertype(getInt(jsonObject, CACHEDNUMBERTYPE));
		// Cachednumberlabel
		setCachednumberlabel(getString(jsonObject, CACHEDNUMBERLABEL));
		// Simid
		setSimid(getInt(jsonObject, SIMID));
		// Missed Count
		setMissedCount(getInt(jsonObject, MISSED_COUNT));
		// Is Read
		setIsRead(getInt(jsonObject, IS_READ));
		// Geocoded Location
		setGeocodedLocation(getString(jsonObject, GEOCODED_LOCATION));
	}

	/**
	 * 生成克隆 (the list summary hands a copy of the bean to its handler)
	 * @return
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
