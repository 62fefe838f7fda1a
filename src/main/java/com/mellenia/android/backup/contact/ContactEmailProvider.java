/*
 * Reads and writes the email rows of one raw contact in the contacts data table, converting
 * between cursor rows, ContactEmailBean and ContentValues. queryWhere limits rows to the email
 * MIME type and sorts them by address. toBean turns the current row into a bean, and save builds a
 * match condition from raw contact id, MIME type and address for saveWhere. toValues builds the
 * row to write, opening a fresh query only to learn which columns the provider exposes and closing
 * it before returning.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactEmailProvider extends ContactBaseProvider {

	public ContactEmailProvider(int type, long contactId) {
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
		// Returns null when there is no context; otherwise any extra selection is combined with
		// the email MIME type, ordered by address ascending.
		return	context == null ? null :
				queryData(context, "vnd.android.cursor.item/email_v2", selection, Email.DATA1 + " ASC");
	}
	@Override
	public long getIdFromCursor(Cursor item) {
    	long result = -1;
    	// -1 means no row: either a null cursor or one positioned past the last row.
    	if(null != item && !item.isAfterLast()) {
    		result = getLong(item, Email._ID);
    	}
    	return result;
	}
	
	@Override
	public IBackupBean toBean(Context context, Cursor item) {
		ContactEmailBean	result = null;
    	if(null != context && null != item && !item.isAfterLast()) {
    		result = new ContactEmailBean();
    		result.setId(getLong(item, Email._ID));
    		result.setData(getString(item, Email.DATA1));
    		result.setType(getInt(item, Email.TYPE));
    		// The label is read only for the custom type; for every other type it stays unset on
    		// the bean.
    		if(result.getType() == Email.TYPE_CUSTOM) {
    			result.setLabel(getString(item, Email.LABEL));
    		}
    	}
    	return result;
	}
	
	@Override
	public boolean save(Context context, IBackupBean bean) {
		boolean result = false;
		if(null != context && null != bean) {
			// The bean must be a ContactEmailBean; any other type throws ClassCastException here.
			ContactEmailBean phone = (ContactEmailBean)bean;
			StringBuffer selection = null;
    		selection = new StringBuffer();
    		// The match joins raw contact id, MIME type and address, so two emails with the same
    		// address under this contact count as one row.
    		appendSelection(selection, ContactsContract.Data.RAW_CONTACT_ID, contactId, true, true);
    		appendSelection(selection, ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2", true, true);
			appendSelection(selection, Email.DATA1, phone.getData(), true);
    		result = saveWhere(context, getContentUri(context), bean, selection.toString());
		}
		return result;
	}

	@Override
	public ContentValues toValues(Context context, boolean containId, IBackupBean bean) {
		ContentValues values = null;
		
		if(null == context || null == bean) {
			return values;
		}
		ContactEmailBean phone = (ContactEmailBean)bean;
		
		// The cursor is used only by hasColumn to decide which fields to put, and is closed before
		// returning.
		Cursor query = query(context);
		
		values = new ContentValues();
		
		if(containId && hasColumn(query, Email._ID)) {
			values.put(Email._ID, phone.getId());
		}
		
		// Raw contact id and MIME type are put without a column check, so every built row is tied
		// to this contact and marked as email.
		values.put(ContactsContract.Data.RAW_CONTACT_ID,contactId);
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
		
		if (hasColumn(query, Email.DATA1)) {
			// safeString is applied to the address and label before they are stored.
			values.put(Email.DATA1, safeString(phone.getData()));
		}
		
		if (hasColumn(query, Email.TYPE)) {
			values.put(Email.TYPE, phone.getType());
		}
		
		if (hasColumn(query, Email.LABEL)) {
			values.put(Email.LABEL, safeString(phone.getLabel()));
		}
		
		if(null != query){
			query.close();
		}
		
		return values;
	}

}
