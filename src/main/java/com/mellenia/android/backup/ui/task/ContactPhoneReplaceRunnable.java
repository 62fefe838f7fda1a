/*
 * Rewrites the numbers of all contact phone rows by applying an ordered list of
 * pattern/replacement rules, and reports per-row progress to a listener. One of the start methods
 * must run first to store the rules and listener and set state to 1. run then walks a
 * ContactPhoneBackup cursor, applies every rule in order to each number, and writes back the rows
 * marked changed. Setting state to 0 from outside stops the walk after the current row, and each
 * exit path shown ends with notifyFinished.
 */
package com.mellenia.android.backup.ui.task;

import android.content.Context;

import com.android.common.MRes;
import com.android.module.log.Logger;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.contact.ContactPhoneBackup;
import com.mellenia.android.base.BaseCursorRunnable;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;

import java.util.ArrayList;
import java.util.List;

public class ContactPhoneReplaceRunnable extends BaseCursorRunnable implements Runnable {

	/**
	 * Parallel lists: the pattern at index i pairs with the replacement at i, and run needs both
	 * lists to have the same non-zero size.
	 */
	private List<String> patterns = null;
	private List<String> replacements = null;
	private ProgressReporter progressReporter = null;
	private ContactPhoneBackup contactPhoneDao = null;
	
	public ContactPhoneReplaceRunnable(Context context) {
		super(context);
		
		progressReporter = new ProgressReporter();
		contactPhoneDao = new ContactPhoneBackup(0, -1L);
	}
	
	public void startSingleRule(ProgressListener listener,
			String pattern,
			String replacement) {
		// State 1 means rules are set; run moves it to 2 while working and 3 when done.
		state = 1;
		progressReporter.setListener(listener);
		
		patterns = new ArrayList<String>();
		replacements = new ArrayList<String>();
		patterns.add(pattern);
		replacements.add(replacement);
	}
	
	public void startRules(ProgressListener listener, 
			List<String> pattern, List<String> replacement) {
		state = 1;
		
		progressReporter.setListener(listener);
		
		// The caller's lists are kept by reference, so changes made to them before run reads them
		// change the rules applied.
		patterns = pattern;
		replacements = replacement;
	}
	
	@Override
	public void run() {
		if (context == null) {
			progressReporter.notifyFinished();
			return;
		}
		
		if (patterns == null && replacements == null) {
			progressReporter.notifyFinished();
			return;
		}
		// A missing, empty or mismatched pattern list ends the task without touching any row.
		if (patterns==null || patterns.size()==0 || patterns.size() != replacements.size()) {
			progressReporter.notifyFinished();
			return;
		}
		
		state = 2;
		
		String name = MRes.getRString(context, "backup_contact_phone");
		
		progressReporter.setPageAndFrameRate(1L, 1L);
		progressReporter.postProgress(name, name, 0);
		
		cursor = contactPhoneDao.queryAll(context);
		
		if (cursor != null && cursor.moveToFirst()) {
			int count = cursor.getCount();
			do {
				int position = cursor.getPosition();
				ContactPhoneBean bean = contactPhoneDao.readPhoneBean(context, cursor);
				
				String number = bean.getNumber();
				
				progressReporter.setPageAndFrameRate(position+1, count);
				// Progress is in thousandths: position 4 of 10 posts 400, and the last row of 10
				// posts 900, not 1000.
				progressReporter.postProgress(name, bean.getBTitle(), 
						(int)(((float)position) / ((float)count) * 1000f));
				
				// 记录一下是否有变化
				// 以减少不必要的数据库操作
				boolean changed = false;
				
				int patternCount = patterns.size();
				for (int index=0; index<patternCount; index++) {
					String pattern = patterns.get(index);
					String replacement = replacements.get(index);
					
					// A null replacement deletes each match.
					if (replacement == null) {
						replacement = "";
					}
					
					// These two prefixes are stripped only at the start of the number, at most
					// once per rule, and their replacement value is not used.
					if (pattern.equals("17951")) {
						if (number.startsWith("17951")) {
							number = number.substring("17951".length());
							changed = true;
						}
					} else if (pattern.equals("+86")) {
						if (number.startsWith("+86")) {
							number = number.substring("+86".length());
							changed = true;
						}
					} else {
						// A literal, non-regex replace of every occurrence, and the row is marked
						// changed whether or not the pattern occurred. Example: rules "+86" then
						// "-" with "" turn "+86138-0000-1111" into "13800001111".
						number = number.replace(pattern, replacement);
						changed = true;
					}
				}
				
				Logger.v("ContactPhoneReplaceRunnable", "number: " + bean.getNumber() + ", " + number);
				
				if (changed) {
					bean.setNumber(number);
					contactPhoneDao.updateNumber(context, bean);
				}
			} while(state != 0 && cursor.moveToNext());
		}
		
		state = 3;
		closeCursor();
		progressReporter.notifyFinished();
	}

}
