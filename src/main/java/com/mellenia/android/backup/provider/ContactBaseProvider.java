package com.mellenia.android.backup.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stores of one kind of contact detail (ContactsContract.Data rows of one mime
 * type) of one contact.
 */
public abstract class ContactBaseProvider extends BaseProvider
{
	// 0: reads the rows of a contact (the id is the contact id), 1: writes the rows of a raw contact
	protected int type;
	// the id given: contact id (type 0) or raw contact id (type 1); the three names are one id
	protected long contactId;
	protected long rawContactId;
	protected long mRawContactId;

	/**
	 * @param type 0: read the rows of the contact id, 1: write the rows of the raw contact id
	 * @param id contact id or raw contact id, -1 for the rows of every contact
	 */
	public ContactBaseProvider(int type, long id)
	{
		this.type = type;
		this.contactId = id;
		this.rawContactId = id;
		this.mRawContactId = id;
	}

	@Override
	public Uri getContentUri(Context context)
	{
		return ContactsContract.Data.CONTENT_URI;
	}

	/**
	 * The data rows of one mime type of the contact (or raw contact) matching the selection.
	 */
	public Cursor queryData(Context context, String mimeType, String selection, String sortOrder)
	{
		if (context == null) {
			return null;
		}

		StringBuffer where = new StringBuffer();
		appendSelection(where, ContactsContract.Data.MIMETYPE, mimeType, true);
		if (contactId > 0) {
			where.append(" AND ");
			appendSelection(where, type == 0 ? ContactsContract.Data.CONTACT_ID : ContactsContract.Data.RAW_CONTACT_ID,
					contactId, true);
		}
		if (!TextUtils.isEmpty(selection)) {
			where.append(" AND (").append(selection).append(")");
		}

		return context.getContentResolver().query(getContentUri(context), null, where.toString(), null, sortOrder);
	}

	/**
	 * Same as {@link #queryData(Context, String, String, String)}.
	 */
	public Cursor queryMimeType(Context context, String mimeType, String selection, String sortOrder)
	{
		return queryData(context, mimeType, selection, sortOrder);
	}

	/**
	 * Same as {@link #queryData(Context, String, String, String)}.
	 */
	public Cursor queryByMime(Context context, String mimeType, String selection, String sortOrder)
	{
		return queryData(context, mimeType, selection, sortOrder);
	}

	/**
	 * Same as {@link #queryData(Context, String, String, String)}.
	 */
	public Cursor query(Context context, String mimeType, String selection, String sortOrder)
	{
		return queryData(context, mimeType, selection, sortOrder);
	}

	/**
	 * The contacts (with all their details) that have this phone number.
	 */
	public static List<ContactBean> findByPhone(Context context, String number)
	{
		return findByData(context, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number);
	}

	/**
	 * The contacts (with all their details) that have this e-mail address.
	 */
	public static List<ContactBean> findByEmail(Context context, String address)
	{
		return findByData(context, Email.CONTENT_ITEM_TYPE, Email.DATA, address);
	}

	private static List<ContactBean> findByData(Context context, String mimeType, String column, String value)
	{
		List<ContactBean> list = new ArrayList<ContactBean>();

		if (context == null || TextUtils.isEmpty(value)) {
			return list;
		}

		List<Long> ids = new ArrayList<Long>();
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] {ContactsContract.Data.CONTACT_ID},
				ContactsContract.Data.MIMETYPE + " = ? AND " + column + " = ?",
				new String[] {mimeType, value}, null);
		if (c != null) {
			while (c.moveToNext()) {
				Long id = Long.valueOf(c.getLong(0));
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
			c.close();
		}

		ContactBackupProvider provider = new ContactBackupProvider();
		for (Long id : ids) {
			ContactBean bean = (ContactBean) provider.getById(context, id.longValue());
			if (bean != null) {
				list.add(bean);
			}
		}

		return list;
	}
}
