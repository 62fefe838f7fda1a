/*
 * Backs up and restores a raw contact's phone numbers, stored as Data rows of the Phone MIME type.
 * Queries pass that type to queryMimeType and sort by data1, the number. cursorToBean reads the
 * current row into a ContactPhoneBean with dashes and spaces removed from the number. hasRecord
 * checks for that number under the same raw contact before a restore, and toContentValues builds
 * the row to insert. readPhoneBean reads a row without that clean-up, and updateNumber rewrites
 * only the number of one existing row by its id.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactPhoneBackup extends ContactBaseProvider {
	public ContactPhoneBackup(int aIndex, long aRawContactId) {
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
		return queryWithSelection(aContext, (String) null);
	}

	@Override
	public Cursor queryWithSelection(Context aContext, String aSelection) {
		// Unlike the other data kinds, a null context is checked here, and null is returned before
		// queryMimeType is called.
		return aContext == null ? null : this.queryMimeType(
				aContext,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
				aSelection, "data1 ASC");
	}

	@Override
	public long getRowId(Cursor aCursor) {
		// -1 when the cursor is null or past its last row.
		if (aCursor == null || aCursor.isAfterLast())
			return -1L;

		return getLong(aCursor, BaseColumns._ID);
	}

	@Override
	public IBackupBean cursorToBean(Context aContext, Cursor aCursor) {
		ContactPhoneBean aBean = null;
		if (aContext != null && aCursor != null && !aCursor.isAfterLast()) {
			aBean = new ContactPhoneBean();

			aBean.setId(getLong(aCursor, Phone._ID));
			// The aggregate contact id is kept as well as the Data row id.
			aBean.setContactId(getLong(aCursor, ContactsContract.Data.CONTACT_ID));
			// Dashes are removed first, then spaces. For example, "555-12 34" becomes "5551234". A
			// null number stays null.
			String number = getString(aCursor, Phone.NUMBER);
			if (number != null && number.contains("-")) {
				number = number.replaceAll("-", "");
			}
			if (number != null && number.contains(" ")) {
				number = number.replaceAll(" ", "");
			}
			aBean.setNumber(number);
			aBean.setType(getInt(aCursor, Phone.TYPE));
			// The label is read only for TYPE_CUSTOM.
			if (aBean.getType() == Phone.TYPE_CUSTOM) {
				aBean.setLabel(getString(aCursor, Phone.LABEL));
			}
		}
		return aBean;
	}

	@Override
	public boolean hasRecord(Context aContext, IBackupBean aBean) {
		if (aContext == null || aBean == null)
			return false;

		ContactPhoneBean aPhone = (ContactPhoneBean) aBean;
		StringBuffer aSb = new StringBuffer();
		// A duplicate is a row with the same raw contact, the Phone MIME type and the number the
		// bean holds.
		appendCondition(aSb, RawContacts.Data.RAW_CONTACT_ID, rawContactId,
				true, true);
		appendCondition(aSb, ContactsContract.Data.MIMETYPE,
				Phone.CONTENT_ITEM_TYPE, true, true);
		appendCondition(aSb, Phone.NUMBER, aPhone.getNumber(), true);

		return existsWithSelection(aContext, getContentUri(aContext), aBean,
				aSb.toString());
	}

	@Override
	public ContentValues toContentValues(Context aContext, boolean aBid,
			IBackupBean aBean) {
		ContentValues aValue = null;
		if (aContext == null || aBean == null)
			return aValue;

		ContactPhoneBean aPhone = (ContactPhoneBean) aBean;
		aValue = new ContentValues();
		// The cursor serves only the hasColumn checks and is closed before returning.
		Cursor aCursor = this.queryAll(aContext);
		if (aBid && hasColumn(aCursor, BaseColumns._ID)) {
			aValue.put(BaseColumns._ID, aPhone.getId());
		}
		// The raw contact id and MIME type are always set, since they bind the Data row to this
		// contact as a phone entry.
		aValue.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);
		aValue.put(ContactsContract.Data.MIMETYPE,
				Phone.CONTENT_ITEM_TYPE);
		if (hasColumn(aCursor, Phone.NUMBER)) {
			aValue.put(Phone.NUMBER, getBlobOrString(aPhone.getNumber()));
		}
		if (hasColumn(aCursor, Phone.TYPE)) {
			aValue.put(Phone.TYPE, aPhone.getType());
		}
		if (hasColumn(aCursor, Phone.LABEL)) {
			aValue.put(Phone.LABEL, getBlobOrString(aPhone.getLabel()));
		}
		if (aCursor != null) {
			aCursor.close();
		}

		return aValue;
	}

	/**
	 * Reads the number as stored, without removing dashes or spaces. It does not check whether the
	 * cursor is past its last row, and it leaves the contact id unset.
	 */
	public ContactPhoneBean readPhoneBean(Context aContext, Cursor aCursor) {
		ContactPhoneBean aBean = null;
		if (aContext != null && aCursor != null) {
			aBean = new ContactPhoneBean();
			aBean.setId(getLong(aCursor, Phone._ID));
			aBean.setNumber(getString(aCursor, Phone.NUMBER));
			aBean.setType(getInt(aCursor, Phone.TYPE));
			if (aBean.getType() == Phone.TYPE_CUSTOM) {
				aBean.setLabel(getString(aCursor, Phone.LABEL));
			}
		}

		return aBean;
	}

	public void updateNumber(Context aContext, ContactPhoneBean aBean) {
		// Only ids above zero are updated, so the -1 that getRowId returns for a missing row is
		// skipped. Only the NUMBER column changes. No selection is passed because the URI already
		// points at the single row.
		if (aContext != null && aBean != null && aBean.getId() > 0) {
			ContentResolver aResolver = aContext.getContentResolver();
			ContentValues aValues = new ContentValues();
			Uri aUri = this.getUriForId(aContext, aBean.getId());
			aValues.put(Phone.NUMBER, aBean.getNumber());

			aResolver.update(aUri, aValues, null, null);
		}
	}
}
