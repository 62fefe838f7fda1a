/*
 * Holds one email entry of a contact: the address, a numeric type and a label, with the address
 * doubling as the entry's title. It converts to and from JSON and XML under the keys data1 to
 * data3 and can be written to and read from an Android Parcel, while ContactBean uses isSameItem
 * to decide whether two contacts share an address and whether a merged address is already present.
 */
package com.mellenia.android.backup.bean.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

import org.json.JSONObject;

public class ContactEmailBean extends IBackupBean implements Parcelable{
	/**邮箱信息*/
	private String data;
	/**邮箱类型*/
	private int type;
	/**邮箱标签名*/
	private String label;
	
	public ContactEmailBean(){}
	public ContactEmailBean(int type){
		setType(type);
	}
	
	public ContactEmailBean(long id, String data, int type, String label){
		setId(id);
		setData(data);
		setType(type);
		setLabel(label);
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

	/**
	 * Returns the address when it has text, otherwise the label, which may be null; ContactBean's
	 * merge drops an entry whose title is empty, so an entry needs an address or a label to be
	 * merged in.
	 */
	@Override
	public String getBTitle() {
		if(getData() != null && getData().length() > 0){
			return getData();
		}
		return getLabel();
	}
	
    /**
     * Equal only when the superclass check passes and address, type and label all match;
     * isSameItem is the looser test used for merging.
     */
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactEmailBean)) {
            return false;
        }

        ContactEmailBean mail = (ContactEmailBean) obj;
        if(!isEquals(getData(), mail.getData())){
        	return false;
        } else if(!isEquals(getType(), mail.getType())){
        	return false;
        } else if(!isEquals(getLabel(), mail.getLabel())){
        	return false;
        }
        
        return true;
    }
    
	/**
	 * Matches on the address alone, ignoring type and label, so a@x saved once as home and once as
	 * work counts as the same item. An empty own address never matches, and null gives false.
	 */
	public boolean isSameItem(Object obj) {
		if (null == obj){
			return false;
		}

		ContactEmailBean mail = (ContactEmailBean) obj;
		if (!TextUtils.isEmpty(getData()) && isEquals(getData(), mail.getData())) {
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
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, DATA, getData());
		addXML(buffer, TYPE, getType());
		addXML(buffer, LABEL, getLabel());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setData(getString(json, DATA));
		setType(getInt(json, TYPE));
		setLabel(getString(json, LABEL));
	}
	
	/**
	 * Orders by address with null read as the empty string, so entries without an address sort
	 * first; the result is reduced to -1, 0 or 1.
	 */
	public static class EmailComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			ContactEmailBean obj1 = (ContactEmailBean)object1;
			ContactEmailBean obj2 = (ContactEmailBean)object2;

			String data1 = obj1.getData() != null ? obj1.getData() : "";
			String data2 = obj2.getData() != null ? obj2.getData() : "";
			
			return data1.compareTo(data2) > 0 ? 1 : (data1.compareTo(data2) < 0 ? -1 : 0);
		}
	}
	
	public static final Parcelable.Creator<ContactEmailBean> CREATOR = new Parcelable.Creator<ContactEmailBean>() {
		@Override
		public ContactEmailBean createFromParcel(Parcel parcel) {
			return new ContactEmailBean(parcel);
		}

		@Override
		public ContactEmailBean[] newArray(int size) {
			return new ContactEmailBean[size];
		}
	};

	/**
	 * Reads id, address, type and label in the order writeToParcel writes them; the two methods
	 * must change together or values land in the wrong fields.
	 */
	private ContactEmailBean(Parcel parcel) {
		setId(parcel.readLong());
		setData(parcel.readString());
		setType(parcel.readInt());
		setLabel(parcel.readString());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(getData());
		dest.writeInt(getType());
		dest.writeString(getLabel());
	}

	/**
	 * Keys used by toJsonObject, toXmlString and toBean.
	 */
	private static final String DATA  = "data1";
	private static final String TYPE  = "data2";
	private static final String LABEL = "data3";
}
