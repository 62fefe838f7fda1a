/*
 * Holds one nickname of a contact and carries it between memory and the backup formats.
 * toJsonObject and toXmlString write name, type and label under the key constants at the end, and
 * toBean reads the same keys back through the setters. equals compares all three fields, and
 * NicknameComparator orders entries by name.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 联系人昵称
 */
public class ContactNicknameBean extends IBackupBean {
	/**昵称*/
	private String name;
	/**类型*/
	private int type;
	/**标签名*/
	private String label;

	public ContactNicknameBean(){}
	/**
	 * Only the type is set; name and label stay null until they are set or filled by toBean.
	 */
	public ContactNicknameBean(int type){
		setType(type);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
		// Falls back to the label when the name is null or empty; the label may itself be null, so
		// the title can be null.
		if(getName() != null && getName().length() > 0){
			return getName();
		}
		return getLabel();
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        // The inherited check must pass before any field is compared; the first differing field
        // ends the test with false.
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactNicknameBean)) {
            return false;
        }

        ContactNicknameBean other = (ContactNicknameBean) obj;
        if(!isEquals(getName(), other.getName())){
        	return false;
        } else if(!isEquals(getType(), other.getType())){
        	return false;
        } else if(!isEquals(getLabel(), other.getLabel())){
        	return false;
        }
        
        return true;
    }
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		addJson(result, NAME, getName());
		addJson(result, TYPE, getType());
		addJson(result, LABEL, getLabel());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, NAME, getName());
		addXML(buffer, TYPE, getType());
		addXML(buffer, LABEL, getLabel());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setName(getString(json, NAME));
		setType(getInt(json, TYPE));
		setLabel(getString(json, LABEL));
	}
	
	public static class NicknameComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			ContactNicknameBean obj1 = (ContactNicknameBean)object1;
			ContactNicknameBean obj2 = (ContactNicknameBean)object2;

			String data1 = obj1.getName() != null ? obj1.getName() : "";
			String data2 = obj2.getName() != null ? obj2.getName() : "";
			
			// Null names count as "", so they sort before any non-empty name; the compareTo result
			// is narrowed to -1, 0 or 1, e.g. "Bob" against "Ann" gives 1.
			return data1.compareTo(data2) > 0 ? 1 : (data1.compareTo(data2) < 0 ? -1 : 0);
		}
	}
	
	/**
	 * The same keys serve both writers and toBean, so changing one leaves toBean unable to find
	 * values written under the old key.
	 */
	private static final String NAME      = "data1";
	private static final String TYPE      = "data2";
	private static final String LABEL     = "data3";
}
