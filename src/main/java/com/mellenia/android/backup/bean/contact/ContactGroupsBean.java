/*
 * Describes one contact group with a title, notes, a visibility flag and a favourites flag. equals
 * compares the four fields after the parent check. The id is written to JSON and read back by
 * toBean, but toXmlString writes only the four content fields.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONObject;

/**
 * 联系人分组(Groups)
 */
public class ContactGroupsBean extends IBackupBean {
	/**分组名*/
	private String title;
	/**备注*/
	private String notes;
	/**是否可见*/
	private int visible;
	/**是否收藏*/
	private int favorites;

	public ContactGroupsBean(){}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getFavorites() {
		return favorites;
	}

	public void setFavorites(int favorites) {
		this.favorites = favorites;
	}

	@Override
	public String getBTitle() {
		// The group title is also the display title.
		return getTitle();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactGroupsBean)) {
            return false;
        }

        ContactGroupsBean other = (ContactGroupsBean) obj;
        // Fields are compared in order and the first difference returns false; the id is not
        // compared in this method.
        if(!isEquals(getTitle(), other.getTitle())){
        	return false;
        } else if(!isEquals(getNotes(), other.getNotes())){
        	return false;
        } else if(!isEquals(getVisible(), other.getVisible())){
        	return false;
        } else if(!isEquals(getFavorites(), other.getFavorites())){
        	return false;
        }
        
        return true;
    }
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		// The id goes first so that toBean can restore it together with the content fields.
		addJson(result, ID, getId());
		addJson(result, TITLE, getTitle());
		addJson(result, NOTES, getNotes());
		addJson(result, VISIBLE, getVisible());
		addJson(result, FAVORITES, getFavorites());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		// The XML form carries no id, only the four content fields.
		addXML(buffer, TITLE, getTitle());
		addXML(buffer, NOTES, getNotes());
		addXML(buffer, VISIBLE, getVisible());
		addXML(buffer, FAVORITES, getFavorites());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		// The id is read before the title, notes and flags, using the same keys that toJsonObject
		// wrote.
		setId(getLong(json, ID));
		setTitle(getString(json, TITLE));
		setNotes(getString(json, NOTES));
		setVisible(getInt(json, VISIBLE));
		setFavorites(getInt(json, FAVORITES));
	}
	
	private static final String ID        = "id";
	private static final String TITLE     = "title";
	private static final String NOTES     = "notes";
	private static final String VISIBLE   = "visible";
	private static final String FAVORITES = "favorites";
}
