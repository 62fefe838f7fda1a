/*
 * Builds the per-user backup directory and makes sure it exists. With no user info it returns "/"
 * and leaves storage untouched. Otherwise it joins the storage manager's user path with the user
 * ID and a Backup folder, creating that folder if it is absent.
 */
package com.mellenia.android.cloud.api;

import com.android.common.FileUtils;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;

/**
 * 获取手机的备份文件的路径
 */
public class BackupPathHelper {

	/**
	 * 获取手机的备份文件路径，根据存储管理的路径，自动加上用户ID和Backup子目录
	 * @return 备份目录路径，未登录时返回"/"
	 */
	public static String getBackupPath() {
		BaseApplication baseApplication = BaseApplication.getApplication();
		if(baseApplication.getUserInfo()==null) return "/";

		String backupPath = "";

		long userId = baseApplication.getUserInfo().getUserId();
		backupPath = StorageManager.joinPath(StorageManager.getInstance().getUserPath(true), userId + File.separator + "Backup");
		FileUtils.createOrExistsFolder(new File(backupPath));

		return backupPath;
	}

}
