/*
 * Looks up the file path behind a content URI by querying the MediaStore DATA column of its first
 * row.
 */
package com.mellenia.android.ui.mgr;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaPathResolver {

	/**
	 * 由URI獲得資源的真實路徑(<b>僅限Local資源</b>)
	 * @param context 執行環境
	 * @param contentUri 資源的URI
	 * @return URI所指向資源的實際路徑
	 */
	public static String getPathFromUri(Context context, Uri contentUri) {
		String cameraImagePath = null;
		if (context != null && contentUri != null) {
			Cursor cursor = null;
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			try {
				// Returns null when either argument is null, the query gives no cursor, or there
				// is no row; a non-null cursor is closed in every case.
				if (cursor != null && cursor.moveToFirst()) {
					cameraImagePath = cursor.getString(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return cameraImagePath;
	}
}
