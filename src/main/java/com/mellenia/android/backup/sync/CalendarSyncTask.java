/*
 * Uploads local calendars one at a time in _id order. For each calendar, syncCalendar is sent, and
 * a returned remote id starts a CalendarEventSyncTask that copies the calendar's events to that
 * id. eventDoneListener then counts the calendar, advances the cursor and sends the next one, and
 * it runs the same way after a failed request or a response without an id. When the cursor runs
 * out, the callback completes, and cancellation is passed on to the running child task.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.provider.CalendarProvider;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CalendarCloudApi;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;

public class CalendarSyncTask extends CursorBackupLoader {
	
	/**
	 * Child task for the calendar being synced, kept here so that cancellation reaches it.
	 */
	private CalendarEventSyncTask eventSync = null;
	
	public CalendarSyncTask(Context context, CompletionCallback callback, String clientId) {
		super(context, callback, new CalendarProvider("_id ASC"), clientId);
	}
	
	@Override
	public void start(Context context, ProgressListener listener, int startProgress, int endProgress, int stepProgress, int maxProgress) {
		
		super.start(context, listener, startProgress, endProgress, stepProgress, maxProgress);
		
		visibleCount = store.count(context, null);
		// Opens the local calendars ordered by _id, and onFinished then sends the first one.
		loadByTimeRange(reset(), -1, -1);
		onFinished();
	}
	
	public String reset() {
		return "_id";
	}
	
	@Override
	public void onCountUpdated(int count) {
	}
	
	@Override
	public void onItemsParsed(String results) {
	}
	
	@Override
	public void setCancelled(boolean cancelled) {
		super.setCancelled(cancelled);
		
		if (cancelled && eventSync != null) {
			eventSync.setCancelled(true);
		}
	}
	
	@Override
	public void onFinished() {
		CalendarBean local = (CalendarBean)currentBean();
		// An exhausted cursor means every calendar has been handled, so the caller is told.
		if (local == null) {
			callback.onComplete();
		} else {
			CalendarCloudApi.syncCalendar(createRequest(258, local), local);
		}
	}
	
	private CommonHttpHandler createRequest(int what, CalendarBean bean) {
		return new CommonHttpHandler(context, false, Integer.valueOf(what), bean, httpListener3);
	}
	
	protected CommonHttpHandler.HttpResultListener httpListener3 = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object what, Object tag, String result) {
			
			switch ((int)(Integer)what) {
				case 258: {
					if (cancelled) {
						// The process is already cancelled
						return;
					}
					
					CalendarBean bean = (CalendarBean)tag;
					long eventId = BaseParseAPI.getLong("id", result);
					
					// A parsed id of -1 gives no remote calendar to copy events into, so the
					// calendar is counted and skipped.
					if (eventId != -1) {
						startEventSync(bean.getId(), eventId);
					} else {
						eventDoneListener.onComplete();
					}
					
					break;
				}
				default:
					break;
			}
		}
		
		@Override
		public void onHttpFailed(Object what, Object tag, int errCode, String result) {
			// A failed calendar is counted and skipped so that the remaining calendars still sync.
			if (!cancelled) {
				eventDoneListener.onComplete();
			}
		}
	};
	
	private void startEventSync(long srcCalId, long dstCalId) {
		eventSync = new CalendarEventSyncTask(context, eventDoneListener, idColumn);
		eventSync.setCalendarIds(srcCalId, dstCalId);
		// The child reports with loadedCount as its step and visibleCount as its max, so its
		// progress stays inside this task's range.
		eventSync.start(context, progress.getListener(), startValue, endValue, loadedCount, visibleCount);
	}
	
	/**
	 * Shared by the child task and the failure paths; it advances to the next calendar and sends
	 * it.
	 */
	private CompletionCallback eventDoneListener = new CompletionCallback() {
		
		@Override
		public void onComplete() {
			loadedCount ++;
			moveNext();
			onFinished();
		}
	};
	
}
