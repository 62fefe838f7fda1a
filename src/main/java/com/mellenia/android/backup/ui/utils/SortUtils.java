/*
 * Supplies Comparator implementations for sorting lists of backup items in the UI. Each keyword
 * comparator puts items whose title, or app name, contains the search keyword ahead of those that
 * do not. Within each group it falls back to a private per-type order: contacts, call logs,
 * conversations and bookmarks newest date first, calendar events earliest start first, alarms
 * highest id first, and apps system first, then by package. The keyword-free comparators sort call
 * logs and messages by date ascending, SIM records by SIM id and ApplicationInfo by package name.
 * Each one casts its Object arguments to a single bean type, so a list must hold only that type.
 */
package com.mellenia.android.backup.ui.utils;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.SimInfoBean;
import com.mellenia.android.backup.bean.contact.ContactBean;

import java.util.Comparator;

public class SortUtils {
	
	/**
	 * Contacts whose title contains the keyword sort before the others, and within each group
	 * newer dates come first. A null or empty keyword skips matching, leaving a pure date order.
	 */
	public static class ContactTitleComparator implements Comparator<Object>{
	      
	    /**
	     * Set once in the constructor; matching is a case-sensitive substring test through
	     * String.contains.
	     */
	    private String keyword = null;
	      
	    public ContactTitleComparator(String keyword) {
	        this.keyword = keyword;
	    }
	      

		@Override
		public int compare(Object arg0, Object arg1) {

	        ContactBean p1 = (ContactBean) arg0;
	        ContactBean p2 = (ContactBean) arg1;
	  
	        if(!TextUtils.isEmpty(keyword)){
	            String leftTitle = p1.getBTitle();  
	            String rightTitle = p2.getBTitle();  
	          
	            // Both titles match: date order only. Exactly one matches: that one goes first (-1
	            // when the left matches, 1 when the right does). Neither matches: control falls
	            // through to the date order below. A null title never counts as a match.
	            if(leftTitle != null && leftTitle.contains(keyword) && rightTitle != null
	                    && rightTitle.contains(keyword)){  
	                return compareContactDate(p1, p2);  
	            }else if(leftTitle != null && leftTitle.contains(keyword) && (rightTitle == null 
	                    || !rightTitle.contains(keyword)) ){  
	                return -1;  
	            }else if(rightTitle != null && rightTitle.contains(keyword) && (leftTitle == null 
	                    || !leftTitle.contains(keyword)) ){  
	                return 1;  
	            }  
	        }  
	          
	        return compareContactDate(p1, p2);  
	    }
		
	}
	
	/**
	 * Newest first: when left has dates 200 and right 100, the difference 100 is positive and the
	 * result is -1, so left sorts first; 100 against 200 gives 1, and equal dates give 0.
	 */
	private static int compareContactDate(ContactBean left, ContactBean right) {
		
		return ((left.getDate() - right.getDate()) < 0L) ? 
		        1 : ((left.getDate() - right.getDate() > 0L) ? -1 : 0);
	}
	
	/**
	 * Same keyword-first rule as the contact comparator, applied to call logs, with newest calls
	 * first inside each group.
	 */
	public static class CalllogTitleComparator implements Comparator<Object>{
	      
	    private String keyword = null;
	      
	    public CalllogTitleComparator(String keyword) {
	        this.keyword = keyword;
	    }
	      

		@Override
		public int compare(Object arg0, Object arg1) {

	        CalllogBean p1 = (CalllogBean) arg0;
	        CalllogBean p2 = (CalllogBean) arg1;
	  
	        if(!TextUtils.isEmpty(keyword)){
	            String leftTitle = p1.getBTitle();  
	            String rightTitle = p2.getBTitle();  
	          
	            if(leftTitle != null && leftTitle.contains(keyword) && rightTitle != null
	                    && rightTitle.contains(keyword)){  
	                return compareCalllogDate(p1, p2);  
	            }else if(leftTitle != null && leftTitle.contains(keyword) && (rightTitle == null 
	                    || !rightTitle.contains(keyword)) ){  
	                return -1;  
	            }else if(rightTitle != null && rightTitle.contains(keyword) && (leftTitle == null 
	                    || !leftTitle.contains(keyword)) ){  
	                return 1;  
	            }  
	        }  
	          
	        return compareCalllogDate(p1, p2);  
	    }
		
	}
	
