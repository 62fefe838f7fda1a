package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-浏览器书签(列表项)
 */
public class IBBrowserBookmarkBean extends IBackupBean {

	private String title;
	private String url;
	private String faviconUrl;
	private long date;

	// JSON KEY
	private static final String ID = "id";
	private static final String TITLE = "title";
	private static final String URL = "url";
	private static final String FAVICON_URL = "favicon_url";
	private static final String DATE = "date";

	/**
	 * Get Title
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get Url
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Get Favicon Url
	 * @return
	 */
	public String getFaviconUrl() {
		return faviconUrl;
	}
	public void setFaviconUrl(String faviconUrl) {
		this.faviconUrl = faviconUrl;
	}

	/**
	 * Get Date
	 * @return
	 */
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	@Override
	public String getBTitle() {
		return (title != null && title.length() > 0) ? title : url;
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
				!(object instanceof IBBrowserBookmarkBean)) {
			return false;
		}

		IBBrowserBookmarkBean compare = (IBBrowserBookmarkBean)object;

		// Title
		if (!isEquals(getTitle(), compare.getTitle())) {
			return false;
		}

		// Url
		if (!isEquals(getUrl(), compare.getUrl())) {
			return false;
		}

		// Favicon Url
		if (!isEquals(getFaviconUrl(), compare.getFaviconUrl())) {
			return false;
		}

		// Date
		if (!isEquals(getDate(), compare.getDate())) {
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
		// JSON
		JSONObject jsonObject = new JSONObject();
		// ID
		addJson(jsonObject, ID, getId());
		// Title
		addJson(jsonObject, TITLE, getTitle());
		// Url
		addJson(jsonObject, URL, getUrl());
		// Favicon Url
		addJson(jsonObject, FAVICON_URL, getFaviconUrl());
		// Date
		addJson(jsonObject, DATE, getDate());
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
		// ID
		addXML(buffer, ID, getId());
		// Title
		addXML(buffer, TITLE, getTitle());
		// Url
		addXML(buffer, URL, getUrl());
		// Favicon Url
		addXML(buffer, FAVICON_URL, getFaviconUrl());
		// Date
		addXML(buffer, DATE, getDate());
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
		// ID
		setId(getLong(jsonObject, ID));
		// Title
		setTitle(getString(jsonObject, TITLE));
		// Url
		setUrl(getString(jsonObject, URL));
		// Favicon Url
		setFaviconUrl(getString(jsonObject, FAVICON_URL));
		// Date
		setDate(getLong(jsonObject, DATE));
	}
}
