/*
 * Shared progress bookkeeping for backup and restore runs. Subclasses reset state with begin, set
 * totalCount to the number of categories they will process, then call one start and one finish
 * method per category. Each start method bumps completedCount and posts the beginning of that
 * category's slice of a 0 to 1000 scale. The matching finish method posts the end of the same
 * slice, with a localized prefix joined to the category name as the message. The seven boolean
 * flags record which categories the current run includes.
 */
package com.mellenia.android.backup.ui.task;

import android.content.Context;

import com.android.common.MRes;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.base.BaseCursorRunnable;

public abstract class BackupTaskBase extends BaseCursorRunnable {
    /**
     * Number of categories started so far; reportStart increments it, so after the nth start it
     * equals n.
     */
    protected int completedCount = 0;
    /**
     * Number of categories in the run; every progress calculation divides by it, so it must be
     * positive before any start or finish method is called.
     */
    protected int totalCount = 0;
    protected String backupPath = null;
    /**
     * Listener given to begin, kept so subclasses can pass it on to the loaders they start; the
     * reporter gets the same listener.
     */
    protected ProgressReporter.ProgressListener callback = null;
    protected ProgressReporter reporter = null;

    protected boolean backupContacts = false;
    protected boolean backupCallLogs = false;
    protected boolean backupMessages = false;
    protected boolean backupCalendars = false;
    protected boolean backupBrowser = false;
    protected boolean backupAlarms = false;
    protected boolean backupApps = false;

    public BackupTaskBase(Context context) {
        super(context);
        reporter = new ProgressReporter();
    }

    /**
     * Must run before a new run is planned: it sets state to 1 and clears both counters and all
     * seven category flags, so nothing carries over from a previous run on the same instance.
     */
    public void begin(ProgressReporter.ProgressListener callback) {
        this.state = 1;
        this.callback = callback;
        completedCount = 0;
        totalCount = 0;
        reporter.setListener(callback);

        backupContacts = false;
        backupCallLogs = false;
        backupMessages = false;
        backupCalendars = false;
        backupBrowser = false;
        backupAlarms = false;
        backupApps = false;
    }

    /**
     * One call per category: each call takes the next slice, so calling it more often than
     * totalCount would report pages beyond the total.
     */
    private void reportStart(String pre, String title) {
        completedCount++;
        // Progress marks the start of this category's slice: with totalCount 4, the second start
        // posts (2 - 1) * 1000 / 4 = 250; integer division truncates, so with totalCount 3 slices
        // begin at 0, 333 and 666.
        int progress = (completedCount - 1) * 1000 / totalCount;
        reporter.setPageAndFrameRate(completedCount, totalCount);
        reporter.postProgress(title, pre + title, progress);
    }

    private void reportFinish(String pre, String title) {
        // Uses the already incremented completedCount, so the finish after the second of 4 starts
        // posts 500, the same point where the next start begins.
        int progress = completedCount * 1000 / totalCount;
        reporter.postProgress(title, pre + title, progress);
    }

    /**
     * Contacts process start
     */
    protected void startContactBackup() {
        // The message is the prefix string joined directly to the category name with no separator,
        // so any spacing must come from the resource text; the bare category name is posted as the
        // title.
        reportStart(
                MRes.getRString(context, "backup_start"),
                MRes.getRString(context, "backup_contact"));
    }

    /**
     * Contacts process finished
     */
    protected void finishContactBackup() {
        // Finish uses its own prefix but the same category name, so the start and finish messages
        // of one category match.
        reportFinish(
                MRes.getRString(context, "backup_finish"),
                MRes.getRString(context, "backup_contact"));
    }

    /**
     * Call Log process start
     */
    protected void startCallLogBackup() {
        reportStart(
                MRes.getRString(context, "backup_start"),
                MRes.getRString(context, "backup_calllog"));
    }

    /**
     * Call Log process finished
     */
    protected void finishCallLogBackup() {
        reportFinish(
                MRes.getRString(context, "backup_finish"),
                MRes.getRString(context, "backup_calllog"));
    }

    /**
     * Message process start
     */
    protected void startMessageBackup() {
        reportStart(
                MRes.getRString(context, "backup_start"),
                MRes.getRString(context, "backup_message"));
    }

    /**
     * Message process finished
     */
    protected void finishMessageBackup() {
        reportFinish(
                MRes.getRString(context, "backup_finish"),
                MRes.getRString(context, "backup_message"));
    }

    /**
     * Calendar process start
     */
    protected void startCalendarBackup() {
        reportStart(
                MRes.getRString(context, "backup_start"),
                MRes.getRString(context, "backup_calendar"));
    }

