/*
 * Holds one instant messaging entry of a contact: the account handle, a type, a label, a protocol
 * number and a custom protocol name. These are stored under the generic data1, data2, data3, data5
 * and data6 keys. equals requires all five fields to match, isSameItem matches on the handle
 * alone, and ImComparator sorts by the handle string. JSON, XML and toBean use the same five keys,
 * and none of them carries the id.
 */
package com.mellenia.android.backup.bean.contact;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 联系人即时通信
 */
public class ContactImBean extends IBackupBean {
	/**即时通信账号*/
	private String data;
	/**类型*/
	private int type;
	/**标签名*/
	private String label;
	/**协议*/
	private int protocol;
	/**自定义协议*/
	private String cprotocol;

	public ContactImBean(){}
	public ContactImBean(int type){
		setType(type);
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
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

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public String getCprotocol() {
		return cprotocol;
	}

	public void setCprotocol(String cprotocol) {
		this.cprotocol = cprotocol;
	}

	@Override
	public String getBTitle() {
		// A non-empty handle is the title; otherwise the label is used, which may be null.
		if(getData() != null && getData().length() > 0){
			return getData();
		}
		return getLabel();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactImBean)) {
            return false;
        }

        ContactImBean other = (ContactImBean) obj;
        // Each of the five fields is checked in turn after the parent and type checks, and the
        // first mismatch returns false.
        if(!isEquals(getData(), other.getData())){
        	return false;
        } else if(!isEquals(getType(), other.getType())){
        	return false;
        } else if(!isEquals(getLabel(), other.getLabel())){
        	return false;
        } else if(!isEquals(getProtocol(), other.getProtocol())){
        	return false;
        } else if(!isEquals(getCprotocol(), other.getCprotocol())){
        	return false;
        }
        
        return true;
    }
    
	/**
	 * Two entries count as the same item when this entry has a non-empty handle and the other has
	 * the same handle; type, label and both protocols are ignored. The argument must be a
	 * ContactImBean, or the cast fails.
	 */
	public boolean isSameItem(Object obj) {
		if (null == obj){
			return false;
		}

		ContactImBean other = (ContactImBean) obj;
		if (!TextUtils.isEmpty(getData()) && isEquals(getData(), other.getData())) {
			return true;
		}

		return false;
	}
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		addJson(result, DATA, getData());
		addJson(result, TYPE, getType());
		addJson(result, LABEL, getLabel());
		addJson(result, PROTOCOL, getProtocol());
		addJson(result, CPROTOCOL, getCprotocol());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, DATA, getData());
		addXML(buffer, TYPE, getType());
		addXML(buffer, LABEL, getLabel());
		addXML(buffer, PROTOCOL, getProtocol());
		addXML(buffer, CPROTOCOL, getCprotocol());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setData(getString(json, DATA));
		setType(getInt(json, TYPE));
		setLabel(getString(json, LABEL));
		setProtocol(getInt(json, PROTOCOL));
		setCprotocol(getString(json, CPROTOCOL));
	}
	
	public static class ImComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			ContactImBean obj1 = (ContactImBean)object1;
			ContactImBean obj2 = (ContactImBean)object2;

			// Null handles become empty strings, so they sort first: null against "alice" gives
			// -1.
			String data1 = obj1.getData() != null ? obj1.getData() : "";
			String data2 = obj2.getData() != null ? obj2.getData() : "";
			
			return data1.compareTo(data2) > 0 ? 1 : (data1.compareTo(data2) < 0 ? -1 : 0);
		}
	}
	
	/**
	 * The key data4 is skipped, so nothing is written to or read from it.
	 */
	private static final String DATA      = "data1";
	private static final String TYPE      = "data2";
	private static final String LABEL     = "data3";
	private static final String PROTOCOL  = "data5";
	private static final String CPROTOCOL = "data6";
}
