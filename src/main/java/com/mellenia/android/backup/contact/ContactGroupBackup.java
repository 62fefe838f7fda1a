/*
 * Backs up and restores contact groups through the ContactsContract Groups table. Queries return
 * rows sorted by title. cursorToBean copies the row the cursor is on into a ContactGroupsBean, and
 * toContentValues turns a bean back into insertable values, keeping only columns the device's
 * table reports. Before a group is restored, hasRecord looks for one with the same title. No state
 * is kept between calls, and each query opens its own cursor, which the caller must close.
 */
package com.mellenia.android.backup.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.provider.BaseProvider;

public class ContactGroupBackup extends BaseProvider {

	@Override
	public Uri getContentUri(Context aContext) {
		return ContactsContract.Groups.CONTENT_URI;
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
		if (aContext != null) {
			return aContext.getContentResolver().query(getContentUri(aContext),
					null, aSelection, null, "title ASC");
		}

		return null;
	}

	@Override
	public long getRowId(Cursor aCursor) {
		// -1 marks no row: either the cursor is null or it has moved past its last row.
		if (aCursor == null || aCursor.isAfterLast())
			return -1L;

		return getLong(aCursor, RawContacts._ID);
	}

	@Override
	public IBackupBean cursorToBean(Context aContext, Cursor aCursor) {
		ContactGroupsBean aBean = null;
		// Returns null unless the cursor is on a row. The caller positions the cursor; this method
		// never moves it.
		if (aContext != null && aCursor != null && !aCursor.isAfterLast()) {
			aBean = new ContactGroupsBean();

			aBean.setId(getLong(aCursor, ContactsContract.Groups._ID));
			aBean.setTitle(getString(aCursor, ContactsContract.Groups.TITLE));
			aBean.setNotes(getString(aCursor, ContactsContract.Groups.NOTES));
			aBean.setVisible(getInt(aCursor,
					ContactsContract.Groups.GROUP_VISIBLE));
			aBean.setFavorites(getInt(aCursor,
					ContactsContract.Groups.FAVORITES));
		}
		return aBean;
	}

	@Override
	public ContentValues toContentValues(Context aContext, boolean aBid,
			IBackupBean aBean) {
		ContentValues aValue = null;
		if (aBean != null) {
			ContactGroupsBean aGroup = (ContactGroupsBean) aBean;

			// This cursor is opened only so hasColumn can see which columns the table exposes.
			// Columns it lacks are left out of the values, and it is closed before returning.
			Cursor aCursor = queryAll(aContext);
			aValue = new ContentValues();

			// The backed-up _ID is copied only when aBid asks for it.
			if (aBid && hasColumn(aCursor, Groups._ID)) {
				aValue.put(Groups._ID, aGroup.getId());
			}
			if (hasColumn(aCursor, Groups.TITLE)) {
				aValue.put(Groups.TITLE, aGroup.getTitle());
			}
			if (hasColumn(aCursor, Groups.NOTES)) {
				aValue.put(Groups.NOTES, aGroup.getNotes());
			}
			if (hasColumn(aCursor, Groups.GROUP_VISIBLE)) {
				aValue.put(Groups.GROUP_VISIBLE, aGroup.getVisible());
			}
			if (hasColumn(aCursor, Groups.FAVORITES)) {
				aValue.put(Groups.FAVORITES, aGroup.getFavorites());
			}

			if (aCursor != null) {
				aCursor.close();
			}
		}

		return aValue;
	}

	@Override
	public boolean hasRecord(Context aContext, IBackupBean aBean) {
		if (aContext == null || aBean == null)
			return false;

		ContactGroupsBean aGroup = (ContactGroupsBean) aBean;
		StringBuffer sb = new StringBuffer();

		// Quotes in the title are doubled so the literal stays intact
		String title = aGroup.getTitle();
		// Single quotes are doubled before the title goes inside a quoted literal. For example,
		// O'Neil gives title == 'O''Neil'.
		sb.append(ContactsContract.Groups.TITLE).append(
				String.format(" == '%s'",
						title != null ? title.replace("'", "''") : null));

		Cursor cursor = queryWhere(aContext, getContentUri(aContext),
				sb.toString());

		return matchesCursor(aContext, cursor, aBean);
	}

	public boolean hasRecordMatching(Context aContext, IBackupBean aBean,
			IBackupBean aFallback) {
		// Hands both beans and the groups URI to existsMatching, which decides how the fallback is
		// used.
		return existsMatching(aContext, this.getContentUri(aContext), aBean,
				aFallback);
	}
}
