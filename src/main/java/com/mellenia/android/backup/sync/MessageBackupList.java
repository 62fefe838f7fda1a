/*
 * Backs up SMS messages newer than the last sync time by walking local messages and cloud pages
 * ordered by date, uploading local messages the cloud lacks. start takes the sync time from
 * preferences or, for a logged-in user with none saved, from the server, then counts local
 * messages after it and loads the current cloud page. Each parsed page loads local messages in
 * that page's time window, and onFinished compares one local and one cloud message per step,
 * saving the last handled date as the user's sync point.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBMessageBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.parse.MessageParser;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.cache.PreferenceCache;
import com.mellenia.android.cloud.api.CloudMessageApi;

// ================================================================
/**
 * 备份短信列表
 * 
 *
 */
// ================================================================
public class MessageBackupList extends CursorBackupLoader {

	// ------------------------------------------------------------
	// 私有变量
	// ------------------------------------------------------------
	private UserInfoBean userInfo = null;
	/**
	 * Local message handled in the previous onFinished step; its date is saved as the sync point
	 * at the start of the next step.
	 */
	private MessageBean lastMessage = null;
	/**
	 * Stays -1 without a logged-in user, so every message with a date above -1 is in scope.
	 */
	private long lastSyncDate = -1;

	// ============================================================
	// contructor
	// ============================================================

	public MessageBackupList(Context context, CompletionCallback callback, String name) {
		super(context, callback, null, name);
		userInfo = BaseApplication.getApplication().getUserInfo();
		if (userInfo != null){
			lastSyncDate = PreferenceCache.getLastSyncMsgDate(userInfo.getUserId());
		}
	}
	
	// ============================================================
	// 公共方法
	// ============================================================
	
	@Override
	public void start(Context context, ProgressListener progress, int backupIndex, int cloudIndex, int key, int page){
		super.start(context, progress, backupIndex, cloudIndex, key, page);
		// Every key uses the same SMS provider.
		switch (key){
		case 0:
			store = new SmsProvider();
			break;
		default:
			store = new SmsProvider();
			break;
		}
		
		// A logged-in user with no saved sync time asks the server first; httpListener5 then runs
		// the same count and page load as below, on success or failure.
		if (userInfo != null && lastSyncDate <= 0){
			CloudMessageApi.getLastSyncTime(new CommonHttpHandler(this.context, false, Integer.valueOf(257), null, httpListener5));
		}else{
			// Counts only messages after the sync time, e.g. "date > 1500" when lastSyncDate is
			// 1500.
			String reset = reset() + " > " + lastSyncDate;
			visibleCount = store.getCount(context, reset);
			loadPage(pageNumber.getCurrentPage());
		}
	}
	
	public String reset(){
		return "date";
	}
	
	public void loadPage(int pageNumber) {
		CloudMessageApi.getBackupList(newListHandler(), lastSyncDate, pageNumber);
	}
	
	public void addBean(IBackupBean bean){
		CloudMessageApi.addMessage(newDeleteHandler(bean), (MessageBean) bean);
	}
	
	public void handleEmpty(){
		CloudMessageApi.getMessageCount(newCountHandler(), 0);
	}
	
	@Override
	public void onCountUpdated(int count){
		CloudCountStore.setCount("message", count);
	}
	
	@Override
	public void onItemsParsed(String data) {
		beans = MessageParser.parseMessages(data, pageNumber);
		// The local window starts at lastTimestamp, or at lastSyncDate when that is not positive,
		// and ends at the date of the page's last cloud message, or -1 for an empty page.
		long startTime = lastTimestamp;
		long endTime = (beans == null || beans.size() <= 0) ? -1 : ((IBMessageBean)beans.get(beans.size() - 1)).getDate();
		if (startTime <= 0){
			startTime = lastSyncDate;
		}
		loadByTimeRange(reset(), startTime, endTime);
		onFinished();
	}
	
	@Override
	public void onFinished(){
		if (null != lastMessage && userInfo != null){
			PreferenceCache.setLastSyncMsgDate(userInfo.getUserId(), lastMessage.getDate());
		}
		
		final IBMessageBean newer = (IBMessageBean) getBean(beans, 0);
		
		boolean next = false;
		final MessageBean current = (MessageBean) currentBean();
		lastMessage = current;
		// Both sides used up: on the last page, local messages after lastTimestamp are reloaded
		// and, if any exist, processing restarts on them; otherwise the cloud count is refreshed.
		// Before the last page, the next page is fetched.
		if (null == current && null == newer){
			if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()){
				closeCursor();
				if (lastTimestamp != -1){
					loadByTimeRange(reset(), lastTimestamp, -1);
				}
				if (cursor != null && cursor.getCount() > 0){
					onFinished();
					return;
				}else{
					handleEmpty();
				}
			}else{
				loadPage(pageNumber.getCurrentPage() + 1);
			}
		}else if (null == newer){
			addBean(current);
			loadedCount++;
		}else if (null == current){
			beans.remove(0);
			next = true;
		}else if (current.getDate() < newer.getDate()){
			addBean(current);
			loadedCount++;
		}else if (current.getDate() > newer.getDate()){
			beans.remove(0);
			lastMessage = null;
			next = true;
		}else if (current.getDate() == newer.getDate()){
			loadedCount++;
			beans.remove(0);
			moveNext();
			next = true;
		}
		
		if (null != current){
			progress.reportProgress(idColumn, current.getBTitle(), loadedCount, visibleCount);
		}
		
		if (next) onFinished();
	}
	
	// ============================================================
	// Listener&Observer
	// ============================================================
	
	private CommonHttpHandler.HttpResultListener httpListener5 = new CommonHttpHandler.HttpResultListener(){

		@Override
		public void onHttpSuccess(Object type, Object bundle, String data) {
			switch ((Integer) type){
			case 257:
				if (!cancelled){
					// The server's date replaces the sync time and is saved only when positive.
					lastSyncDate = BaseParseAPI.getLong("date", data);
					if (lastSyncDate > 0 && userInfo != null){
						PreferenceCache.setLastSyncMsgDate(userInfo.getUserId(), lastSyncDate);
					}
					String reset = reset() + " > " + lastSyncDate;
					visibleCount = store.getCount(context, reset);
					loadPage(pageNumber.getCurrentPage());
				}
				break;
			}
		}

		@Override
		public void onHttpFailed(Object type, Object bundle, int code, String errMsg) {
			// On failure the count and page load go ahead with the unchanged sync time.
			switch ((Integer) type){
			case 257:
				if (!cancelled){
					String reset = reset() + " > " + lastSyncDate;
					visibleCount = store.getCount(context, reset);
					loadPage(pageNumber.getCurrentPage());
				}
				break;
			}
		}
	};
	
}
