/*
 * Checks for an account of type "com.xiaomi" in several places: the device's AccountManager, the
 * accounts of a given set of contacts, every row of the contact backup provider, and a single
 * ContactBean. It can also open an account settings screen by explicit component. Type comparisons
 * ignore case, and each loop stops at the first match.
 */
package com.mellenia.android.backup.ui.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class XiaomiAccountUtils {

	public static boolean isXiaomiDevice(Context context) {
		// The manufacturer string is compared ignoring case, so "Xiaomi" matches too. The context
		// argument is not used.
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}
	
	public static boolean isXiaomiDeviceWithAccount(Context context) {
		// True only when both checks pass. If the manufacturer differs, the account query is
		// skipped.
		if(isXiaomiDevice(context) && hasXiaomiAccount(context)) {
			return true;
		}
		return false;
	}
	
	public static boolean hasXiaomiAccount(Context context) {
		boolean			bInclude	= false;
		
		AccountManager	manager		= AccountManager.get(context);
		Account[]		allAccounts	= manager.getAccounts();
		
		if(allAccounts != null) {
			for(int i = 0, m = allAccounts.length; i < m; i++) {
				Account		account	= allAccounts[i];
				
				if("com.xiaomi".equalsIgnoreCase(account.type)) {
					bInclude	= true;
					break;
				}
			}
		}
		return bInclude;
	}
	
	/**
	 * Only the entry keys are used, as contact ids passed to getAccounts; the bean values are
	 * ignored. A null context or set, or an empty set, gives false.
	 */
	public static boolean hasXiaomiAccountInSet(Context context, Set<Map.Entry<Long, IBackupBean>> contactSet) {
		if(context == null || contactSet == null) {
			return false;
		}
		boolean			bInclude	= false;
		Long			contactId	= -1l;
		List<IBackupBean>	list		= null;
		
		for(Map.Entry<Long, IBackupBean> item : contactSet) {
			contactId	= item.getKey();
			
			list	= ContactBackupProvider.getAccounts(context, contactId);
			if(list != null && list.size() > 0) {
				for(IBackupBean childBean : list) {
					// Every element returned by getAccounts is assumed to be a ContactAccountBean;
					// any other type throws ClassCastException.
					ContactAccountBean	accountBean	= (ContactAccountBean)childBean;
					if("com.xiaomi".equalsIgnoreCase(accountBean.getType())) {
						bInclude	= true;
						break;
					}
				}
				// The inner break only leaves the account loop. This check stops the scan of the
				// remaining contacts.
				if(bInclude) {
					break;
				}
			}
		}
		return bInclude;
	}
	
	public static boolean hasXiaomiAccountInDb(Context context) {
		boolean			bInclude	= false;
		if(context != null) {
			ContactBackupProvider	provider	= new ContactBackupProvider();
			Cursor					cursor		= provider.queryAll(context);
			
			if(cursor != null && cursor.moveToFirst()) {
				long				rowId		= 0;
				
				do {
					// Each provider row's id is looked up through getAccounts, the same way the
					// set check uses its keys.
					rowId		= provider.getIdFromCursor(cursor);
					List<IBackupBean>	list		= ContactBackupProvider.getAccounts(context, rowId);
					if(list != null && list.size() > 0) {
						for(IBackupBean childBean : list) {
							ContactAccountBean	accountBean	= (ContactAccountBean)childBean;
							if("com.xiaomi".equalsIgnoreCase(accountBean.getType())) {
								bInclude	= true;
								break;
							}
						}
						
						if(bInclude) {
							// Leaves the do-while on the first match. The cursor is still closed
							// below.
							break;
						}
					}
				} while(cursor.moveToNext());
			}
			// Closing after the loop covers the match, no-match and empty-cursor paths alike.
			if(cursor != null) {
				cursor.close();
			}
		}
		return bInclude;
	}
	
	public static boolean contactHasXiaomiAccount(ContactBean bean) {
		if(bean == null) {
			return false;
		}
		
		boolean			bInclude	= false;
		List<IBackupBean>	accounts	= bean.getAccountList();
		
		if(accounts != null && accounts.size() > 0) {
			for(IBackupBean childBean : accounts) {
				ContactAccountBean	accountBean	= (ContactAccountBean)childBean;
				if("com.xiaomi".equalsIgnoreCase(accountBean.getType())) {
					bInclude	= true;
					break;
				}
			}
		}
		return bInclude;
	}
	
	public static void openXiaomiAccountSettings(Context context) {
		if(context != null) {
			try {
				Intent		intent		= new Intent();
				// If this component is not installed, startActivity throws
				// ActivityNotFoundException. That exception is caught and printed, so the call
				// then has no visible effect.
				intent.setClassName("com.xiaomi.account", "com.xiaomi.account.ui.AccountSettingsActivity");
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
}
