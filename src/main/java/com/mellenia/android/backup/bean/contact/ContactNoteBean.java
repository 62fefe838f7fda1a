/*
 * Holds the free-text note of a contact and serializes it under one key for JSON and XML, reading
 * it back in toBean. equals compares the note after the inherited check, and isSameItem matches on
 * a non-empty note.
 */
package com.mellenia.android.backup.bean.contact;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONObject;

/**
 * 联系人备忘录
 */
public class ContactNoteBean extends IBackupBean {
	/**备忘录*/
	private String note;

	public ContactNoteBean(){}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String getBTitle() {
		return getNote();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactNoteBean)) {
            return false;
        }

        ContactNoteBean other = (ContactNoteBean) obj;
        if(!isEquals(getNote(), other.getNote())){
        	return false;
        }
        
        return true;
    }
    
	/**
	 * Expects a ContactNoteBean, as the cast has no type check. An empty or null note on this bean
	 * gives false, so two beans whose notes are both empty never count as the same item.
	 */
	public boolean isSameItem(Object obj) {
		if (null == obj){
			return false;
		}

		ContactNoteBean other = (ContactNoteBean) obj;
		if (!TextUtils.isEmpty(getNote()) && isEquals(getNote(), other.getNote())) {
			return true;
		}

		return false;
	}
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		addJson(result, NOTE, getNote());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, NOTE, getNote());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setNote(getString(json, NOTE));
	}
	
	private static final String NOTE      = "data1";
}
