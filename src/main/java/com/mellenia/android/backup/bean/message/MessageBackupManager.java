/*
 * Holds the static state shared by the message beans: the application Context set by init and the
 * number-to-Contact cache that Contact.get fills. Users of the map lock on the map itself. release
 * empties the cache and clears the Context, after which Contact.get stops loading contacts.
 */
package com.mellenia.android.backup.bean.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信模块的全局状态: 应用Context 和 收件人(Contact)缓存。
 */
public class MessageBackupManager {
	/** 应用Context */
	private static Context sContext = null;
	/** 号码 -> 联系人 */
	private static final Map<String, Contact> sContacts = new HashMap<String, Contact>();

	/**
	 * 初始化(应用启动时调用)。
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Storing the application Context rather than the caller's keeps a static field from
		// holding on to an Activity.
		sContext = context.getApplicationContext();
	}

	/**
	 * 释放缓存(应用退出时调用)。
	 */
	public static void release() {
		synchronized (sContacts) {
			sContacts.clear();
		}
		sContext = null;
	}

	/**
	 * 取得应用Context(未初始化时为null)。
	 * 
	 * @return
	 */
	static Context getContext() {
		return sContext;
	}

	/**
	 * 联系人缓存。
	 * 
	 * @return
	 */
	static Map<String, Contact> getContacts() {
		return sContacts;
	}
}
