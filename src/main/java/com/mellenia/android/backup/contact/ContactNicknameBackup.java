/*
 * Backs up and restores a raw contact's nicknames, stored as Data rows of the Nickname MIME type.
 * Queries pass that type to queryMimeType and sort by data1, the name. cursorToBean reads the
 * current row into a ContactNicknameBean. hasRecord finds an existing nickname for the same raw
 * contact before a restore. toContentValues builds the row to insert under rawContactId, which is
 * given at construction.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.RawContacts;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactNicknameBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactNicknameBackup extends ContactBaseProvider {
	public ContactNicknameBackup(int aIndex, long aRawContactId) {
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
		// Ordered by data1, the column that holds Nickname.NAME.
		return this
				.queryMimeType(
						aContext,
						ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
						aSelection, "data1 ASC");
	}

	@Override
	public long getRowId(Cursor aCursor) {
		// -1 when there is no current row.
		if (aCursor == null || aCursor.isAfterLast())
			return -1L;

		return getLong(aCursor, BaseColumns._ID);
	}

	@Override
	public IBackupBean cursorToBean(Context aContext, Cursor aCursor) {
		ContactNicknameBean aBean = null;
		if (aContext != null && aCursor != null && !aCursor.isAfterLast()) {
			aBean = new ContactNicknameBean();
			aBean.setId(getLong(aCursor, BaseColumns._ID));
			aBean.setName(getString(aCursor, Nickname.NAME));
			aBean.setType(getInt(aCursor, Nickname.TYPE));
			// The label is read only for TYPE_CUSTOM. For other types it is not set on the bean.
			if (aBean.getType() == Nickname.TYPE_CUSTOM) {
				aBean.setLabel(getString(aCursor, Nickname.LABEL));
			}
		}

		return aBean;
	}

	@Override
	public boolean hasRecord(Context aContext, IBackupBean aBean) {
		if (aContext == null || aBean == null)
			return false;

		ContactNicknameBean aPhone = (ContactNicknameBean) aBean;
		StringBuffer aSb = new StringBuffer();
		// A duplicate means the same raw contact, the Nickname MIME type and the same name.
		appendCondition(aSb, RawContacts.Data.RAW_CONTACT_ID, rawContactId,
				true, true);
		appendCondition(aSb, ContactsContract.Data.MIMETYPE,
				Nickname.CONTENT_ITEM_TYPE, true, true);
		appendCondition(aSb, Nickname.NAME, aPhone.getName(), true);

		return existsWithSelection(aContext, getContentUri(aContext), aBean,
				aSb.toString());
	}

	@Override
	public ContentValues toContentValues(Context aContext, boolean aBid,
			IBackupBean aBean) {
		ContentValues aValue = null;
		if (aContext == null || aBean == null)
			return aValue;

		ContactNicknameBean aPhone = (ContactNicknameBean) aBean;
		// This cursor only reports which columns exist, and it is closed at the end.
		Cursor aCursor = queryAll(aContext);
		aValue = new ContentValues();

		if (aBid && hasColumn(aCursor, BaseColumns._ID)) {
			aValue.put(BaseColumns._ID, aPhone.getId());
		}
		// The raw contact id and MIME type are put unconditionally, so the inserted Data row
		// belongs to this contact as a nickname.
		aValue.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);
		aValue.put(ContactsContract.Data.MIMETYPE,
				Nickname.CONTENT_ITEM_TYPE);
		if (hasColumn(aCursor, Nickname.NAME)) {
			aValue.put(Nickname.NAME, getBlobOrString(aPhone.getName()));
		}
		if (hasColumn(aCursor, Nickname.TYPE)) {
			aValue.put(Nickname.TYPE, aPhone.getType());
		}
		// The label is written whenever the column exists, whatever the type, so it may carry
		// whatever the bean holds.
		if (hasColumn(aCursor, Nickname.LABEL)) {
			aValue.put(Nickname.LABEL, getBlobOrString(aPhone.getLabel()));
		}

		if (aCursor != null) {
			aCursor.close();
		}

		return aValue;
	}
}
