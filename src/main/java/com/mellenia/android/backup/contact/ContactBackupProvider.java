/*
 * Copies contacts between the Android contacts provider and ContactBean objects. For reading,
 * createBean turns the current Contacts row into a bean and, depending on mode, runs one
 * Data-table query for that contact and hands each row to a helper provider matched by MIME type;
 * each resulting list is then deduplicated. For writing, save looks for a matching local contact
 * by display name, then by phone, then by e-mail, and passes both beans to saveRawContact, which
 * inserts or updates the raw contact before saveDetails writes the photo, accounts and every
 * detail list. Reading helpers are keyed by the contact id, writing helpers by the raw contact id.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactPhotoBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.ContactBaseProvider;

import java.util.ArrayList;
import java.util.List;

public class ContactBackupProvider extends BaseProvider {

	/**
	 * Passed as the sort argument of every Contacts query made by query and queryAll; null leaves
	 * the order to the provider.
	 */
	private String sortOrder = null;
	// 0: all details, 1: photo, phones and e-mails, 3: photo only
	private int mode = 0;
	/**
	 * When true, saveDetails writes each account bean of the new contact through a
	 * RawContactProvider of type 1.
	 */
	private boolean backupAccounts = true;

	/**
	 * Sorting by contact id ascending makes queryAll walk contacts in id order.
	 */
	public ContactBackupProvider() {
		sortOrder = ContactsContract.Contacts._ID + " ASC";
	}
	
	/**
	 * The string is used unchanged as the sort clause, so it must be valid for the Contacts table;
	 * null lets the provider choose the order.
	 */
	public ContactBackupProvider(String sort) {
		sortOrder = sort;
	}
	
	/**
	 * Only later createBean calls are affected, since the mode is read there on each call.
	 */
	public void setMode(int mode){
		this.mode = mode;
	}
	
	@Override
	public Uri getContentUri(Context context) {
		return ContactsContract.Contacts.CONTENT_URI;
	}
	
	@Override
	public Uri getContentUriById(Context context, long id) {
		// For example, id 42 yields the Contacts content URI with "/42" appended.
		return ContentUris.withAppendedId(getContentUri(context), id);
	}

	@Override
	public int delete(Context context, String where) {
		// Delegates to the inherited deleteRows against the Contacts URI with the caller's
		// selection.
		return deleteRows(context, getContentUri(context), where);
	}
	
	@Override
	public Cursor queryAll(Context context) {
		// A null selection matches every contact row, ordered by sortOrder.
		return query(context, (String) null);
	}
	
	@Override
	public Cursor query(Context context, String where) {
		// A null projection returns all columns, which createBean relies on when it reads columns
		// by name; a null context yields a null cursor that callers must check.
		if (context != null)
			return context.getContentResolver().query(getContentUri(context), null, where,
					null, sortOrder);
		return null;
	}

	@Override
	public IBackupBean createBean(Context context, Cursor cursor) {
		IBackupBean bean = null;
		// The cursor must already sit on a row; a null context, a null cursor or a cursor past its
		// end yields null.
		if (context == null || cursor == null || cursor.isAfterLast()) return bean;
		
		long mId = readLong(cursor, ContactsContract.Contacts._ID);
		String mDisplayName = readString(cursor, ContactsContract.Contacts.DISPLAY_NAME);
		int mHasPhoneNumber = readInt(cursor, ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int mTimesContacted = readInt(cursor, ContactsContract.Contacts.TIMES_CONTACTED);
		long mLastTimeContacted = readLong(cursor, ContactsContract.Contacts.LAST_TIME_CONTACTED);
		int mStarred = readInt(cursor, ContactsContract.Contacts.STARRED);
		String mCustomRingtone = readString(cursor, ContactsContract.Contacts.CUSTOM_RINGTONE);
		int mSendToVoicemail = readInt(cursor, ContactsContract.Contacts.SEND_TO_VOICEMAIL);
		
		ContactBean contactBean = new ContactBean();
		contactBean.setId(mId);
		contactBean.setDisplayName(mDisplayName);
		contactBean.setHasPhoneNumber(mHasPhoneNumber);
		contactBean.setTimesContacted(mTimesContacted);
		contactBean.setLastTimeContacted(mLastTimeContacted);
		contactBean.setStarred(mStarred);
		contactBean.setCustomRingtone(mCustomRingtone);
		contactBean.setSendToVoicemail(mSendToVoicemail);
		// The bean's date comes from the contact status timestamp column.
		contactBean.setDate(readLong(cursor, ContactsContract.Contacts.CONTACT_STATUS_TIMESTAMP));
		
		bean = contactBean;
		
		// Any mode other than 0, 1 or 3, such as 2, returns the bean with only the fields read
		// from the Contacts row.
		if (mode == 0) {
			bean = loadAllDetails(context, contactBean);
			
		} else if (mode == 1) {
			bean = loadPhoneAndEmail(context, contactBean);
			
		} else if (mode == 3) {
			bean = loadPhoto(context, contactBean);
			
		}
		
		return bean;
	}
	
	/**
	 * Queries only photo rows through the helper provider and copies the photo of the first row
	 * found, if any, onto the bean.
	 */
	private ContactBean loadPhoto(Context context, ContactBean bean) {
		if (context != null && bean != null) {
			IBackupBean photoBean = null;
			
			//photo
			{
				// type 0 reads rows, type 1 writes them
				ContactPhotoBackup provider = new ContactPhotoBackup(0, bean.getId());
				
				Cursor cursor = provider.queryByMime(context, 
						ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null, null);
				if (cursor != null) {
					// Only the first photo row is used; the cursor is closed whether or not a row
					// was found.
					if (cursor.moveToNext()) {
						photoBean = provider.createBean(context, cursor);
					}
					cursor.close();
				}
			}
			
			// The instanceof test also rejects a null bean, so the contact keeps no photo when
			// none was read.
			if (photoBean != null && photoBean instanceof ContactPhotoBean) {
				bean.setPhoto((((ContactPhotoBean)photoBean).getPhoto()));
			}
		}
		
		return bean;
	}
	
	/**
	 * Fills the photo, phone list and e-mail list of the bean from a single Data query, leaving
	 * every other detail list untouched.
	 */
	private ContactBean loadPhoneAndEmail(Context context, ContactBean bean) {
		if (context != null && bean != null) {
			IBackupBean photoBean = null;
			List<IBackupBean> phoneList = new ArrayList<IBackupBean>();
			List<IBackupBean> emailList = new ArrayList<IBackupBean>();
			
			ContactPhotoBackup photoProvider = new ContactPhotoBackup(0, bean.getId());
			ContactPhoneBackup phoneProvider = new ContactPhoneBackup(0, bean.getId());
			ContactEmailProvider emailProvider = new ContactEmailProvider(0, bean.getId());
			
			// The selection is (mimetype == photo OR phone OR e-mail) AND contact_id = ?, with the
			// MIME types written in as quoted literals and the contact id bound as the argument.
			StringBuffer where = new StringBuffer();
			where.append("(");
			where.append(ContactsContract.Data.MIMETYPE);
			where.append(" == \"").append(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).append("\"");
			where.append(" OR ");
			where.append(ContactsContract.Data.MIMETYPE);
			where.append(" == \"").append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).append("\"");
			where.append(" OR ");
			where.append(ContactsContract.Data.MIMETYPE);
			where.append(" == \"").append(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).append("\"");
			where.append(") AND ");
			where.append(ContactsContract.Data.CONTACT_ID);
			where.append(" =? ");
			
			// One query covers all three kinds instead of one per kind; with no sort order the
			// rows come back in provider order.
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
					null,
					where.toString(),
					new String[]{String.valueOf(bean.getId())},
					null);
			if (cursor != null) {
				
				if (cursor.moveToFirst()) {
					do {
						String mime = readString(cursor, ContactsContract.Data.MIMETYPE);
						if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
							// If several photo rows exist, each one overwrites the previous, so
							// the last row read wins.
							photoBean = photoProvider.createBean(context, cursor);
						} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
							phoneList.add(phoneProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
							emailList.add(emailProvider.createBean(context, cursor));
						}
					} while(cursor.moveToNext());
					
				}
				cursor.close();
				
			}
			if (photoBean != null && photoBean instanceof ContactPhotoBean) {
				bean.setPhoto((((ContactPhotoBean)photoBean).getPhoto()));
			}
			// Duplicates are removed by distinctBeans, which keeps the first of each equal group
			// in read order.
			bean.setPhoneList(distinctBeans(phoneList));
			bean.setMailList(distinctBeans(emailList));
			
		}
		return bean;
	}
	
	/**
	 * Reads every Data row of the contact in one query and sorts each row into a list by its MIME
	 * type; rows of types not listed below are skipped.
	 */
	private ContactBean loadAllDetails(Context context, ContactBean bean) {
		if (context != null && bean != null) {
			IBackupBean photoBean = null;
			List<IBackupBean> phoneList = new ArrayList<IBackupBean>();
			List<IBackupBean> emailList = new ArrayList<IBackupBean>();
			List<IBackupBean> groupList = new ArrayList<IBackupBean>();
			List<IBackupBean> nameList = new ArrayList<IBackupBean>();
			List<IBackupBean> imList = new ArrayList<IBackupBean>();
			List<IBackupBean> nicknameList = new ArrayList<IBackupBean>();
			List<IBackupBean> noteList = new ArrayList<IBackupBean>();
			List<IBackupBean> orgList = new ArrayList<IBackupBean>();
			List<IBackupBean> eventList = new ArrayList<IBackupBean>();
			List<IBackupBean> relationList = new ArrayList<IBackupBean>();
			List<IBackupBean> postalList = new ArrayList<IBackupBean>();
			List<IBackupBean> webList = new ArrayList<IBackupBean>();
			
			// Each helper is built with type 0 and the contact id and is used only to turn the
			// shared cursor's current row into a bean.
			ContactPhotoBackup photoProvider = new ContactPhotoBackup(0, bean.getId());
			ContactPhoneBackup phoneProvider = new ContactPhoneBackup(0, bean.getId());
			ContactEmailProvider emailProvider = new ContactEmailProvider(0, bean.getId());
			ContactGroupProvider groupProvider = new ContactGroupProvider(0, bean.getId());
			ContactStructuredNameHandler nameProvider = new ContactStructuredNameHandler(0, bean.getId());
			ContactImBackup imProvider = new ContactImBackup(0, bean.getId());
			ContactNicknameBackup nicknameProvider = new ContactNicknameBackup(0, bean.getId());
			ContactNoteBackup noteProvider = new ContactNoteBackup(0, bean.getId());
			ContactOrganizationBackup orgProvider = new ContactOrganizationBackup(0, bean.getId());
			ContactEventProvider eventProvider = new ContactEventProvider(0, bean.getId());
			ContactRelationHandler relationProvider = new ContactRelationHandler(0, bean.getId());
			ContactStructuredPostalHandler postalProvider = new ContactStructuredPostalHandler(0, bean.getId());
			ContactWebsiteHandler webProvider = new ContactWebsiteHandler(0, bean.getId());
			
			StringBuffer where = new StringBuffer();
			where.append(ContactsContract.Data.CONTACT_ID);
			where.append(" =? ");
			
			// The selection binds only the contact id, so rows of every MIME type come back.
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
					null,
					where.toString(),
					new String[]{String.valueOf(bean.getId())},
					null);
			if (cursor != null) {
				
				if (cursor.moveToFirst()) {
					do {
						String mime = readString(cursor, ContactsContract.Data.MIMETYPE);
						if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
							photoBean = photoProvider.createBean(context, cursor);
						}  else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
							phoneList.add(phoneProvider.createBean(context, cursor));
						}  else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
							emailList.add(emailProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
							groupList.add(groupProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
							nameList.add(nameProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
							imList.add(imProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
							nicknameList.add(nicknameProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
							noteList.add(noteProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
							orgList.add(orgProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)) {
							eventList.add(eventProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(mime)) {
							relationList.add(relationProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
							postalList.add(postalProvider.createBean(context, cursor));
						} else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
							webList.add(webProvider.createBean(context, cursor));
						}
					} while(cursor.moveToNext());
					
				}
				cursor.close();
				
			}
			// getRawContactId returns the first raw contact id found for the contact, or -1 when
			// there is none.
			bean.setRawContactId(getRawContactId(context, bean.getId()));
			// The contact id is passed to getAccounts, which builds its RawContactProvider with
			// that value.
			bean.setAccountList(ContactBackupProvider.getAccounts(context, bean.getId()));
			if (photoBean != null && photoBean instanceof ContactPhotoBean) {
				bean.setPhoto((((ContactPhotoBean)photoBean).getPhoto()));
			}
			bean.setPhoneList(distinctBeans(phoneList));
			bean.setMailList(distinctBeans(emailList));
			// Groups are deduplicated by row id rather than by the general equals used for the
			// other lists.
			bean.setGroupList(distinctGroups(groupList));
			// Only names whose display name equals the contact's survive; for contact "Ann Lee" a
			// structured name row with display name "Ann" is dropped.
			bean.setStruNameList(distinctNames(nameList, bean.getDisplayName()));
			bean.setImList(distinctBeans(imList));
			bean.setNickList(distinctBeans(nicknameList));
			bean.setNoteList(distinctBeans(noteList));
			bean.setOrgList(distinctBeans(orgList));
			bean.setEventList(distinctBeans(eventList));
			bean.setRelaList(distinctBeans(relationList));
			bean.setPostalList(distinctBeans(postalList));
			bean.setWebList(distinctBeans(webList));
			
		}
		return bean;
	}
	
	@Override
	public long getIdFromCursor(Cursor cursor) {
		long id = -1;
		if (cursor != null && !cursor.isAfterLast()) {
			id = readLong(cursor, ContactsContract.Contacts._ID);
		}
		return id;
	}
	
	/**
	 * Reads the display name of the cursor's current row through the inherited readString.
	 */
	public String getDisplayName(Cursor cursor) {
		return readString(cursor, ContactsContract.Contacts.DISPLAY_NAME);
	}
	
	@Override
	public ContentValues buildValues(Context context, boolean hasId, IBackupBean bean) {
		ContentValues values = null;
		if (context == null || bean == null)
			return values;
		
		ContactBean contactBean = (ContactBean) bean;
		// This cursor over all contacts exists only for the hasColumn and isChanged checks and is
		// closed before returning.
		Cursor cursor = queryAll(context);
		
		values = new ContentValues();
		
		// The id is written only when requested and the _id column exists.
		if (hasId) {
			if (hasColumn(cursor, ContactsContract.Contacts._ID)) {
				values.put(ContactsContract.Contacts._ID, contactBean.getId());
			}
		}
		
		if (isChanged(cursor, ContactsContract.Contacts.DISPLAY_NAME,
				contactBean.getDisplayName())) {
			values.put(ContactsContract.Contacts.DISPLAY_NAME, contactBean.getDisplayName());
		}
		
		// Each field is added only if the column exists in the Contacts result.
		if (hasColumn(cursor, ContactsContract.Contacts.TIMES_CONTACTED)) {
			values.put(ContactsContract.Contacts.TIMES_CONTACTED, contactBean.getTimesContacted());
		}
		
		if (hasColumn(cursor, ContactsContract.Contacts.LAST_TIME_CONTACTED)) {
			values.put(ContactsContract.Contacts.LAST_TIME_CONTACTED, contactBean.getLastTimeContacted());
		}
		
		if (hasColumn(cursor, ContactsContract.Contacts.STARRED)) {
			values.put(ContactsContract.Contacts.STARRED, contactBean.getStarred());
		}
		
		if (hasColumn(cursor, ContactsContract.Contacts.SEND_TO_VOICEMAIL)) {
			values.put(ContactsContract.Contacts.SEND_TO_VOICEMAIL, contactBean.getSendToVoicemail());
		}
		
		// Closing here releases the cursor opened by queryAll above.
		if (cursor != null) {
			cursor.close();
		}
		
		return values;
	}
	
	/**
	 * Deletes a contact's raw contacts, its data rows and its Contacts row, in that order; returns
	 * true for any non-null context and id of 0 or more, whatever the delete calls remove.
	 */
	public boolean deleteContact(Context context, long id) {
		if (context != null && id >= 0) {
			ContentResolver cr = context.getContentResolver();
			StringBuffer where;
			
			where = new StringBuffer()
						.append(ContactsContract.RawContacts.CONTACT_ID)
						.append(" = ")
						.append(id);
			// The id is a long appended into the selection, so it contributes only digits and an
			// optional minus sign.
			cr.delete(ContactsContract.RawContacts.CONTENT_URI, where.toString(), null);
			
			where = new StringBuffer()
						.append(ContactsContract.Data.CONTACT_ID)
						.append(" = ")
						.append(id);
			cr.delete(ContactsContract.Data.CONTENT_URI, where.toString(), null);
			
			where = new StringBuffer()
						.append(ContactsContract.Contacts._ID)
						.append(" = ")
						.append(id);
			cr.delete(ContactsContract.Contacts.CONTENT_URI, where.toString(), null);
			
			return true;
			
		}
		
		return false;
	}
	
	/************************************************************************************/
	
	/**
	 * Loads all rows of a provider as beans.
	 */
	private static List<IBackupBean> queryList(Context context, ContactBaseProvider provider) {
		// Returns null, not an empty list, for a null context or provider; getAccounts checks for
		// that.
		if (context == null || provider == null)
			return null;
		
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		
		// Every row of the provider's queryAll becomes one bean, appended even if createBean
		// returns null.
		Cursor cursor = provider.queryAll(context);
		if (cursor != null) {
			if (cursor.moveToFirst()){
				while (!cursor.isAfterLast()) {
					IBackupBean bean = provider.createBean(context, cursor);
					list.add(bean);
					
					cursor.moveToNext();
				}
			}
			
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Returns the bean for the first row of the provider's queryAll, or null when there are no
	 * rows or an input is null.
	 */
	public static IBackupBean queryFirst(Context context, ContactBaseProvider provider) {
		if (context == null || provider == null)
			return null;
		
		IBackupBean bean = null;
		
		Cursor cursor = provider.queryAll(context);
		if (cursor != null) {
			if (cursor.moveToFirst()){
				bean = provider.createBean(context, cursor);
			}
			
			cursor.close();
		}
		
		return bean;
	}
	
	/**
	 * Returns the raw contact id of a contact, or -1.
	 */
	public static long getRawContactId(Context context, long contactid) {
		// Ids of zero or below return -1 without querying.
		if (context == null || contactid <= 0)
			return -1;
		
		// Only the first raw contact is read; with no sort order, a contact with several raw
		// contacts yields whichever one the provider lists first.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI,
				new String[]{ContactsContract.RawContacts._ID},
				ContactsContract.RawContacts.CONTACT_ID + " = " + contactid,
				null, null);
		
		long id = readFirstLong(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}
	
	/**
	 * Returns the contact id of a raw contact, or -1.
	 */
	public static long getContactIdByRaw(Context context, long rawid) {
		if (context == null || rawid <= 0)
			return -1;
		
		// For example, rawid 7 queries the RawContacts URI ending in "/7" and projects only its
		// contact_id.
		Uri rawContactUri = ContentUris.withAppendedId(
				ContactsContract.RawContacts.CONTENT_URI, rawid);
		Cursor cursor = context.getContentResolver().query(rawContactUri,
				new String[]{ContactsContract.RawContacts.CONTACT_ID},
				null, null, null);
		
		long id = readFirstLong(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}
	
	/**
	 * Reads column 0 of the first row; both callers project a single column, so column 0 is the
	 * wanted id. Yields -1 for a null or empty cursor.
	 */
	private static long readFirstLong(Cursor cursor) {
		long id = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
		}
		return id;
	}
	
	/**
	 * True when the contact has at least one phone or e-mail Data row; false for a null context or
	 * an id of zero or below.
	 */
	public static boolean hasPhoneOrEmail(Context context, long contactId) {
		boolean res = false;
		if (context != null && contactId > 0) {
			
			StringBuffer where = new StringBuffer();
			where.append("(");
			where.append(ContactsContract.Data.MIMETYPE);
			where.append(" == \"").append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).append("\"");
			where.append(" OR ");
			where.append(ContactsContract.Data.MIMETYPE);
			where.append(" == \"").append(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).append("\"");
			where.append(") AND ");
			where.append(ContactsContract.Data.CONTACT_ID);
			where.append(" =? ");
			
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
					null,
					where.toString(),
					new String[]{String.valueOf(contactId)},
					null);
			if (cursor != null) {
				// Only the row count is used, although the null projection asks for all columns.
				res = cursor.getCount() > 0;
				
				cursor.close();
				
			}
		}
		return res;
	}
	
	/**
	 * Loads the account rows through a RawContactProvider of type 0 and keeps one bean per name
	 * and type pair, skipping beans that are not ContactAccountBean.
	 */
	public static List<IBackupBean> getAccounts(Context context, long rawcontactid) {
		List<IBackupBean> accounts = queryList(context, new RawContactProvider(0, rawcontactid));
		
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		if (accounts != null && accounts.size() > 0) {
			boolean hasIt = false;
			for (IBackupBean aBean : accounts) {
				if (aBean instanceof ContactAccountBean) {
					// Reset for each candidate so one earlier match does not block later beans.
					hasIt = false;
					
					for (IBackupBean bBean : list) {
						// Two rows with the same account name and type keep only the first; a row
						// that differs in either field is added.
						if (isEqual(((ContactAccountBean)aBean).getName(), ((ContactAccountBean)bBean).getName())
								&& isEqual(((ContactAccountBean)aBean).getType(), ((ContactAccountBean)bBean).getType())) {
							
							hasIt = true;
							
							break;
							
						}
					}
					
					if (!hasIt) {
						list.add(aBean);
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Keeps the first ContactGroupBean for each row id in source order, dropping other bean types;
	 * each bean is compared with every kept one.
	 */
	private static List<IBackupBean> distinctGroups(List<IBackupBean> src) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		if (src != null && src.size() > 0) {
			boolean hasIt = false;
			for (IBackupBean aBean : src) {
				if (aBean instanceof ContactGroupBean) {
					hasIt = false;
					
					for (IBackupBean bBean : list) {
						if (isEqual(((ContactGroupBean)aBean).getRowId(), ((ContactGroupBean)bBean).getRowId())) {
							
							hasIt = true;
							
							break;
							
						}
					}
					
					if (!hasIt) {
						list.add(aBean);
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Every element is cast to ContactStructuredNameBean, so the list must hold only those.
	 */
	private static List<IBackupBean> distinctNames(List<IBackupBean> src, String displayName) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		if (src != null && src.size() > 0) {
			boolean hasIt = false;
			for (IBackupBean aBean : src) {
				
				hasIt = false;
				for (IBackupBean bBean : list) {
					
					if (((ContactStructuredNameBean)aBean).equals(false, bBean)) {
						
						hasIt = true;
						
						break;
						
					}
				}
				
				// A name is kept only if its display name is non-empty and equals the contact's;
				// with a null contact display name nothing is kept.
				if (!hasIt && !TextUtils.isEmpty(((ContactStructuredNameBean)aBean).getDiaplayname())
						&& ((ContactStructuredNameBean)aBean).getDiaplayname().equals(displayName)) {
					list.add(aBean);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Keeps the first bean of each group that equals(false, ...) reports equal, preserving source
	 * order; each bean is compared with every kept one.
	 */
	private static List<IBackupBean> distinctBeans(List<IBackupBean> src) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		if (src != null && src.size() > 0) {
			boolean hasIt = false;
			for (IBackupBean aBean : src) {
				
				hasIt = false;
				for (IBackupBean bBean : list) {
					
					if (aBean.equals(false, bBean)) {
						
						hasIt = true;
						
						break;
						
					}
				}
				
				if (!hasIt) {
					list.add(aBean);
				}
			}
		}
		
		return list;
	}
	
	/************************************************************************************/
	
	@Override
	public boolean save(Context context, IBackupBean rawCopy) {
		// Returns false for a null context or bean; otherwise the result of saveRawContact.
		if (context == null || rawCopy == null)
			return false;
		
		ContactBean bean1 = null;
		ContactBean bean2 = (ContactBean) rawCopy;
		
		//look for an existing contact with the same display name
		StringBuffer where = new StringBuffer();
		// The selection matches contacts whose display name equals that of the bean being
		// restored.
		appendCondition(where, ContactsContract.Contacts.DISPLAY_NAME,
				bean2.getDisplayName(), true);
		
		// queryFirstWhere supplies the first local contact matching that selection, or null.
		bean1 = (ContactBean) queryFirstWhere(context, 
				getContentUri(context), where.toString());
		
		//no match by title: look for a contact by phone, then by email
		if (bean1 == null || !isEqual(bean2.getBTitle(), bean1.getBTitle())) {
			// A display name match is dropped unless the BTitle values also agree, and the search
			// moves on to phone numbers and e-mail addresses.
			bean1 = null;
			//same phone
			if (bean2.getPhoneList() != null && bean2.getPhoneList().size() > 0) {
				// Stops at the first phone number that finds any contact and takes the first
				// contact found for it.
				for (int i = 0; i < bean2.getPhoneList().size(); i++) {
					IBackupBean aBean = bean2.getPhoneList().get(i);
					List<ContactBean> temps = ContactBaseProvider.findByPhone(context,
							((ContactPhoneBean)aBean).getNumber());
					
					if (temps != null && temps.size() > 0) {
						bean1 = temps.get(0);
						break;
					}
				}
			}
			
			//same email, overrides a phone match
			if (bean2.getMailList() != null
					&& bean2.getMailList().size() > 0) {
				// Stops at the first e-mail address that finds any contact and takes the first
				// contact found for it.
				for (int i = 0; i < bean2.getMailList().size(); i++) {
					IBackupBean aBean = bean2.getMailList().get(i);
					List<ContactBean> temps = ContactBaseProvider.findByEmail(context,
							((ContactEmailBean)aBean).getData());
					
					if (temps != null && temps.size() > 0) {
						bean1 = temps.get(0);
						break;
					}
				}
			}
		}
		
		if (bean1 != null) {
			// Sorting both beans first matters because saveList pairs old and new detail rows by
			// list index.
			bean1.sortComparator();
		}
		
		if (bean2 != null) {
			bean2.sortComparator();
		}
		
		// A null bean1 makes saveRawContact insert a new raw contact; otherwise it updates the
		// matched one.
		return saveRawContact(context, bean1, bean2);
	}
	
	@Override
	public boolean replace(Context context, IBackupBean oldBean, IBackupBean newBean) {
		// Skips save's matching and sorting, so the caller's lists are paired by index as given.
		return saveRawContact(context, oldBean, newBean);
	}
	
	/**
	 * 
	 * @param context
	 * @param oldBean existing local contact, or null to insert a new one
	 * @param newBean
	 * @return true if the contact was saved
	 */
	public boolean saveRawContact(Context context, IBackupBean oldBean, IBackupBean newBean) {
		// Returns false for a null context or new bean, or when an insert fails; otherwise it
		// returns the result of saveDetails.
		boolean res = false;
		
		if (context != null && newBean != null) {
			Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
			ContactBean bean1 = (ContactBean) oldBean;
			ContactBean bean2 = (ContactBean) newBean;
			
			if (bean1 == null) {
				//insert
				res = insertRecord(
						context, 
						rawContactUri, 
						null, 
						bean2);
				// A failed insert returns at once, so saveDetails never runs for it.
				if (res) {
					//after the insert the bean's id is the raw contact id
					long rawid = getContactIdByRaw(context, bean2.getId());
					
					//set records status
					bean2.setRawContactId(bean2.getId());
					// For example, if the insert leaves id 57 and raw contact 57 belongs to
					// contact 12, the bean ends with rawContactId 57 and id 12.
					bean2.setId(rawid);
					
				} else 
					return res;
				
			} else {
				//update
				bean2.setId(bean1.getId());
				bean2.setRawContactId(bean1.getRawContactId());
				
				//update only when local contact != new contact
				if (!bean2.equalBase(bean1)) {
					// The raw contact row is updated only when the base fields differ.
					ContentResolver resolver = context.getContentResolver();
					
					// hasId is false, so _id is never part of the updated values.
					ContentValues values = buildValues(context, false, 
							newBean);
					
					//update
					resolver.update(ContentUris.withAppendedId(rawContactUri, bean2.getRawContactId()), 
							values, null, null);
					
					//update custom_ringtone
					if (!isEqual(bean2.getCustomRingtone(), bean1.getCustomRingtone())) {
						// The ringtone is written to the Contacts row by contact id, separately
						// from the raw contact update.
						String ringtone = bean2.getCustomRingtone();
						
						ContentValues customRingType = new ContentValues();
						customRingType.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone);
						resolver.update(ContactsContract.Contacts.CONTENT_URI, 
								customRingType, 
								ContactsContract.Contacts._ID + " = " + bean2.getId(), 
								null);
						
					}
					
				}
			}
			
			// Detail lists are written for both inserts and updates, even when the base fields
			// were equal.
			res = saveDetails(context, bean1, bean2);
			
		}
		
		return res;
	}
	
	/**
	 * add or update
	 */
	public boolean saveDetails(Context context, ContactBean bean1, ContactBean bean2) {
		// Returns true whenever context and bean2 are non-null; the results of the individual
		// saves are not checked.
		boolean res = false;
		
		if (context != null && bean2 != null) {
			//without a structured name, use the display name as one
			if (bean2.getStruNameList() == null || bean2.getStruNameList().size() == 0) {
				// For example, display name "Ann Lee" becomes both display name and given name of
				// the fallback; this changes bean2's own list.
				List<IBackupBean> struNamelist = new ArrayList<IBackupBean>();
				
				ContactStructuredNameBean aStruNameBean = new ContactStructuredNameBean();
				aStruNameBean.setDiaplayname(bean2.getDisplayName());
				aStruNameBean.setGivenname(bean2.getDisplayName());
				
				struNamelist.add(aStruNameBean);
				
				bean2.setStruNameList(struNamelist);
			}
			
			//photo
			if (bean2.getPhoto() != null) {
				//if local contact photo != new contact
				if (bean1 == null 
						|| !isEqual(bean1.getPhoto(), bean2.getPhoto())) {
					
					// The photo is written only for a new contact or when it differs from the
					// local one, through a type 1 helper keyed by the raw contact id.
					ContactPhotoBackup photoProvider = new ContactPhotoBackup(1, bean2.getRawContactId());
					
					ContactPhotoBean photoBean = new ContactPhotoBean();
					photoBean.setPhoto(bean2.getPhoto());
					
					photoProvider.save(context, photoBean);
					
				}
			}
			
			//accounts
			if (backupAccounts) {
				// Each account is saved in turn; existing local accounts are never removed here.
				if (bean2.getAccountList() != null && bean2.getAccountList().size() > 0) {
					RawContactProvider rawProvider = new RawContactProvider(1, bean2.getRawContactId());
					for (IBackupBean accountBean : bean2.getAccountList()) {
						rawProvider.save(context, accountBean);
					}
				}
			}
			
			//groups
			saveList(
					context, 
					new ContactGroupProvider(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getGroupList() : null, 
					bean2.getGroupList(), 
					false);
			
			//phone
			saveList(
					context, 
					new ContactPhoneBackup(1, bean2.getRawContactId()), 
					bean1 != null ? bean1.getPhoneList() : null, 
					bean2.getPhoneList(), 
					true);
			
			//email
			saveList(
					context, 
					new ContactEmailProvider(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getMailList() : null,
					bean2.getMailList(),
					true);
			
			//im
			saveList(
					context,
					new ContactImBackup(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getImList() : null,
					bean2.getImList(),
					true);
			
			//nicks
			saveList(
					context,
					new ContactNicknameBackup(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getNickList() : null,
					bean2.getNickList(),
					true);
			
			//note
			saveList(
					context,
					new ContactNoteBackup(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getNoteList() : null,
					bean2.getNoteList(),
					true);
			
			//organization
			saveList(
					context,
					new ContactOrganizationBackup(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getOrgList() : null,
					bean2.getOrgList(),
					true);
			
			//Event
			saveList(
					context,
					new ContactEventProvider(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getEventList() : null,
					bean2.getEventList(),
					true);
			
			//Relation
			saveList(
					context,
					new ContactRelationHandler(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getRelaList() : null,
					bean2.getRelaList(),
					true);
			
			//name
			saveList(
					context,
					new ContactStructuredNameHandler(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getStruNameList() : null,
					bean2.getStruNameList(),
					true);
			
			//postal
			saveList(
					context,
					new ContactStructuredPostalHandler(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getPostalList() : null,
					bean2.getPostalList(),
					true);
			
			//website
			saveList(
					context,
					new ContactWebsiteHandler(1, bean2.getRawContactId()),
					bean1 != null ? bean1.getWebList() : null,
					bean2.getWebList(),
					true);
			
			// Reached after every list is written; groups use deleteAndUpdate false, so local
			// groups missing from the backup stay, while surplus local phones, e-mails and other
			// details are deleted.
			res = true;
		}
		
		return res;
	}

	/**
	 * Saves a list of detail rows pairwise: an old row without a new
	 * counterpart is deleted if deleteAndUpdate is set, otherwise the row is updated.
	 */
	private boolean saveList(Context context, BaseProvider provider, 
			List<IBackupBean> oldList, List<IBackupBean> newList,
			boolean deleteAndUpdate) {
		
		// Returns false when neither side has a list, such as a contact without websites locally
		// and in the backup.
		if (context == null || provider == null
				|| (oldList == null && newList == null)) {
			return false;
		}
		
		int index = 0;
		int size1 = 0;
		int size2 = 0;
		int max = 0;
		IBackupBean oldBean = null;
		IBackupBean newBean = null;
		
		size1 = oldList != null ? oldList.size() : 0;
		size2 = newList != null ? newList.size() : 0;
		// The loop runs to the longer list; with 3 old rows and 2 new ones, index 2 has only an
		// old row.
		max = size1 >= size2 ? size1 : size2;
		
		Uri uri = provider.getContentUri(context);
		
		for (index = 0; index < max; index++) {
			
			// Rows are paired by position, so list order decides which old row each new row
			// updates.
			oldBean = oldList != null && index < oldList.size() ? oldList.get(index) : null;
			newBean = newList != null && index < newList.size() ? newList.get(index) : null;
			
			// A null new bean means index is past the new list yet below max, so the old bean is
			// non-null; for extra new rows update receives a null old bean.
			if (newBean == null) {
				//old row deleted
				if (deleteAndUpdate) provider.deleteById(context, uri, oldBean.getId());
			} else {
				//update local record
				provider.update(context, uri, oldBean, newBean);
			}

		}
		// Returns true once every index up to max has been handled.
		return true;
	}

}
