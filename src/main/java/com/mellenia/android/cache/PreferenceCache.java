/*
 * Static wrapper over a private SharedPreferences file named "cloud" that holds per-user count
 * content and per-user last-sync times for call logs and messages, plus two global flags. init
 * must run with a non-null context first; until it does, getters return their defaults (null,
 * false, true, -1) and setters do nothing. Per-user keys are the user id followed by a fixed
 * suffix, and ids of zero or below are rejected. Every setter writes synchronously with commit.
 */
package com.mellenia.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceCache {

	/**
	 * Assigned at most once, by init, and shared by all the static methods.
	 */
	private static SharedPreferences mPreferences = null;
	
	/**
	 * 初始化
	 * @return void
	 */
	public static void init(Context context)
	{
		// Only the first successful init takes effect; later calls keep the preferences already
		// obtained.
		if(mPreferences==null
				&&null!=context)
		{
			mPreferences = context.getSharedPreferences("cloud", Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * 获取统计内容
	 * @param userId
	 * @return String
	 */
	public static String getCountContent(long userId)
	{
		if(null==mPreferences
				||userId<=0)
		{
			return null;
		}
		
		// For user 42 the key becomes "42count_content".
		String key = new StringBuilder()
		.append(userId)
		.append("count_content")
		.toString();
		
		return mPreferences.getString(key, null);
	}
	
	/**
	 * 设置统计内容
	 * @param userId
	 * @param countContent
	 * @return void
	 */
	public static void setCountContent(long userId, String countContent)
	{
		if(null==mPreferences
				||userId<=0
				||countContent==null)
		{
			return;
		}
		
		String key = new StringBuilder()
		.append(userId)
		.append("count_content")
		.toString();
		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, countContent);
		// commit writes to storage synchronously before returning, unlike apply.
		editor.commit();
	}
	
	/**
	 * 获取是否显示系统应用
	 * @return boolean
	 */
	public static boolean isShowSystemApp()
	{
		if(null==mPreferences)
		{
			return false;
		}
		
		return mPreferences.getBoolean("show_system_app", false);
	}
	
	/**
	 * 设置是否显示系统应用
	 * @param isShow
	 * @return void
	 */
	public static void setShowSystemApp(boolean isShow)
	{
		if(null==mPreferences)
		{
			return;
		}
		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("show_system_app", isShow);
		editor.commit();
	}
	
	/**
	 * 获取是否应用备份到sd卡
	 * @return boolean
	 */
	public static boolean isBackupAppToSd()
	{
		if(null==mPreferences)
		{
			// Defaults to true both before init and when the flag was never stored, whereas the
			// show-system-app flag defaults to false.
			return true;
		}
		
		return mPreferences.getBoolean("backup_app_to_sd", true);
	}
	
	/**
	 * 设置是否将应用备份到sd卡
	 * @param isBackup
	 * @return void
	 */
	public static void setBackupAppToSd(boolean isBackup)
	{
		if(null==mPreferences)
		{
			return;
		}
		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("backup_app_to_sd", isBackup);
		editor.commit();
	}
	
	/**
	 * 读取上次同步通话记录时间
	 * @param userId
	 * @return long
	 */
	public static long getLastSyncCallDate(long userId)
	{
		if(null==mPreferences
				||userId<=0)
		{
			// -1 is the "never synced" value, returned both before init and when no time is
			// stored.
			return -1;
		}
		
		String key = new StringBuilder()
		.append(userId)
		.append("last_sync_call_date")
		.toString();
		
		return mPreferences.getLong(key, -1);
	}
	
	/**
	 * 设置上次同步通话记录时间
	 * @param userId
	 * @param lastDate
	 * @return void
	 */
	public static void setLastSyncCallDate(long userId, long lastDate)
	{
		// Non-positive times are ignored, so the -1 "never synced" sentinel is never written back
		// as a real value.
		if(null==mPreferences
				||userId<=0
				||lastDate<=0)
		{
			return;
		}
		
		String key = new StringBuilder()
		.append(userId)
		.append("last_sync_call_date")
		.toString();
		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, lastDate);
		editor.commit();
	}
	
	/**
	 * 读取上次同步短信记录时间
	 * @param userId
	 * @return long
	 */
	public static long getLastSyncMsgDate(long userId)
	{
		if(null==mPreferences
				||userId<=0)
		{
			return -1;
		}
		
		// For user 42 the key is "42last_sync_msg_date", separate from the call-log key of the
		// same user.
		String key = new StringBuilder()
		.append(userId)
		.append("last_sync_msg_date")
		.toString();
		
		return mPreferences.getLong(key, -1);
	}
	
	/**
	 * 设置上次同步短信记录时间
	 * @param userId
	 * @param lastDate
	 * @return void
	 */
	public static void setLastSyncMsgDate(long userId, long lastDate)
	{
		if(null==mPreferences
				||userId<=0
				||lastDate<=0)
		{
			return;
		}
		
		String key = new StringBuilder()
		.append(userId)
		.append("last_sync_msg_date")
		.toString();
		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, lastDate);
		editor.commit();
	}
}
