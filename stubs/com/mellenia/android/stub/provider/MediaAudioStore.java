/*
 * Stand-in for the phone's media provider (content://media, MediaStore.Audio), absent under
 * Robolectric: the audio tables of the internal volume (the system's ringtones, seeded with a few
 * tones as a phone comes with) and of the external volume (files the apps add, such as a sound set
 * as ringtone by RingtoneSetter). Serves the columns that RingtoneManager.getCursor, the pickers and
 * RingtoneSetter use; getType answers a row's mime_type, as RingtoneManager.setActualDefaultRingtoneUri
 * checks it. Register it under "media;0@media": RingtoneManager adds the user id to the authority.
 */
package com.mellenia.android.stub.provider;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class MediaAudioStore extends SqliteStubProvider {

	public static final String AUTHORITY = "media";

	public static final String AUTHORITIES = "media;0@media";

	private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
			+ " title TEXT, title_key TEXT, mime_type TEXT, album_id INTEGER DEFAULT 0, album TEXT, artist TEXT,"
			+ " duration INTEGER DEFAULT 0, _size INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
			+ " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0,"
			+ " is_podcast INTEGER DEFAULT 0, is_audiobook INTEGER DEFAULT 0, is_drm INTEGER DEFAULT 0,"
			+ " is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0)";

	@Override
	protected String databaseName() {
		return "stub_media.db";
	}

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE internal_audio " + COLUMNS,
			"CREATE TABLE external_audio " + COLUMNS,
			"INSERT INTO internal_audio (_data, _display_name, title, title_key, mime_type, duration, is_ringtone)"
					+ " VALUES ('/system/media/audio/ringtones/Andromeda.ogg', 'Andromeda.ogg', 'Andromeda', 'andromeda', 'audio/ogg', 3000, 1)",
			"INSERT INTO internal_audio (_data, _display_name, title, title_key, mime_type, duration, is_ringtone)"
					+ " VALUES ('/system/media/audio/ringtones/Beep-Beep.ogg', 'Beep-Beep.ogg', 'Beep-Beep', 'beep-beep', 'audio/ogg', 2000, 1)",
			"INSERT INTO internal_audio (_data, _display_name, title, title_key, mime_type, duration, is_notification)"
					+ " VALUES ('/system/media/audio/notifications/Tinkerbell.ogg', 'Tinkerbell.ogg', 'Tinkerbell', 'tinkerbell', 'audio/ogg', 1000, 1)",
		};
	}

	@Override
	protected void declareRoutes() {
		serve(AUTHORITY, "internal/audio/media", "internal_audio");
		serve(AUTHORITY, "external/audio/media", "external_audio");
	}

	@Override
	public String getType(Uri uri) {
		String id = uri.getLastPathSegment();
		if (uri.getPathSegments().size() < 4 || !TextUtils.isDigitsOnly(id)) {
			return "vnd.android.cursor.dir/audio";
		}
		String table = "internal".equals(uri.getPathSegments().get(0)) ? "internal_audio" : "external_audio";
		Cursor cursor = db().rawQuery("SELECT mime_type FROM " + table + " WHERE _id = ?", new String[] { id });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
