/*
 * Uploads call log entries newer than a per-user last sync date by merging local rows and remote
 * pages, both ordered by date. The date comes from PreferenceCache; when a user exists but no
 * positive date is stored, the cloud's last sync time is fetched first through dateListener.
 * onFinished handles one pair per step: local-only entries are added, remote-only entries are
 * dropped, and equal dates are skipped. Each handled row's date is saved one step later, so a
 * later run starts after it.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBCalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.CallLogBackupHandler;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CalllogCloudApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.cache.PreferenceCache;
import com.mellenia.android.backup.parse.CalllogParser;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;

public class CallLogSyncTask extends CursorBackupLoader {
	
	/**
	 * Null when no user is logged in; in that case the saved last sync date is neither read nor
	 * written.
	 */
	private UserInfoBean userInfo = null;
	
	/**
	 * Local row from the previous onFinished step, whose date is saved on the next step.
	 */
	private CalllogBean currentCallLog = null;
		
	
	/** The call log date to synchronize after. */
	private long lastSyncDate = -1;
	
	public CallLogSyncTask(Context context, CompletionCallback callback, String clientId) {
		super(context, callback, new CallLogBackupHandler(), clientId);
		
		userInfo = BaseApplication.getApplication().getUserInfo();
		if (userInfo != null) {
			lastSyncDate = PreferenceCache.getLastSyncCallDate(userInfo.getUserId());
		}
	}
	
	@Override
	public void start(Context context, ProgressListener listener, int startProgress, int endProgress, int stepProgress, int maxProgress) {
		
		super.start(context, listener, startProgress, endProgress, stepProgress, maxProgress);
		
		// A positive saved date, or no user, lets the run start at once; otherwise the cloud is
		// asked first. For example, lastSyncDate 1000 counts the rows where "date > 1000".
		if (userInfo == null || lastSyncDate > 0) {
			String whereClause = reset() + " > " + lastSyncDate;
			visibleCount = store.count(context, whereClause);
			loadPage(pageNumber.getCurrentPage());
		} else {
			
			CalllogCloudApi.getLastSyncTime(new CommonHttpHandler(this.context, false, Integer.valueOf(257), null, dateListener));
		}
		
	}
	
	public String reset() {
		return "date";
	}
	
	public void loadPage(int pageIndex) {
		// Only remote entries after lastSyncDate are listed, which matches the local where clause.
		CalllogCloudApi.getBackupList(newListHandler(), lastSyncDate, pageIndex);
	}
	
	public void insertCallLog(IBackupBean bean) {
		CalllogCloudApi.add(newDeleteHandler(bean), (CalllogBean)bean);
	}
	
	public void deleteRemaining() {
		CalllogCloudApi.getCount(newCountHandler());
	}
	
	@Override
	public void onCountUpdated(int count) {
		CloudCountStore.setCount("calllog", count);
	}
	
	@Override
	public void onItemsParsed(String results) {
		beans = CalllogParser.parseCalllogs(results, pageNumber);
		
		// The local range runs from the previous page's end to this page's last date; before any
		// page, oldKey falls back to lastSyncDate, and an empty page gives -1 as the upper end.
		long oldKey = lastTimestamp;
		long lastKey = -1;
		if (beans != null && beans.size() > 0) {
			lastKey = ((IBCalllogBean)beans.get(beans.size()-1)).getDate();
		}
		
		if (oldKey <= 0) {
			oldKey = lastSyncDate;
		}
		
		loadByTimeRange(reset(), oldKey, lastKey);
		
		onFinished();
	}
	
	@Override
	public void onFinished() {
		
		// Saving one step later records a row only after its add was sent or its match was found.
		if (currentCallLog != null && userInfo != null) {
			PreferenceCache.setLastSyncCallDate(userInfo.getUserId(), currentCallLog.getDate());
		}
		
		boolean recursive = false;
		IBCalllogBean remote = (IBCalllogBean)getBean(beans, 0);
		CalllogBean local = (CalllogBean)currentBean();
		
		currentCallLog = local;
		
		// When both sides are exhausted on the last page, local rows after lastTimestamp are
		// reopened and uploaded alone, and once none remain the cloud count is fetched; otherwise
		// the next page is loaded.
		if (local == null && remote == null) {
			if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) {
				closeCursor();
				if (lastTimestamp != -1) {
					loadByTimeRange(reset(), lastTimestamp, -1);
				}
				if (cursor != null && cursor.getCount() > 0) {
					onFinished();
				} else {
					deleteRemaining();
				}
			} else {
				loadPage(pageNumber.getCurrentPage()+1);
			}
		} else if (remote == null) {
			insertCallLog(local);
			loadedCount ++;
		} else if (local == null) {
			beans.remove(0);
			recursive = true;
		} else if (local.getDate() < remote.getDate()) {
			insertCallLog(local);
			loadedCount ++;
		} else if (local.getDate() > remote.getDate()) {
			beans.remove(0);
			// The local row has not been handled yet, so it is cleared to keep the recursive call
			// from saving its date.
			currentCallLog = null;
			recursive = true;
		} else if (local.getDate() == remote.getDate()) {
			// Equal dates count as the same call: it is counted, and both sides advance with no
			// request.
			loadedCount ++;
			beans.remove(0);
			moveNext();
			
			recursive = true;
		}
		if (local != null) {
			// The total is visibleCount alone, the number of local rows after the last sync date.
			progress.reportProgress(idColumn, local.getBTitle(), loadedCount, visibleCount);
		}
		if (recursive)
			onFinished();
	}
	
	/**
	 * This listener will be called when the call log's last sync date is returned.
	 */
	private CommonHttpHandler.HttpResultListener dateListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpFailed(Object what, Object bean, int errCode, String result) {
			if (cancelled) {
				// The process is already cancelled
				return;
			}
			// Without a last sync date, synchronize the whole call log
			String whereClause = reset() + " > " + lastSyncDate;
			// lastSyncDate is still not positive here; for example, -1 counts every row with "date
			// > -1".
			visibleCount = store.count(context, whereClause);
			loadPage(pageNumber.getCurrentPage());
		}
		
		@Override
		public void onHttpSuccess(Object what, Object bean, String result) {
			switch ((Integer)what) {
				case 257:
					if (cancelled) {
						// The process is already cancelled
						return;
					}
					// A non-positive parsed date is not saved, so the next run asks the cloud
					// again.
					lastSyncDate = BaseParseAPI.getLong("date", result);
					
					if (lastSyncDate > 0 && userInfo != null) {
						PreferenceCache.setLastSyncCallDate(userInfo.getUserId(), lastSyncDate);
					}
					
					String whereClause = reset() + " > " + lastSyncDate;
					visibleCount = store.count(context, whereClause);
					loadPage(pageNumber.getCurrentPage());
					break;
			}
		}
	};
	
}
