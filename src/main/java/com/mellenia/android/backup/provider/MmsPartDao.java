package com.mellenia.android.backup.provider;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MssPartBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The parts (text, images ...) of the phone's MMS (content://mms/part).
 */
public class MmsPartDao extends BaseProvider
{
	/** The parts. */
	public static final Uri contentUri = Uri.parse("content://mms/part");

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

		return context.getContentResolver().query(getContentUri(context), null, selection, null, "_id ASC");
	}

	/**
	 * The parts matching the selection (e.g. "mid = 12 AND ct = 'image/png'").
	 */
	public Cursor queryParts(Context context, String selection)
	{
		return queryWhere(context, selection);
	}

	@Override
	public IBackupBean readBean(Context context, Cursor c)
	{
		if (context == null || c == null || c.isAfterLast()) {
			return null;
		}

		MssPartBean bean = new MssPartBean();

		bean.setId(getLong(c, "_id"));
		bean.ct = getString(c, "ct");
		bean._data = getString(c, "_data");
		bean.text = getString(c, "text");

		return bean;
	}

	/**
	 * The uri of one part (opens its file).
	 */
	public Uri getPartUri(Context context, long id)
	{
		return getUriForId(context, id);
	}

	/**
	 * The image of a part, null when it can't be read.
	 */
	public Bitmap loadPartBitmap(Context context, long id)
	{
		Bitmap bitmap = null;
		InputStream in = null;

		try {
			in = context.getContentResolver().openInputStream(getPartUri(context, id));
			if (in != null) {
				bitmap = BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}

		return bitmap;
	}

	/**
	 * The text (UTF-8) of a part's file, null when it can't be read.
	 */
	public String readPartText(Context context, long id)
	{
		String text = null;
		InputStream in = null;

		try {
			in = context.getContentResolver().openInputStream(getPartUri(context, id));
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				text = new String(out.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}

		return text;
	}

	private static void close(InputStream in)
	{
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
