/*
 * Backs up and restores a raw contact's photo, stored as a Data row of the Photo MIME type whose
 * PHOTO column holds the image bytes. Queries pass that type to queryMimeType and sort by row id.
 * cursorToBean copies the id and bytes into a ContactPhotoBean. hasRecord treats any photo row of
 * the same raw contact as already present, and toContentValues builds the row to insert under
 * rawContactId.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactPhotoBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactPhotoBackup extends ContactBaseProvider {
	public ContactPhotoBackup(int aIndex, long aRawContactId) {
		super(aIndex, aRawContactId);
	}

	@Override
	public Uri getUriForId(Context aContext, long aId) {
		return ContentUris.withAppendedId(getContentUri(aContext), aId);
	}

	@Override
	public int deleteData(Context aContext, String aSelection) {
		return deleteWhere(aContext, getContentUri(aContext), aSelection);
	}

	@Override
	public Cursor queryAll(Context aContext) {
		return queryWithSelection(aContext, null);
	}

	@Override
	public Cursor queryWithSelection(Context aContext, String aSelection) {
		return this.queryMimeType(aContext,
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
				aSelection, "_id ASC");
	}

	@Override
	public long getRowId(Cursor aCursor) {
		if (aCursor == null || aCursor.isAfterLast())
			return -1L;

		return getLong(aCursor, BaseColumns._ID);
	}

	@Override
	public IBackupBean cursorToBean(Context aContext, Cursor aCursor) {
		ContactPhotoBean aBean = null;
		if (aContext != null && aCursor != null && !aCursor.isAfterLast()) {
			aBean = new ContactPhotoBean();
			aBean.setId(getLong(aCursor, BaseColumns._ID));
			// The photo is read as a blob rather than a string.
			aBean.setPhoto(this.getBlob(aCursor,
					ContactsContract.CommonDataKinds.Photo.PHOTO));
		}

		return aBean;
	}

	@Override
	public boolean hasRecord(Context aContext, IBackupBean aBean) {
		if (aContext == null || aBean == null)
			return false;

		StringBuffer aSb = new StringBuffer();
		// No photo bytes are compared, so an existing photo row of this raw contact counts as a
		// match even if its image differs.
		appendCondition(aSb, RawContacts.Data.RAW_CONTACT_ID, rawContactId,
				true, true);
		appendCondition(aSb, ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, true);

		return existsWithSelection(aContext, getContentUri(aContext), aBean,
				aSb.toString());
	}

	@Override
	public ContentValues toContentValues(Context aContext, boolean aBid,
			IBackupBean aBean) {
		ContentValues aValue = null;
		if (aContext == null || aBean == null)
			return aValue;

		ContactPhotoBean aPhone = (ContactPhotoBean) aBean;
		Cursor aCursor = queryAll(aContext);
		aValue = new ContentValues();
		// No _ID is put here, whatever aBid says. The raw contact id and MIME type are always set.
		aValue.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);
		aValue.put(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		// Bytes are added only when the column exists and the bean has a photo. Otherwise the
		// values describe a photo row with no image.
		if (hasColumn(aCursor,
				ContactsContract.CommonDataKinds.Photo.PHOTO)
				&& aPhone.getPhoto() != null) {
			aValue.put(ContactsContract.CommonDataKinds.Photo.PHOTO, aPhone.getPhoto());
		}
		if (aCursor != null) {
			aCursor.close();
		}

		return aValue;
	}
}
