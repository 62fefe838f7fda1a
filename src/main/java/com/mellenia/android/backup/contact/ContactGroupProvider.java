/*
 * Stores one raw contact's group memberships as data rows of the group membership MIME type, where
 * DATA1 holds a group row id. toBean copies the row id and the group row id into a
 * ContactGroupBean. save uses queryBean to look for an existing membership with the same MIME
 * type, raw contact id and group row id, and inserts only when none is found, writing the new id
 * back into the bean. toValues opens a fresh query only to see which columns exist before filling
 * the values.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactGroupProvider extends ContactBaseProvider {

	public ContactGroupProvider(int type, long contactId) {
		super(type, contactId);
	}
	
    @Override
    public Uri getUriForId(Context context, long id) {
    	return ContentUris.withAppendedId(getContentUri(context), id);
    }
    
    @Override
    public int count(Context context, String selection) {
    	return queryCount(context, getContentUri(context), selection);
    }
    
    @Override
    public Cursor query(Context context) {
        return queryWhere(context, null);
    }

	@Override
	public Cursor queryWhere(Context context, String selection) {
		// Any extra selection is combined with the membership MIME type, ordered by group row id
		// ascending.
		return	queryData(context, "vnd.android.cursor.item/group_membership", selection, GroupMembership.DATA1 + " ASC");
	}
	@Override
	public long getIdFromCursor(Cursor item) {
    	long result = -1;
    	// -1 is returned for a null cursor or one past its last row.
    	if(null != item && !item.isAfterLast()) {
    		result = getLong(item, GroupMembership._ID);
    	}
    	return result;
	}
	
	@Override
	public IBackupBean toBean(Context context, Cursor item) {
		ContactGroupBean	result = null;
    	if(null != context && null != item && !item.isAfterLast()) {
    		result = new ContactGroupBean();
    		result.setId(getLong(item, GroupMembership._ID));
    		// DATA1 of a membership row holds the group's row id, kept as the bean's rowId.
    		result.setRowId(getLong(item, GroupMembership.DATA1));
    	}
    	return result;
	}
	
	@Override
	public boolean save(Context context, IBackupBean bean) {
		boolean result = false;
		if(null != context && null != bean) {
			ContactGroupBean phone = (ContactGroupBean)bean;
			StringBuffer selection = null;
    		selection = new StringBuffer();
    		appendSelection(selection, ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/group_membership", true, true);
    		appendSelection(selection, GroupMembership.RAW_CONTACT_ID, contactId, true, true);
			appendSelection(selection, GroupMembership.DATA1, phone.getRowId(), true);
			// queryBean yields null when no membership matches all three conditions.
			ContactGroupBean temp = (ContactGroupBean) queryBean(context, getContentUri(context), selection.toString());
			ContentResolver cr = context.getContentResolver();
			
			// An existing membership is left unchanged, so restoring the same membership twice
			// adds no duplicate row.
			if (temp == null) {
				
				// containId is false, so the provider assigns the new _id; parseId reads it from
				// the last segment of the returned URI.
				ContentValues values = toValues(context, false, phone);
				Uri uri = cr.insert(getContentUri(context), values);
				if (uri != null) {
					phone.setId(ContentUris.parseId(uri));
				}
			}
			// True whenever context and bean are non-null, whether a row was inserted, already
			// existed, or insert returned null.
			result = true;
		}
		return result;
	}

	@Override
	public ContentValues toValues(Context context, boolean containId, IBackupBean bean) {
		ContentValues values = null;
		
		if(null == context || null == bean) {
			return values;
		}
		ContactGroupBean phone = (ContactGroupBean)bean;
		
		Cursor query = query(context);
		
		values = new ContentValues();
		
		if(containId && hasColumn(query, GroupMembership._ID)) {
			values.put(GroupMembership._ID, phone.getId());
		}
		
		// Raw contact id is put only if the column exists, while the MIME type below is always
		// put.
		if (hasColumn(query, GroupMembership.RAW_CONTACT_ID)) {
			values.put(GroupMembership.RAW_CONTACT_ID, contactId);
		}
		
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/group_membership");
		
		if (hasColumn(query, GroupMembership.DATA1)) {
			values.put(GroupMembership.DATA1, phone.getRowId());
		}
		
		if(null != query){
			query.close();
		}
		
		return values;
	}

}
