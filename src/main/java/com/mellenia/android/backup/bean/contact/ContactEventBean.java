/*
 * Holds one contact event entry with a date string, an integer type and a label, stored under the
 * generic data1 to data3 keys. Besides full-field equality, isSameItem treats two events as one
 * when they share a non-empty date. EventComparator orders events by that date string.
 * Serialization writes and reads the same three keys and leaves out the id.
 */
package com.mellenia.android.backup.bean.contact;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 联系人事件(生日、纪念日等)
 */
public class ContactEventBean extends IBackupBean {
	/**日期*/
	private String date;
	/**类型*/
	private int type;
	/**标签名*/
	private String label;

	public ContactEventBean(){}
	public ContactEventBean(int type){
		setType(type);
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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
		// A non-empty date is preferred as the title; a null or empty date falls back to the
		// label, which may itself be null.
		if(getDate() != null && getDate().length() > 0){
			return getDate();
		}
		return getLabel();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactEventBean)) {
            return false;
        }

        ContactEventBean other = (ContactEventBean) obj;
        if(!isEquals(getDate(), other.getDate())){
        	return false;
        } else if(!isEquals(getType(), other.getType())){
        	return false;
        } else if(!isEquals(getLabel(), other.getLabel())){
        	return false;
        }
        
        return true;
    }
    
	/**
	 * Matches on the date alone and ignores type and label; a null or empty date on this side
	 * never matches. The argument must be a ContactEventBean, or the cast fails.
	 */
	public boolean isSameItem(Object obj) {
		if (null == obj){
			return false;
		}

		ContactEventBean other = (ContactEventBean) obj;
		if (!TextUtils.isEmpty(getDate()) && isEquals(getDate(), other.getDate())) {
			return true;
		}

		return false;
	}
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		addJson(result, DATE, getDate());
		addJson(result, TYPE, getType());
		addJson(result, LABEL, getLabel());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, DATE, getDate());
		addXML(buffer, TYPE, getType());
		addXML(buffer, LABEL, getLabel());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setDate(getString(json, DATE));
		setType(getInt(json, TYPE));
		setLabel(getString(json, LABEL));
	}
	
	public static class EventComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			ContactEventBean obj1 = (ContactEventBean)object1;
			ContactEventBean obj2 = (ContactEventBean)object2;

			// Null dates become empty strings, so they sort before every non-empty date instead of
			// throwing.
			String data1 = obj1.getDate() != null ? obj1.getDate() : "";
			String data2 = obj2.getDate() != null ? obj2.getDate() : "";
			
			// Reduces compareTo to -1, 0 or 1. For example, "1990-05-01" against "1990-12-24"
			// first differs at '0' versus '1', which gives -1.
			return data1.compareTo(data2) > 0 ? 1 : (data1.compareTo(data2) < 0 ? -1 : 0);
		}
	}
	
	private static final String DATE      = "data1";
	private static final String TYPE      = "data2";
	private static final String LABEL     = "data3";
}
