/*
 * Holds one backed-up contact and converts it to and from JSON, plus a shorter XML fragment.
 * toBean fills the scalar fields through inherited getters, then rebuilds the group, phone and
 * email lists by passing each array element to the matching item bean's toBean. toJsonObject
 * writes the same keys back. equals runs the parent check, then compares name, starred flag and
 * the three lists, while equalBase checks only name and starred. sortComparator orders the three
 * lists in place with each item type's comparator, and the two nested comparators order beans by
 * their title text.
 */
package com.mellenia.android.backup.bean;

import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	备份-联系人
 */
public class IBContactBean extends IBackupBean {
	// Raw ID
	private long rawContactId;
	// 全名
	private String displayName;
	// 是否有喜欢
	private int starred;
	// 相片
	private String photoUrl;
	// 组
	private List<IBackupBean> groupList = null;
	// 电话
	private List<IBackupBean> phoneList = null;
	// 邮箱
	private List<IBackupBean> mailList = null;
	// 更新日期
	private long updateDate;

	// JSON KEY
	private static final String ID = "id";
	/**
	 * Keys shared by toJsonObject, toXmlString and toBean; renaming one means toBean no longer
	 * reads data written under the old key.
	 */
	private static final String NAME =  "display_name";
	private static final String STARRED = "starred";
	private static final String PHOTO_URL = "photo_url";
	private static final String J_GROUP = "grp";
	private static final String J_PHONE = "phone";
	private static final String J_EMAIL = "email";
	private static final String UPDATE_DATE = "update_date";

	/**
	 * Public Default Construct Function
	 */
	public IBContactBean() {

	}
	/**
	 * A null object leaves every field at its default, with all three lists null.
	 */
	public IBContactBean(JSONObject jsonObject) {
		toBean(jsonObject);
	}

	/**
	 * Raw ID
	 * @return
	 */
	public long getRawContactId() {
		return rawContactId;
	}
	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	/**
	 * Get Display Name
	 */
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Get Starred
	 * @return
	 */
	public int getStarred() {
		return starred;
	}
	public void setStarred(int starred) {
		this.starred = starred;
	}

