/*
 * Registers an audio file in the MediaStore as a ringtone, notification or alarm sound, makes it
 * the system default of that type and shows a success toast. The three setters build the same
 * column values and differ only in which type flag is true. They share insertOrFind, which inserts
 * the row or, when insert returns null, finds the existing row by its file path. If that step
 * gives no URI, the setter ends without changing anything. getAudioTitle resolves a display title
 * for a path or URI, falling back to the file name.
 */
package com.mellenia.android.ui.mgr;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.ui.dialog.CustomToast;

import java.io.File;

public class RingtoneSetter {

	/**
	 * 設置通話鈴聲
	 */
	public static void setRingtone(Context activity, String filepath) {
		// A null context or an empty path does nothing.
		if (activity != null && !TextUtils.isEmpty(filepath)) {
			File sdfile = new File(filepath);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			// Exactly one of the four type flags is true, here the ringtone flag.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			//Insert it into the database
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
			Uri newUri = insertOrFind(activity, uri, sdfile, values);
			if (newUri == null) {
				return;
			}

			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);
			CustomToast.showToast(activity, MRes.getRString(activity, "sound_ringtone_setting_succ"));
		}
	}

	/**
	 * 設置通知鈴聲
	 */
	public static void setNotificationSound(Context activity, String filepath) {
		if (activity != null && !TextUtils.isEmpty(filepath)) {
			File sdfile = new File(filepath);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			//Insert it into the database
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
			Uri newUri = insertOrFind(activity, uri, sdfile, values);
			if (newUri == null) {
				return;
			}

			// The same steps as setRingtone, with the notification flag and TYPE_NOTIFICATION.
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, newUri);
			CustomToast.showToast(activity, MRes.getRString(activity, "sound_notification_setting_succ"));
		}
	}

	/**
	 * 設置鬧鐘鈴聲
	 */
	public static void setAlarmSound(Context activity, String filepath) {
		File sdfile = new File(filepath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		//Insert it into the database
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
		Uri newUri = insertOrFind(activity, uri, sdfile, values);
		if (newUri == null) {
			return;
		}

		// The other steps match setRingtone, with only IS_ALARM true.
		RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, newUri);
		CustomToast.showToast(activity, MRes.getRString(activity, "sound_alarm_setting_succ"));
	}

	/**
	 * 插入音樂檔；已在媒體庫中時取得已有的項目
	 */
	private static Uri insertOrFind(Context activity, Uri uri, File sdfile, ContentValues values) {
		// insert returns null when the row cannot be added, and the code then treats the file as
		// already indexed.
		Uri newUri = activity.getContentResolver().insert(uri, values);
		if (newUri == null) {
			// already indexed: use the existing entry
			Cursor c = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + " = ?", new String[] { sdfile.getAbsolutePath() }, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						// Only the first matching row is used: its _ID is appended to the table
						// URI, so a table URI plus id 42 ends in /42.
						newUri = ContentUris.withAppendedId(uri, c.getLong(0));
					}
				} finally {
					c.close();
				}
			}
		}
		return newUri;
	}

	/**
	 * 取得音樂檔的名
	 */
	public static String getAudioTitle(Context context, String path) {
		// Returns the empty string for a null context or an empty path.
		String title = "";
		if (context != null && !TextUtils.isEmpty(path)) {
			String[] cols = { MediaStore.Audio.Media.TITLE };
			StringBuffer selstr = new StringBuffer();
			selstr.append(MediaStore.Audio.Media.DATA);
			selstr.append(" == ?");
			String[] selArgs = { path };
			Cursor cursor = null;
			// A content URI is queried directly for its TITLE column; any other path is matched
			// against the DATA column.
			if (path.startsWith("content")) {
				Uri uri = Uri.parse(path);
				cursor = context.getContentResolver().query(uri, cols, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					title = cursor.getString(0);
					if (!TextUtils.isEmpty(title)) {
						// A found title returns at once; an empty one falls through to the name
						// fallback below with the cursor still open.
						cursor.close();
						return title;
					}
				}
			} else {
				if (path.startsWith("file")) {
					path = Uri.parse(path).getPath();
				}
				// Internal audio is searched before external, and the first non-empty title wins.
				Uri[] uris = {
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
				for (Uri uri : uris) {
					try {
						cursor = context.getContentResolver().query(uri, cols, selstr.toString(), selArgs, null);
						if (cursor != null && cursor.moveToFirst()) {
							title = cursor.getString(0);
							if (!TextUtils.isEmpty(title)) {
								return title;
							}
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}

			// 如沒有查到標題, 則取名字
			if (cursor != null) {
				cursor.close();
			}
			title = new File(path).getName();
			// Everything from the first dot is cut, so song.v2.mp3 becomes song, while a name
			// starting with a dot keeps its full text because the index is 0.
			int retIndex = title.indexOf(".");
			if (retIndex > 0) {
				title = title.substring(0, retIndex);
			}
		}
		return title;
	}
}
