/*
 * Holds a contact's structured name: display name, given, family, middle, prefix, suffix and three
 * phonetic parts. toJsonObject and toXmlString write all nine under the keys data1 to data9 in one
 * fixed order, and toBean reads them back through the setters. equals requires every part to
 * match, while isSameItem looks only at the display name, which getBTitle also shows.
 */
package com.mellenia.android.backup.bean.contact;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONObject;

/**
 * 联系人结构化姓名
 */
public class ContactStructuredNameBean extends IBackupBean {
	/**全名*/
	private String diaplayname;
	/**名*/
	private String givenname;
	/**姓*/
	private String familyname;
	/**前缀*/
	private String prefix;
	/**中间名*/
	private String middlename;
	/**后缀*/
	private String suffix;
	/**名读音*/
	private String phoneticGivenName;
	/**中间名读音*/
	private String phoneticMiddleName;
	/**姓读音*/
	private String phoneticFamilyName;

	public ContactStructuredNameBean(){}

	public String getDiaplayname() {
		return diaplayname;
	}

	public void setDiaplayname(String diaplayname) {
		this.diaplayname = diaplayname;
	}

	public String getGivenname() {
		return givenname;
	}

	public void setGivenname(String givenname) {
		this.givenname = givenname;
	}

	public String getFamilyname() {
		return familyname;
	}

	public void setFamilyname(String familyname) {
		this.familyname = familyname;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getMiddlename() {
		return middlename;
	}

	public void setMiddlename(String middlename) {
		this.middlename = middlename;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getPhoneticGivenName() {
		return phoneticGivenName;
	}

	public void setPhoneticGivenName(String phoneticGivenName) {
		this.phoneticGivenName = phoneticGivenName;
	}

	public String getPhoneticMiddleName() {
		return phoneticMiddleName;
	}

	public void setPhoneticMiddleName(String phoneticMiddleName) {
		this.phoneticMiddleName = phoneticMiddleName;
	}

	public String getPhoneticFamilyName() {
		return phoneticFamilyName;
	}

	public void setPhoneticFamilyName(String phoneticFamilyName) {
		this.phoneticFamilyName = phoneticFamilyName;
	}

	@Override
	public String getBTitle() {
		// Returns the display name only; the other parts are not combined, so a bean with given
		// and family names but no display name has a null title.
		return getDiaplayname();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        // The inherited check must pass first; the nine parts are then compared in declaration
        // order, and the first difference returns false. Two names that differ only in a phonetic
        // part are therefore not equal.
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactStructuredNameBean)) {
            return false;
        }

        ContactStructuredNameBean other = (ContactStructuredNameBean) obj;
        if(!isEquals(getDiaplayname(), other.getDiaplayname())){
        	return false;
        } else if(!isEquals(getGivenname(), other.getGivenname())){
        	return false;
        } else if(!isEquals(getFamilyname(), other.getFamilyname())){
        	return false;
        } else if(!isEquals(getPrefix(), other.getPrefix())){
        	return false;
        } else if(!isEquals(getMiddlename(), other.getMiddlename())){
        	return false;
        } else if(!isEquals(getSuffix(), other.getSuffix())){
        	return false;
        } else if(!isEquals(getPhoneticGivenName(), other.getPhoneticGivenName())){
        	return false;
        } else if(!isEquals(getPhoneticMiddleName(), other.getPhoneticMiddleName())){
        	return false;
        } else if(!isEquals(getPhoneticFamilyName(), other.getPhoneticFamilyName())){
        	return false;
        }
        
        return true;
    }
    
	public boolean isSameItem(Object obj) {
		if (null == obj){
			return false;
		}

		ContactStructuredNameBean other = (ContactStructuredNameBean) obj;
		// obj must be a ContactStructuredNameBean, as the cast is unchecked. Only the display name
		// counts: display name "Sam" with prefix "Dr" and "Sam" with no prefix are the same item
		// here, though equals says they differ. An empty or null display name on this bean gives
		// false.
		if (!TextUtils.isEmpty(getDiaplayname()) && isEquals(getDiaplayname(), other.getDiaplayname())) {
			return true;
		}

		return false;
	}
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		// Every key written here is read by toBean; a part written under a key that toBean does
		// not read would not be restored.
		addJson(result, DIAPLAYNAME, getDiaplayname());
		addJson(result, GIVENNAME, getGivenname());
		addJson(result, FAMILYNAME, getFamilyname());
		addJson(result, PREFIX, getPrefix());
		addJson(result, MIDDLENAME, getMiddlename());
		addJson(result, SUFFIX, getSuffix());
		addJson(result, PHONETIC_GIVEN_NAME, getPhoneticGivenName());
		addJson(result, PHONETIC_MIDDLE_NAME, getPhoneticMiddleName());
		addJson(result, PHONETIC_FAMILY_NAME, getPhoneticFamilyName());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		// Writes the same nine parts in the same order as toJsonObject, appended to one buffer
		// whose text is returned; this method adds no enclosing element of its own.
		addXML(buffer, DIAPLAYNAME, getDiaplayname());
		addXML(buffer, GIVENNAME, getGivenname());
		addXML(buffer, FAMILYNAME, getFamilyname());
		addXML(buffer, PREFIX, getPrefix());
		addXML(buffer, MIDDLENAME, getMiddlename());
		addXML(buffer, SUFFIX, getSuffix());
		addXML(buffer, PHONETIC_GIVEN_NAME, getPhoneticGivenName());
		addXML(buffer, PHONETIC_MIDDLE_NAME, getPhoneticMiddleName());
		addXML(buffer, PHONETIC_FAMILY_NAME, getPhoneticFamilyName());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		// Each setter runs unconditionally, so toBean replaces every part of the bean, not only
		// the parts present in the JSON.
		setDiaplayname(getString(json, DIAPLAYNAME));
		setGivenname(getString(json, GIVENNAME));
		setFamilyname(getString(json, FAMILYNAME));
		setPrefix(getString(json, PREFIX));
		setMiddlename(getString(json, MIDDLENAME));
		setSuffix(getString(json, SUFFIX));
		setPhoneticGivenName(getString(json, PHONETIC_GIVEN_NAME));
		setPhoneticMiddleName(getString(json, PHONETIC_MIDDLE_NAME));
		setPhoneticFamilyName(getString(json, PHONETIC_FAMILY_NAME));
	}
	
	/**
	 * Keys data1 to data9 are local to this bean: the same strings mean other fields in the
	 * sibling contact beans, so a JSON object must be read by the same bean class that wrote it.
	 */
	private static final String DIAPLAYNAME = "data1";
	private static final String GIVENNAME = "data2";
	private static final String FAMILYNAME = "data3";
	private static final String PREFIX    = "data4";
	private static final String MIDDLENAME = "data5";
	private static final String SUFFIX    = "data6";
	private static final String PHONETIC_GIVEN_NAME = "data7";
	private static final String PHONETIC_MIDDLE_NAME = "data8";
	private static final String PHONETIC_FAMILY_NAME = "data9";
}
