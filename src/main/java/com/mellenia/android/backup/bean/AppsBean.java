/*
 * Holds one backed-up app entry on top of the fields of IBAppsBean, adding icon bytes, file size,
 * date and a count, and converts it to and from JSON and to an XML fragment. Each serializer first
 * lets the parent write its own fields, then appends the icon as a string from photoToString, the
 * size, and the date formatted with the YMDHMS pattern; toBean reads the same keys back in the
 * same form.
 */
package com.mellenia.android.backup.bean;

import android.graphics.drawable.Drawable;

import com.mellenia.android.api.parse.BaseParseAPI;

import org.json.JSONObject;

public class AppsBean extends IBAppsBean {

	private static final String APP_ICON = "app_icon";
	private static final String FILE_SIZE = "file_size";
	private static final String DATE = "date";
	private static final String COUNTS = "counts";
	
	private byte[] icon;
	/**
	 * The drawable, file path, system flag and update icon path below are held in memory only:
	 * none of the serializers write them and equals does not compare them.
	 */
	private Drawable draw;
	private String filePath;
	private long fileSize;
	private long date;
	private boolean systemApp = false;
	private String newUpdateIconPath;
	/**
	 * Filled from the counts key in toBean, but neither serializer writes it back, so it does not
	 * survive a JSON round trip.
	 */
	private int count;
	
    public AppsBean() {
	}
	
	/**
	 * Same as calling toBean on a new instance; a null object leaves every field at its default.
	 */
	public AppsBean(JSONObject o) {
		toBean(o);
	}
	
    public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public Drawable getDraw() {
		return draw;
	}

	public void setDraw(Drawable draw) {
		this.draw = draw;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	public boolean isSystemApp() {
		return systemApp;
	}
	
	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}
	
	public String getNewUpdateIconPath() {
		return newUpdateIconPath;
	}
	
	public void setNewUpdateIconPath(String newUpdateIconPath) {
		this.newUpdateIconPath = newUpdateIconPath;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String getBTitle() {
		return getName();
	}
	
	@Override
	public boolean equals(boolean ignoreId, Object o) {
		boolean isSame = false;
		// The parent's comparison must pass first; only then are icon bytes, size and date
		// compared, and an object of another class is never equal.
		if (o != null && super.equals(ignoreId, o)) {
			if (o instanceof AppsBean) {
				AppsBean vo = (AppsBean)o;
				if (
						isEquals(getIcon(), vo.getIcon()) && 
						isEquals(getFileSize(), vo.getFileSize()) &&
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
		JSONObject jo = super.toJsonObject();
		String newStrIcon = photoToString(getIcon());
		addJson(jo, APP_ICON,		newStrIcon);
		addJson(jo, FILE_SIZE,		String.valueOf(getFileSize()));
		addJson(jo, DATE,			String.valueOf(BaseParseAPI.getDateByFormat(getDate(), BaseParseAPI.YMDHMS)));
		return jo;
	}

	@Override
	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toXmlString());
		String newStrIcon = photoToString(getIcon());
		addXML(sb, APP_ICON,		newStrIcon);
		addXML(sb, FILE_SIZE,		String.valueOf(getFileSize()));
		addXML(sb, DATE,			String.valueOf(BaseParseAPI.getDateByFormat(getDate(), BaseParseAPI.YMDHMS)));
		return sb.toString();
	}

	@Override
	public void toBean(JSONObject o) {
		if (o != null) {
			super.toBean(o);
			String newStrIcon = getString(o, APP_ICON);
			setIcon(stringToPhoto(newStrIcon));
			setFileSize(getLong(o, FILE_SIZE));
			// The date is parsed with the same YMDHMS pattern that toJsonObject used to format it,
			// so both directions must keep that pattern in step.
			setDate(BaseParseAPI.getDateByFormat(getString(o, DATE), BaseParseAPI.YMDHMS));
			setCount(getInt(o, COUNTS));
		}
	}

}
