/*
 * Runs a user-selected set of backup categories one after another on a background thread. start
 * turns each selected category into one or two queued Runnable wrappers, each holding a loader
 * built with one of the CompletionCallback fields. runNextTask polls the next wrapper and submits
 * it to a single-thread executor. Its run method calls the matching backupX method, which opens
 * the category with startXRestore where needed and starts the loader. When a callback is invoked,
 * it closes its category with finishXRestore if it is the category's last task, then calls
 * runNextTask again, so the queue advances only as callbacks fire. stop empties the queue, cancels
 * the running loader and shuts the executor down.
 */
package com.mellenia.android.backup.ui.task;

import android.content.Context;

import com.android.common.MRes;
import com.mellenia.android.backup.sync.AlarmLoader;
import com.mellenia.android.backup.sync.AppLoader;
import com.mellenia.android.backup.sync.AppsResultListener;
import com.mellenia.android.backup.sync.BookmarkSync;
import com.mellenia.android.backup.sync.CalendarSync;
import com.mellenia.android.backup.sync.CallLogSync;
import com.mellenia.android.backup.sync.ContactSyncTask;
import com.mellenia.android.backup.sync.GroupSyncTask;
import com.mellenia.android.backup.sync.HttpPagedLoader;
import com.mellenia.android.backup.sync.MessageSyncTask;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;
import com.mellenia.android.backup.sync.SearchSync;
import com.mellenia.android.backup.sync.CursorBackupLoader.CompletionCallback;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupTaskRunner extends BackupTaskBase {
	
	// 线程池
	private ExecutorService executor = null;
	// 任务队列
	private Queue<BaseBackupTask> taskQueue = null;
	// 当前运行的任务
	private BaseBackupTask currentTask = null;
	
	/**
	 * Listener that start hands to the AppLoader; start reads it when it builds the app task, so
	 * setCallback must be called before start to take effect.
	 */
	private AppsResultListener callback2 = null;
	
	/** 联系人分组备份完成时的回调方法 */
    private CompletionCallback contactGroupDone = new CompletionCallback() {
        @Override
        public void onComplete() {
        	// Only advances the queue: the contact category opened in backupContactGroup stays
        	// open until contactDone runs after the second contact task.
        	runNextTask();
        }
    };
    /** 联系人备份完成时的回调方法 */
    private CompletionCallback contactDone = new CompletionCallback() {
        @Override
        public void onComplete() {
        	// The category is closed before the next task is polled, so its finish step never
        	// overlaps the next category's start step.
        	finishContactRestore();
        	runNextTask();
        }
    };
    /** 通话记录备份完成时的回调方法 */
    private CompletionCallback callLogDone = new CompletionCallback() {
        @Override
        public void onComplete() {
        	finishCallLogRestore();
        	runNextTask();
        }
    };
    /** 消息备份完成时的回调方法 */
    private CompletionCallback messageDone = new CompletionCallback() {
        @Override
        public void onComplete() {
        	finishMessageRestore();
        	runNextTask();
        }
    };
    /** 日历备份完成时的回调方法 */
    private CompletionCallback calendarDone = new CompletionCallback() {
        @Override
        public void onComplete() {
        	finishCalendarRestore();
        	runNextTask();
        }
    };
    /** 浏览器备份完成时的回调方法 */
    private CompletionCallback browserDone = new CompletionCallback() {
        @Override
        public void onComplete() {
        	// Only advances: finishBrowserRestore waits for bookmarkDone, after the second browser
        	// task.
        	runNextTask();
        }
    };
    /** 浏览器收藏备份完成时的回调方法 */
    private CompletionCallback bookmarkDone = new CompletionCallback() {
        @Override
        public void onComplete() {
        	finishBrowserRestore();
        	runNextTask();
        }
    };
    /** 闹钟备份完成时的回调方法 */
    private CompletionCallback alarmDone = new CompletionCallback() {
        @Override
        public void onComplete() {
        	finishAlarmRestore();
        	runNextTask();
        }
    };
    /** 应用程序恢复完成时的回调方法 */
    private CompletionCallback appDone = new CompletionCallback() {
        @Override
        public void onComplete() {
        	finishAppRestore();
        	runNextTask();
        }
    };

	/** 构造方法 */
	public BackupTaskRunner(Context context) {
		super(context);
		
		taskQueue = new LinkedList<BaseBackupTask>();
	}
	
	/**
	 * 设置回调接口方法
	 */
	public void setCallback(AppsResultListener callback) {
		callback2 = callback;
    }
	
	public void start(ProgressListener listener, 
			String phoneNumber,
			boolean contact, 
			boolean calllog, 
			boolean message, 
			boolean calendar, 
			boolean browser, 
			boolean alarms,
			boolean apps) {
		super.begin(listener);
		
		// Drops tasks left from an earlier run, so queue order matches only the categories
		// selected now.
		taskQueue.clear();
		
		// A fresh executor is made on each start; runNextTask treats a null executor as the end of
		// the run.
		executor = Executors.newSingleThreadExecutor();
		
		backupContacts = contact;
		if (backupContacts) {
			// totalCount rises once per category, though contacts and browser each queue two
			// tasks. For example, selecting only contacts and browser adds 2 to totalCount but 4
			// tasks to the queue.
			totalCount ++;
			// The group task is queued ahead of the contact task because it opens the shared
			// contact category with startContactRestore.
			taskQueue.add(new ContactGroupBackupTask(new GroupSyncTask(context, contactGroupDone, MRes.getRString(context, "backup_contact_group"))));
			taskQueue.add(new ContactBackupTask(new ContactSyncTask(context, contactDone, MRes.getRString(context, "backup_contact"))));
		}
		
		backupCallLogs = calllog;
		if (backupCallLogs) {
			totalCount ++;
			taskQueue.add(new CallLogBackupTask(new CallLogSync(context, callLogDone, MRes.getRString(context, "backup_calllog"))));
		}
		
		backupMessages = message;
		if (backupMessages) {
			totalCount ++;
			taskQueue.add(new MessageBackupTask(new MessageSyncTask(context, messageDone, MRes.getRString(context, "backup_message"))));
		}
		
		backupCalendars = calendar;
		if (backupCalendars) {
			totalCount ++;
			taskQueue.add(new CalendarBackupTask(new CalendarSync(context, calendarDone, MRes.getRString(context, "backup_calendar"))));
		}
		
		backupBrowser = browser;
		if (backupBrowser) {
			totalCount ++;
			taskQueue.add(new BrowserBackupTask(new BookmarkSync(context, browserDone, MRes.getRString(context, "backup_browser"))));
			taskQueue.add(new BrowserBookmarkBackupTask(new SearchSync(context, bookmarkDone, MRes.getRString(context, "backup_browser"))));
		}
		
		backupAlarms = alarms;
		if (backupAlarms) {
			totalCount ++;
			taskQueue.add(new AlarmBackupTask(new AlarmLoader(context, alarmDone, MRes.getRString(context, "backup_alarm"))));
		}
		
		backupApps = apps;
		if (backupApps) {
			totalCount ++;
			AppLoader appLoader = new AppLoader(context, appDone, MRes.getRString(context, "backup_app"));
			appLoader.setListener(callback2);
			taskQueue.add(new AppBackupTask(appLoader));
		}

		// Starts the chain; the callbacks do the rest, and with nothing selected and totalCount at
		// zero it reports finished at once.
		runNextTask();
	}
	
	public void stop() {
		this.setStoped(0);
		
		// The queue is emptied before the running loader is cancelled, so a callback fired by that
		// loader finds nothing left to submit.
		taskQueue.clear();
		if (currentTask != null) {
			currentTask.cancel();
		}
		if (executor != null) {
			if (!executor.isShutdown()) {
				// shutdown accepts no new submissions but lets an already running task finish.
				executor.shutdown();
			}
			// With the executor null, any late completion callback falls into the first guard of
			// runNextTask and reports finished instead of submitting more work.
			executor = null;
		}
	}
	
	private void runNextTask() {
		// Any missing piece of state ends the run through the reporter rather than throwing.
		if (context == null || totalCount == 0 || executor == null || taskQueue == null) {
			reporter.notifyFinished();
			return;
		}
		if (taskQueue.isEmpty()) {
			reporter.notifyFinished();
			return;
		}
		// poll removes the head, so each task runs at most once per start.
		currentTask = taskQueue.poll();
		if (currentTask == null) {
			reporter.notifyFinished();
			return;
		}
		executor.submit(currentTask);
	}
	
	/**
	 * A null loader stops the chain: nothing runs, so no completion callback fires, and the whole
	 * run is reported finished with any remaining tasks left queued.
	 */
	private boolean handleNullTask(HttpPagedLoader task) {
		if (task == null) {
			reporter.notifyFinished();
			
			return true;
		}
		
		return false;
	}
	
	public void stopAppTask() {
		// Only acts when the running wrapper holds the app loader; for any other category it does
		// nothing.
		if ((currentTask != null) && (currentTask instanceof AppBackupTask)) {
			currentTask.stop();
		}
	}
	
	private void backupContactGroup(HttpPagedLoader task) {
		if (handleNullTask(task)) {
			return;
		}
		
		startContactRestore();
		
		task.start(callback, completedCount, totalCount);
	}
	
	private void backupContact(HttpPagedLoader task) {
		if (handleNullTask(task)) {
			return;
		}
		
		// No startContactRestore here, because backupContactGroup already opened the contact
		// category.
		task.start(callback, completedCount, totalCount);
	}
	
	private void backupCallLog(HttpPagedLoader task) {
		if (handleNullTask(task)) {
			return;
		}
		
		startCallLogRestore();
		
		task.start(callback, completedCount, totalCount);
	}
	
	private void backupMessage(HttpPagedLoader task) {
		if (handleNullTask(task)) {
			return;
		}
		
		startMessageRestore();
		
		// Sets messageDone again, the same callback the loader got in start, before this longer
		// form of start is called.
		task.setCallback(messageDone);
		task.start(callback, completedCount, totalCount, 0, 1);
	}
	
	private void backupCalendar(HttpPagedLoader task) {
		if (handleNullTask(task)) {
			return;
		}
		
		startCalendarRestore();
		
		task.start(callback, completedCount, totalCount);
	}
	
	private void backupBrowser(HttpPagedLoader task) {
		if (handleNullTask(task)) {
			return;
		}
		
		startBrowserRestore();
		
		task.start(callback, completedCount, totalCount);
	}
	
	private void backupBookmark(HttpPagedLoader task) {
		if (handleNullTask(task)) {
			return;
		}
		
		// No start call here, because backupBrowser already opened the browser category.
		task.start(callback, completedCount, totalCount);
	}
	
	private void backupAlarm(HttpPagedLoader task) {
		if (handleNullTask(task)) {
			return;
		}
		
		startAlarmRestore();
		
		task.start(callback, completedCount, totalCount);
	}
	
	private void backupApp(HttpPagedLoader task) {
		if (handleNullTask(task)) {
			return;
		}
		
		startAppRestore();
		
		task.start(callback, completedCount, totalCount);
	}
	
	
	/**
	 * Wraps one loader so it can go through the executor; cancel and stop reach the loader through
	 * this wrapper and do nothing when it is null.
	 */
	private abstract class BaseBackupTask implements Runnable {

		protected HttpPagedLoader task = null;
		
		public BaseBackupTask(HttpPagedLoader task) {
			this.task = task;
		}
		
		public void cancel() {
			if (task!=null) {
				task.setCancelled(true);
			}
		}
		
		public void stop() {
			if (task!=null) {
				task.notifyWaiters();
			}
		}
		
	}

	private class ContactGroupBackupTask extends BaseBackupTask {

		public ContactGroupBackupTask(HttpPagedLoader task) {
			super(task);
		}

		@Override
		public void run() {
			// Each subclass's run only forwards its loader to the matching backupX method, so that
			// method's start and null handling apply.
			backupContactGroup(task);
		}
		
	}
	
	private class ContactBackupTask extends BaseBackupTask {

		public ContactBackupTask(HttpPagedLoader task) {
			super(task);
		}

		@Override
		public void run() {
			backupContact(task);
		}
		
	}
	
	private class CallLogBackupTask extends BaseBackupTask {

		public CallLogBackupTask(HttpPagedLoader task) {
			super(task);
		}

		@Override
		public void run() {
			backupCallLog(task);
		}
		
	}
	
	private class MessageBackupTask extends BaseBackupTask {

		public MessageBackupTask(HttpPagedLoader task) {
			super(task);
		}
		
		@Override
		public void run() {
			backupMessage(task);
		}
		
	}
	
	private class CalendarBackupTask extends BaseBackupTask {

		public CalendarBackupTask(HttpPagedLoader task) {
			super(task);
		}
		
		@Override
		public void run() {
			backupCalendar(task);
		}
		
	}
	
	private class BrowserBackupTask extends BaseBackupTask {

		public BrowserBackupTask(HttpPagedLoader task) {
			super(task);
		}
		
		@Override
		public void run() {
			backupBrowser(task);
		}
		
	}
	
	private class BrowserBookmarkBackupTask extends BaseBackupTask {

		public BrowserBookmarkBackupTask(HttpPagedLoader task) {
			super(task);
		}
		
		@Override
		public void run() {
			backupBookmark(task);
		}
		
	}
	
	private class AlarmBackupTask extends BaseBackupTask {

		public AlarmBackupTask(HttpPagedLoader task) {
			super(task);
		}
		
		@Override
		public void run() {
			backupAlarm(task);
		}
		
	}
	
	private class AppBackupTask extends BaseBackupTask {

		public AppBackupTask(HttpPagedLoader task) {
			super(task);
		}
		
		@Override
		public void run() {
			backupApp(task);
		}
		
	}
	
}
