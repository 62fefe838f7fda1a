/*
 * Holds one backed-up contact: photo bytes, contact counts and times, ringtone and voicemail
 * settings, plus ten lists of detail beans (accounts, IM, nicknames, notes, organizations, events,
 * relations, structured names, postal addresses, web sites), with the display name and the phone
 * and mail lists inherited. toBean fills it from JSON and toJsonObject writes it back under the
 * keys at the bottom, while toXmlString writes only the scalar part. isSameItem decides whether
 * two contacts describe the same person, and addNoSameItem then folds the other contact's entries
 * into this one without repeating matching entries. equalBase compares scalar fields only,
 * equals(boolean, Object) adds the lists, and sortComparator reorders the lists in place.
 */
package com.mellenia.android.backup.bean.contact;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBContactBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactBean extends IBContactBean {
	private static final long serialVersionUID = -684039387235541833L;
	
	/**
	 * Raw photo bytes; toJsonObject and toXmlString turn them into text with photoToString and
	 * toBean turns that text back with stringToPhoto, so the two conversions must stay inverse for
	 * a round trip.
	 */
	private byte[] photo;
	/**
	 * 是否含有电话标识
	 */
	private int hasPhoneNumber;
	/**联系人被联系的次数*/
	private long  timesContacted;
	/**联系人铃声*/
	private String customRingtone;
	/**通话无人应答则发送留言到语音信箱*/
	private int  sendToVoicemail;
	/**最后联系时间*/
	private long  lastTimeContacted;
	
	/**联系人修改时间*/
	private long date;
	/**联系人图标是否有修改 是否已经修改过*/
	private String newUpdateIconPath;

	/**联系人账号相关信息*/
	private List<IBackupBean> accountList = null;
	/**联系人即时通信相关信息*/
	private List<IBackupBean> imList = null;
	/**联系人昵称信息*/
	private List<IBackupBean> nickList = null;
	/**联系人备忘录*/
	private List<IBackupBean> noteList = null;
	/**联系人公司相关信息*/
	private List<IBackupBean> orgList = null;
	/**联系人事件*/
	private List<IBackupBean> eventList = null;
	/**联系人关系信息*/
	private List<IBackupBean> relaList = null;
	/**联系人结构化姓名*/
	private List<IBackupBean> struNameList = null;
	/**联系人结构化地址*/
	private List<IBackupBean> postalList = null;
	/**联系人网页地址链接*/
	private List<IBackupBean> webList = null;

	/**
	 * Leaves every list field null, so each list getter can return null until a setter or toBean
	 * assigns it; the methods here that walk lists test for null first.
	 */
	public ContactBean() {
	}

	/**
	 * Runs toBean on the given object. The list fields' explicit null initializers have already
	 * run when the constructor body starts, so lists filled by toBean are not reset afterwards. A
	 * null object leaves the bean as the no-argument constructor would.
	 */
	public ContactBean(final JSONObject jsonObject) {
		toBean(jsonObject);
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public int getHasPhoneNumber() {
		return hasPhoneNumber;
	}

	public void setHasPhoneNumber(int hasPhoneNumber) {
		this.hasPhoneNumber = hasPhoneNumber;
	}

	public long getTimesContacted() {
		return timesContacted;
	}

	public void setTimesContacted(long timesContacted) {
		this.timesContacted = timesContacted;
	}

	public String getCustomRingtone() {
		return customRingtone;
	}

	public void setCustomRingtone(String customRingtone) {
		this.customRingtone = customRingtone;
	}

	public int getSendToVoicemail() {
		return sendToVoicemail;
	}

	public void setSendToVoicemail(int sendToVoicemail) {
		this.sendToVoicemail = sendToVoicemail;
	}

	public long getLastTimeContacted() {
		return lastTimeContacted;
	}

	public void setLastTimeContacted(long lastTimeContacted) {
		this.lastTimeContacted = lastTimeContacted;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public List<IBackupBean> getAccountList() {
		return accountList;
	}

	public void setAccountList(List<IBackupBean> accountList) {
		this.accountList = accountList;
	}

	public List<IBackupBean> getImList() {
		return imList;
	}

	public void setImList(List<IBackupBean> imList) {
		this.imList = imList;
	}

	public List<IBackupBean> getNickList() {
		return nickList;
	}

	public void setNickList(List<IBackupBean> nickList) {
		this.nickList = nickList;
	}

	public List<IBackupBean> getNoteList() {
		return noteList;
	}

	public void setNoteList(List<IBackupBean> noteList) {
		this.noteList = noteList;
	}

	public List<IBackupBean> getOrgList() {
		return orgList;
	}

	public void setOrgList(List<IBackupBean> orgList) {
		this.orgList = orgList;
	}

	public List<IBackupBean> getEventList() {
		return eventList;
	}

	public void setEventList(List<IBackupBean> eventList) {
		this.eventList = eventList;
	}

	public List<IBackupBean> getRelaList() {
		return relaList;
	}

	public void setRelaList(List<IBackupBean> relaList) {
		this.relaList = relaList;
	}

	public List<IBackupBean> getStruNameList() {
		return struNameList;
	}

	public void setStruNameList(List<IBackupBean> struNameList) {
		this.struNameList = struNameList;
	}

	public List<IBackupBean> getPostalList() {
		return postalList;
	}

	public void setPostalList(List<IBackupBean> postalList) {
		this.postalList = postalList;
	}

	public List<IBackupBean> getWebList() {
		return webList;
	}

	public void setWebList(List<IBackupBean> webList) {
		this.webList = webList;
	}

	public String getNewUpdateIconPath() {
		return newUpdateIconPath;
	}

	public void setNewUpdateIconPath(String newUpdateIconPath) {
		this.newUpdateIconPath = newUpdateIconPath;
	}

	/**
	 * Uses the inherited display name as the title, so the title is null or empty whenever no name
	 * was set.
	 */
	@Override
	public String getBTitle() {
		return getDisplayName();
	}
	
    /**
     * Compares the superclass part and then the seven scalar fields of this class, stopping at the
     * first difference; none of the ten lists takes part, so contacts whose details differ can
     * still be equal here.
     */
    @Override
    public boolean equalBase(Object obj) {
        if (null == obj || !super.equalBase(obj)) {
            return false;
        }

        if (!(obj instanceof ContactBean)) {
            return false;
        }

        ContactBean contact = (ContactBean) obj;
        
        if(!isEquals(getPhoto(), contact.getPhoto())){
        	return false;
        } else if(!isEquals(getHasPhoneNumber(), contact.getHasPhoneNumber())){
        	return false;
        } else if(!isEquals(getTimesContacted(), contact.getTimesContacted())){
        	return false;
        } else if(!isEquals(getCustomRingtone(), contact.getCustomRingtone())){
        	return false;
        } else if(!isEquals(getSendToVoicemail(), contact.getSendToVoicemail())){
        	return false;
        } else if(!isEquals(getLastTimeContacted(), contact.getLastTimeContacted())){
        	return false;
        } else if(!isEquals(getDate(), contact.getDate())){
        	return false;
        }
        
        return true;
    }
    
    /**
     * Runs the same scalar checks as equalBase, but through the superclass equals(isMyself, obj),
     * then compares each of the ten lists with equalList and false as its first argument; within
     * this method isMyself reaches only the superclass.
     */
    @Override
    public boolean equals(final boolean isMyself, final Object obj) {
        if (null == obj || !super.equals(isMyself, obj)) {
            return false;
        }

        if (!(obj instanceof ContactBean)) {
            return false;
        }

        ContactBean contact = (ContactBean) obj;
        
        if(!isEquals(getPhoto(), contact.getPhoto())){
        	return false;
        } else if(!isEquals(getHasPhoneNumber(), contact.getHasPhoneNumber())){
        	return false;
        } else if(!isEquals(getTimesContacted(), contact.getTimesContacted())){
        	return false;
        } else if(!isEquals(getCustomRingtone(), contact.getCustomRingtone())){
        	return false;
        } else if(!isEquals(getSendToVoicemail(), contact.getSendToVoicemail())){
        	return false;
        } else if(!isEquals(getLastTimeContacted(), contact.getLastTimeContacted())){
        	return false;
        } else if(!isEquals(getDate(), contact.getDate())){
        	return false;
        } else if(!equalList(false, getAccountList(), contact.getAccountList())){
        	return false;
        } else if(!equalList(false, getImList(), contact.getImList())){
        	return false;
        } else if(!equalList(false, getNickList(), contact.getNickList())){
        	return false;
        } else if(!equalList(false, getNoteList(), contact.getNoteList())){
        	return false;
        } else if(!equalList(false, getOrgList(), contact.getOrgList())){
        	return false;
        } else if(!equalList(false, getEventList(), contact.getEventList())){
        	return false;
        } else if(!equalList(false, getRelaList(), contact.getRelaList())){
        	return false;
        } else if(!equalList(false, getStruNameList(), contact.getStruNameList())){
        	return false;
        } else if(!equalList(false, getPostalList(), contact.getPostalList())){
        	return false;
        } else if(!equalList(false, getWebList(), contact.getWebList())){
        	return false;
        }
        
        return true;
    }
    
    /**
     * Treats two contacts as the same person when the own non-empty display name equals the
     * other's, or when at least one entry pair matches in the phone, mail, IM, structured name or
     * web lists, tried in that order with the first hit winning. Example: names "Ann" and "Anna"
     * differ, but if ContactPhoneBean.isSameItem is true for one phone pair, the result is true.
     */
    public boolean isSameItem(Object obj) {
		if (null == obj || !(obj instanceof ContactBean)) {
			return false;
		}
		
		ContactBean bean = (ContactBean) obj;
		
		String xm = getDisplayName();
		// An empty own name never matches, even when the other name is empty too, so nameless
		// contacts can only match through their lists.
		if(!TextUtils.isEmpty(xm) && xm.equals(bean.getDisplayName())){
			return true;
		}
		if(isSameItem(getPhoneList(), bean.getPhoneList())){
			return true;
		}
		
		if(isSameItem(getMailList(), bean.getMailList())){
			return true;
		}
		
		if(isSameItem(getImList(), bean.getImList())){
			return true;
		}
		
		if(isSameItem(getStruNameList(), bean.getStruNameList())){
			return true;
		}
		
		if(isSameItem(getWebList(), bean.getWebList())){
			return true;
		}
		
		return false;
    }
    
    /**
     * Reports whether any entry of list matches any entry of list2, using the isSameItem of the
     * first list's entry for the five entry kinds tested below; entries of other kinds never
     * match.
     */
    private boolean isSameItem(List<IBackupBean> list, List<IBackupBean> list2) {
		// A null list against a non-empty one is an immediate miss; two null or empty lists fall
		// through to loops that run zero times and also give false.
		if((null == list && null != list2 && list2.size() > 0) || (null == list2 && null != list && list.size() > 0)){
			return false;
		}
		int ps1 = null != list ? list.size() : 0;
	  	int ps2 = null != list2 ? list2.size() : 0;
	  	// Every pair is tried, so 3 phones against 4 phones take up to 12 comparisons before false
	  	// is returned.
	  	for (int i = 0; i < ps1; i++) {
	  		for (int j = 0; j < ps2; j++) {
	  			IBackupBean contact1 = list.get(i);
	  			IBackupBean contact2 = list2.get(j);
	  			if((contact1 instanceof ContactPhoneBean) && ((ContactPhoneBean) contact1).isSameItem(contact2)){
	  				return true;
	  			} else if((contact1 instanceof ContactEmailBean) && ((ContactEmailBean) contact1).isSameItem(contact2)){
	  				return true;
	  			} else if((contact1 instanceof ContactImBean) && ((ContactImBean) contact1).isSameItem(contact2)){
	  				return true;
	  			} else if((contact1 instanceof ContactStructuredNameBean) && ((ContactStructuredNameBean) contact1).isSameItem(contact2)){
	  				return true;
	  			} else if((contact1 instanceof ContactWebsiteBean) && ((ContactWebsiteBean) contact1).isSameItem(contact2)){
	  				return true;
	  			}
			}
		}
		return false;
    }
    
	/**
	 * 判断是否有数据项
	 */
	public boolean isDataItem(){
		// Returns true as soon as one of the phone, mail, IM, note, organization, event, relation,
		// postal or web lists holds an entry; nickname, structured name and account lists are not
		// consulted, so a contact with only a name gives false.
		if(getPhoneList() != null && getPhoneList().size() > 0){
			return true;
		} else if(getPhoneList() != null && getPhoneList().size() > 0){
			return true;
		} else if(getMailList() != null && getMailList().size() > 0){
			return true;
		} else if(getImList() != null && getImList().size() > 0){
			return true;
		} else if(getNoteList() != null && getNoteList().size() > 0){
			return true;
		} else if(getOrgList() != null && getOrgList().size() > 0){
			return true;
		} else if(getEventList() != null && getEventList().size() > 0){
			return true;
		} else if(getRelaList() != null && getRelaList().size() > 0){
			return true;
		} else if(getPostalList() != null && getPostalList().size() > 0){
			return true;
		} else if(getWebList() != null && getWebList().size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Merges another contact into this one: its photo is taken only when this contact has none,
	 * and the phone, mail, IM, note, organization, event, relation, postal and web lists are each
	 * replaced by a list holding this contact's entries followed by the other's non-matching ones.
	 * Other scalar fields and the remaining lists stay as they are, and a null argument changes
	 * nothing.
	 */
	public void addNoSameItem(ContactBean contactBean) {
		if(null != contactBean){
			if(getPhoto() == null && contactBean.getPhoto() != null){
				setPhoto(contactBean.getPhoto());
			}
			
			// Each setter receives a fresh list, so even a list that gains nothing becomes a new
			// object and a former null list becomes empty.
			setPhoneList(addNoSameItem(getPhoneList(), contactBean.getPhoneList())); 
			setMailList(addNoSameItem(getMailList(), contactBean.getMailList())); 
			setImList(addNoSameItem(getImList(), contactBean.getImList())); 
			setNoteList(addNoSameItem(getNoteList(), contactBean.getNoteList())); 
			setOrgList(addNoSameItem(getOrgList(), contactBean.getOrgList())); 
			setEventList(addNoSameItem(getEventList(), contactBean.getEventList())); 
			setRelaList(addNoSameItem(getRelaList(), contactBean.getRelaList())); 
			setPostalList(addNoSameItem(getPostalList(), contactBean.getPostalList())); 
			setWebList(addNoSameItem(getWebList(), contactBean.getWebList())); 
		}
	}
	
	/**
	 * Builds a new list, never null: all of list first, in order, then each entry of list2 that
	 * matches no entry of list and has a non-empty getBTitle(). Matches are checked only against
	 * the original list, so two equal entries inside list2 are both appended. Example: list [a@x],
	 * list2 [a@x, b@y, an email entry with no address or label] gives [a@x, b@y].
	 */
	private List<IBackupBean> addNoSameItem(List<IBackupBean> list, List<IBackupBean> list2){
		List<IBackupBean> objectList = new ArrayList<IBackupBean>();
		// With nothing to add, the result is a copy of list, or an empty list when list is null.
		if(null == list2 || list2.size() <= 0){
			if(null != list && list.size() > 0){
				for (IBackupBean tb : list) {
					objectList.add(tb);
				}
			}
		} else {
			if(null != list){
				objectList.addAll(list);
			}
			for (IBackupBean tb : list2) {
				boolean isHasItem = false;
				if(null != list){
					for (IBackupBean tb1 : list) {
						// The new entry's own type picks the comparison; an entry of a kind not
						// tested here never counts as present, so it is added whenever its title
						// is non-empty.
						if((tb instanceof ContactPhoneBean) && ((ContactPhoneBean) tb).isSameItem(tb1)){
				  			isHasItem = true;
						} else if((tb instanceof ContactEmailBean) && ((ContactEmailBean) tb).isSameItem(tb1)){
				  			isHasItem = true;
				  		} else if((tb instanceof ContactImBean) && ((ContactImBean) tb).isSameItem(tb1)){
				  			isHasItem = true;
				  		} else if((tb instanceof ContactNoteBean) && ((ContactNoteBean) tb).isSameItem(tb1)){
				  			isHasItem = true;
				  		} else if((tb instanceof ContactOrganizationBean) && ((ContactOrganizationBean) tb).isSameItem(tb1)){
				  			isHasItem = true;
				  		} else if((tb instanceof ContactEventBean) && ((ContactEventBean) tb).isSameItem(tb1)){
				  			isHasItem = true;
				  		} else if((tb instanceof ContactRelationBean) && ((ContactRelationBean) tb).isSameItem(tb1)){
				  			isHasItem = true;
				  		} else if((tb instanceof ContactStructuredPostalBean) && ((ContactStructuredPostalBean) tb).isSameItem(tb1)){
				  			isHasItem = true;
				  		} else if((tb instanceof ContactWebsiteBean) && ((ContactWebsiteBean) tb).isSameItem(tb1)){
				  			isHasItem = true;
						}
						
						if(isHasItem){
							break;
						}
					}
				}
				
				// Entries with an empty title are dropped even when new, such as an email entry
				// whose address and label are both null.
				if(!isHasItem && !TextUtils.isEmpty(tb.getBTitle())){
					objectList.add(tb);
				}
			}
		}
		return objectList;
	}
	
	/**
	 * Extends the object built by the superclass with the photo as text from photoToString, the
	 * six other scalars, and each of the ten lists under its J_ key; how null values and lists are
	 * written is left to addJson.
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = super.toJsonObject();
		
		addJson(result, PHOTO, photoToString(getPhoto()));
		addJson(result, HAS_PHONE, getHasPhoneNumber());
		addJson(result, TIME_CONTACTED, getTimesContacted());
		addJson(result, RINGTONE, getCustomRingtone());
		addJson(result, VOICEMAIL, getSendToVoicemail());
		addJson(result, LAST_TIME, getLastTimeContacted());
		addJson(result, DATE, getDate());
		
		addJson(result, J_ACCOUNT, getAccountList());
		addJson(result, J_IM, getImList());
		addJson(result, J_NICK, getNickList());
		addJson(result, J_NOTE, getNoteList());
		addJson(result, J_ORG, getOrgList());
		addJson(result, J_EVENT, getEventList());
		addJson(result, J_RELATION, getRelaList());
		addJson(result, J_STRUNAME, getStruNameList());
		addJson(result, J_POSTAL, getPostalList());
		addJson(result, J_WEB, getWebList());
		
		return result;
	}
	
	/**
	 * Appends only the seven scalar fields after the superclass XML; the ten lists appear in the
	 * JSON form alone.
	 */
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toXmlString());
		
		addXML(buffer, PHOTO, photoToString(getPhoto()));
		addXML(buffer, HAS_PHONE, getHasPhoneNumber());
		addXML(buffer, TIME_CONTACTED, getTimesContacted());
		addXML(buffer, RINGTONE, getCustomRingtone());
		addXML(buffer, VOICEMAIL, getSendToVoicemail());
		addXML(buffer, LAST_TIME, getLastTimeContacted());
		addXML(buffer, DATE, getDate());
		
		return buffer.toString();
	}
	
	/**
	 * Does nothing for a null object. Otherwise reads the superclass part and the scalars first,
	 * then the lists in the order account, IM, nickname, note, organization, event, relation,
	 * structured name, postal, web.
	 */
	@Override
	public void toBean(JSONObject json) {
		if (null != json) {
			super.toBean(json);
			
			setPhoto(stringToPhoto(getString(json, PHOTO)));
			setHasPhoneNumber(getInt(json, HAS_PHONE));
			setTimesContacted(getLong(json, TIME_CONTACTED));
			setCustomRingtone(getString(json, RINGTONE));
			setSendToVoicemail(getInt(json, VOICEMAIL));
			setLastTimeContacted(getLong(json, LAST_TIME));
			setDate(getLong(json, DATE));
						
			// All lists share one try block: a JSONException stops parsing of the failing list and
			// of every list after it, the failing list keeps the entries read before the error,
			// later lists stay as they were, and the exception is only printed.
			try {
				// A present key always replaces the field with a new list, even when its value is
				// empty, so {"account":""} gives an empty list; an absent key leaves the field
				// untouched, null on a fresh bean.
				if (json.has(J_ACCOUNT)) {
					accountList = new ArrayList<IBackupBean>();
					// getString also accepts an array value and returns its JSON text, which new
					// JSONArray parses again; each element must be an object, or getJSONObject
					// throws.
					String vag = json.getString(J_ACCOUNT);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactAccountBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            accountList.add(bean);
				        }
					}
				}
				
				if (json.has(J_IM)) {
					imList = new ArrayList<IBackupBean>();
					String vag = json.getString(J_IM);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactImBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            imList.add(bean);
				        }
					}
				}
				
				if (json.has(J_NICK)) {
					nickList = new ArrayList<IBackupBean>();
					String vag = json.getString(J_NICK);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactNicknameBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            nickList.add(bean);
				        }
					}
				}
				
				if (json.has(J_NOTE)) {
					noteList = new ArrayList<IBackupBean>();
					String vag = json.getString(J_NOTE);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactNoteBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            noteList.add(bean);
				        }
					}
				}
				
				if (json.has(J_ORG)) {
					orgList = new ArrayList<IBackupBean>();
					String vag = json.getString(J_ORG);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactOrganizationBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            orgList.add(bean);
				        }
					}
				}
				
				if (json.has(J_EVENT)) {
					eventList = new ArrayList<IBackupBean>();
					String vag = json.getString(J_EVENT);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactEventBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            eventList.add(bean);
				        }
					}
				}
				
				if (json.has(J_RELATION)) {
					relaList = new ArrayList<IBackupBean>();
					String vag = json.getString(J_RELATION);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactRelationBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            relaList.add(bean);
				        }
					}
				}
				
				if (json.has(J_STRUNAME)) {
					struNameList = new ArrayList<IBackupBean>();
					String vag = json.getString(J_STRUNAME);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactStructuredNameBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            struNameList.add(bean);
				        }
					}
				}
				
				if (json.has(J_POSTAL)) {
					postalList = new ArrayList<IBackupBean>();
					String vag = json.getString(J_POSTAL);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactStructuredPostalBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            postalList.add(bean);
				        }
					}
				}
				
				if (json.has(J_WEB)) {
					webList = new ArrayList<IBackupBean>();
					String vag = json.getString(J_WEB);
					if (null != vag && vag.length() > 0) {
						JSONArray jsonArray = new JSONArray(vag);
				        for (int i = 0, len = jsonArray.length(); i < len; i++) {
				        	IBackupBean bean = new ContactWebsiteBean();
				            bean.toBean(jsonArray.getJSONObject(i));
				            webList.add(bean);
				        }
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sorts the IM, nickname, note, organization, event, relation, structured name, postal and web
	 * lists in place after the superclass sort, skipping null ones; the account list keeps its
	 * order. Since setters keep the caller's list, this also reorders any list a caller passed in.
	 * Notes and structured names use IBContactBean.ItemComparator, the others their own bean's
	 * comparator.
	 */
	@Override
	public void sortComparator(){
		super.sortComparator();
		
		if(getImList() != null){
			Collections.sort(getImList(), new ContactImBean.ImComparator());
		}
		
		if(getNickList() != null){
			Collections.sort(getNickList(), new ContactNicknameBean.NicknameComparator());
		}
		
		if(getNoteList() != null){
			Collections.sort(getNoteList(), new IBContactBean.ItemComparator());
		}
		
		if(getOrgList() != null){
			Collections.sort(getOrgList(), new ContactOrganizationBean.OrganizationComparator());
		}
		
		if(getEventList() != null){
			Collections.sort(getEventList(), new ContactEventBean.EventComparator());
		}
		
		if(getRelaList() != null){
			Collections.sort(getRelaList(), new ContactRelationBean.RelationComparator());
		}
		
		if(getStruNameList() != null){
			Collections.sort(getStruNameList(), new IBContactBean.ItemComparator());
		}
		
		if(getPostalList() != null){
			Collections.sort(getPostalList(), new ContactStructuredPostalBean.PostalComparator());
		}
		
		if(getWebList() != null){
			Collections.sort(getWebList(), new ContactWebsiteBean.WebsiteComparator());
		}
	}
	
	/**
	 * Names passed to addJson, addXML and the get helpers for the scalar fields; JSON written
	 * under a changed name is no longer read back by toBean.
	 */
	private static final String PHOTO         = "photo" ;
	private static final String HAS_PHONE     = "has_phone_number" ;
	private static final String TIME_CONTACTED= "times_contacted" ;
	private static final String RINGTONE      = "custom_ringtone" ;
	private static final String VOICEMAIL     = "send_to_voicemail" ;
	private static final String LAST_TIME     = "last_time_contacted" ;
	private static final String DATE          = "date" ;
	
	/**
	 * Keys for the ten lists, used only in the JSON form by toJsonObject and toBean.
	 */
	private static final String J_ACCOUNT = "account" ;
	private static final String J_IM = "im" ;
	private static final String J_NICK = "nick" ;
	private static final String J_NOTE = "note" ;
	private static final String J_ORG = "org" ;
	private static final String J_EVENT = "event" ;
	private static final String J_RELATION = "relation" ;
	private static final String J_STRUNAME = "struname" ;
	private static final String J_POSTAL = "postal" ;
	private static final String J_WEB = "web" ;
}
