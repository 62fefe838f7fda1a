/*
 * Lists installed apps, tells user apps from system apps, captures an app's name, version, source
 * path, size and icon in an AppsBean, opens the system settings page for an app, and copies an
 * app's package file into a backup folder while reporting progress. The bean from createAppsBean
 * supplies the source path and name that buildApkPathForBean and copyApk read, so a bean is
 * normally built before it is copied. The static cancelled flag is shared by every copy in the
 * process and stops any copy loop that is running.
 */
package com.mellenia.android.backup.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.ImageUtils;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBAppsBean;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AppUtils {

	/**
	 * When set to true, the copy loop stops at its next chunk and the partial target file is
	 * deleted. Nothing in this class sets it back to false, so callers must reset it before a
	 * later copy.
	 */
	public static boolean cancelled = false;
	
	public static List<ApplicationInfo> getInstalledApps(final Context context) {
		if (context == null) {
			return null;
		}
		
		PackageManager packageManager = context.getPackageManager();
		
		// GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but still keep
		// their data.
		return packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}
	
	/**
	 * 是否用户应用
	 * @param context Context
	 * @param packages String
	 * @return boolean
	 */
	public static boolean isUserAppPackage(final Context context, final String packages) {
		
		boolean result = false;
		
		if (context != null && !TextUtils.isEmpty(packages)) {
			
			try {
				
				PackageManager pm = context.getPackageManager();
				// A missing package throws NameNotFoundException, so result stays false.
				PackageInfo pi = pm.getPackageInfo(packages, 0);
				
				ApplicationInfo appInfo = pi.applicationInfo;
				
				result = isUserApp(appInfo);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Check if it is a user application for a system.
	 * @param appInfo ApplicationInfo
	 * @return boolean
	 */
	public static boolean isUserApp(final ApplicationInfo appInfo) {
		
		// An app counts as a user app if it lacks FLAG_SYSTEM, or if it is a preinstalled app that
		// was updated (both flags set). It must also have a label resource or a plain label. An
		// app with neither label always yields false.
		return (appInfo != null && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) && (appInfo.labelRes != 0 || appInfo.nonLocalizedLabel != null));
	}
	
	/**
	 * 打开应用程序设置
	 * @param context Context
	 */
	public static void openAppSettings(final Context context, final AppsBean appsBean) {
		if (context ==null || appsBean == null) {
			return;
		}
		
		try {	
			Intent it = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// The "package:" scheme selects the details page of this one package.
			it.setData(Uri.parse("package:" + appsBean.getPackages()));
			
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建AppsBean对象
	 * @param context Context
	 * @param appInfo ApplicationInfo
	 * @return AppsBean
	 */
	public static AppsBean createAppsBean(final Context context, final ApplicationInfo appInfo) {
		
		if (context == null || appInfo == null) {
			return null;
		}
		
		AppsBean appsBean = new AppsBean();
		
		PackageManager packageManager = context.getPackageManager();
		
		try {
			//判断是不是系统应用
			appsBean.setSystemApp(!isUserApp(appInfo));
			
			PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
			appsBean.setPackages(appInfo.packageName);
			appsBean.setVersion(packageInfo.versionName);
			appsBean.setFilePath(appInfo.publicSourceDir);
			// File.length() returns 0 when the path cannot be read, so the size falls back to 0
			// instead of throwing.
			appsBean.setFileSize(new File(appInfo.publicSourceDir).length());
			
			Resources resources = packageManager.getResourcesForApplication(appInfo);
			// A localized label resource is preferred over the plain label. If neither exists, the
			// name is left unset.
			if (appInfo.labelRes != 0) {

			  appsBean.setName(resources.getString(appInfo.labelRes));
			} else {
				
				if (appInfo.nonLocalizedLabel != null) {

					appsBean.setName(appInfo.nonLocalizedLabel.toString());
				}
			}
			
			// Icon errors are swallowed so the bean still returns with its name and version.
			try {
				appsBean.setDraw(packageInfo.applicationInfo.loadIcon(packageManager));
				appsBean.setIcon(ImageUtils.bitmap2Bytes(ImageUtils.drawableToBitmap(appsBean.getDraw()), Bitmap.CompressFormat.PNG, 100, true));
			} catch (Exception e) {}
		} catch (NameNotFoundException e) {
			// Fallback for a package that cannot be found: only the name is filled, and version,
			// path and size stay unset.
			appsBean.setName(appInfo.loadLabel(packageManager).toString());
		}
		
		return appsBean;
	}
	
	/**
	 * 生成APK路径
	 * @param dir String
	 * @param ibAppsBean IBAppsBean
	 * @return String
	 */
	public static String buildApkPath(final String dir, final IBAppsBean ibAppsBean) {
		
		if (ibAppsBean == null) {
			return null;
		}

		// Names the file as name_version.apk, for example "Maps" and "1.2" give dir/Maps_1.2.apk.
		String filePath = StorageManager.joinPath(dir, ibAppsBean.getName() + "_" + ibAppsBean.getVersion() + ".apk");
		
		return filePath;
	}
	
	/**
	 * 生成APK路径
	 * @param dir String
	 * @param appsBean AppsBean
	 * @return String
	 */
	public static String buildApkPathForBean(final String dir, final AppsBean appsBean) {
		
		if (appsBean == null) {
			return null;
		}
		
		String fileExtendName = ".apk";
		
		String filePath = appsBean.getFilePath();
		if (filePath != null && filePath.length() > 0) {
			
			// The extension is taken from the last dot of the source path, so
			// "/data/app/x/base.apk" gives ".apk". A path with no dot keeps the default.
			int index = filePath.lastIndexOf(".");
			
			if (index != -1 && index < filePath.length()) {
				fileExtendName = filePath.substring(index);
			}
		}
		
		String filePathTemp = StorageManager.joinPath(dir, appsBean.getName() + "_" + appsBean.getVersion() + fileExtendName);

		return filePathTemp;
	}
	
	
	/**
	 * 复制APK
	 * @param progressCallback ProgressCallback
	 * @param dir String
	 * @param appsBean AppsBean
	 */
	public static void copyApk(final ProgressCallback progressCallback,
			final String dir, final AppsBean appsBean) {
		int bytesum = 0;
		int byteread = 0;

		if (appsBean == null) {
			return;
		}

		// Creates the backup folder first so the target file can be created inside it.
		FileUtils.createOrExistsFolder(new File(dir));

		String filePath = buildApkPathForBean(dir, appsBean);
		
		

		File oldFile = new File(appsBean.getFilePath());
		File newFile = new File(filePath);
		
		// The source length is the denominator of the progress fraction.
		long length = oldFile.length();
		
		
		InputStream inStream = null;
		FileOutputStream fs = null;
		boolean failed = false;
		
		try {

			if (!newFile.isFile()) {
				
				newFile.createNewFile();
			}
			inStream = new FileInputStream(oldFile); // 读入原文件
			fs = new FileOutputStream(newFile);
			byte[] buffer = new byte[50176];
			// The flag is checked before each chunk, so a cancel takes effect within one buffer
			// read.
			while (!cancelled) {

				byteread = inStream.read(buffer);
				
				if (byteread == -1) {
					// 没有了
					break;
				}
				bytesum += byteread; // 字节数 文件大小
				fs.write(buffer, 0, byteread);
				
				if (progressCallback != null) {
					
					// Progress is the fraction of bytes copied so far, for example 100,352 of
					// 200,704 bytes gives 0.5.
					progressCallback.onProgress(appsBean, (float)bytesum / (float)length);
				}
			}
			fs.flush();
		} catch (IOException e) {
			
			// Only an IOException marks the copy as failed. Security and null-pointer errors are
			// logged and leave the target file in place.
			failed = true;
			e.printStackTrace();
		} catch (SecurityException e) {
			
			e.printStackTrace();
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		} finally {
			
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			
			// Runs after both streams are closed, so a cancelled or failed partial copy is
			// removed.
			if (cancelled || failed) {
				File file = new File(filePath.toString());
				if (file.isFile()) {

					file.delete();
				}
			}
		}
	}
	
	/**
	 * Called on the copying thread after each chunk is written.
	 */
	public interface ProgressCallback {
		
		public void onProgress(AppsBean ibAppsBean, float progress);
	}
}
