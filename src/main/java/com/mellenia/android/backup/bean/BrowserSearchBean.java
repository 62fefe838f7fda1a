/*
 * Holds one browser search entry as an id, search text and time, read from and written to JSON and
 * XML under the id, search and date keys.
 */
package com.mellenia.android.backup.bean;

import org.json.JSONObject;

public class BrowserSearchBean extends IBackupBean {
	
	private static final String ID = "id";
	private static final String SEARCH = "search";
	private static final String DATE = "date";
	
	/**
	 * Starts as an empty string; if it is set to null, String.valueOf in the serializers writes
	 * the text null.
	 */
	private String search = "";
	private long date;
	
	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public String getBTitle() {
		return getSearch();
	}
	
	@Override
	public boolean equals(boolean ignoreId, Object o) {
		boolean isSame = false;
		if (o != null && super.equals(ignoreId, o)) {
			if (o instanceof BrowserSearchBean) {
				BrowserSearchBean vo = (BrowserSearchBean)o;
				if (
						isEquals(getSearch(), vo.getSearch()) && 
						isEquals(getDate(), vo.getDate())
				) {
					isSame = true;
				}
			}
		}
		return isSame;
	}
	
	@Override
	public JSONObject toJsonObject() {
		// Builds a fresh object rather than starting from a parent's output, so the id has to be
		// written here by hand.
		JSONObject jo = new JSONObject();
		addJson(jo, ID,		String.valueOf(getId()));
		addJson(jo, SEARCH,	String.valueOf(getSearch()));
		addJson(jo, DATE,	String.valueOf(getDate()));
		return jo;
	}

	@Override
	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		addXML(sb, ID,			String.valueOf(getId()));
		addXML(sb, SEARCH,		String.valueOf(getSearch()));
		addXML(sb, DATE,		String.valueOf(getDate()));
		return sb.toString();
	}
	
	@Override
	public void toBean(JSONObject o) {
		// A null object leaves id, search and date unchanged.
		if (o != null) {
			setId(getLong(o, ID));
			setSearch(getString(o, SEARCH));
			setDate(getLong(o, DATE));
		}
	}
}
