/*
 * Records one group membership of a contact as just the group's row id. That id is also its title,
 * its only JSON and XML value, and the sort key in GroupComparator.
 */
package com.mellenia.android.backup.bean.contact;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 联系人所属分组(GroupMembership)
 */
public class ContactGroupBean extends IBackupBean {
	/**分组ID(GroupMembership.GROUP_ROW_ID)*/
	private long rowId;

	public ContactGroupBean(){}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	@Override
	public String getBTitle() {
		return String.valueOf(getRowId());
	}
	
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactGroupBean)) {
            return false;
        }

        ContactGroupBean other = (ContactGroupBean) obj;
        // Only the row id is compared beyond the parent check.
        if(!isEquals(getRowId(), other.getRowId())){
        	return false;
        }
        
        return true;
    }
    
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		
		addJson(result, ROW_ID, getRowId());
		
		return result;
	}
	
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		
		addXML(buffer, ROW_ID, getRowId());
		
		return buffer.toString();
	}
	
	@Override
	public void toBean(JSONObject json) {
		setRowId(getLong(json, ROW_ID));
	}
	
	public static class GroupComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			ContactGroupBean obj1 = (ContactGroupBean)object1;
			ContactGroupBean obj2 = (ContactGroupBean)object2;

			long data1 = obj1.getRowId();
			long data2 = obj2.getRowId();
			
			// Comparing instead of subtracting keeps the order right for extreme values:
			// Long.MAX_VALUE against -1 gives 1, where a subtraction would overflow.
			return data1 > data2 ? 1 : (data1 < data2 ? -1 : 0);
		}
	}
	
	/**
	 * Stored under the generic data1 key.
	 */
	private static final String ROW_ID    = "data1";
}
