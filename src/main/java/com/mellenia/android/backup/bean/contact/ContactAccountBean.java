/*
 * Describes the account a contact belongs to: account name, account type, a version number and a
 * change flag. equals checks the parent first and then the four fields in order. toJsonObject,
 * toXmlString and toBean all use the same four keys and leave the id out, so the id does not
 * survive a JSON round trip through this class.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONObject;

/**
 * 联系人账号(RawContacts)
 */
public class ContactAccountBean extends IBackupBean {
	/**账号名*/
	private String name;
	/**账号类型*/
	private String type;
	/**版本*/
	private int version;
	/**是否有修改*/
	private int dirty;

	public ContactAccountBean(){}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getDirty() {
		return dirty;
	}

	public void setDirty(int dirty) {
		this.dirty = dirty;
	}

	@Override
	public String getBTitle() {
		// The account name is shown as the title.
		return getName();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        // The parent check runs first and the type is tested only afterwards, so the cast below
        // only sees a ContactAccountBean.
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactAccountBean)) {
            return false;
        }

        ContactAccountBean other = (ContactAccountBean) obj;
        if(!isEquals(getName(), other.getName())){
        	return false;
        } else if(!isEquals(getType(), other.getType())){
        	return false;
        } else if(!isEquals(getVersion(), other.getVersion())){
        	return false;
        } else if(!isEquals(getDirty(), other.getDirty())){
        	return false;
        }
        
        return true;
    }
    
	@Override
	public JSONObject toJsonObject() {
		// A new object rather than the parent's output, so only the four account keys appear.
		JSONObject result = new JSONObject();
		
		addJson(result, NAME, getName());
		addJson(result, TYPE, getType());
		addJson(result, VERSION, getVersion());
		addJson(result, DIRTY, getDirty());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, NAME, getName());
		addXML(buffer, TYPE, getType());
		addXML(buffer, VERSION, getVersion());
		addXML(buffer, DIRTY, getDirty());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setName(getString(json, NAME));
		setType(getString(json, TYPE));
		setVersion(getInt(json, VERSION));
		setDirty(getInt(json, DIRTY));
	}
	
	/**
	 * The JSON and XML keys use the account column names; they are declared at the end but are
	 * usable above because they are static constants.
	 */
	private static final String NAME      = "account_name";
	private static final String TYPE      = "account_type";
	private static final String VERSION   = "version";
	private static final String DIRTY     = "dirty";
}
