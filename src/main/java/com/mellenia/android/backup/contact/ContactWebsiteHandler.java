/*
 * Maps one contact's website rows between the contacts data table and ContactWebsiteBean objects.
 * queryData filters to the website item type in data1 order, readBean reads the URL, type and, for
 * custom types, the label from the current row, and toContentValues builds the values to write
 * back. updateData locates its row by URL within this raw contact rather than by id.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactWebsiteHandler extends ContactBaseProvider
{
	/**
	 * Both values go to the base class, which supplies the mRawContactId used by the writes.
	 */
	public ContactWebsiteHandler(int nAccountType, long lContactId)
	{
		super(nAccountType, lContactId);
	}
	
	/********************************  public, override method define  ***************************/
	@Override public Uri getUri(Context context, long lId)
	{
		// Appends the id as the final path segment, so an id of 3 addresses that one website row.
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
    	// For websites, data1 is the URL, so rows sort by URL.
    	String strOrder = "data1 ASC";
        
    	return query(context, Website.CONTENT_ITEM_TYPE, strWhere, strOrder);
    }
    @Override public long getId(Cursor cursor)
    {
    	// Gives -1 for a null cursor or one past its last row, including an empty cursor.
    	return cursor == null || cursor.isAfterLast() ? -1 : getLong(cursor, Website._ID);
    }
	@Override public IBackupBean readBean(Context context, Cursor cursor)
	{
		ContactWebsiteBean websiteBean = null;
		// Only the cursor's current row is read; a null context, a null cursor or an exhausted
		// cursor gives null.
		if(context != null && cursor != null && !cursor.isAfterLast())
		{
			websiteBean = new ContactWebsiteBean();
			websiteBean.setId(getLong(cursor, Website._ID));
			websiteBean.setUrl(getString(cursor, Website.URL));
			websiteBean.setType(getInt(cursor, Website.TYPE));
			// The label is read only when the type is TYPE_CUSTOM; for preset types the LABEL
			// column is skipped.
			if(websiteBean.getType() == CommonDataKinds.Website.TYPE_CUSTOM)
			{
				websiteBean.setLabel(getString(cursor, Website.LABEL));
			}
		}
		return websiteBean;
	}
	@Override public boolean updateData(Context context, IBackupBean bean)
	{
		boolean bResult = false;
		if(context != null && bean != null)
		{
			ContactWebsiteBean websiteBean = (ContactWebsiteBean)bean;
			StringBuffer strSelect = new StringBuffer();
			// The row is matched by raw contact, mime type and the bean's URL; the bean's _ID is
			// not used to find it.
			appendSelection(strSelect, Website.RAW_CONTACT_ID, mRawContactId, true, true);
			appendSelection(strSelect, Website.MIMETYPE, Website.CONTENT_ITEM_TYPE, true, true);
			appendLastSelection(strSelect, Website.URL, websiteBean.getUrl(), true);
			bResult = update(context, getContentUri(context), bean, strSelect.toString());
		}
		return bResult;
	}
	@Override public ContentValues toContentValues(Context context, boolean bIncludeId, IBackupBean bean)
	{
		ContentValues values = null;
		if(context != null && bean != null)
		{
			ContactWebsiteBean websiteBean = (ContactWebsiteBean)bean;
			// This query exists only so hasColumn can see which columns the provider has; the
			// cursor is closed before returning.
			Cursor cursor = queryAll(context);
			
			values = new ContentValues();
			if(bIncludeId && hasColumn(cursor, Website._ID))
			{
				values.put(Website._ID, websiteBean.getId());
			}
			// Raw contact id and mime type are put in every time, independent of the column
			// checks.
			values.put(Website.RAW_CONTACT_ID, mRawContactId);
			values.put(Website.MIMETYPE, Website.CONTENT_ITEM_TYPE);
			if(hasColumn(cursor, Website.URL))
			{
				values.put(Website.URL, formatValue(websiteBean.getUrl()));
			}
			if(hasColumn(cursor, Website.TYPE))
			{
				values.put(Website.TYPE, websiteBean.getType());
			}
			if(hasColumn(cursor, Website.LABEL))
			{
				values.put(Website.LABEL, formatValue(websiteBean.getLabel()));
			}
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return values;
	}
}
