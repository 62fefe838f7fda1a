/*
 * Holds the custom ringtone value of a contact, written to JSON and XML under the key
 * custom_ringtone and read back in toBean. equals compares it after the inherited check, and
 * getBTitle shows it directly.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONObject;

/**
 * 联系人铃声
 */
public class ContactRingtoneBean extends IBackupBean {
	/**铃声*/
	private String ringtone;

	public ContactRingtoneBean(){}

	public String getRingtone() {
		return ringtone;
	}

	public void setRingtone(String ringtone) {
		this.ringtone = ringtone;
	}

	@Override
	public String getBTitle() {
		// Returns the ringtone unchanged, so the title is null when none is set.
		return getRingtone();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactRingtoneBean)) {
            return false;
        }

        ContactRingtoneBean other = (ContactRingtoneBean) obj;
        if(!isEquals(getRingtone(), other.getRingtone())){
        	return false;
        }
        
        return true;
    }
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		addJson(result, RINGTONE, getRingtone());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, RINGTONE, getRingtone());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setRingtone(getString(json, RINGTONE));
	}
	
	/**
	 * Unlike the keys of the other contact beans, this key is not a dataN name. toBean reads the
	 * same key, so changing it breaks reading of earlier output.
	 */
	private static final String RINGTONE  = "custom_ringtone";
}
