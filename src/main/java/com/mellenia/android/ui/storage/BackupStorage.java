/*
 * Singleton storage helper that extends the base directory tree with a Backup folder holding
 * "contact" and "apps" subfolders. Each getter builds on its parent's getter, so every level
 * passes through ensureDir. init stores the context through the base class, then creates the
 * hidden variants of both subfolders.
 */
package com.mellenia.android.ui.storage;

import android.content.Context;

import java.io.File;

/**
 * BackupStorage.getBackupInstance().init(this);
 * 
 *
 */
public class BackupStorage extends StorageManager {
	
	/**
	 * A separate instance from StorageManager.getInstance(), so it keeps its own context and
	 * cached root path.
	 */
	private static BackupStorage instance = null;
	
	public static BackupStorage getBackupInstance() {
		if (instance == null) {
			instance = new BackupStorage();
		}
		return instance;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// With isHide true this yields <root>/.mellenia/Backup/contact.
		this.getContactPath(true);
		this.getAppsPath(true);
	}
	
	public String getBackupPath(boolean isHide) {
		StringBuffer sb = new StringBuffer();
		sb.append(getMelleniaPath(isHide) + File.separator);
		sb.append("Backup");
		return ensureDir(sb.toString());
	}
	
	public String getContactPath(boolean isHide) {
		StringBuffer sb = new StringBuffer();
		sb.append(getBackupPath(isHide) + File.separator);
		sb.append("contact");
		return ensureDir(sb.toString());
	}
	
	public String getAppsPath(boolean isHide) {
		StringBuffer sb = new StringBuffer();
		sb.append(getBackupPath(isHide) + File.separator);
		sb.append("apps");
		return ensureDir(sb.toString());
	}
	
}
