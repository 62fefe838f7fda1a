/*
 * Runs the selected backup categories one after another. start builds a queue of loader runnables,
 * one or two per category, and submits only the head to a single-thread executor. Each loader's
 * CompletionListener reports the category finish where needed and then calls runNextTask, which
 * submits the next runnable, so loaders never overlap and completion drives the chain. totalCount
 * counts categories rather than loaders; a two-loader category reports its start on the first
 * loader and its finish on the last. stop empties the queue, cancels the running loader and drops
 * the executor, after which runNextTask only reports finished.
 */
package com.mellenia.android.backup.ui.task;

import android.content.Context;

import com.android.common.MRes;
import com.mellenia.android.backup.sync.AlarmBackupTask;
import com.mellenia.android.backup.sync.AppBackupTask;
import com.mellenia.android.backup.sync.BookmarkSyncTask;
import com.mellenia.android.backup.sync.CalendarSyncTask;
import com.mellenia.android.backup.sync.CallLogSyncTask;
import com.mellenia.android.backup.sync.ContactBackupList;
import com.mellenia.android.backup.sync.ContactGroupBackupList;
import com.mellenia.android.backup.sync.CursorBackupLoader;
import com.mellenia.android.backup.sync.MessageBackupList;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.backup.sync.SearchSyncTask;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupTaskManager extends BackupTaskBase {

    /**
     * Replaced with a new single-thread executor on every start; it is null after stop, and
     * runNextTask treats that as the end of the run.
     */
    private ExecutorService executor = null;
    /**
     * Queue order is run order: contact groups, contacts, call logs, messages, calendars,
     * bookmarks, searches, alarms, apps.
     */
    private Queue<TaskRunnable> pendingTasks = null;
    /**
     * The runnable most recently taken from the queue, kept so stop can cancel it.
     */
    private TaskRunnable currentTask = null;

    /**
     * Constructor
     */
    public BackupTaskManager(Context context) {
        super(context);
        pendingTasks = new LinkedList<TaskRunnable>();
    }

    /**
     * Global begin method, init progress, current process and off to next step
     *
     * @param callback Progress change callback
     */
    public void start(ProgressReporter.ProgressListener callback,
                      boolean backupContacts,
                      boolean backupCallLogs,
                      boolean backupMessages,
                      boolean backupCalendars,
                      boolean backupBrowser,
                      boolean backupAlarms,
                      boolean backupApps) {
        // begin resets counters and flags, and clearing the queue drops leftovers from a previous
        // run before the new plan is built.
        begin(callback);
        pendingTasks.clear();

        // prepare to backup task
        executor = Executors.newSingleThreadExecutor();

        this.backupContacts = backupContacts;
        if (backupContacts) {
            // Contacts add one to totalCount but queue two loaders: 101 carries the category start
            // and 1 carries the finish, so the pair counts as a single slice.
            totalCount += 1;
            pendingTasks.add(new TaskRunnable(
                            101,
                            new ContactGroupBackupList(
                                    null,
                                    new CompletionListener(101),
                                    MRes.getRString(context, "backup_contact_group")))
            );
            pendingTasks.add(new TaskRunnable(
                            1,
                            new ContactBackupList(
                                    null,
                                    new CompletionListener(1),
                                    MRes.getRString(context, "backup_contact")))
            );
        }
        this.backupCallLogs = backupCallLogs;
        if (backupCallLogs) {
            totalCount += 1;
            pendingTasks.add(
                    new TaskRunnable(
                            2,
                            new CallLogSyncTask(null, new CompletionListener(2),
                                    MRes.getRString(context, "backup_calllog")))
            );
        }

        this.backupMessages = backupMessages;
        if (backupMessages) {
            totalCount += 1;
            pendingTasks.add(new TaskRunnable(
                            301,
                            new MessageBackupList(null,
                                    new CompletionListener(301),
                                    MRes.getRString(context, "backup_message")))
            );
        }

        this.backupCalendars = backupCalendars;
        if (backupCalendars) {
            totalCount += 1;
            pendingTasks.add(
                    new TaskRunnable(4,
                            new CalendarSyncTask(null, new CompletionListener(4),
                                    MRes.getRString(context, "backup_calendar")))
            );
        }

        this.backupBrowser = backupBrowser;
        if (backupBrowser) {
            // Browser uses the same two-loader pattern: 501 reports the start and 502 the finish.
            // With only contacts and browser selected, totalCount is 2 and progress runs 0 at 101,
            // 500 at 1's finish and at 501's start, and 1000 at 502's finish.
            totalCount += 1;
            pendingTasks.add(
                    new TaskRunnable(
                            501,
                            new BookmarkSyncTask(null, new CompletionListener(501),
                                    MRes.getRString(context, "backup_browser")))
            );

            pendingTasks.add(new TaskRunnable(
                    502,
                    new SearchSyncTask(null,
                            new CompletionListener(502),
                            MRes.getRString(context, "backup_browser")))
            );
        }

        this.backupAlarms = backupAlarms;
        if (backupAlarms) {
            totalCount += 1;
            pendingTasks.add(
                    new TaskRunnable(6,
                            new AlarmBackupTask(null, new CompletionListener(6),
                                    MRes.getRString(context, "backup_alarm")))
            );
        }

        this.backupApps = backupApps;
        if (backupApps) {
            totalCount += 1;
            pendingTasks.add(new TaskRunnable(
                            7,
                            new AppBackupTask(null, new CompletionListener(7),
                                    MRes.getRString(context, "backup_app")))
            );
        }

        // Only the first runnable is submitted here; each later one is submitted from the previous
        // loader's completion callback.
        runNextTask();
    }

    public void stop() {
        // The queue is cleared before the loader is cancelled, so a completion callback from that
        // loader finds nothing more to run; with the executor also set to null, runNextTask then
        // reports finished.
        setStoped(0);

        pendingTasks.clear();

        if (currentTask != null) {
            currentTask.cancel();
        }

        if (executor != null) {
            if (!executor.isShutdown()) {
                // shutdown accepts no new submissions but does not interrupt the runnable already
                // running; the running loader is reached only through the cancelled flag set
                // above.
                executor.shutdown();
            }
            executor = null;
        }
    }

    /**
     * Process executor
     */
    private void runNextTask() {
        // No selected category (totalCount 0), a stopped run (executor null) or a missing context
        // ends the run at once with notifyFinished.
        if (context == null
                || totalCount == 0
                || executor == null
                || pendingTasks == null
                ) {
            reporter.notifyFinished();
            return;
        }
        // An empty queue means every loader has completed, so the run ends; otherwise the head
        // goes to the executor and this method returns without waiting.
        if (!pendingTasks.isEmpty()) {
            currentTask = pendingTasks.poll();
            if (currentTask == null) {
                reporter.notifyFinished();
            } else {
                executor.submit(currentTask);
            }
        } else {
            reporter.notifyFinished();
        }
    }

    /**
     * A runnable with no loader reports the run finished and returns true; its caller then returns
     * without starting anything, so no completion callback follows and the chain stops there.
     */
    private boolean handleNullTask(CursorBackupLoader task) {
        boolean retValue = false;
        if (task == null) {
            reporter.notifyFinished();
            retValue = true;
        }
        return retValue;
    }

    /**
     * Next task
     */
    private class TaskRunnable implements Runnable {

        private int taskId = -1;
        private CursorBackupLoader task = null;

        public TaskRunnable(int taskId, CursorBackupLoader task) {
            this.taskId = taskId;
            this.task = task;
        }

        @Override
        public void run() {
            if (handleNullTask(task)) {
                return;
            }
            // Only the first loader of each category reports a start; ids 1 and 502 skip the
            // switch, so a category is never counted twice.
            switch (taskId) {
                case 101:
                    startContactBackup();
                    break;
                case 2:
                    startCallLogBackup();
                    break;
                case 301:
                    startMessageBackup();
                    break;
                case 4:
                    startCalendarBackup();
                    break;
                case 6:
                    startAlarmBackup();
                    break;
                case 501:
                    startBrowserBackup();
                    break;
                case 7:
                    startAppBackup();
                    break;
            }

            // completedCount and totalCount are passed as they stand just after the start report;
            // for the second of 4 categories the loader receives 2 and 4.
            task.start(context, callback, completedCount, totalCount);
        }

        /**
         * Only sets the loader's cancelled flag; nothing here stops the executor thread directly.
         */
        public void cancel() {
            if (task != null) {
                task.setCancelled(true);
            }
        }
    }

    /**
     * Next task
     */
    private class CompletionListener implements CursorBackupLoader.CompletionCallback {

        private int taskId = -1;

        public CompletionListener(int taskId) {
            this.taskId = taskId;
        }

        @Override
        public void onComplete() {
            // Finishes are reported only for the last loader of each category, matching the start
            // switch; ids 101 and 501 go straight to runNextTask.
            switch (taskId) {
                case 1:
                    finishContactBackup();
                    break;
                case 2:
                    finishCallLogBackup();
                    break;
                case 301:
                    finishMessageBackup();
                    break;
                case 6:
                    finishAlarmBackup();
                    break;
                case 4:
                    finishCalendarBackup();
                    break;
                case 502:
                    finishBrowserBackup();
                    break;
                case 7:
                    finishAppBackup();
                    break;
            }
            // Advances the queue for every id, so each loader's completion submits the next one.
            runNextTask();
        }
    }

}
