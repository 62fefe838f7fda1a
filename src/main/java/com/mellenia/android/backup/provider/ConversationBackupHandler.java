/*
 * Reads message threads from the combined MMS/SMS conversation provider into ConversationBean
 * objects. queryWhere fetches the fixed PROJECTION columns, newest first by default. readBean
 * copies one row, then resolves the thread's recipient_ids through a second query on canonical
 * addresses to build its recipient list.
 */
package com.mellenia.android.backup.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.bean.message.ContactList;

/**
 * The phone's message threads (content://mms-sms/conversations?simple=true), read only.
 */
public class ConversationBackupHandler extends BaseProvider
{
	/** The threads. */
	public static final Uri contentUri = Uri.parse("content://mms-sms/conversations?simple=true");

	/** The columns of a thread. */
	public static final String[] PROJECTION = {
		"_id", "date", "message_count", "recipient_ids", "snippet", "snippet_cs", "read", "type", "error", "has_attachment"
	};

	// the addresses that recipient_ids point at
	private static final Uri ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");

	/**
	 * Null here leaves ordering to the provider; the default constructor sets "date DESC".
	 */
	private String sortOrder = null;

	public ConversationBackupHandler() {
		super();
		sortOrder = "date DESC";
	}

	public ConversationBackupHandler(String sortOrder) {
		super();
		this.sortOrder = sortOrder;
	}

	@Override
	public Uri getContentUri(Context context)
	{
		return contentUri;
	}

	/**
	 * The uri of one thread.
	 */
	public Uri getThreadUri(Context context, long threadId)
	{
		return ContentUris.withAppendedId(getContentUri(context), threadId);
	}

	@Override
	public Cursor queryWhere(Context context, String selection)
	{
		if (context == null) {
			return null;
		}

		// Only PROJECTION's columns come back, and readBean reads each of them by name.
		return context.getContentResolver().query(getContentUri(context), PROJECTION, selection, null, sortOrder);
	}

	@Override
	public IBackupBean readBean(Context context, Cursor c)
	{
		if (context == null || c == null || c.isAfterLast()) {
			return null;
		}

		ConversationBean bean = new ConversationBean();

		bean.setId(getLong(c, "_id"));
		// A conversation row's _id is its thread id, so it fills both fields.
		bean.setThreadId(getLong(c, "_id"));
		bean.setDate(getLong(c, "date"));
		bean.setMsgCount(getInt(c, "message_count"));
		bean.setSnippet(getString(c, "snippet"));
		bean.setSnippet_cs(getInt(c, "snippet_cs"));
		bean.setRead(getInt(c, "read"));
		bean.setType(getInt(c, "type"));
		bean.setHasError(getInt(c, "error"));
		bean.setHasAttach(getInt(c, "has_attachment"));
		// Each bean costs one extra query to resolve its recipients.
		bean.setRecipients(readRecipients(context, getString(c, "recipient_ids")));

		return bean;
	}

	/**
	 * The contacts of the space separated canonical address ids of a thread.
	 */
	private ContactList readRecipients(Context context, String recipientIds)
	{
		ContactList list = new ContactList();

		// Null or empty ids give an empty list with no query.
		if (TextUtils.isEmpty(recipientIds)) {
			return list;
		}

		// Example: " 3  7 12" trims to "3  7 12", splits on runs of whitespace into 3, 7 and 12,
		// and joins to "3,7,12", giving the selection "_id IN (3,7,12)".
		String ids = TextUtils.join(",", recipientIds.trim().split("\\s+"));
		// Rows come back by ascending _id, so the list follows address id order rather than the
		// order in recipient_ids.
		Cursor c = context.getContentResolver().query(ADDRESSES_URI, null, "_id IN (" + ids + ")", null, "_id ASC");
		if (c != null) {
			while (c.moveToNext()) {
				list.add(Contact.get(getString(c, "address"), true));
			}
			c.close();
		}

		return list;
	}
}
