/*
 * Holds one organization entry of a contact: company, type, label, title, department, job, symbol,
 * phonetic name and office location. toJsonObject and toXmlString write the nine fields in the
 * same order under the keys data1 to data9 declared at the end, and toBean reads them back through
 * the setters. equals compares every field, isSameItem matches only on company, and
 * OrganizationComparator sorts by company.
 */
package com.mellenia.android.backup.bean.contact;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 联系人公司
 */
public class ContactOrganizationBean extends IBackupBean {
	/**公司*/
	private String company;
	/**类型*/
	private int type;
	/**标签名*/
	private String label;
	/**职位*/
	private String title;
	/**部门*/
	private String department;
	/**工作描述*/
	private String job;
	/**股票代码*/
	private String symbol;
	/**公司名读音*/
	private String phoneticName;
	/**办公地点*/
	private String officeLocation;

	public ContactOrganizationBean(){}
	/**
	 * Only the type is set; the string fields stay null until they are set or filled by toBean.
	 */
	public ContactOrganizationBean(int type){
		setType(type);
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getPhoneticName() {
		return phoneticName;
	}

	public void setPhoneticName(String phoneticName) {
		this.phoneticName = phoneticName;
	}

	public String getOfficeLocation() {
		return officeLocation;
	}

	public void setOfficeLocation(String officeLocation) {
		this.officeLocation = officeLocation;
	}

	@Override
	public String getBTitle() {
		// Uses the company when it is non-empty, otherwise the title, which may be null; e.g.
		// company "" and title "Engineer" gives "Engineer".
		if(getCompany() != null && getCompany().length() > 0){
			return getCompany();
		}
		return getTitle();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        // The inherited check must pass first; the fields are then compared in declaration order,
        // and the first mismatch returns false.
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactOrganizationBean)) {
            return false;
        }

        ContactOrganizationBean other = (ContactOrganizationBean) obj;
        if(!isEquals(getCompany(), other.getCompany())){
        	return false;
        } else if(!isEquals(getType(), other.getType())){
        	return false;
        } else if(!isEquals(getLabel(), other.getLabel())){
        	return false;
        } else if(!isEquals(getTitle(), other.getTitle())){
        	return false;
        } else if(!isEquals(getDepartment(), other.getDepartment())){
        	return false;
        } else if(!isEquals(getJob(), other.getJob())){
        	return false;
        } else if(!isEquals(getSymbol(), other.getSymbol())){
        	return false;
        } else if(!isEquals(getPhoneticName(), other.getPhoneticName())){
        	return false;
        } else if(!isEquals(getOfficeLocation(), other.getOfficeLocation())){
        	return false;
        }
        
        return true;
    }
    
	public boolean isSameItem(Object obj) {
		if (null == obj){
			return false;
		}

		// The cast has no type check, so obj must be a ContactOrganizationBean. Only the company
		// decides: two entries with company "Acme" but different titles are the same item, while
		// an empty or null company on this bean always gives false.
		ContactOrganizationBean other = (ContactOrganizationBean) obj;
		if (!TextUtils.isEmpty(getCompany()) && isEquals(getCompany(), other.getCompany())) {
			return true;
		}

		return false;
	}
    
	@Override
	public JSONObject toJsonObject() {
		// Each key written here must match the one toBean reads, or toBean won't find the value.
		JSONObject result = new JSONObject();
		
		addJson(result, COMPANY, getCompany());
		addJson(result, TYPE, getType());
		addJson(result, LABEL, getLabel());
		addJson(result, TITLE, getTitle());
		addJson(result, DEPARTMENT, getDepartment());
		addJson(result, JOB, getJob());
		addJson(result, SYMBOL, getSymbol());
		addJson(result, PHONETIC_NAME, getPhoneticName());
		addJson(result, OFFICE_LOCATION, getOfficeLocation());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		// Fields are appended in the same order as toJsonObject, one addXML call each, to a single
		// buffer whose text is returned.
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, COMPANY, getCompany());
		addXML(buffer, TYPE, getType());
		addXML(buffer, LABEL, getLabel());
		addXML(buffer, TITLE, getTitle());
		addXML(buffer, DEPARTMENT, getDepartment());
		addXML(buffer, JOB, getJob());
		addXML(buffer, SYMBOL, getSymbol());
		addXML(buffer, PHONETIC_NAME, getPhoneticName());
		addXML(buffer, OFFICE_LOCATION, getOfficeLocation());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setCompany(getString(json, COMPANY));
		// The type is read with getInt, while the other eight fields are strings.
		setType(getInt(json, TYPE));
		setLabel(getString(json, LABEL));
		setTitle(getString(json, TITLE));
		setDepartment(getString(json, DEPARTMENT));
		setJob(getString(json, JOB));
		setSymbol(getString(json, SYMBOL));
		setPhoneticName(getString(json, PHONETIC_NAME));
		setOfficeLocation(getString(json, OFFICE_LOCATION));
	}
	
	public static class OrganizationComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			ContactOrganizationBean obj1 = (ContactOrganizationBean)object1;
			ContactOrganizationBean obj2 = (ContactOrganizationBean)object2;

			String data1 = obj1.getCompany() != null ? obj1.getCompany() : "";
			String data2 = obj2.getCompany() != null ? obj2.getCompany() : "";
			
			// Null companies count as "", so they sort first; compareTo is narrowed to -1, 0 or 1,
			// e.g. "Acme" against "Zeta" gives -1. Objects that are not organization beans fail
			// the cast.
			return data1.compareTo(data2) > 0 ? 1 : (data1.compareTo(data2) < 0 ? -1 : 0);
		}
	}
	
	/**
	 * Keys data1 to data9 are shared by the JSON and XML writers and by toBean. They are names
	 * only within this bean; other contact beans reuse the same strings for other fields.
	 */
	private static final String COMPANY   = "data1";
	private static final String TYPE      = "data2";
	private static final String LABEL     = "data3";
	private static final String TITLE     = "data4";
	private static final String DEPARTMENT = "data5";
	private static final String JOB       = "data6";
	private static final String SYMBOL    = "data7";
	private static final String PHONETIC_NAME = "data8";
	private static final String OFFICE_LOCATION = "data9";
}