	/**
	 * Ascending, the opposite of compareCalllogDate: dates 100 and 200 give -1, so the older call
	 * comes first.
	 */
	public static class CalllogDateComparator implements Comparator<Object>{
		
		@Override
		public int compare(Object arg0, Object arg1) {

	        CalllogBean p1 = (CalllogBean) arg0;
	        CalllogBean p2 = (CalllogBean) arg1;
	  
	        return ((p1.getDate() - p2.getDate()) > 0L) ? 
					1 : ((p1.getDate() - p2.getDate() < 0L) ? -1 : 0);
	    }
	}
	
	/**
	 * Newest-first date order used by CalllogTitleComparator.
	 */
	private static int compareCalllogDate(CalllogBean left, CalllogBean right) {
		
		return ((left.getDate() - right.getDate()) < 0L) ? 
		        1 : ((left.getDate() - right.getDate() > 0L) ? -1 : 0);
	}
	
	/**
	 * Keyword-first ordering for conversations; non-matching pairs and pairs that both match fall
	 * back to newest date first.
	 */
	public static class ConversationTitleComparator implements Comparator<Object>{
	      
	    private String keyword = null;
	      
	    public ConversationTitleComparator(String keyword) {
	        this.keyword = keyword;
	    }
	      

		@Override
		public int compare(Object arg0, Object arg1) {

	        ConversationBean p1 = (ConversationBean) arg0;
	        ConversationBean p2 = (ConversationBean) arg1;
	  
	        if(!TextUtils.isEmpty(keyword)){
	            String leftTitle = p1.getBTitle();  
	            String rightTitle = p2.getBTitle();  
	          
	            if(leftTitle != null && leftTitle.contains(keyword) && rightTitle != null
	                    && rightTitle.contains(keyword)){  
	                return compareConversationDate(p1, p2);  
	            }else if(leftTitle != null && leftTitle.contains(keyword) && (rightTitle == null 
	                    || !rightTitle.contains(keyword)) ){  
	                return -1;  
	            }else if(rightTitle != null && rightTitle.contains(keyword) && (leftTitle == null 
	                    || !leftTitle.contains(keyword)) ){  
	                return 1;  
	            }  
	        }  
	          
	        return compareConversationDate(p1, p2);  
	    }
		
	}
	
	/**
	 * Compares the dates with < and > rather than by subtraction; the later date sorts first, and
	 * equal dates give 0.
	 */
	private static int compareConversationDate(ConversationBean left, ConversationBean right) {
		
		return (left.getDate() < right.getDate()) ? 
		        1 : (left.getDate() > right.getDate()) ? -1 : 0;
	}
	
	/**
	 * Keyword-first ordering for calendar events; within each group events are ordered by start
	 * time, not by a date field.
	 */
	public static class CalendarEventTitleComparator implements Comparator<Object>{
	      
	    private String keyword = null;
	      
	    public CalendarEventTitleComparator(String keyword) {
	        this.keyword = keyword;
	    }
	      

		@Override
		public int compare(Object arg0, Object arg1) {

	        CalendarEventBean p1 = (CalendarEventBean) arg0;
	        CalendarEventBean p2 = (CalendarEventBean) arg1;
	  
	        if(!TextUtils.isEmpty(keyword)){
	            String leftTitle = p1.getBTitle();  
	            String rightTitle = p2.getBTitle();  
	          
	            if(leftTitle != null && leftTitle.contains(keyword) && rightTitle != null
	                    && rightTitle.contains(keyword)){  
	                return compareCalendarEventDate(p1, p2);  
	            }else if(leftTitle != null && leftTitle.contains(keyword) && (rightTitle == null 
	                    || !rightTitle.contains(keyword)) ){  
	                return -1;  
	            }else if(rightTitle != null && rightTitle.contains(keyword) && (leftTitle == null 
	                    || !leftTitle.contains(keyword)) ){  
	                return 1;  
	            }  
	        }  
	          
	        return compareCalendarEventDate(p1, p2);  
	    }
		
	}
	