    /**
     * Calendar process finished
     */
    protected void finishCalendarBackup() {
        reportFinish(
                MRes.getRString(context, "backup_finish"),
                MRes.getRString(context, "backup_calendar"));
    }

    /**
     * Browser process start
     */
    protected void startBrowserBackup() {
        reportStart(
                MRes.getRString(context, "backup_start"),
                MRes.getRString(context, "backup_browser"));
    }

    /**
     * Browser process finished
     */
    protected void finishBrowserBackup() {
        reportFinish(
                MRes.getRString(context, "backup_finish"),
                MRes.getRString(context, "backup_browser"));
    }

    /**
     * The alarm pair follows the same counting as the other categories and uses the backup_alarm
     * name.
     */
    protected void startAlarmBackup() {
        reportStart(
                MRes.getRString(context, "backup_start"),
                MRes.getRString(context, "backup_alarm"));
    }

    protected void finishAlarmBackup() {
        reportFinish(
                MRes.getRString(context, "backup_finish"),
                MRes.getRString(context, "backup_alarm"));
    }

    /**
     * App's process start
     */
    protected void startAppBackup() {
        reportStart(
                MRes.getRString(context, "backup_start"),
                MRes.getRString(context, "backup_app"));
    }

    /**
     * App's process finished
     */
    protected void finishAppBackup() {
        reportFinish(
                MRes.getRString(context, "backup_finish"),
                MRes.getRString(context, "backup_app"));
    }

// restore logs

    /**
     * Contact's process start
     */
    protected void startContactRestore() {
        // Restore methods count and report exactly like the backup ones and share the same
        // category names; only the prefixes switch to the backup_restore_start and
        // backup_restore_finish strings.
        reportStart(
                MRes.getRString(context, "backup_restore_start"),
                MRes.getRString(context, "backup_contact"));
    }

    /**
     * Contact's process finished
     */
    protected void finishContactRestore() {
        reportFinish(
                MRes.getRString(context, "backup_restore_finish"),
                MRes.getRString(context, "backup_contact"));
    }

    /**
     * Call log process start
     */
    protected void startCallLogRestore() {
        reportStart(
                MRes.getRString(context, "backup_restore_start"),
                MRes.getRString(context, "backup_calllog"));
    }

    /**
     * Call log process finished
     */
    protected void finishCallLogRestore() {
        reportFinish(
                MRes.getRString(context, "backup_restore_finish"),
                MRes.getRString(context, "backup_calllog"));
    }

    /**
     * Message process start
     */
    protected void startMessageRestore() {
        reportStart(
                MRes.getRString(context, "backup_restore_start"),
                MRes.getRString(context, "backup_message"));
    }

    /**
     * Message process finished
     */
    protected void finishMessageRestore() {
        reportFinish(
                MRes.getRString(context, "backup_restore_finish"),
                MRes.getRString(context, "backup_message"));
    }

    /**
     * Calendar process start
     */
    protected void startCalendarRestore() {
        reportStart(
                MRes.getRString(context, "backup_restore_start"),
                MRes.getRString(context, "backup_calendar"));
    }

    /**
     * Calendar process finished
     */
    protected void finishCalendarRestore() {
        reportFinish(
                MRes.getRString(context, "backup_restore_finish"),
                MRes.getRString(context, "backup_calendar"));
    }

    /**
     * Browser process start
     */
    protected void startBrowserRestore() {
        reportStart(
                MRes.getRString(context, "backup_restore_start"),
                MRes.getRString(context, "backup_browser"));
    }

    /**
     * Browser process finished
     */
    protected void finishBrowserRestore() {
        reportFinish(
                MRes.getRString(context, "backup_restore_finish"),
                MRes.getRString(context, "backup_browser"));
    }

    /**
     * Alarm process start
     */
    protected void startAlarmRestore() {
        reportStart(
                MRes.getRString(context, "backup_restore_start"),
                MRes.getRString(context, "backup_alarm"));
    }

    /**
     * Alarm process finished
     */
    protected void finishAlarmRestore() {
        reportFinish(
                MRes.getRString(context, "backup_restore_finish"),
                MRes.getRString(context, "backup_alarm"));
    }

    /**
     * App process start
     */
    protected void startAppRestore() {
        reportStart(
                MRes.getRString(context, "backup_restore_start"),
                MRes.getRString(context, "backup_app"));
    }

    /**
     * App process finished
     */
    protected void finishAppRestore() {
        // When this finish closes the last category of a run, completedCount equals totalCount and
        // progress reaches 1000.
        reportFinish(
                MRes.getRString(context, "backup_restore_finish"),
                MRes.getRString(context, "backup_app"));
    }
}
