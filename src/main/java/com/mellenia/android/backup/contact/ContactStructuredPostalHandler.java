/*
 * Converts one contact's postal-address rows to and from ContactStructuredPostalBean. queryData
 * filters the data table to the structured-postal item type and sorts on data1. readBean copies
 * the formatted address, type, label, street, PO box, neighborhood, city, region, postcode and
 * country from the current row. toContentValues writes those fields back wherever the provider
 * reports a matching column. updateData finds its row by raw contact, mime type and the bean's
 * _ID.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactStructuredPostalHandler extends ContactBaseProvider
{
	/**
	 * Account type and contact id are handed to the base class; the writes below read
	 * mRawContactId from it.
	 */
	public ContactStructuredPostalHandler(int nAccountType, long lContactId)
	{
		super(nAccountType, lContactId);
	}
	
	/********************************  public, override method define  ***************************/
	@Override public Uri getUri(Context context, long lId)
	{
		// The id becomes the last path segment, so an id of 15 gives a URI for that one address
		// row.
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
    	// For postal rows, data1 is FORMATTED_ADDRESS, so results sort by the formatted address
    	// text.
    	String strOrder = "data1 ASC";
        
    	return query(context, StructuredPostal.CONTENT_ITEM_TYPE, strWhere, strOrder);
    }
    @Override public long getId(Cursor cursor)
    {
    	// A null cursor, an empty one or one past its last row gives -1.
    	return cursor == null || cursor.isAfterLast() ? -1 : getLong(cursor, StructuredPostal._ID);
    }
	@Override public IBackupBean readBean(Context context, Cursor cursor)
	{
		ContactStructuredPostalBean postalBean = null;
		// Reads only the row the cursor points at; a null context, a null cursor or an exhausted
		// cursor gives null.
		if(context != null && cursor != null && !cursor.isAfterLast())
		{
			postalBean = new ContactStructuredPostalBean();
			postalBean.setId(getLong(cursor, StructuredPostal._ID));
			postalBean.setAddress(getString(cursor, StructuredPostal.FORMATTED_ADDRESS));
			postalBean.setType(getInt(cursor, StructuredPostal.TYPE));
			// A custom label is read only for TYPE_CUSTOM. For example, type TYPE_CUSTOM with
			// label "Cabin" keeps "Cabin", while a preset home or work type skips the LABEL
			// column.
			if(postalBean.getType() == CommonDataKinds.StructuredPostal.TYPE_CUSTOM)
			{
				postalBean.setLabel(getString(cursor, StructuredPostal.LABEL));
			}
			// The individual parts are read alongside the formatted address, so both forms are
			// kept in the bean.
			postalBean.setStreet(getString(cursor, StructuredPostal.STREET));
			postalBean.setPobox(getString(cursor, StructuredPostal.POBOX));
			postalBean.setNeighborhood(getString(cursor, StructuredPostal.NEIGHBORHOOD));
			postalBean.setCity(getString(cursor, StructuredPostal.CITY));
			postalBean.setRegion(getString(cursor, StructuredPostal.REGION));
			postalBean.setPostcode(getString(cursor, StructuredPostal.POSTCODE));
			postalBean.setCountry(getString(cursor, StructuredPostal.COUNTRY));
		}
		return postalBean;
	}
	@Override public boolean updateData(Context context, IBackupBean bean)
	{
		boolean bResult = false;
		if(context != null && bean != null)
		{
			ContactStructuredPostalBean postalBean = (ContactStructuredPostalBean)bean;
			StringBuffer strSelect = new StringBuffer();
			appendSelection(strSelect, StructuredPostal.RAW_CONTACT_ID, mRawContactId, true, true);
			appendSelection(strSelect, StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE, true, true);
			// The update targets the row with the bean's _ID, and only if that row also belongs to
			// mRawContactId and has the postal mime type.
			appendLastSelection(strSelect, StructuredPostal._ID, postalBean.getId(), true);
			bResult = update(context, getContentUri(context), bean, strSelect.toString());
		}
		return bResult;
	}
	@Override public ContentValues toContentValues(Context context, boolean bIncludeId, IBackupBean bean)
	{
		ContentValues values = null;
		if(context != null && bean != null)
		{
			ContactStructuredPostalBean postalBean = (ContactStructuredPostalBean)bean;
			// This query only feeds hasColumn; its rows are never read, and it is closed at the
			// end of the block.
			Cursor cursor = queryAll(context);
			
			values = new ContentValues();
			// The id is written only when the caller asks for it with bIncludeId and the provider
			// exposes _ID.
			if(bIncludeId && hasColumn(cursor, StructuredPostal._ID))
			{
				values.put(StructuredPostal._ID, postalBean.getId());
			}
			// Owner and kind are always set, so each values object is tied to this raw contact and
			// to postal data.
			values.put(StructuredPostal.RAW_CONTACT_ID, mRawContactId);
			values.put(StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			if(hasColumn(cursor, StructuredPostal.FORMATTED_ADDRESS))
			{
				values.put(StructuredPostal.FORMATTED_ADDRESS, formatValue(postalBean.getAddress()));
			}
			if(hasColumn(cursor, StructuredPostal.TYPE))
			{
				values.put(StructuredPostal.TYPE, postalBean.getType());
			}
			// LABEL is written whenever the column exists, even for a preset type, using whatever
			// label the bean holds.
			if(hasColumn(cursor, StructuredPostal.LABEL))
			{
				values.put(StructuredPostal.LABEL, formatValue(postalBean.getLabel()));
			}
			if(hasColumn(cursor, StructuredPostal.STREET))
			{
				values.put(StructuredPostal.STREET, formatValue(postalBean.getStreet()));
			}
			if(hasColumn(cursor, StructuredPostal.POBOX))
			{
				values.put(StructuredPostal.POBOX, formatValue(postalBean.getPobox()));
			}
			if(hasColumn(cursor, StructuredPostal.NEIGHBORHOOD))
			{
				values.put(StructuredPostal.NEIGHBORHOOD, formatValue(postalBean.getNeighborhood()));
			}
			if(hasColumn(cursor, StructuredPostal.CITY))
			{
				values.put(StructuredPostal.CITY, formatValue(postalBean.getCity()));
			}
			if(hasColumn(cursor, StructuredPostal.REGION))
			{
				values.put(StructuredPostal.REGION, formatValue(postalBean.getRegion()));
			}
			if(hasColumn(cursor, StructuredPostal.POSTCODE))
			{
				values.put(StructuredPostal.POSTCODE, formatValue(postalBean.getPostcode()));
			}
			if(hasColumn(cursor, StructuredPostal.COUNTRY))
			{
				values.put(StructuredPostal.COUNTRY, formatValue(postalBean.getCountry()));
			}
			// The cursor is closed only after every hasColumn check above has used it.
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return values;
	}
}
