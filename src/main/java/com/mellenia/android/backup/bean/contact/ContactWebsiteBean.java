/*
 * Holds one website entry of a contact (url, numeric type, label) and converts it to and from a
 * JSONObject or XML under the keys "data1", "data2" and "data3", using the addJson, addXML,
 * getString and getInt helpers from IBackupBean. equals compares all three fields after the
 * parent's check. isSameItem counts two entries as the same item only when both have the same
 * non-empty url. WebsiteComparator sorts entries by url.
 */
package com.mellenia.android.backup.bean.contact;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 联系人网页地址
 */
public class ContactWebsiteBean extends IBackupBean {
	/**网址*/
	private String url;
	/**类型*/
	private int type;
	/**标签名*/
	private String label;

	public ContactWebsiteBean(){}
	public ContactWebsiteBean(int type){
		setType(type);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
		// The title is the url when it is non-null and non-empty; otherwise it is the label, which
		// may itself be null.
		if(getUrl() != null && getUrl().length() > 0){
			return getUrl();
		}
		return getLabel();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        // The parent's rules for isMyself run first, so the fields below are compared only when
        // those rules pass.
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactWebsiteBean)) {
            return false;
        }

        ContactWebsiteBean other = (ContactWebsiteBean) obj;
        if(!isEquals(getUrl(), other.getUrl())){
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

		ContactWebsiteBean other = (ContactWebsiteBean) obj;
		// A null or empty url never matches, so two entries without a url are never the same item,
		// even when their type and label are equal.
		if (!TextUtils.isEmpty(getUrl()) && isEquals(getUrl(), other.getUrl())) {
			return true;
		}

		return false;
	}
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		addJson(result, URL, getUrl());
		addJson(result, TYPE, getType());
		addJson(result, LABEL, getLabel());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, URL, getUrl());
		addXML(buffer, TYPE, getType());
		addXML(buffer, LABEL, getLabel());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		// Reads the same keys that toJsonObject writes, so a round trip keeps url, type and label.
		setUrl(getString(json, URL));
		setType(getInt(json, TYPE));
		setLabel(getString(json, LABEL));
	}
	
	public static class WebsiteComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			ContactWebsiteBean obj1 = (ContactWebsiteBean)object1;
			ContactWebsiteBean obj2 = (ContactWebsiteBean)object2;

			// A null url sorts as "", which puts it before every non-empty url. The result is
			// reduced to -1, 0 or 1; for example, "a" against "c" gives -1.
			String data1 = obj1.getUrl() != null ? obj1.getUrl() : "";
			String data2 = obj2.getUrl() != null ? obj2.getUrl() : "";
			
			return data1.compareTo(data2) > 0 ? 1 : (data1.compareTo(data2) < 0 ? -1 : 0);
		}
	}
	
	/**
	 * toJsonObject, toXmlString and toBean all share these keys, so data written under the current
	 * keys can no longer be read if one of them changes.
	 */
	private static final String URL       = "data1";
	private static final String TYPE      = "data2";
	private static final String LABEL     = "data3";
}
