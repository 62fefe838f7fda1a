/*
 * Backs up local calendar events by merging them with the remote event backup list, page by page.
 * start counts the source calendar's rows and asks for the first remote page. Each parsed page
 * makes onItemsParsed query the local rows whose dtstart falls up to that page's last dtstart.
 * onFinished then walks both sides in dtstart order: it uploads local events the remote side
 * lacks, updates ones that differ, and skips remote entries with no local match. setCalendarIds
 * must be called before start, since both ids default to -1.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBCalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.CalendarEventBackupHandler;
import com.mellenia.android.cloud.api.CalendarCloudApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.CalendarJsonParser;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;

public class CalendarEventSyncTask extends CursorBackupLoader {
	
	/**
	 * Source calendar whose local events are read; it is used only in the row filter.
	 */
	private long calendarId = -1;
	/**
	 * Destination calendar: it is passed to the remote list request and set on every local event
	 * before upload.
	 */
	private long targetCalendarId = -1;
	
	public CalendarEventSyncTask(Context context, CompletionCallback callback, String clientId) {
		super(context, callback, new CalendarEventBackupHandler(), clientId);
	}
	
	@Override
	public void start(Context context, ProgressListener listener, int startProgress, int endProgress, int stepProgress, int maxProgress) {
		
		super.start(context, listener, startProgress, endProgress, stepProgress, maxProgress);
		
		// Only rows of the source calendar are counted; this total is the denominator for
		// progress.
		visibleCount = store.count(context, buildCalendarFilter());
		loadPage(pageNumber.getCurrentPage());
	}
	
	/**
	 * Names the column that serves as both the merge key and the local range column.
	 */
	public String reset() {
		return "dtstart";
	}
	
	public void loadPage(int pageIndex) {
		CalendarCloudApi.getEventBackupList(newListHandler(), targetCalendarId, -1, pageIndex);
	}
	
	public void insertEvent(IBackupBean bean) {
		CalendarCloudApi.addEvent(newDeleteHandler(bean), (CalendarEventBean)bean);
	}
	
	public void updateEvent(IBackupBean bean) {
		CalendarCloudApi.updateEvent(newUpdateHandler(bean), (CalendarEventBean)bean);
	}
	
	public void deleteRemaining() {
		CalendarCloudApi.getEventCount(newCountHandler(), -1);
	}
	
	@Override
	public void onCountUpdated(int count) {
		CloudCountStore.setCount("event", count);
	}
	
	@Override
	public void onItemsParsed(String results) {
		beans = CalendarJsonParser.parseEvents(results, pageNumber);
		
		// oldKey is the previous page's upper bound, so each local query resumes where the last
		// one stopped. If the previous page ended at 1000 and this one at 5000, local rows in
		// 1000..5000 are loaded; an empty page leaves lastKey at -1.
		long oldKey = lastTimestamp;
		long lastKey = -1;
		if (beans != null && beans.size() > 0) {
			// Takes the last bean as the page maximum, which assumes the remote page is sorted by
			// dtstart ascending.
			lastKey = ((IBCalendarEventBean)beans.get(beans.size()-1)).getDtstart();
		}
		loadByTimeRange(reset(), oldKey, lastKey);
		
		onFinished();
	}
	
	public void setCalendarIds(long srcCalendarId, long dstCalendarId) {
		calendarId = srcCalendarId;
		targetCalendarId = dstCalendarId;
	}
	
	/**
	 * With calendarId 7 this yields "calendar_id = 7".
	 */
	private String buildCalendarFilter() {
		StringBuffer filterBuffer = new StringBuffer();
		filterBuffer.append("calendar_id");
		filterBuffer.append(" = ");
		filterBuffer.append(calendarId);
		return filterBuffer.toString();
	}
	
	@Override
	public void onFinished() {
		
		boolean recursive = false;
		IBCalendarEventBean remote = (IBCalendarEventBean)getBean(beans, 0);
		CalendarEventBean local = (CalendarEventBean)currentBean();
		
		if (local != null) {
			// Points the local event at the destination calendar before any insert or update uses
			// it.
			local.setCalendarId(targetCalendarId);
		}
		
		if (local == null && remote == null) {
			// Both sides are empty for this page. On the last page the remaining local rows past
			// lastTimestamp are loaded; otherwise the next remote page is fetched.
			if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
				closeCursor();
				if (lastTimestamp != -1) {
					// That query sets lastTimestamp to -1, so this tail load runs at most once.
					loadByTimeRange(reset(), lastTimestamp, -1);
				}
				if (cursor != null && cursor.getCount() > 0) {
					onFinished();
				} else {
					// Every row is merged, so the remote event count is requested; its result
					// reaches onCountUpdated.
					deleteRemaining();
				}
			} else {
				loadPage(pageNumber.getCurrentPage()+1);
			}
		} else if (remote == null) {
			// The remote side has nothing left, so the local event is uploaded; recursive stays
			// false, so this call does not advance the merge.
			insertEvent(local);
			loadedCount ++;
		} else if (local == null) {
			beans.remove(0);
			recursive = true;
		} else if (local.getDtstart() < remote.getDtstart()) {
			insertEvent(local);
			loadedCount ++;
		} else if (local.getDtstart() > remote.getDtstart()) {
			beans.remove(0);
			recursive = true;
		} else if (local.getDtstart() == remote.getDtstart()) {
			loadedCount ++;
			// The dtstart matches but the content differs: the remote id is reused so the update
			// replaces that entry.
			if (!remote.equals(false, local)) {
				local.setId(remote.getId());
				updateEvent(local);
			} else {
				// The entries are identical: both sides advance and the merge continues.
				beans.remove(0);
				moveNext();
				recursive = true;
			}
		}
		if (local != null) {
			progress.reportProgressInSteps(idColumn, local.getBTitle(), loadedCount, visibleCount, minValue, maxValue);
		}
		if (recursive)
			onFinished();
	}
	
	/**
	 * Loads the events of this calendar within the time range.
	 * @param timeCol
	 * @param startTime
	 * @param endTime
	 */
	@Override
	protected void loadByTimeRange(String timeCol, long startTime, long endTime) {
		if (store == null || timeCol == null || timeCol.length() <= 0) {
			return;
		}
		
		StringBuffer filterBuffer = new StringBuffer();
		filterBuffer.append(buildTimeClause(timeCol, startTime, endTime));
		
		// And where clause.
		if (filterBuffer.length() > 0) {
			filterBuffer.append(" AND ");
		}
		filterBuffer.append(buildCalendarFilter());
		
		// Saved so the next page's query starts from this end bound.
		this.lastTimestamp = endTime;
		this.query(filterBuffer.toString());
	}
}
