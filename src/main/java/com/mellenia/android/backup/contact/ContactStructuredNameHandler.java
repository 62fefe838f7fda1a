/*
 * Converts one contact's structured-name rows to and from ContactStructuredNameBean. queryData
 * restricts the data table to the structured-name item type in data1 order, and readBean copies
 * the display name, the name parts and the three phonetic parts from the current row.
 * toContentValues writes those same fields back and leaves out any column the provider's cursor
 * does not report. updateData targets a single row by raw contact, mime type and the bean's _ID.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactStructuredNameHandler extends ContactBaseProvider
{
	/**
	 * Both arguments go to the base class; mRawContactId, used by the writes below, comes from
	 * there.
	 */
	public ContactStructuredNameHandler(int nAccountType, long lContactId)
	{
		super(nAccountType, lContactId);
	}
	
	/********************************  public, override method define  ***************************/
	@Override public Uri getUri(Context context, long lId)
	{
		// The id is appended as the last path segment, so an id of 7 addresses only the data row
		// with _ID 7.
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
    	// For structured names, data1 is DISPLAY_NAME, so rows sort by display name.
    	String strOrder = "data1 ASC";
        
    	return query(context, StructuredName.CONTENT_ITEM_TYPE, strWhere, strOrder);
    }
    @Override public long getId(Cursor cursor)
    {
    	// Returns -1 when the cursor is null or past its last row, which also covers an empty
    	// cursor.
    	return cursor == null || cursor.isAfterLast() ? -1 : getLong(cursor, StructuredName._ID);
    }
	@Override public IBackupBean readBean(Context context, Cursor cursor)
	{
		ContactStructuredNameBean nameBean = null;
		// Reads only the current row; a null context, a null cursor or an exhausted cursor gives
		// null instead of a bean.
		if(context != null && cursor != null && !cursor.isAfterLast())
		{
			nameBean = new ContactStructuredNameBean();
			nameBean.setId(getLong(cursor, StructuredName._ID));
			nameBean.setDiaplayname(getString(cursor, StructuredName.DISPLAY_NAME));
			nameBean.setGivenname(getString(cursor, StructuredName.GIVEN_NAME));
			nameBean.setFamilyname(getString(cursor, StructuredName.FAMILY_NAME));
			nameBean.setPrefix(getString(cursor, StructuredName.PREFIX));
			nameBean.setMiddlename(getString(cursor, StructuredName.MIDDLE_NAME));
			nameBean.setSuffix(getString(cursor, StructuredName.SUFFIX));
			// The phonetic given, middle and family parts are copied separately from the written
			// parts, so each can go back to its own column.
			nameBean.setPhoneticGivenName(getString(cursor, StructuredName.PHONETIC_GIVEN_NAME));
			nameBean.setPhoneticMiddleName(getString(cursor, StructuredName.PHONETIC_MIDDLE_NAME));
			nameBean.setPhoneticFamilyName(getString(cursor, StructuredName.PHONETIC_FAMILY_NAME));
		}
		return nameBean;
	}
	@Override public boolean updateData(Context context, IBackupBean bean)
	{
		boolean bResult = false;
		if(context != null && bean != null)
		{
			ContactStructuredNameBean nameBean = (ContactStructuredNameBean)bean;
			StringBuffer strSelect = new StringBuffer();
			appendSelection(strSelect, StructuredName.RAW_CONTACT_ID, mRawContactId, true, true);
			appendSelection(strSelect, StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE, true, true);
			// Unlike the relation and website handlers, the row is matched by _ID. The id that
			// readBean stored in the bean must still name an existing row of this raw contact for
			// the update to reach it.
			appendLastSelection(strSelect, StructuredName._ID, nameBean.getId(), true);
			bResult = update(context, getContentUri(context), bean, strSelect.toString());
		}
		return bResult;
	}
	@Override public ContentValues toContentValues(Context context, boolean bIncludeId, IBackupBean bean)
	{
		ContentValues values = null;
		if(context != null && bean != null)
		{
			ContactStructuredNameBean nameBean = (ContactStructuredNameBean)bean;
			// This cursor is used only to learn which columns exist; no rows are read from it.
			Cursor cursor = queryAll(context);
			
			values = new ContentValues();
			// _ID goes in only when bIncludeId is true and the column exists; passing false leaves
			// the id out of the values.
			if(bIncludeId && hasColumn(cursor, StructuredName._ID))
			{
				values.put(StructuredName._ID, nameBean.getId());
			}
			// Raw contact id and mime type are set unconditionally, so every values object carries
			// the owner and the kind even if no name column is found.
			values.put(StructuredName.RAW_CONTACT_ID, mRawContactId);
			values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			// Each name part is added only if hasColumn finds its column in the cursor; a part
			// whose column is absent is left out of the values.
			if(hasColumn(cursor, StructuredName.DISPLAY_NAME))
			{
				values.put(StructuredName.DISPLAY_NAME, formatValue(nameBean.getDiaplayname()));
			}
			if(hasColumn(cursor, StructuredName.GIVEN_NAME))
			{
				values.put(StructuredName.GIVEN_NAME, formatValue(nameBean.getGivenname()));
			}
			if(hasColumn(cursor, StructuredName.FAMILY_NAME))
			{
				values.put(StructuredName.FAMILY_NAME, formatValue(nameBean.getFamilyname()));
			}
			if(hasColumn(cursor, StructuredName.PREFIX))
			{
				values.put(StructuredName.PREFIX, formatValue(nameBean.getPrefix()));
			}
			if(hasColumn(cursor, StructuredName.MIDDLE_NAME))
			{
				values.put(StructuredName.MIDDLE_NAME, formatValue(nameBean.getMiddlename()));
			}
			if(hasColumn(cursor, StructuredName.SUFFIX))
			{
				values.put(StructuredName.SUFFIX, formatValue(nameBean.getSuffix()));
			}
			if(hasColumn(cursor, StructuredName.PHONETIC_GIVEN_NAME))
			{
				values.put(StructuredName.PHONETIC_GIVEN_NAME, formatValue(nameBean.getPhoneticGivenName()));
			}
			if(hasColumn(cursor, StructuredName.PHONETIC_MIDDLE_NAME))
			{
				values.put(StructuredName.PHONETIC_MIDDLE_NAME, formatValue(nameBean.getPhoneticMiddleName()));
			}
			if(hasColumn(cursor, StructuredName.PHONETIC_FAMILY_NAME))
			{
				values.put(StructuredName.PHONETIC_FAMILY_NAME, formatValue(nameBean.getPhoneticFamilyName()));
			}
			
			// The probe cursor is closed here, after the last hasColumn check has run.
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return values;
	}
}
