/*
 * Converts the event rows of one raw contact, such as dates with a type and an optional custom
 * label, between the Android contacts Data table and ContactEventBean objects. Reads go through
 * queryWhere, which restricts rows to the contact event MIME type, and toBean turns the current
 * cursor row into a bean. Writes go through save, which builds a selection and hands it to
 * saveWhere, and toValues, which builds the column values.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactEventBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactEventProvider extends ContactBaseProvider {

	public ContactEventProvider(int type, long contactId) {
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
		// Event.DATA1 is the same column as START_DATE, so rows come back ordered by their date
		// string in ascending text order.
		return	queryData(context, "vnd.android.cursor.item/contact_event", selection, Event.DATA1 + " ASC");
	}
	@Override
	public long getIdFromCursor(Cursor item) {
    	// The result stays -1 when the cursor is null or already past its last row.
    	long result = -1;
    	if(null != item && !item.isAfterLast()) {
    		result = getLong(item, Event._ID);
    	}
    	return result;
	}
	
	@Override
	public IBackupBean toBean(Context context, Cursor item) {
		ContactEventBean	result = null;
    	if(null != context && null != item && !item.isAfterLast()) {
    		result = new ContactEventBean();
    		result.setId(getLong(item, Event._ID));
    		result.setDate(getString(item, Event.START_DATE));
    		result.setType(getInt(item, Event.TYPE));
    		// The label is read only for TYPE_CUSTOM, so beans of any other type keep a null
    		// label.
    		if(result.getType() == Event.TYPE_CUSTOM) {
    			result.setLabel(getString(item, Event.LABEL));
    		}
    	}
    	return result;
	}
	
	@Override
	public boolean save(Context context, IBackupBean bean) {
		boolean result = false;
		if(null != context && null != bean) {
			ContactEventBean phone = (ContactEventBean)bean;
			StringBuffer selection = null;
    		selection = new StringBuffer();
    		// The clause identifies an existing row by raw contact, MIME type, start date and
    		// event type together, so two events that differ only in label match the same row.
    		appendSelection(selection, ContactsContract.Data.RAW_CONTACT_ID, contactId, true, true);
    		appendSelection(selection, ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/contact_event", true, true);
			appendSelection(selection, Event.START_DATE, phone.getDate(), true, true);
			appendSelection(selection, Event.TYPE, phone.getType(), true);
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
		ContactEventBean phone = (ContactEventBean)bean;
		
		// This cursor is used only to check which columns exist before each put, and it is closed
		// before returning.
		Cursor query = query(context);
		
		values = new ContentValues();
		
		if(containId && hasColumn(query, Event._ID)) {
			values.put(Event._ID, phone.getId());
		}
		
		values.put(ContactsContract.Data.RAW_CONTACT_ID,contactId);
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/contact_event");
		
		if (hasColumn(query, Event.START_DATE)) {
			values.put(Event.START_DATE, phone.getDate());
		}
		
		if (hasColumn(query, Event.TYPE)) {
			values.put(Event.TYPE, phone.getType());
		}
		
		if (hasColumn(query, Event.LABEL)) {
			// The label goes through safeString, so a bean with no label still writes a value for
			// this column.
			values.put(Event.LABEL, safeString(phone.getLabel()));
		}
		
		if(null != query){
			query.close();
		}
		
		return values;
	}

}
