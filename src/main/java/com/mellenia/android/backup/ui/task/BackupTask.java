/*
 * Backs up selected phone data (contacts, call logs, messages, calendars, browser data, alarms and
 * installed user apps) into one JSON file at a configured path. A caller first calls configure,
 * which starts progress reporting and counts the selected categories into totalCount, and then
 * runs the task. run reads any existing file so that unselected sections carry over, calls one
 * write method per selected category, and writes the merged object back. Each write method walks
 * provider cursors through the shared cursor field, turns rows into beans and appends them to JSON
 * arrays. Progress is posted on a 0 to 1000 scale split evenly among the selected categories, and
 * a state of 0 ends the row loops early.
 */
package com.mellenia.android.backup.ui.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.provider.AlarmBackupHandler;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.BookmarkBackupHandler;
import com.mellenia.android.backup.provider.BrowserSearchProvider;
import com.mellenia.android.backup.provider.CalendarEventBackupHandler;
import com.mellenia.android.backup.provider.CalendarProvider;
import com.mellenia.android.backup.provider.CallLogBackupHandler;
import com.mellenia.android.backup.provider.ConversationBackupHandler;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.contact.ContactGroupBackup;
import com.mellenia.android.backup.ui.utils.AppUtils;
import com.mellenia.android.backup.ui.utils.SortUtils;
import com.mellenia.android.cache.PreferenceCache;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;
import com.mellenia.android.ui.storage.StorageManager;

