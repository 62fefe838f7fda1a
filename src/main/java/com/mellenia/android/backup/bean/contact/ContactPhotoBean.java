/*
 * Holds a contact's photo bytes. The inherited photoToString turns them into a string for both
 * JSON and XML under one key, and toBean turns that string back into bytes with stringToPhoto.
 * equals compares the byte arrays after the inherited check.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONObject;

/**
 * 联系人头像
 */
public class ContactPhotoBean extends IBackupBean {
	/**头像*/
	private byte[] photo;

	public ContactPhotoBean(){}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	@Override
	public String getBTitle() {
		return "";
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactPhotoBean)) {
            return false;
        }

        ContactPhotoBean other = (ContactPhotoBean) obj;
        if(!isEquals(getPhoto(), other.getPhoto())){
        	return false;
        }
        
        return true;
    }
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		addJson(result, PHOTO, photoToString(getPhoto()));
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, PHOTO, photoToString(getPhoto()));
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		// toBean must undo what toJsonObject wrote: photoToString on the way out and stringToPhoto
		// on the way in, under the same key.
		setPhoto(stringToPhoto(getString(json, PHOTO)));
	}
	
	private static final String PHOTO     = "data15";
}