	private static int compareCalendarEventDate(CalendarEventBean left, CalendarEventBean right) {
		
		// Ascending by getDtstart: a start of 100 against 200 returns -1, so the earlier event
		// comes first, unlike the newest-first order of the other title comparators.
		return ((left.getDtstart() - right.getDtstart()) > 0L) ? 
		        1 : ((left.getDtstart() - right.getDtstart() < 0L) ? -1 : 0);
	}
	
	/**
	 * Orders messages by date ascending, oldest first, with no keyword step.
	 */
	public static class MessageDateComparator implements Comparator<Object>{
		
		@Override
		public int compare(Object arg0, Object arg1) {
			
			MessageBean p1 = (MessageBean) arg0;
			MessageBean p2 = (MessageBean) arg1;
			
			return ((p1.getDate() - p2.getDate()) > 0L) ? 
					1 : ((p1.getDate() - p2.getDate() < 0L) ? -1 : 0);
		}
	}
	
	/**
	 * Keyword-first ordering for browser bookmarks, with the newest date first inside each group.
	 */
	public static class BookmarkTitleComparator implements Comparator<Object>{
	      
	    private String keyword = null;
	      
	    public BookmarkTitleComparator(String keyword) {
	        this.keyword = keyword;
	    }
	      

		@Override
		public int compare(Object arg0, Object arg1) {

	        BrowserBookmarkBean p1 = (BrowserBookmarkBean) arg0;
	        BrowserBookmarkBean p2 = (BrowserBookmarkBean) arg1;
	  
	        if(!TextUtils.isEmpty(keyword)){
	            String leftTitle = p1.getBTitle();  
	            String rightTitle = p2.getBTitle();  
	          
	            if(leftTitle != null && leftTitle.contains(keyword) && rightTitle != null
	                    && rightTitle.contains(keyword)){  
	                return compareBookmarkDate(p1, p2);  
	            }else if(leftTitle != null && leftTitle.contains(keyword) && (rightTitle == null 
	                    || !rightTitle.contains(keyword)) ){  
	                return -1;  
	            }else if(rightTitle != null && rightTitle.contains(keyword) && (leftTitle == null 
	                    || !leftTitle.contains(keyword)) ){  
	                return 1;  
	            }  
	        }  
	          
	        return compareBookmarkDate(p1, p2);  
	    }
		
	}
	
	private static int compareBookmarkDate(BrowserBookmarkBean left, BrowserBookmarkBean right) {
		
		// The later bookmark date sorts first; equal dates give 0.
		return (left.getDate() < right.getDate()) ? 
		        1 : (left.getDate() > right.getDate()) ? -1 : 0;
	}
	
	/**
	 * Orders SIM records by SIM id ascending; ids 1 and 2 give -1.
	 */
	public static class SimIdComparator implements Comparator<Object>{
		
		@Override
		public int compare(Object arg0, Object arg1) {
			
			SimInfoBean p1 = (SimInfoBean) arg0;
			SimInfoBean p2 = (SimInfoBean) arg1;
			
			return ((p1.getSimId() - p2.getSimId()) > 0L) ? 
					1 : ((p1.getSimId() - p2.getSimId() < 0L) ? -1 : 0);
		}
	}
	
	/**
	 * Keyword-first ordering for alarms; inside each group the alarm id, not a date, decides the
	 * order.
	 */
	public static class AlarmTitleComparator implements Comparator<Object>{
	      
	    private String keyword = null;
	      
	    public AlarmTitleComparator(String keyword) {
	        this.keyword = keyword;
	    }
	      

