/*
 * Finds contacts that have neither a phone number nor an email address, on a background task, and
 * keeps them in one shared list. A content observer on the contacts data URI sets a changed flag,
 * and the scan loop stops early when that flag is set or when reset sets state to 0. The same
 * invalidate broadcast is sent at scan start, for each contact added and at scan end, so listeners
 * can re-read the list while it fills.
 */
package com.mellenia.android.backup.ui.task;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.base.BaseCursorRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供扫描联系人的后台类
 */
public class ContactScanRunnable extends BaseCursorRunnable implements Runnable {

	/**
	 * Lazily created singleton: later getInstance calls return it whatever context they pass, so
	 * the first context is the one kept.
	 */
	private static ContactScanRunnable instance = null;
	
	/** 存放没有电话号码和邮箱的联系人列表 */
	private List<IBackupBean> beans = null;
	/** 联系人数据操作接口 */
	private ContactBackupProvider contactDao = null;
	
	/** 联系人是否变化了 */
	public boolean changed = false;
	/** 监听联系人数据的变化 */
	public ContentObserver contentObserver = new ContentObserver(new Handler()) {
		// new Handler() with no arguments needs a Looper on the thread that builds this object.
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			changed = true;
		}
	};
	
	/** 带参构造方法 */
	public ContactScanRunnable(Context context) {
		super(context);
		
		beans = new ArrayList<IBackupBean>();
		contactDao = new ContactBackupProvider();
		
		Uri uri = Uri.parse("content://com.android.contacts/data");
		context.getContentResolver().registerContentObserver(uri, true, contentObserver);
	}
	
	public static ContactScanRunnable getInstance(Context context) {
		if (instance == null) {
			instance = new ContactScanRunnable(context);
		}
		
		return instance;
	}
	
	public List<IBackupBean> getBeans() {
		// Returns the internal list itself, which scanContacts clears and fills while it runs.
		return beans;
	}
	
	/** 获取数量 */
	public int getCount() {
		if (beans != null) {
			return beans.size();
		}
		
		return 0;
	}
	
	/** 执行任务 */
	public void execute() {
		MelleniaAPI.runTask(this);
	}
	
	/** 重置扫描状态和变化状态 */
	public void reset() {
		state = 0;
		changed = false;
	}
	
	@Override
	public void run() {
		if (context == null) {
			return;
		}
		
		scanContacts();
	}
	
	/** 扫描联系人 */
	private void scanContacts() {
		// Cleared first so that changes made before this scan do not end it at once.
		changed = false;
		state = 2;
		
		beans.clear();

		context.sendBroadcast(new Intent("com.mellenia.android.core.invalide.contact.action"));
		
		cursor = contactDao.queryAll(context);
		
		if (cursor != null && cursor.moveToFirst()) {
			// The loop condition is checked after each row, so a change or a reset stops the loop
			// after the current contact.
			do {
				long id = contactDao.getIdFromCursor(cursor);
				
				// Two checks: the provider test on the id, and then isEmptyContact on the built
				// bean's lists.
				if (!ContactBackupProvider.hasPhoneOrEmail(context, id)) {
					addIfEmpty((ContactBean)contactDao.createBean(context, cursor));
				}
			} while(!changed && state != 0 && cursor.moveToNext());
		}
		
		state = 3;
		closeCursor();
		
		context.sendBroadcast(new Intent("com.mellenia.android.core.invalide.contact.action"));
	}
	
	private void addIfEmpty(ContactBean bean) {
		if (isEmptyContact(bean)) {
			beans.add(bean);
			context.sendBroadcast(new Intent("com.mellenia.android.core.invalide.contact.action"));
		}
	}
	
	/** 判断这个联系人是否没有手机和邮箱号 */
	public boolean isEmptyContact(ContactBean bean) {
		// A null bean gives false, and a null list counts as empty. For example, no phone list and
		// one mail entry gives false.
		if (bean != null) {
			int phoneSize = 0;
			if (bean.getPhoneList() != null) {
				phoneSize = bean.getPhoneList().size();
			}
			
			int mailSize = 0;
			if (bean.getMailList() != null) {
				mailSize = bean.getMailList().size();
			}
			
			if ((phoneSize <= 0) && (mailSize <= 0)) {
				return true;
			}
		}
		
		return false;
	}
	
}
