package com.mellenia.android.backup.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MmsBean;

/**
 * The phone's MMS (content://mms).
 */
public class MmsDao extends BaseProvider
{
	/** The MMS. */
	public static final Uri contentUri = Uri.parse("content://mms");

	@Override
	public Uri getContentUri(Context context)
	{
		return contentUri;
	}

	@Override
	public Cursor queryWhere(Context context, String selection)
	{
		if (context == null) {
			return null;
		}

		return context.getContentResolver().query(getContentUri(context), null, selection, null, "date ASC");
	}

	@Override
	public IBackupBean readBean(Context context, Cursor c)
	{
		if (context == null || c == null || c.isAfterLast()) {
			return null;
		}

		MmsBean bean = new MmsBean();

		bean.setId(getLong(c, "_id"));
		bean.msg_box = getInt(c, "msg_box");
		bean.sub = getString(c, "sub");
		bean.st = getInt(c, "st");
		bean.m_size = getLong(c, "m_size");
		bean.exp = getLong(c, "exp");
		bean.date = getLong(c, "date");

		return bean;
	}

	/**
	 * Deletes the MMS of a thread; true when something was deleted.
	 */
	public boolean deleteByThreadId(Context context, long threadId)
	{
		return delete(context, "thread_id = " + threadId) > 0;
	}

	/**
	 * Deletes one MMS (its parts go with it); true when it was deleted.
	 */
	public boolean deleteMessage(Context context, Uri uri, long id)
	{
		return deleteById(context, uri, id);
	}
}
