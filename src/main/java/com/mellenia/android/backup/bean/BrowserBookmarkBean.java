/*
 * Holds one browser bookmark on top of IBBrowserBookmarkBean, adding visit count, a bookmark
 * value, favicon bytes and creation time, with JSON and XML output and JSON input. Each direction
 * lets the parent handle its own keys first, then adds the four local keys; the favicon travels as
 * a string through photoToString and stringToPhoto.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONObject;

public class BrowserBookmarkBean extends IBBrowserBookmarkBean {
	
	private static final String VISITS = "visits";
	private static final String BOOKMARK = "bookmark";
	private static final String FAVICON = "favicon";
	private static final String CREATED = "created";
	
	private int visits;
	private int bookmark;
	private byte[] favicon;
	private long created;

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public int getBookmark() {
		return bookmark;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public byte[] getFavicon() {
		return favicon;
	}

	public void setFavicon(byte[] favicon) {
		this.favicon = favicon;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	@Override
	public String getBTitle() {
		return getTitle();
	}
	
	@Override
	public boolean equals(boolean ignoreId, Object o) {
		boolean isSame = false;
		// Equal only when the parent's check passes and the other object is a BrowserBookmarkBean
		// with the same visits, bookmark value, creation time and favicon bytes.
		if (o != null && super.equals(ignoreId, o)) {
			if (o instanceof BrowserBookmarkBean) {
				BrowserBookmarkBean vo = (BrowserBookmarkBean)o;
				if (
						isEquals(getVisits(), vo.getVisits()) && 
						isEquals(getBookmark(), vo.getBookmark()) && 
						isEquals(getCreated(), vo.getCreated()) && 
						isEquals(getFavicon(), vo.getFavicon())
				) {
					isSame = true;
				}
			}
		}
		return isSame;
	}
	
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = super.toJsonObject();
		String strFavicon = photoToString(getFavicon());
		addJson(jo, VISITS,			String.valueOf(getVisits()));
		addJson(jo, BOOKMARK,		String.valueOf(getBookmark()));
		addJson(jo, FAVICON,		strFavicon);
		// Unlike the app bean's date, the creation time is written as a raw long, and toBean reads
		// it back with getLong.
		addJson(jo, CREATED,		String.valueOf(getCreated()));
		return jo;
	}

	@Override
	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toXmlString());
		String strFavicon = photoToString(getFavicon());
		addXML(sb, VISITS,			String.valueOf(getVisits()));
		addXML(sb, BOOKMARK,		String.valueOf(getBookmark()));
		addXML(sb, FAVICON,			strFavicon);
		addXML(sb, CREATED,			String.valueOf(getCreated()));
		return sb.toString();
	}

	@Override
	public void toBean(JSONObject o) {
		// A null object leaves every field as it was.
		if (o != null) {
			super.toBean(o);
			setVisits(getInt(o, VISITS));
			setBookmark(getInt(o, BOOKMARK));
			setFavicon(stringToPhoto(getString(o, FAVICON)));
			setCreated(getLong(o, CREATED));
		}
	}
}
