/*
 * Backs up and restores a raw contact's instant-messaging entries, which are Data rows of the Im
 * MIME type. The constructor passes an index and the raw contact id on to ContactBaseProvider.
 * Queries go through queryMimeType with the Im item type and are sorted by address. cursorToBean
 * reads the current row into a ContactImBean. hasRecord checks for an existing row with the same
 * address under the same raw contact before a restore. toContentValues builds the row to insert,
 * tied to rawContactId.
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
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactImBackup extends ContactBaseProvider {
	public ContactImBackup(int aIndex, long aRawContactId) {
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
		// data1 is the column behind Im.DATA, so rows are ordered by address.
		return this.queryMimeType(aContext,
				ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
				aSelection, "data1 ASC");
	}

	@Override
	public long getRowId(Cursor aCursor) {
		// -1 means the cursor is null or has moved past its last row.
		if (aCursor == null || aCursor.isAfterLast())
			return -1L;

		return getLong(aCursor, BaseColumns._ID);
	}

	@Override
	public IBackupBean cursorToBean(Context aContext, Cursor aCursor) {
		ContactImBean aBean = null;
		if (aContext != null && aCursor != null && !aCursor.isAfterLast()) {
			aBean = new ContactImBean();
			aBean.setId(getLong(aCursor, BaseColumns._ID));
			aBean.setData(getString(aCursor, ContactsContract.CommonDataKinds.Im.DATA));
			aBean.setType(getInt(aCursor, ContactsContract.CommonDataKinds.Im.TYPE));
			// The label is read only for TYPE_CUSTOM. For any other type the bean's label is not
			// set here.
			if (aBean.getType() == ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM) {
				aBean.setLabel(getString(aCursor, ContactsContract.CommonDataKinds.Im.LABEL));
			}
			aBean.setProtocol(getInt(aCursor,
					ContactsContract.CommonDataKinds.Im.PROTOCOL));
			// Likewise, the custom protocol name is read only when the protocol is
			// PROTOCOL_CUSTOM.
			if (aBean.getProtocol() == ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM) {
				aBean.setCprotocol(getString(aCursor,
						ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));
			}
		}
		return aBean;
	}

	@Override
	public boolean hasRecord(Context aContext, IBackupBean aBean) {
		if (aContext == null || aBean == null)
			return false;

		ContactImBean aPhone = (ContactImBean) aBean;
		StringBuffer aSb = new StringBuffer();
		// The selection is narrowed to this raw contact, the Im MIME type and the address. The
		// same address on another contact, or under another data kind, does not count.
		appendCondition(aSb, RawContacts.Data.RAW_CONTACT_ID, rawContactId,
				true, true);
		appendCondition(aSb, ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, true,
				true);
		appendCondition(aSb, ContactsContract.CommonDataKinds.Im.DATA,
				aPhone.getData(), true);

		return existsWithSelection(aContext, getContentUri(aContext), aBean,
				aSb.toString());
	}

	@Override
	public ContentValues toContentValues(Context aContext, boolean aBid,
			IBackupBean aBean) {
		ContentValues aValue = null;
		if (aContext == null || aBean == null)
			return aValue;

		ContactImBean aPhone = (ContactImBean) aBean;
		// This cursor is used only so hasColumn can check which columns exist, and it is closed
		// before returning.
		Cursor aCursor = queryAll(aContext);
		aValue = new ContentValues();
		if (aBid && hasColumn(aCursor, BaseColumns._ID)) {
			aValue.put(BaseColumns._ID, aPhone.getId());
		}
		// RAW_CONTACT_ID and MIMETYPE are always put, with no column check, because they tie the
		// new Data row to its contact and its kind.
		aValue.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);
		aValue.put(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
		if (hasColumn(aCursor, ContactsContract.CommonDataKinds.Im.DATA)) {
			aValue.put(ContactsContract.CommonDataKinds.Im.DATA,
					getBlobOrString(aPhone.getData()));
		}
		if (hasColumn(aCursor, ContactsContract.CommonDataKinds.Im.TYPE)) {
			aValue.put(ContactsContract.CommonDataKinds.Im.TYPE,
					aPhone.getType());
		}
		// Label and custom protocol are written whenever their column exists, taking whatever the
		// bean holds, even though cursorToBean fills them only for custom types.
		if (hasColumn(aCursor, ContactsContract.CommonDataKinds.Im.LABEL)) {
			aValue.put(ContactsContract.CommonDataKinds.Im.LABEL,
					getBlobOrString(aPhone.getLabel()));
		}
		if (hasColumn(aCursor, ContactsContract.CommonDataKinds.Im.PROTOCOL)) {
			aValue.put(ContactsContract.CommonDataKinds.Im.PROTOCOL,
					aPhone.getProtocol());
		}
		if (hasColumn(aCursor,
				ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL)) {
			aValue.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
					getBlobOrString(aPhone.getCprotocol()));
		}

		if (aCursor != null) {
			aCursor.close();
		}

		return aValue;
	}
}