	/**
	 * Get PhotoURL
	 * @return
	 */
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * Get Group List
	 * @return
	 */
	public List<IBackupBean> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<IBackupBean> groupList) {
		this.groupList = groupList;
	}

	/**
	 * Get Phone List
	 * @return
	 */
	public List<IBackupBean> getPhoneList() {
		return phoneList;
	}
	public void setPhoneList(List<IBackupBean> phoneList) {
		this.phoneList = phoneList;
	}

	/**
	 * Get Mail List
	 * @return
	 */
	public List<IBackupBean> getMailList() {
		return mailList;
	}
	public void setMailList(List<IBackupBean> mailList) {
		this.mailList = mailList;
	}

	/** Get Update date */
	public long getUpdateDate() {
		return updateDate;
	}
	/** Set Update date */
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	public String getBTitle() {
		// The display name serves as the title, so TitleComparator and ItemComparator order
		// contacts by name.
		return getDisplayName();
	}

	/**
	 * 比较两个对象内容是否一样
	 * @param object
	 * @return
	 */
	public boolean equalBase(Object object) {
		// Unlike equals, this skips the parent check and the group, phone and email lists, so two
		// contacts with the same name and starred value match here even when those differ.
		if (object == null ||
				!(object instanceof IBContactBean)) {
			return false;
		}

		IBContactBean compare = (IBContactBean)object;

		// 全名
		if (!isEquals(getDisplayName(), compare.getDisplayName())) {
			return false;
		}

		// 是否有喜欢
		if (!isEquals(getStarred(), compare.getStarred())) {
			return false;
		}

		// 正常结束
		return true;
	}

	/**
	 * 比较两个对象内容是否一样
	 * @param isComID
	 * @param object
	 * @return
	 */
	@Override
	public boolean equals(boolean isComID, Object object) {
		// 判断父类
		if (object == null ||
				!super.equals(isComID, object) ||
				!(object instanceof IBContactBean)) {
			return false;
		}

		// Reached only after the parent check passed with the same isComID flag; the lists are
		// compared with false passed to equalList, in the order groups, phones, emails, and the
		// first mismatch returns false.
		IBContactBean compare = (IBContactBean)object;

		// 全名
		if (!isEquals(getDisplayName(), compare.getDisplayName())) {
			return false;
		}

		// 是否有喜欢
		if (!isEquals(getStarred(), compare.getStarred())) {
			return false;
		}

		// 判断组
		if (!equalList(false, getGroupList(), compare.getGroupList())) {
			return false;
		}

		// 判断电话
		if (!equalList(false, getPhoneList(), compare.getPhoneList())) {
			return false;
		}

		// 判断邮箱
		if (!equalList(false, getMailList(), compare.getMailList())) {
			return false;
		}

		// 正常结束
		return true;
	}
	/**
	 * 生成JSONObject
	 * @return
	 */
	public JSONObject toJsonObject() {
		// JSON
		JSONObject jsonObject = new JSONObject();
		// ID
		addJson(jsonObject, ID, getId());
		// 全名
		addJson(jsonObject, NAME, getDisplayName());
		// 是否有喜欢
		addJson(jsonObject, STARRED, getStarred());
		// PhotoURL
		addJson(jsonObject, PHOTO_URL, getPhotoUrl());
		// 组
		addJson(jsonObject, J_GROUP, getGroupList());
		// 电话
		addJson(jsonObject, J_PHONE, getPhoneList());
		// 邮箱
		addJson(jsonObject, J_EMAIL, getMailList());
		// 更新日期
		if (getUpdateDate() > 0) {
			// Written only when positive, so a zero timestamp leaves the key absent, and toBean
			// then leaves updateDate unchanged.
			addJson(jsonObject, UPDATE_DATE, BaseParseAPI.getDateByFormat(getUpdateDate(), null));
		}
		// 结束
		return jsonObject;
	}
	/**
	 * 生成XML String
	 * @return
	 */
	public String toXmlString() {
		// StringBuffer
		StringBuffer buffer = new StringBuffer();
		// ID
		addXML(buffer, ID, getId());
		// 全名
		addXML(buffer, NAME, getDisplayName());
		// 是否有喜欢
		addXML(buffer, STARRED, getStarred());
		// 更新日期
		if (getUpdateDate() > 0) {
			// The XML form carries only id, name, starred and update date; the photo and the three
			// lists are not written here.
			addXML(buffer, UPDATE_DATE, BaseParseAPI.getDateByFormat(getUpdateDate(), null));
		}
		// 结束
		return buffer.toString();
	}

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	public void toBean(JSONObject jsonObject) {
		// 空值判断
		if (jsonObject == null) {
			return;
		}
		// ID
		setId(getLong(jsonObject, ID));
		// 全名
		setDisplayName(getString(jsonObject, NAME));
		// 是否有喜欢
		setStarred(getInt(jsonObject, STARRED));
		// PhotoURL
		setPhotoUrl(getString(jsonObject, PHOTO_URL));
		// 更新日期
		String updateDateString = getString(jsonObject, UPDATE_DATE);
		if (updateDateString != null &&
				updateDateString.length() > 0) {
			// An absent or empty date string skips this, leaving updateDate as it was.
			setUpdateDate(BaseParseAPI.getDateByFormat(updateDateString, null));
		}
		// A JSONException stops all further parsing: lists already built are kept, the list being
		// filled may hold only its first elements, and later lists are not touched.
		try {
			// 组
			if(jsonObject.has(J_GROUP)){
				// The list is replaced only when the key exists, so without it the old list,
				// possibly null, stays; an empty value gives an empty list rather than null.
				groupList = new ArrayList<IBackupBean>();
				String group = jsonObject.getString(J_GROUP);
				if(group != null && group.length() > 0){
					// The value is read as text and parsed again as an array; each element must be
					// an object, or getJSONObject throws.
					JSONArray jsonArray = new JSONArray(group);
					int size = jsonArray.length();
					JSONObject json = null;
					for(int i = 0; i < size; i ++){
						json = jsonArray.getJSONObject(i);
						ContactGroupBean groupBean = new ContactGroupBean();
						groupBean.toBean(json);
						groupList.add(groupBean);
					}
				}
			}

			// 电话
			if(jsonObject.has(J_PHONE)){
				// Same pattern as the groups, producing phone beans.
				phoneList = new ArrayList<IBackupBean>();
				String phone = jsonObject.getString(J_PHONE);
				if(phone != null && phone.length() > 0){
					JSONArray jsonArray = new JSONArray(phone);
					int size = jsonArray.length();
					JSONObject json = null;
					for(int i = 0; i < size; i ++){
						json = jsonArray.getJSONObject(i);
						ContactPhoneBean phoneBean = new ContactPhoneBean();
						phoneBean.toBean(json);
						phoneList.add(phoneBean);
					}
				}
			}

			// 邮箱
			if(jsonObject.has(J_EMAIL)){
				// Same pattern again, producing email beans.
				mailList = new ArrayList<IBackupBean>();
				String email = jsonObject.getString(J_EMAIL);
				if(email != null && email.length() > 0){
					JSONArray jsonArray = new JSONArray(email);
					int size = jsonArray.length();
					JSONObject json = null;
					for(int i = 0; i < size; i ++){
						json = jsonArray.getJSONObject(i);
						ContactEmailBean emailBean = new ContactEmailBean();
						emailBean.toBean(json);
						mailList.add(emailBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成克隆
	 * @return
	 */
	public Object clone() throws CloneNotSupportedException {
        // This method copies none of the lists itself; the result is whatever the parent's clone
        // returns.
        Object ret = super.clone();

		return ret;
	}

	/**
	 * Sort list
	 */
	public void sortComparator() {
		// Group sort
		if (getGroupList() != null) {
			// Each list is sorted in place, and a null list is skipped.
			Collections.sort(getGroupList(), new ContactGroupBean.GroupComparator());
		}
		// Phone sort
		if (getPhoneList() != null) {
			Collections.sort(getPhoneList(), new ContactPhoneBean.PhoneComparator());
		}
		// Email sort
		if (getMailList() != null) {
			Collections.sort(getMailList(), new ContactEmailBean.EmailComparator());
		}
	}

	/**
	 * 比较对象
	 */
	public static class TitleComparator implements Comparator<Object> {
			/**
			 * Null titles count as empty text, and the result is clamped to -1, 0 or 1. For titles
			 * "Bob" and "alice", 'B' (66) is below 'a' (97), so the result is -1, which makes the
			 * order case-sensitive. An argument that is not an IBackupBean throws
			 * ClassCastException.
			 */
			public int compare(Object obj1, Object obj2) {
				IBackupBean contact1 = (IBackupBean)obj1;
				IBackupBean contact2 = (IBackupBean)obj2;
				String token1 = (contact1.getBTitle() != null) ? contact1.getBTitle() : "";
				String token2 = (contact2.getBTitle() != null) ? contact2.getBTitle() : "";
				return (token1.compareTo(token2) > 0) ? 1 :
					   (token1.compareTo(token2) < 0) ? (-1) :
						0;
			}
	}

	/**
	 * 比较明细项目(备注、姓名等)
	 */
	public static class ItemComparator implements Comparator<Object> {
			/**
			 * Same ordering as TitleComparator, applied to item beans by their title text.
			 */
			public int compare(Object obj1, Object obj2) {
				IBackupBean item1 = (IBackupBean)obj1;
				IBackupBean item2 = (IBackupBean)obj2;
				String token1 = (item1.getBTitle() != null) ? item1.getBTitle() : "";
				String token2 = (item2.getBTitle() != null) ? item2.getBTitle() : "";
				return (token1.compareTo(token2) > 0) ? 1 :
					   (token1.compareTo(token2) < 0) ? (-1) :
						0;
			}
	}
}
