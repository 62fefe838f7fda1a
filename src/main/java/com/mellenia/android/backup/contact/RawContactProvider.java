/*
 * Reads and updates the raw contact rows that belong to one aggregate contact, mapping id, account
 * name, account type, version and dirty flag to ContactAccountBean. queryWhere always limits rows
 * to CONTACT_ID equal to contactId and adds any extra selection with AND, sorted by account name.
 * save compares the first such row with the bean and only when they differ, or no row exists,
 * passes account name, type and dirty flag to updateValues. toValues opens a fresh query only to
 * see which columns exist.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class RawContactProvider extends ContactBaseProvider {


	public RawContactProvider(int type, long contactId) {
		super(type, contactId);
	}
	
    @Override
    public Uri getContentUri(Context context) {
        // The URI is always the raw contacts table, whatever the context.
        return ContactsContract.RawContacts.CONTENT_URI;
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
    	Cursor ret = null;
    	if(context != null) {
    		StringBuffer where = new StringBuffer();
        	appendSelection(where, RawContacts.CONTACT_ID, contactId, true);
    		// With an extra selection such as deleted = 0, the where clause becomes the contact id
    		// condition followed by AND deleted = 0; an empty or null selection adds nothing.
    		if(!TextUtils.isEmpty(selection)) {
    			where.append(" AND ");
    			where.append(selection);
    		}
    		// A null projection returns every column of the matching raw contacts.
    		ret = context.getContentResolver().query(getContentUri(context), null, where.toString(), null, RawContactsColumn.ACCOUNT_NAME + " ASC");
    	}
    	return ret;
    }

	@Override
	public long getIdFromCursor(Cursor item) {
    	long result = -1;
    	if(null != item && !item.isAfterLast()) {
    		result = getLong(item, RawContacts._ID);
    	}
    	return result;
	}
	
	@Override
	public IBackupBean toBean(Context context, Cursor item) {
    	ContactAccountBean	result = null;
    	if(null != context && null != item && !item.isAfterLast()) {
    		result = new ContactAccountBean();
    		result.setId(getLong(item, RawContacts._ID));
    		result.setName(getString(item, RawContactsColumn.ACCOUNT_NAME));
    		result.setType(getString(item, RawContactsColumn.ACCOUNT_TYPE));
    		// Version is read here but toValues never writes it back.
    		result.setVersion(getInt(item, RawContacts.VERSION));
    		result.setDirty(getInt(item, RawContacts.DIRTY));
    	}
    	return result;
    }
	
	@Override
	public boolean save(Context context, IBackupBean bean) {
		boolean result = false;
		if(null != context && null != bean) {
			ContactAccountBean account = (ContactAccountBean)bean;
    		ContactAccountBean checkBean = null;
			
    		Cursor cursor = null;
			// addFlag stays true when the query returns null, so an update is still tried.
			boolean addFlag = true;
	    	cursor = queryWhere(context, null);
	    	if(null != cursor) {
	    		// Only the first raw contact, by account name order, is compared, even when the
	    		// contact has several.
	    		if(cursor.moveToFirst()) {
	    			checkBean = (ContactAccountBean)toBean(context, cursor);
	    			// toBean cannot return null here because context is non-null and moveToFirst
	    			// succeeded.
	    			addFlag = !checkBean.equals(false, account);
	        		
	    		} else {
	    			addFlag = true;
	    		}
	    		cursor.close();
	    		cursor = null;
	    	}
	    	
	    	if (addFlag) {
	    		ContentValues values = toValues(context, false, account);
	    		// Success needs more than zero rows reported by updateValues; when the stored row
	    		// already equals the bean, save returns false without calling it.
	    		int effect = updateValues(context, getContentUri(context), contactId, values);
	    		if(effect > 0) {
	    			result = true;
	    		}
	    	}
		}
		return result;
	}
	
	@Override
	public ContentValues toValues(Context context, boolean containId, IBackupBean bean) {
        ContentValues values = null;
        if(null == context || null == bean) {
        	return values;
        }
        
        ContactAccountBean contactAccount = (ContactAccountBean)bean;
        
        Cursor query = query(context);
        
        values = new ContentValues();
        
        // The id is put only when containId is true and the column exists; version is never put.
        if(containId && hasColumn(query, RawContacts._ID)) {
            values.put(RawContacts._ID, contactAccount.getId());
        }
        
        if (hasColumn(query, RawContactsColumn.ACCOUNT_NAME)) {
            values.put(RawContactsColumn.ACCOUNT_NAME, safeString(contactAccount.getName()));
        }
        
        if (hasColumn(query, RawContactsColumn.ACCOUNT_TYPE)) {
            values.put(RawContactsColumn.ACCOUNT_TYPE,safeString(contactAccount.getType()));
        }
        
        if (hasColumn(query, RawContacts.DIRTY)) {
            values.put(RawContacts.DIRTY, contactAccount.getDirty());
        }
	    
	    if(null != query){
	    	query.close();
	    }
	    
		return values;
	}
	
    /**
     * Account column names used as plain strings for both reading rows and building values.
     */
    public class RawContactsColumn {
    	public static final String ACCOUNT_NAME = "account_name";
    	public static final String ACCOUNT_TYPE = "account_type";
    }

}
