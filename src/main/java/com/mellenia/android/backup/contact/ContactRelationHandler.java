/*
 * Maps one contact's relation rows between the contacts data table and ContactRelationBean
 * objects. queryData limits the table to the relation item type and sorts it on data1, and
 * readBean turns the row under a cursor into a bean. Going the other way, toContentValues and
 * updateData build writes scoped to the base class's mRawContactId. updateData picks its row by
 * relation name rather than by id.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Relation;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactRelationBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactRelationHandler extends ContactBaseProvider
{
	/**
	 * Account type and contact id go straight to the base class; the writes below use its
	 * mRawContactId field.
	 */
	public ContactRelationHandler(int nAccountType, long lContactId)
	{
		super(nAccountType, lContactId);
	}
	
	/********************************  public, override method define  ***************************/
	@Override public Uri getUri(Context context, long lId)
	{
		// The id becomes the last path segment, so an id of 42 gives the content URI followed by
		// "/42", which addresses that single data row.
		return ContentUris.withAppendedId(getContentUri(context), lId);
	}
	@Override public int deleteData(Context context, String strWhere)
	{
		return delete(context, getContentUri(context), strWhere);
	}
	@Override public Cursor queryAll(Context context)
	{
		return queryData(context, null);
	}
    @Override public Cursor queryData(Context context, String strWhere)
    {
    	// For this kind, data1 is the relation's NAME column, so rows come back in name order.
    	String strOrder = "data1 ASC";
        
    	return query(context, Relation.CONTENT_ITEM_TYPE, strWhere, strOrder);
    }
    @Override public long getId(Cursor cursor)
    {
    	// A null cursor, or one past its last row, gives -1; an empty cursor counts as past its
    	// last row.
    	return cursor == null || cursor.isAfterLast() ? -1 : getLong(cursor, Relation._ID);
    }
	@Override public IBackupBean readBean(Context context, Cursor cursor)
	{
		ContactRelationBean relationBean = null;
		// Only the row the cursor is on is read, and the caller positions the cursor. A null
		// context, a null cursor or an exhausted cursor gives null.
		if(context != null && cursor != null && !cursor.isAfterLast())
		{
			relationBean = new ContactRelationBean();
			relationBean.setId(getLong(cursor, Relation._ID));
			relationBean.setName(getString(cursor, Relation.NAME));
			relationBean.setType(getInt(cursor, Relation.TYPE));
			// The label is read only for custom types. A custom type with the label "Mentor" keeps
			// "Mentor"; for a preset type the LABEL column is not read.
			if(relationBean.getType() == CommonDataKinds.Relation.TYPE_CUSTOM)
			{
				relationBean.setLabel(getString(cursor, Relation.LABEL));
			}
		}
		return relationBean;
	}
	@Override public boolean updateData(Context context, IBackupBean bean)
	{
		boolean bResult = false;
		if(context != null && bean != null)
		{
			ContactRelationBean relationBean = (ContactRelationBean)bean;
			StringBuffer strSelect = new StringBuffer();
			// The row is chosen by raw contact, mime type and the bean's name, not by its _ID, so
			// the id read by readBean plays no part in finding the row.
			appendSelection(strSelect, Relation.RAW_CONTACT_ID, mRawContactId, true, true);
			appendSelection(strSelect, Relation.MIMETYPE, Relation.CONTENT_ITEM_TYPE, true, true);
			appendLastSelection(strSelect, Relation.NAME, relationBean.getName(), true);
			bResult = update(context, getContentUri(context), bean, strSelect.toString());
		}
		return bResult;
	}
	@Override public ContentValues toContentValues(Context context, boolean bIncludeId, IBackupBean bean)
	{
		ContentValues values = null;
		if(context != null && bean != null)
		{
			ContactRelationBean relationBean = (ContactRelationBean)bean;
			// This full query is made only so hasColumn can check which columns the provider
			// exposes. Each optional field is written only when its column is found, and the
			// cursor is closed before returning.
			Cursor cursor = queryAll(context);
			
			values = new ContentValues();
			if(bIncludeId && hasColumn(cursor, Relation._ID))
			{
				values.put(Relation._ID, relationBean.getId());
			}
			// Raw contact id and mime type are always set, whatever columns the cursor shows, so
			// the values stay tied to this contact and this data kind.
			values.put(Relation.RAW_CONTACT_ID, mRawContactId);
			values.put(Relation.MIMETYPE, Relation.CONTENT_ITEM_TYPE);
			if(hasColumn(cursor, Relation.NAME))
			{
				values.put(Relation.NAME, formatValue(relationBean.getName()));
			}
			if(hasColumn(cursor, Relation.TYPE))
			{
				values.put(Relation.TYPE, relationBean.getType());
			}
			if(hasColumn(cursor, Relation.LABEL))
			{
				values.put(Relation.LABEL, formatValue(relationBean.getLabel()));
			}
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return values;
	}
}
