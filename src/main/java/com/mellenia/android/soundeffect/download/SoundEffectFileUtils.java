/*
 * Builds the local file path for a sound effect from the sound storage directory, a separator, the
 * title, and the extension taken from the URL's last dot.
 */
package com.mellenia.android.soundeffect.download;

import android.text.TextUtils;

import com.mellenia.android.soundeffect.bean.SoundEffectBaseBean;
import com.mellenia.android.ui.storage.SoundStorage;

import java.io.File;

public class SoundEffectFileUtils {
	
	public static String getFilePath(SoundEffectBaseBean bean) {
		if(bean == null)
			return "";
		return buildFilePath(bean.title, bean.getUrl());
	}
	
	public static String buildFilePath(String name, String url) {
		// Stays empty when the name or URL is empty, and getFilePath returns empty for a null
		// bean.
		String path = "";
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
			StringBuffer newName = new StringBuffer();
			newName.append(SoundStorage.getSoundInstance().getSoundPath(false));
			newName.append(File.separator);
			newName.append(name);
			int pos = url.lastIndexOf(".");
			// With url "a/b.mp3" the last dot is at index 3, so ".mp3" is appended. A URL with no
			// dot, or with its only dot at index 0, adds no extension.
			if(pos > 0) {
				newName.append(url.substring(pos));
			}
			path = newName.toString();
		}
		return path;
	}

}