		@Override
		public int compare(Object arg0, Object arg1) {

	        AlarmBean p1 = (AlarmBean) arg0;
	        AlarmBean p2 = (AlarmBean) arg1;
	  
	        if(!TextUtils.isEmpty(keyword)){
	            String leftTitle = p1.getBTitle();  
	            String rightTitle = p2.getBTitle();  
	          
	            if(leftTitle != null && leftTitle.contains(keyword) && rightTitle != null
	                    && rightTitle.contains(keyword)){  
	                return compareAlarmId(p1, p2);  
	            }else if(leftTitle != null && leftTitle.contains(keyword) && (rightTitle == null 
	                    || !rightTitle.contains(keyword)) ){  
	                return -1;  
	            }else if(rightTitle != null && rightTitle.contains(keyword) && (leftTitle == null 
	                    || !leftTitle.contains(keyword)) ){  
	                return 1;  
	            }  
	        }  
	          
	        return compareAlarmId(p1, p2);  
	    }
		
	}
	
	private static int compareAlarmId(AlarmBean left, AlarmBean right) {
		
		// Higher id first: id 3 against 5 returns 1, so alarm 5 sorts ahead of alarm 3.
		return (left.getId() < right.getId()) ? 
		        1 : (left.getId() > right.getId()) ? -1 : 0;
	}
	
	/**
	 * Orders ApplicationInfo entries by packageName in natural String order, reducing the size of
	 * compareTo's result to -1, 0 or 1.
	 */
	public static class AppPackageComparator implements Comparator<Object>{
	    
	    @Override
		public int compare(Object arg0, Object arg1) {

	        ApplicationInfo p1 = (ApplicationInfo) arg0;
	        ApplicationInfo p2 = (ApplicationInfo) arg1;
	  
	        return (p1.packageName.compareTo(p2.packageName) > 0) ? 1 : ((p1.packageName.compareTo(p2.packageName) < 0) ? -1 : 0);
	    }
		
	}
	
	/**
	 * Matches the keyword against the app name from getName rather than a title; both groups then
	 * fall back to system-first and package order.
	 */
	public static class AppsTitleComparator implements Comparator<Object>{
	      
	    private String keyword = null;
	      
	    public AppsTitleComparator(String keyword) {
	        this.keyword = keyword;
	    }
	      

		@Override
		public int compare(Object arg0, Object arg1) {

	        AppsBean p1 = (AppsBean) arg0;
	        AppsBean p2 = (AppsBean) arg1;
	  
	        if(!TextUtils.isEmpty(keyword)){
	            String leftTitle = p1.getName();  
	            String rightTitle = p2.getName();  
	          
	            if(leftTitle != null && leftTitle.contains(keyword) && rightTitle != null
	                    && rightTitle.contains(keyword)){  
	                return compareAppsSystemThenPackage(p1, p2);  
	            }else if(leftTitle != null && leftTitle.contains(keyword) && (rightTitle == null 
	                    || !rightTitle.contains(keyword)) ){  
	                return -1;  
	            }else if(rightTitle != null && rightTitle.contains(keyword) && (leftTitle == null 
	                    || !leftTitle.contains(keyword)) ){  
	                return 1;  
	            }  
	        }  
	          
	        return compareAppsSystemThenPackage(p1, p2);  
	    }
		
	}
	
	/**
	 * System apps come before non-system apps; two apps of the same kind are ordered by package
	 * string ascending, so two user apps "a.b" and "a.c" give -1.
	 */
	private static int compareAppsSystemThenPackage(AppsBean left, AppsBean right) {
		
		int result = 0;
		
		if (left.isSystemApp() && !right.isSystemApp()) {
			
			result = -1;
		} else if (!left.isSystemApp() && right.isSystemApp()) {
			
			result = 1;
		} else {
			
			if (left.getPackages().compareTo(right.getPackages()) > 0) {
				
				result = 1;
			} else if (left.getPackages().compareTo(right.getPackages()) < 0) {
				
				result = -1;
			} else {
				
				result = 0;
			}
		}

		return result;
	}
}
