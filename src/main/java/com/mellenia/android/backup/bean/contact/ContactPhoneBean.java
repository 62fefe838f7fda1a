/*
 * Holds one phone number of a contact with its type and label. It writes number, type and label to
 * JSON or XML under the keys data1 to data3 and reads them back in toBean. equals compares those
 * three fields, isSameItem matches on a non-empty number, and PhoneComparator sorts by number.
 */
package com.mellenia.android.backup.bean.contact;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 联系人电话
 */
public class ContactPhoneBean extends IBackupBean {
	/**联系人ID*/
	private long contactId;
	/**电话号码*/
	private String number;
	/**类型*/
	private int type;
	/**标签名*/
	private String label;

	public ContactPhoneBean(){}
	public ContactPhoneBean(int type){
		setType(type);
	}

	/**
	 * contactId is kept only in memory: equals, toJsonObject, toXmlString and toBean never touch
	 * it, so it does not survive a write followed by a read through toBean.
	 */
	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getBTitle() {
		// Falls back to the label when the number is null or empty; the label may be null.
		if(getNumber() != null && getNumber().length() > 0){
			return getNumber();
		}
		return getLabel();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactPhoneBean)) {
            return false;
        }

        ContactPhoneBean other = (ContactPhoneBean) obj;
        if(!isEquals(getNumber(), other.getNumber())){
        	return false;
        } else if(!isEquals(getType(), other.getType())){
        	return false;
        } else if(!isEquals(getLabel(), other.getLabel())){
        	return false;
        }
        
        return true;
    }
    
	public boolean isSameItem(Object obj) {
		if (null == obj){
			return false;
		}

		// obj must be a ContactPhoneBean, since the cast is unchecked. Type and label are ignored,
		// so the same number stored with two different types counts as one item, and an empty or
		// null number here gives false.
		ContactPhoneBean other = (ContactPhoneBean) obj;
		if (!TextUtils.isEmpty(getNumber()) && isEquals(getNumber(), other.getNumber())) {
			return true;
		}

		return false;
	}
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		addJson(result, NUMBER, getNumber());
		addJson(result, TYPE, getType());
		addJson(result, LABEL, getLabel());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, NUMBER, getNumber());
		addXML(buffer, TYPE, getType());
		addXML(buffer, LABEL, getLabel());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setNumber(getString(json, NUMBER));
		setType(getInt(json, TYPE));
		setLabel(getString(json, LABEL));
	}
	
	public static class PhoneComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			ContactPhoneBean obj1 = (ContactPhoneBean)object1;
			ContactPhoneBean obj2 = (ContactPhoneBean)object2;

			String data1 = obj1.getNumber() != null ? obj1.getNumber() : "";
			String data2 = obj2.getNumber() != null ? obj2.getNumber() : "";
			
			// Null numbers count as "" and sort first. Numbers are ordered as text, so "10" comes
			// before "9", and the result is narrowed to -1, 0 or 1.
			return data1.compareTo(data2) > 0 ? 1 : (data1.compareTo(data2) < 0 ? -1 : 0);
		}
	}
	
	private static final String NUMBER    = "data1";
	private static final String TYPE      = "data2";
	private static final String LABEL     = "data3";
}
