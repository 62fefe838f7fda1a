/*
 * Holds one postal address of a contact: a full address text plus type, label and the split parts
 * street, pobox, neighborhood, city, region, postcode and country. The ten fields go to JSON and
 * XML under the keys data1 to data10 in one order and come back through toBean. equals needs all
 * ten to match, isSameItem and PostalComparator use only the full address, and getBTitle prefers
 * it over the label.
 */
package com.mellenia.android.backup.bean.contact;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 联系人结构化地址
 */
public class ContactStructuredPostalBean extends IBackupBean {
	/**完整地址*/
	private String address;
	/**类型*/
	private int type;
	/**标签名*/
	private String label;
	/**街道*/
	private String street;
	/**邮箱*/
	private String pobox;
	/**社区*/
	private String neighborhood;
	/**城市*/
	private String city;
	/**省份*/
	private String region;
	/**邮编*/
	private String postcode;
	/**国家*/
	private String country;

	public ContactStructuredPostalBean(){}
	/**
	 * Only the type is set; the nine string fields stay null until they are set or filled by
	 * toBean.
	 */
	public ContactStructuredPostalBean(int type){
		setType(type);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPobox() {
		return pobox;
	}

	public void setPobox(String pobox) {
		this.pobox = pobox;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public String getBTitle() {
		// The full address wins when it is non-empty; otherwise the label is shown even if street
		// or city are set, and the label may be null.
		if(getAddress() != null && getAddress().length() > 0){
			return getAddress();
		}
		return getLabel();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        // The inherited check runs first; the ten fields are then compared in declaration order,
        // stopping at the first mismatch. The same street with a different postcode is therefore
        // not equal.
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactStructuredPostalBean)) {
            return false;
        }

        ContactStructuredPostalBean other = (ContactStructuredPostalBean) obj;
        if(!isEquals(getAddress(), other.getAddress())){
        	return false;
        } else if(!isEquals(getType(), other.getType())){
        	return false;
        } else if(!isEquals(getLabel(), other.getLabel())){
        	return false;
        } else if(!isEquals(getStreet(), other.getStreet())){
        	return false;
        } else if(!isEquals(getPobox(), other.getPobox())){
        	return false;
        } else if(!isEquals(getNeighborhood(), other.getNeighborhood())){
        	return false;
        } else if(!isEquals(getCity(), other.getCity())){
        	return false;
        } else if(!isEquals(getRegion(), other.getRegion())){
        	return false;
        } else if(!isEquals(getPostcode(), other.getPostcode())){
        	return false;
        } else if(!isEquals(getCountry(), other.getCountry())){
        	return false;
        }
        
        return true;
    }
    
	public boolean isSameItem(Object obj) {
		if (null == obj){
			return false;
		}

		// obj must be a ContactStructuredPostalBean, because the cast is unchecked. The split
		// parts are ignored: two beans with the same full address but different cities are the
		// same item. An empty or null full address here gives false even if all the parts match.
		ContactStructuredPostalBean other = (ContactStructuredPostalBean) obj;
		if (!TextUtils.isEmpty(getAddress()) && isEquals(getAddress(), other.getAddress())) {
			return true;
		}

		return false;
	}
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		// The full address and its parts are written independently; nothing here keeps them
		// consistent with each other.
		addJson(result, ADDRESS, getAddress());
		addJson(result, TYPE, getType());
		addJson(result, LABEL, getLabel());
		addJson(result, STREET, getStreet());
		addJson(result, POBOX, getPobox());
		addJson(result, NEIGHBORHOOD, getNeighborhood());
		addJson(result, CITY, getCity());
		addJson(result, REGION, getRegion());
		addJson(result, POSTCODE, getPostcode());
		addJson(result, COUNTRY, getCountry());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, ADDRESS, getAddress());
		addXML(buffer, TYPE, getType());
		addXML(buffer, LABEL, getLabel());
		addXML(buffer, STREET, getStreet());
		addXML(buffer, POBOX, getPobox());
		addXML(buffer, NEIGHBORHOOD, getNeighborhood());
		addXML(buffer, CITY, getCity());
		addXML(buffer, REGION, getRegion());
		addXML(buffer, POSTCODE, getPostcode());
		addXML(buffer, COUNTRY, getCountry());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setAddress(getString(json, ADDRESS));
		// The type is the only int field and is read with getInt; the other nine use getString.
		// Every setter runs, so earlier values are always replaced.
		setType(getInt(json, TYPE));
		setLabel(getString(json, LABEL));
		setStreet(getString(json, STREET));
		setPobox(getString(json, POBOX));
		setNeighborhood(getString(json, NEIGHBORHOOD));
		setCity(getString(json, CITY));
		setRegion(getString(json, REGION));
		setPostcode(getString(json, POSTCODE));
		setCountry(getString(json, COUNTRY));
	}
	
	public static class PostalComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			ContactStructuredPostalBean obj1 = (ContactStructuredPostalBean)object1;
			ContactStructuredPostalBean obj2 = (ContactStructuredPostalBean)object2;

			String data1 = obj1.getAddress() != null ? obj1.getAddress() : "";
			String data2 = obj2.getAddress() != null ? obj2.getAddress() : "";
			
			// A null address counts as "" and sorts first. Addresses compare as plain text, so "12
			// Elm" sorts before "9 Oak" because '1' is less than '9', and the result is narrowed
			// to -1, 0 or 1.
			return data1.compareTo(data2) > 0 ? 1 : (data1.compareTo(data2) < 0 ? -1 : 0);
		}
	}
	
	/**
	 * Keys data1 to data10 are shared by toJsonObject, toXmlString and toBean, so a change to one
	 * value must hold for all three.
	 */
	private static final String ADDRESS   = "data1";
	private static final String TYPE      = "data2";
	private static final String LABEL     = "data3";
	private static final String STREET    = "data4";
	private static final String POBOX     = "data5";
	private static final String NEIGHBORHOOD = "data6";
	private static final String CITY      = "data7";
	private static final String REGION    = "data8";
	private static final String POSTCODE  = "data9";
	private static final String COUNTRY   = "data10";
}
