/*
 * Copies contact organization rows between the contacts provider and ContactOrganizationBean for
 * backup and restore. Each query and written row is scoped to the raw contact id given at
 * construction. Rows are selected by the organization MIME type, and cursorToBean copies the
 * current row into a bean. hasRecord checks for the same company on that raw contact.
 * toContentValues builds the restore row, putting each column only when the provider's cursor
 * reports it.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.RawContacts;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.provider.ContactBaseProvider;

public class ContactOrganizationBackup extends ContactBaseProvider {
	public ContactOrganizationBackup(int aIndex, long aRawContactId) {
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
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
				aSelection, "data4 ASC");
	}

	@Override
	public long getRowId(Cursor aCursor) {
		// -1 signals no current row, as with a null cursor or one past its last row.
		if (aCursor == null || aCursor.isAfterLast())
			return -1L;

		return getLong(aCursor, BaseColumns._ID);
	}

	@Override
	public IBackupBean cursorToBean(Context aContext, Cursor aCursor) {
		ContactOrganizationBean aBean = null;
		// Yields null when there is no context or no current row; the cursor is read at its
		// current position and not advanced.
		if (aContext != null && aCursor != null && !aCursor.isAfterLast()) {
			aBean = new ContactOrganizationBean();
			aBean.setId(getLong(aCursor, BaseColumns._ID));
			aBean.setCompany(getString(aCursor, Organization.COMPANY));
			aBean.setType(getInt(aCursor, Organization.TYPE));
			// The label is read only for TYPE_CUSTOM; for any other type the bean's label is left
			// as the bean sets it by default.
			if (aBean.getType() == Organization.TYPE_CUSTOM) {
				aBean.setLabel(getString(aCursor, Organization.LABEL));
			}
			aBean.setTitle(getString(aCursor, Organization.TITLE));
			aBean.setDepartment(getString(aCursor, Organization.DEPARTMENT));
			aBean.setJob(getString(aCursor, Organization.JOB_DESCRIPTION));
			aBean.setSymbol(getString(aCursor, Organization.SYMBOL));
			aBean.setPhoneticName(getString(aCursor, Organization.PHONETIC_NAME));
			aBean.setOfficeLocation(getString(aCursor, Organization.OFFICE_LOCATION));
		}
		return aBean;
	}

	@Override
	public boolean hasRecord(Context aContext, IBackupBean aBean) {
		if (aContext == null || aBean == null)
			return false;

		ContactOrganizationBean aPhone = (ContactOrganizationBean) aBean;
		StringBuffer aSb = new StringBuffer();
		// The duplicate test uses only the raw contact id, the organization MIME type and the
		// company, so two rows with the same company but different titles count as the same
		// record.
		appendCondition(aSb, RawContacts.Data.RAW_CONTACT_ID, rawContactId,
				true, true);
		appendCondition(aSb, ContactsContract.Data.MIMETYPE,
				Organization.CONTENT_ITEM_TYPE, true, true);
		appendCondition(aSb, Organization.COMPANY, aPhone.getCompany(), true);

		return existsWithSelection(aContext, getContentUri(aContext), aBean,
				aSb.toString());
	}

	@Override
	public ContentValues toContentValues(Context aContext, boolean aBid,
			IBackupBean aBean) {
		ContentValues aValue = null;
		if (aContext == null || aBean == null)
			return aValue;

		ContactOrganizationBean aPhone = (ContactOrganizationBean) aBean;
		// This cursor serves only to probe which columns exist, and it is closed just before
		// returning.
		Cursor aCursor = this.queryAll(aContext);
		aValue = new ContentValues();
		// When aBid is true the backed-up row id is kept; otherwise no _ID is put.
		if (aBid && hasColumn(aCursor, BaseColumns._ID)) {
			aValue.put(BaseColumns._ID, aPhone.getId());
		}
		aValue.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);
		aValue.put(ContactsContract.Data.MIMETYPE,
				Organization.CONTENT_ITEM_TYPE);
		// Company uses the hasColumn overload that also takes the value, and it is stored as the
		// plain string rather than through getBlobOrString like the other text columns.
		if (hasColumn(aCursor, Organization.COMPANY, aPhone.getCompany())) {
			aValue.put(Organization.COMPANY, aPhone.getCompany());
		}
		if (hasColumn(aCursor, Organization.TYPE)) {
			aValue.put(Organization.TYPE, aPhone.getType());
		}
		// LABEL is written whenever the column exists, even for a non-custom type whose label
		// cursorToBean did not read.
		if (hasColumn(aCursor, Organization.LABEL)) {
			aValue.put(Organization.LABEL, getBlobOrString(aPhone.getLabel()));
		}
		if (hasColumn(aCursor, Organization.TITLE)) {
			aValue.put(Organization.TITLE, getBlobOrString(aPhone.getTitle()));
		}
		if (hasColumn(aCursor, Organization.DEPARTMENT)) {
			aValue.put(Organization.DEPARTMENT, getBlobOrString(aPhone.getDepartment()));
		}
		if (hasColumn(aCursor, Organization.JOB_DESCRIPTION)) {
			aValue.put(Organization.JOB_DESCRIPTION,
					getBlobOrString(aPhone.getJob()));
		}
		if (hasColumn(aCursor, Organization.SYMBOL)) {
			aValue.put(Organization.SYMBOL, getBlobOrString(aPhone.getSymbol()));
		}
		if (hasColumn(aCursor, Organization.PHONETIC_NAME)) {
			aValue.put(Organization.PHONETIC_NAME, getBlobOrString(aPhone.getPhoneticName()));
		}
		if (hasColumn(aCursor, Organization.OFFICE_LOCATION)) {
			aValue.put(Organization.OFFICE_LOCATION, getBlobOrString(aPhone.getOfficeLocation()));
		}

		if (aCursor != null) {
			aCursor.close();
		}

		return aValue;
	}
}