import talrerio.android.utils.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupTask extends JsonBackupTask implements Runnable {
    private int mode = 0;

    public BackupTask(Context context) {
        super(context);
    }

    /**
     * Must be called before run: it calls begin on the base task and adds one to totalCount for
     * each true flag, so three selected categories add three, and run later divides the progress
     * range by that count.
     */
    public void configure(ProgressListener listener,
                          String backupPath,
                          int mode,
                          boolean backupContacts,
                          boolean backupCalllogs,
                          boolean backupSms,
                          boolean backupCalendar,
                          boolean backupBrowser,
                          boolean backupAlarms,
                          boolean backupApps) {
        super.begin(listener);

        this.backupPath = backupPath;
        this.mode = mode;

        this.backupContacts = backupContacts;
        if (backupContacts) {
            this.totalCount++;
        }

        this.backupCallLogs = backupCalllogs;
        if (backupCalllogs) {
            this.totalCount++;
        }

        this.backupMessages = backupSms;
        if (backupSms) {
            this.totalCount++;
        }

        this.backupCalendars = backupCalendar;
        if (backupCalendar) {
            this.totalCount++;
        }

        this.backupBrowser = backupBrowser;
        if (backupBrowser) {
            this.totalCount++;
        }

        this.backupAlarms = backupAlarms;
        if (backupAlarms) {
            this.totalCount++;
        }

        this.backupApps = backupApps;
        if (backupApps) {
            this.totalCount++;
        }
    }

    @Override
    public void run() {
        // With no context or no selected category, the listener is told the task finished and the
        // file is not touched; this also keeps the integer divisions by totalCount in the progress
        // offsets from throwing on zero.
        if (context == null || totalCount == 0) {
            reporter.notifyFinished();
            return;
        }

        // state 2 marks the backup as running; the write loops only test for 0, which ends them
        // early.
        state = 2;

        String backupString = MRes.getRString(context, "backup_start");
        reporter.setPageAndFrameRate(completedCount, totalCount);
        reporter.postProgress(backupString, backupString, 0);

        JSONObject json = null;
        // The existing backup is read first so unselected sections can be kept; an empty read or a
        // JSONException leaves json null, in which case unselected sections are written empty.
        String JSONString = FileUtils.readFile(backupPath);

        try {
            if (!StringUtils.isEmpty(JSONString)) {
                json = new JSONObject(JSONString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only mode 0 builds and writes the file; any other mode skips straight to finishing.
        if (mode == 0) {
            JSONObject jsaContact = new JSONObject();
            JSONArray jsaCall = new JSONArray();
            JSONObject jsaMessage = new JSONObject();
            JSONArray jsaCalendar = new JSONArray();
            JSONObject jsaBrowser = new JSONObject();
            JSONArray jsaAlarm = new JSONArray();
            JSONArray jsaApps = new JSONArray();

            // Sections not selected for backup keep their content from the existing file
            if (backupContacts) {
                writeContacts(jsaContact);
            } else {
                if (json != null && json.has("contact")) {
                    jsaContact = getJsonObject(json, "contact");
                }
            }

            if (backupCallLogs) {
                writeCallLogs(jsaCall);
            } else {
                if (json != null && json.has("calllog")) {
                    jsaCall = getJsonArray(json, "calllog");
                }
            }

            if (backupMessages) {
                writeMessages(jsaMessage);
            } else {
                if (json != null && json.has("message")) {
                    jsaMessage = getJsonObject(json, "message");
                }
            }

            if (backupCalendars) {
                writeCalendar(jsaCalendar);
            } else {
                if (json != null && json.has("calendar")) {
                    jsaCalendar = getJsonArray(json, "calendar");
                }
            }

            if (backupBrowser) {
                writeBrowser(jsaBrowser);
            } else {
                if (json != null && json.has("browser")) {
                    jsaBrowser = getJsonObject(json, "browser");
                }
            }

            if (backupAlarms) {
                writeAlarms(jsaAlarm);
            } else {
                if (json != null && json.has("alarm")) {
                    jsaAlarm = getJsonArray(json, "alarm");
                }
            }

            if (backupApps) {
                writeApps(jsaApps);
            } else {
                if (json != null && json.has("apps")) {
                    jsaApps = getJsonArray(json, "apps");
                }
            }

            // Each of the seven sections is passed to a put call, with an empty object or array
            // when it has neither new data nor a previous copy, so every run gives the file the
            // same set of keys.
            JSONObject jsoBackup = new JSONObject();
            putJsonObject(jsoBackup, "contact", jsaContact);
            putJsonArray(jsoBackup, "calllog", jsaCall);
            putJsonObject(jsoBackup, "message", jsaMessage);
            putJsonArray(jsoBackup, "calendar", jsaCalendar);
            putJsonObject(jsoBackup, "browser", jsaBrowser);
            putJsonArray(jsoBackup, "alarm", jsaAlarm);
            putJsonArray(jsoBackup, "apps", jsaApps);
            // The file is rewritten whole; a run whose state turned 0 mid-loop still reaches this
            // call and saves the partial arrays gathered so far.
            writeBackupFile(jsoBackup.toString());
        }

        state = 3;
        reporter.notifyFinished();
    }

    /**
     * Fills jso with a "group" array of contact groups and a "contact" array of contacts; each key
     * is added only when its cursor has a row and state is not 0. Both lists share this category's
     * progress slice in proportion to their row counts, groups first.
     */
    private void writeContacts(JSONObject jso) {
        this.startContactBackup();

        // Each selected category owns a slice of the 0 to 1000 range: with totalCount 4 the slice
        // is 250. The offset uses completedCount - 1 in integer arithmetic, so completedCount 2
        // with totalCount 3 gives 1000 / 3 = 333, not 333.33.
        float progressInPercent = 1000f / this.totalCount;
        float progressOffset = ((this.completedCount - 1) * 1000) / this.totalCount;

        int contactGroupCount = 0, contactCount = 0;
        String contactGroupTitle = MRes.getRString(context, "backup_contact_group");
        ContactGroupBackup contactGroup = new ContactGroupBackup();
        ContactBackupProvider contact = new ContactBackupProvider("display_name ASC");

        // 联系人
        int current = 0;
        String contactTitle = MRes.getRString(context, "backup_contact");
        // This contact cursor only supplies a row count for the shared progress denominator; it is
        // closed before the group query reuses the cursor field.
        cursor = contact.queryAll(context);
        if (cursor != null) {
            contactCount = cursor.getCount();
        }
        this.closeCursor();

        // 联系人分组
        cursor = contactGroup.queryAll(context);
        if (cursor != null) {
            contactGroupCount = cursor.getCount();
        }


        // moveToFirst returns false on an empty cursor, so with no groups, or state 0, "group" is
        // left out of jso.
        if (state != 0 && cursor != null && cursor.moveToFirst()) {
            ContactGroupsBean groupsBean = null;
            JSONArray jsaGroup = new JSONArray();

            do {
                groupsBean = (ContactGroupsBean) contactGroup.createBean(context, cursor);

                current = cursor.getPosition();
                // Groups fill the first part of the slice: with 10 groups, 90 contacts, a 250
                // slice and offset 0, group 5 reports 5 / 100 * 250 = 12.
                int progress = (int) (progressOffset + ((float) current / (float) (contactGroupCount + contactCount)) * progressInPercent);
                reporter.postProgress(contactGroupTitle, groupsBean.getBTitle(), progress);

                addBean(jsaGroup, groupsBean);

            } while (state != 0 && cursor.moveToNext());

            putJsonArray(jso, "group", jsaGroup);
        }
        this.closeCursor();

        // Contacts are queried again for the real pass because the counting cursor was already
        // closed.
        cursor = contact.queryAll(context);
        if (state != 0 && cursor != null && cursor.moveToFirst()) {
            ContactBean cb = null;
            JSONArray jsaContact = new JSONArray();

            do {
                cb = (ContactBean) contact.createBean(context, cursor);

                current = cursor.getPosition();
                // Contact positions are shifted by the group count so the bar continues where
                // groups stopped: with the numbers above, contact 40 reports (40 + 10) / 100 * 250
                // = 125.
                int progress = (int) (progressOffset + ((float) (current + contactGroupCount) / (float) (contactGroupCount + contactCount)) * progressInPercent);
                reporter.postProgress(contactTitle, cb.getBTitle(), progress);

                addBean(jsaContact, cb);

            } while (state != 0 && cursor.moveToNext());

            putJsonArray(jso, "contact", jsaContact);
        }
        this.closeCursor();

        this.finishContactBackup();
    }

    /**
     * Appends one bean per call log row straight into ja, with progress moving linearly across the
     * category slice by cursor position.
     */
    private void writeCallLogs(JSONArray ja) {
        this.startCallLogBackup();

        float progressInPercent = 1000f / this.totalCount;
        float progressOffset = ((this.completedCount - 1) * 1000) / this.totalCount;

        String text = MRes.getRString(context, "backup_calllog");
        BaseProvider callLog = new CallLogBackupHandler();
        cursor = callLog.queryAll(context);
        if (state != 0 && cursor != null && cursor.moveToFirst()) {
            IBackupBean bean = null;

            do {
                bean = callLog.createBean(context, cursor);
                // getCount is at least 1 here because moveToFirst succeeded, so the division is
                // defined.
                int progress = (int) (progressOffset + ((float) cursor.getPosition() / cursor.getCount()) * progressInPercent);
                reporter.postProgress(text, bean.getBTitle(), progress);

                addBean(ja, bean);
            } while (state != 0 && cursor.moveToNext());
        }
        this.closeCursor();

        this.finishCallLogBackup();
    }

    /**
     * Fills jso with "sms" and "conv" arrays from two separate providers, each owning half of the
     * category slice.
     */
    private void writeMessages(JSONObject jso) {
        this.startMessageBackup();

        float progressInPercent = 1000f / this.totalCount;
        float progressOffset = ((this.completedCount - 1) * 1000) / this.totalCount;

        String text = MRes.getRString(context, "backup_message");
        IBackupBean bean = null;
        BaseProvider message = new SmsProvider();
        cursor = message.queryAll(context);
        if (state != 0 && cursor != null && cursor.moveToFirst()) {
            JSONArray jsaSms = new JSONArray();

            do {
                bean = message.createBean(context, cursor);
                // The trailing * 0 keeps SMS rows in the first half: with a 250 slice, offset 0
                // and row 50 of 100, progress is 0.5 * 125 + 0 = 62.
                int progress = (int) (((float) cursor.getPosition() / cursor.getCount()) * (progressInPercent / 2) + progressOffset + progressInPercent / 2 * 0);
                reporter.postProgress(text, bean.getBTitle(), progress);

                addBean(jsaSms, bean);
            } while (state != 0 && cursor.moveToNext());

            putJsonArray(jso, "sms", jsaSms);
        }
        this.closeCursor();

        BaseProvider conv = new ConversationBackupHandler();
        cursor = conv.queryAll(context);
        if (state != 0 && cursor != null && cursor.moveToFirst()) {
            JSONArray jsaConv = new JSONArray();

            do {
                bean = conv.createBean(context, cursor);
                // The * 1 term moves conversations into the second half, so the same halfway row
                // reports 62.5 + 125 = 187.
                int progress = (int) (((float) cursor.getPosition() / cursor.getCount()) * (progressInPercent / 2) + progressOffset + progressInPercent / 2 * 1);
                reporter.postProgress(text, bean.getBTitle(), progress);

                addBean(jsaConv, bean);
            } while (state != 0 && cursor.moveToNext());

            putJsonArray(jso, "conv", jsaConv);
        }
        this.closeCursor();

        this.finishMessageBackup();
    }

    /**
     * Writes one JSON object per calendar into ja, each carrying an "event" array filled by a
     * separate event query on that calendar's id.
     */
    private void writeCalendar(JSONArray ja) {
        this.startCalendarBackup();

        float progressInPercent = 1000f / this.totalCount;
        float progressOffset = ((this.completedCount - 1) * 1000) / this.totalCount;

        String text = MRes.getRString(context, "backup_calendar");
        CalendarProvider calObj = new CalendarProvider();
        CalendarEventBackupHandler calEvtObj = new CalendarEventBackupHandler();

        cursor = calObj.queryAll(context);
        if (state != 0 && cursor != null && cursor.moveToFirst()) {
            Cursor calEvtCursor;
            CalendarBean calBean;
            CalendarEventBean calEvtBean;
            // This local totalCount is the number of calendars and hides the field; the slice is
            // split evenly among calendars, so with 4 calendars and a 250 slice each one gets
            // 62.5.
            int totalCount = cursor.getCount();
            int oldPosition;
            do {
                oldPosition = cursor.getPosition();
                calBean = calObj.readCalendar(context, cursor);
                // Inside a do-while, continue jumps to the loop condition, so moveToNext still
                // runs and a calendar that yields no bean is skipped rather than retried.
                if (calBean == null) {
                    continue;
                }

                JSONArray jsaCalEvt = new JSONArray();
                calEvtCursor = calEvtObj.queryEvents(context, calBean.getId());
                if (calEvtCursor != null && calEvtCursor.moveToFirst()) {
                    do {
                        calEvtBean = (CalendarEventBean) calEvtObj.createBean(context, calEvtCursor);
                        // The same continue rule applies: a null event bean is left out while the
                        // event cursor still advances.
                        if (calEvtBean == null) {
                            continue;
                        }
                        int eventPosition = calEvtCursor.getPosition();
                        // Progress is posted only per event, so a calendar without events reports
                        // nothing; event 3 of 10 in the calendar at position 1 of 4, slice 250,
                        // offset 0, gives 0.3 * 62.5 + 62.5 = 81.
                        int progress = (int) (((float) eventPosition / calEvtCursor.getCount()) * (progressInPercent / totalCount) + progressOffset + progressInPercent / totalCount * oldPosition);
                        reporter.postProgress(text, calEvtBean.getTitle(), progress);

                        addBean(jsaCalEvt, calEvtBean);
                    } while (state != 0 && calEvtCursor.moveToNext());
                }

                // Event cursors are local and closed per calendar; only the outer calendar cursor
                // sits in the shared field released by closeCursor.
                if (calEvtCursor != null) {
                    calEvtCursor.close();
                }

                // The event array is attached even when empty, so each calendar object written
                // here has an "event" key.
                JSONObject calJson = calBean.toJsonObject();
                putJsonArray(calJson, "event", jsaCalEvt);
                if (ja != null) {
                    ja.put(calJson);
                }

            } while (state != 0 && cursor.moveToNext());
        }
        this.closeCursor();

        this.finishCalendarBackup();
    }

    /**
     * Fills jso with "bookmark" and "search" arrays, bookmarks in the first half of the slice and
     * search history in the second.
     */
    private void writeBrowser(JSONObject jso) {
        this.startBrowserBackup();

        float progressInPercent = 1000f / this.totalCount;
        float progressOffset = ((this.completedCount - 1) * 1000) / this.totalCount;

        BaseProvider bookmarkChannel = null;
        BaseProvider searchChannel = null;
        IBackupBean bean = null;

        String text = MRes.getRString(context, "backup_browser");
        bookmarkChannel = new BookmarkBackupHandler();
        cursor = bookmarkChannel.queryAll(context);
        if (state != 0 && cursor != null && cursor.moveToFirst()) {
            JSONArray jsaBookmarks = new JSONArray();

            do {
                bean = bookmarkChannel.createBean(context, cursor);
                int progress = (int) (((float) cursor.getPosition() / cursor.getCount()) * (progressInPercent / 2) + progressOffset);
                reporter.postProgress(text, bean.getBTitle(), progress);

                addBean(jsaBookmarks, bean);
            } while (state != 0 && cursor.moveToNext());

            putJsonArray(jso, "bookmark", jsaBookmarks);
        }
        this.closeCursor();

        searchChannel = new BrowserSearchProvider();
        cursor = searchChannel.queryAll(context);
        if (state != 0 && cursor != null && cursor.moveToFirst()) {
            JSONArray jsaSearches = new JSONArray();

            do {
                bean = searchChannel.createBean(context, cursor);
                // Adding progressInPercent / 2 shifts search rows into the second half of the
                // slice.
                int progress = (int) (((float) cursor.getPosition() / cursor.getCount()) * (progressInPercent / 2) + progressOffset + progressInPercent / 2);
                reporter.postProgress(text, bean.getBTitle(), progress);

                addBean(jsaSearches, bean);
            } while (state != 0 && cursor.moveToNext());

            putJsonArray(jso, "search", jsaSearches);
        }
        this.closeCursor();

        this.finishBrowserBackup();
    }

    /**
     * Appends alarm beans to ja; rows that give a null bean are skipped, and continue in the
     * do-while still advances the cursor.
     */
    private void writeAlarms(JSONArray ja) {
        this.startAlarmBackup();

        float progressInPercent = 1000f / this.totalCount;
        float progressOffset = ((this.completedCount - 1) * 1000) / this.totalCount;

        IBackupBean bean = null;
        String text = MRes.getRString(context, "backup_alarm");
        BaseProvider alarm = new AlarmBackupHandler();
        cursor = alarm.queryAll(context);
        if (state != 0 && cursor != null && cursor.moveToFirst()) {
            do {
                bean = alarm.createBean(context, cursor);
                if (bean == null) {
                    continue;
                }
                int progress = (int) (progressOffset + ((float) cursor.getPosition() / cursor.getCount()) * progressInPercent);
                reporter.postProgress(text, bean.getBTitle(), progress);

                addBean(ja, bean);
            } while (state != 0 && cursor.moveToNext());
        }
        this.closeCursor();

        this.finishAlarmBackup();
    }

    /**
     * Records each installed user app with a non-empty name as an AppsBean in ja, copying its
     * package file into an "apps" folder when the preference asks for it.
     */
    private void writeApps(JSONArray ja) {
        this.startAppBackup();

        float progressInPercent = 1000f / this.totalCount;
        float progressOffset = ((this.completedCount - 1) * 1000) / this.totalCount;

        // APK copies go beside the backup file: for a backup at dir/backup.json the base path is
        // "apps" joined onto dir.
        String sdcardPath = new File(backupPath).getParent();
        String basePath = StorageManager.joinPath(sdcardPath, "apps");

        // AppUtils.cancelled is a static flag, cleared before the loop and set to true when the
        // method ends, whether the loop ran through or was stopped by state 0.
        AppUtils.cancelled = false;
        String text = MRes.getRString(context, "backup_app");
        List<ApplicationInfo> packageList = AppUtils.getInstalledApps(context);
        int totalCount = 0;
        if (packageList != null) {
            totalCount = packageList.size();
        }

        ApplicationInfo app = null;
        AppsBean ab = null;
        if (totalCount > 0) {
            // Sorting first makes the array order, and the order copies are made in, follow
            // SortUtils.AppPackageComparator.
            Collections.sort(packageList, new SortUtils.AppPackageComparator());
        }
        for (int i = 0; i < totalCount && state != 0; i++) {
            app = packageList.get(i);
            if (!AppUtils.isUserApp(app)) {
                continue;
            }

            ab = AppUtils.createAppsBean(context, app);

            if (ab != null && !StringUtils.isEmpty(ab.getName())) {
                // i also counts the skipped non-user apps, so progress runs over the full
                // installed list: index 30 of 120 with a 250 slice and offset 750 reports 750 +
                // 0.25 * 250 = 812.
                int progress = (int) (progressOffset + ((float) i / (float) totalCount) * progressInPercent);
                reporter.postProgress(text, ab.getBTitle(), progress);

                addBean(ja, ab);

                // The copy is made only for apps that passed the name check, after the bean is
                // already added to ja.
                if (PreferenceCache.isBackupAppToSd()) {
                    AppUtils.copyApk(null, basePath, ab);
                }
            }
        }

        AppUtils.cancelled = true;
        this.finishAppBackup();
    }
}
