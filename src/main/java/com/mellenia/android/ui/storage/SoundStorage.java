/*
 * Singleton storage helper that adds a Sound folder under the mellenia directory. init stores the
 * context through the base class and creates the hidden Sound folder.
 */
package com.mellenia.android.ui.storage;

import android.content.Context;

import java.io.File;

public class SoundStorage extends StorageManager {
	
	private static SoundStorage instance = null;
	
	public static SoundStorage getSoundInstance() {
		if (instance == null) {
			instance = new SoundStorage();
		}
		return instance;
	}
	
	/**
	 * 同 getSoundInstance
	 */
	public static SoundStorage getInstance() {
		// Hides the base getInstance, so callers on this class receive the SoundStorage singleton.
		return getSoundInstance();
	}
	
	@Override
	public void init(Context context) {
		super.init(context);
		this.getSoundPath(true);
	}
	
	public String getSoundPath(boolean isHide) {
		StringBuffer sb = new StringBuffer();
		sb.append(getMelleniaPath(isHide) + File.separator);
		sb.append("Sound");
		return ensureDir(sb.toString());
	}
	
}
