/*
 * Turns one backup record (contact, conversation, message group, message, call log, calendar
 * event, bookmark or app) into a short text and passes it to SystemHelper.shareContent with a null
 * third argument. The methods are static and keep no state, and each does nothing when the context
 * or record is null. Most put a main field first and an optional detail in parentheses; the
 * calendar and bookmark texts use CRLF line breaks instead.
 */
package com.mellenia.android.backup.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.MessageGrpBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.ui.mgr.SystemHelper;

public class CallItemTextShare {

	/**
	 * Phone numbers are listed when there are any; email addresses are used only when there are
	 * none, and with neither the name is shared alone. Each entry's getBTitle text is used, with a
	 * comma before all but the first, e.g. Ann with phones 555-1 and 555-2 gives Ann(555-1,
	 * 555-2).
	 */
	public static void shareContact(Context context, ContactBean bean) {
		if(context != null && bean != null) {
			StringBuffer	buffer	= new StringBuffer();
			buffer.append(bean.getDisplayName());
			
			if(bean.getPhoneList() != null && bean.getPhoneList().size() > 0) {
				buffer.append("(");
				for(int i = 0, m = bean.getPhoneList().size(); i < m; i++) {
					IBackupBean phoneBean	= (IBackupBean) bean.getPhoneList().get(i);
					
					if(i > 0) {
						buffer.append(", ");
					}
					buffer.append(phoneBean.getBTitle());
				}
				buffer.append(")");
			} else if(bean.getMailList() != null && bean.getMailList().size() > 0) {
				buffer.append("(");
				for(int i = 0, m = bean.getMailList().size(); i < m; i++) {
					IBackupBean phoneBean	= (IBackupBean) bean.getMailList().get(i);
					
					if(i > 0) {
						buffer.append(", ");
					}
					buffer.append(phoneBean.getBTitle());
				}
				buffer.append(")");
			}
			SystemHelper.shareContent(context, buffer.toString(), null);
		}
	}
	
	/**
	 * Shares the title followed by the recipients' numbers, as joined by getNumberToString, in
	 * parentheses.
	 */
	public static void shareConversation(Context context, ConversationBean bean) {
		if(context != null && bean != null) {
			StringBuffer	buffer	= new StringBuffer();
			buffer.append(bean.getBTitle()).append(String.format("(%s)", bean.getRecipients().getNumberToString()));
			
			SystemHelper.shareContent(context, buffer.toString(), null);
		}
	}
	
	public static void shareMessageGroup(Context context, MessageGrpBean bean) {
		if(context != null && bean != null) {
			StringBuffer	buffer	= new StringBuffer();
			buffer.append(bean.getBTitle()).append(String.format("(%s)", bean.getAddress()));
			
			SystemHelper.shareContent(context, buffer.toString(), null);
		}
	}
	
	/**
	 * contactBean may be null; a non-empty contact name is preferred over the message address, and
	 * with neither the body is shared alone.
	 */
	public static void shareMessage(Context context, ContactBean contactBean, MessageBean bean) {
		if(context != null && bean != null) {
			StringBuffer	buffer	= new StringBuffer();
			buffer.append(bean.getBody());
			
			if(contactBean != null && !TextUtils.isEmpty(contactBean.getDisplayName())) {
				buffer.append(String.format("(%s)", contactBean.getDisplayName()));
			} else if(!TextUtils.isEmpty(bean.getAddress())) {
				buffer.append(String.format("(%s)", bean.getAddress()));
			}
			SystemHelper.shareContent(context, buffer.toString(), null);
		}
	}
	
	/**
	 * The cached name is included only when non-empty, e.g. number 5551234, name Bob and count 3
	 * give 5551234(Bob, 3); without a name, 5551234(3).
	 */
	public static void shareCallLog(Context context, CalllogBean bean) {
		if(context != null && bean != null) {
			StringBuffer	buffer	= new StringBuffer();
			buffer.append(bean.getNumber());
			
			if(!TextUtils.isEmpty(bean.getCachedname())) {
				buffer.append(String.format("(%s, %d)", bean.getCachedname(), bean.getTotalCount()));
			} else {
				buffer.append(String.format("(%d)", bean.getTotalCount()));
			}
			
			SystemHelper.shareContent(context, buffer.toString(), null);
		}
	}
	
	/**
	 * Unlike shareCallLog no count is added; the contact's name wins over the cached name, and
	 * with neither the bare number is shared.
	 */
	public static void shareCallLogWithContact(Context context, ContactBean contactBean, CalllogBean bean) {
		if(context != null && bean != null) {
			StringBuffer	buffer	= new StringBuffer();
			buffer.append(bean.getNumber());
			
			if(contactBean != null && !TextUtils.isEmpty(contactBean.getDisplayName())) {
				buffer.append(String.format("(%s)", contactBean.getDisplayName()));
			} else if(!TextUtils.isEmpty(bean.getCachedname())) {
				buffer.append(String.format("(%s)", bean.getCachedname()));
			}
			
			SystemHelper.shareContent(context, buffer.toString(), null);
		}
	}
	
	/**
	 * Each non-empty field gets its own CRLF-ended line in title, description, location order; if
	 * all three are empty an empty string is still shared.
	 */
	public static void shareCalendarEvent(Context context, CalendarEventBean bean) {
		if(context != null && bean != null) {
			StringBuffer	buffer	= new StringBuffer();
			
			if(!TextUtils.isEmpty(bean.getTitle())) {
				buffer.append(bean.getTitle()).append("\r\n");
			}
			
			if(!TextUtils.isEmpty(bean.getDescription())) {
				buffer.append(bean.getDescription()).append("\r\n");
			}
			
			if(!TextUtils.isEmpty(bean.getEventLocation())) {
				buffer.append(bean.getEventLocation()).append("\r\n");
			}
			
			SystemHelper.shareContent(context, buffer.toString(), null);
		}
	}
	
	public static void shareBookmark(Context context, BrowserBookmarkBean bean) {
		// The URL is required and always comes last, without a trailing line break; the title line
		// above it is optional.
		if(context != null && bean != null && !TextUtils.isEmpty(bean.getUrl())) {
			StringBuffer	buffer	= new StringBuffer();
			
			if(!TextUtils.isEmpty(bean.getTitle())) {
				buffer.append(bean.getTitle()).append("\r\n");
			}
			
			buffer.append(bean.getUrl());
			
			SystemHelper.shareContent(context, buffer.toString(), null);
		}
	}
	
	public static void shareApp(Context context, AppsBean bean) {
		if(context != null && bean != null) {
			StringBuffer	buffer	= new StringBuffer();
			buffer.append(bean.getName()).append(String.format("(%s)", bean.getPackages()));
			
			SystemHelper.shareContent(context, buffer.toString(), null);
		}
	}
}
