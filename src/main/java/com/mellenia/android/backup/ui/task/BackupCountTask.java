/*
 * Gathers three sets of per-category backup counts and hands them to a UI callback, then turns
 * them into display strings. run uses the mode to choose its steps. It can fill cloudCount from
 * the JSON backup file, fill remoteCount from the count store plus one server query, and fill
 * localCount from device providers and the package manager. Each step posts MSG_COUNTS_READY to
 * uiHandler, which passes the three live beans to CountCallback, so the callback fires many times
 * with partly filled data. The describe methods format one category each through buildSummary.
 */
package com.mellenia.android.backup.ui.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.api.parse.CloudParseAPI;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.BookmarkBackupHandler;
import com.mellenia.android.backup.provider.BrowserSearchProvider;
import com.mellenia.android.backup.provider.CallLogBackupHandler;
import com.mellenia.android.backup.provider.CalendarEventBackupHandler;
import com.mellenia.android.backup.provider.CalendarProvider;
import com.mellenia.android.backup.provider.ConversationBackupHandler;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.provider2.AlarmClockUris.Providers;
import com.mellenia.android.backup.ui.utils.AppUtils;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.cache.PreferenceCache;
import com.mellenia.android.cloud.api.AlarmApi;
import com.mellenia.android.cloud.api.AppsApi;
import com.mellenia.android.cloud.api.BrowserApi;
import com.mellenia.android.cloud.api.CalendarCloudApi;
import com.mellenia.android.cloud.api.CalllogCloudApi;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.cloud.api.CloudMessageApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The alarm URI constants used unqualified in countLocal come through the implemented interfaces,
 * and context comes from BaseRunnable, which receives it in the constructor.
 */
public class BackupCountTask extends BaseRunnable implements MelleniaAPIUtils.Defs, Providers, Runnable {

    /**
     * Runs on uiHandler's thread once per handled update. The arguments are the task's own fields,
     * so cloudCount or remoteCount may be null if their step has not run, and values can still
     * change afterwards.
     */
    public static interface CountCallback {
        public void onCountsReady(CloudCountBean localCount, CloudCountBean cloudCount, CloudCountBean remoteCount);
    }

    /**
     * 0 runs every step, 1 counts the device only, 2 reads the backup file only and 3 queries the
     * server only. 4 is file plus device, 5 is server plus device and 6 is file plus server. Any
     * other value makes run do nothing.
     */
    private int mode = 0;
    private CountCallback callback = null;

    /**
     * Only localCount exists from construction. cloudCount is created when the backup file is
     * read, and remoteCount stays null until the count store or a server reply supplies it.
     */
    private CloudCountBean localCount = null;
    private CloudCountBean cloudCount = null;
    private CloudCountBean remoteCount = null;
    /**
     * Its user id keys the preference entry that fetchCloudCounts moves into the count store.
     */
    private UserInfoBean userInfo = null;

    public BackupCountTask(Context context, int mode, CountCallback callback) {
        super(context);
        this.mode = mode;
        this.callback = callback;
        // PreferenceCache is initialised here because fetchCloudCounts reads the stored count
        // content through it.
        this.localCount = new CloudCountBean();
        // Initialize cache service
        PreferenceCache.init(context);
    }

    @Override
    public void run() {
        // The steps run in a fixed order: backup file, then server, then device. Server results
        // reach remoteCount through httpListener rather than directly from fetchCloudCounts.
        if (0 == mode || 2 == mode
                || 4 == mode || 6 == mode) {
            // Count items in the local backup file
            loadCachedCounts();
        }
        if (0 == mode || 3 == mode
                || 5 == mode || 6 == mode) {
            // Fetch cloud count from cloud server
            fetchCloudCounts();
        }
        if (0 == mode || 1 == mode
                || 4 == mode || 5 == mode) {
            // Count items on the device
            countLocal();
        }
    }

    /**
     * Posts an update after each group so partial counts reach the UI. Only events pass a filter,
     * deleted == 0; every other count passes null.
     */
    private void countLocal() {
        // Contacts
        localCount.setContact(new ContactBackupProvider().getCount(context, null));
        notifyUpdate();
        // Calls
        localCount.setCalllog(new CallLogBackupHandler().getCount(context, null));
        notifyUpdate();
        // SMS
        localCount.setConversation(new ConversationBackupHandler().getCount(context, null));
        localCount.setMessage(new SmsProvider().getCount(context, null));
        twait(5L);
        notifyUpdate();
        // Calendar
        localCount.setCalendar(new CalendarProvider().getCount(context, null));
        localCount.setEvent(new CalendarEventBackupHandler().getCount(context, "deleted == 0"));
        notifyUpdate();
        // Browser
        localCount.setBookmark(new BookmarkBackupHandler().getCount(context, null));
        localCount.setSearch(new BrowserSearchProvider().getCount(context, null));
        notifyUpdate();
        // Alarms
        int alarm = -1;
        // The five alarm URIs are tried in order and the first count other than -1 is kept. If all
        // return -1, alarm stays -1, which buildSummary shows as ? for the first two values.
        if (-1 == (alarm = BaseProvider.queryCount(context, DESKCLOCK_ALARM_URI, null))) {
            if (-1 == (alarm = BaseProvider.queryCount(context, ALARMCLOCK_ALARM_URI, null))) {
                if (-1 == (alarm = BaseProvider.queryCount(context, GOOGLE_DESKCLOCK_ALARM_URI, null))) {
                    if (-1 == (alarm = BaseProvider.queryCount(context, HTC_ALARMCLOCK_ALARM_URI, null))) {
                        if (-1 == (alarm = BaseProvider.queryCount(context, MOTOROLA_BLUR_ALARMCLOCK_URI, null))) {
                        }
                    }
                }
            }
        }
        // No update is posted yet; the alarm value reaches the callback together with the apps
        // count.
        localCount.setAlarm(alarm);
        // Installed Apps
        int apps = 0;
        PackageManager pkMgr = context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept; only those
        // AppUtils.isUserApp accepts are counted.
        List<ApplicationInfo> appList = pkMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo appInfo : appList) {
            if (AppUtils.isUserApp(appInfo)) {
                ++apps;
            }
        }
        localCount.setApps(apps);
        notifyUpdate();
    }

    /***
     * Count the items in the local backup file
     */
    private void loadCachedCounts() {
        // A fresh bean replaces any earlier cloudCount first, so a null or empty file content
        // still posts an update with a new bean.
        cloudCount = new CloudCountBean();
        String content = FileUtils.readFile(BackupFormat.getBackupFilePath());
        if (TextUtils.isEmpty(content)) {
            notifyUpdate();
        } else {
            try {
                // Expected layout: contact.contact, message.sms, message.conv, browser.bookmark
                // and browser.search are arrays inside objects. calllog, alarm and apps are
                // top-level arrays, and calendar is an array of objects each with an optional
                // event array.
                JSONObject json = new JSONObject(content);
                // A missing section leaves its values at the bean defaults, whereas absent
                // top-level arrays become 0 through countJsonArray.
                if (json.has("contact")) {
                    JSONObject sub = json.getJSONObject("contact");
                    cloudCount.setContact(countJsonArray(sub, "contact"));
                }
                twait(5L);
                cloudCount.setCalllog(countJsonArray(json, "calllog"));
                twait(5L);
                if (json.has("message")) {
                    JSONObject sub = json.getJSONObject("message");
                    cloudCount.setMessage(countJsonArray(sub, "sms"));
                    cloudCount.setConversation(countJsonArray(sub, "conv"));
                    twait(5L);
                }
                if (json.has("calendar")) {
                    int calendarSize = 0;
                    int eventSize = 0;
                    // Events are summed over all calendars. For example, [{event:[a,b]}, {},
                    // {event:[c]}] gives calendar 3 and event 3.
                    JSONArray calendarArray = json.getJSONArray("calendar");
                    calendarSize = null != calendarArray ? calendarArray.length() : 0;
                    for (int i = 0; i < calendarSize; ++i) {
                        JSONObject calendarObj = calendarArray.getJSONObject(i);
                        if (calendarObj.has("event")) {
                            JSONArray eventArray = calendarObj.getJSONArray("event");
                            eventSize += (null != eventArray ? eventArray.length() : 0);
                        }
                    }
                    cloudCount.setCalendar(calendarSize);
                    cloudCount.setEvent(eventSize);
                    twait(5L);
                }
                if (json.has("browser")) {
                    JSONObject sub = json.getJSONObject("browser");
                    cloudCount.setBookmark(countJsonArray(sub, "bookmark"));
                    cloudCount.setSearch(countJsonArray(sub, "search"));
                    twait(5L);
                }
                cloudCount.setAlarm(countJsonArray(json, "alarm"));
                cloudCount.setApps(countJsonArray(json, "apps"));
                notifyUpdate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * Fetch cloud count from cloud server
     */
    private void fetchCloudCounts() {
        userInfo = BaseApplication.getApplication().getUserInfo();
        // When getUserInfo returns null nothing is read or requested and no update is posted.
        if (null != userInfo) {
            String cloudCountUrl = CloudCountStore.getFilePath();

            // Move a count kept in the preferences into the count store
            String countContent = PreferenceCache.getCountContent(userInfo.getUserId());
            // A count still held in the preferences is parsed, written to the store file and then
            // cleared with an empty string, so it is moved only once.
            if (false == TextUtils.isEmpty(countContent)) {
                remoteCount = CloudParseAPI.getCount(countContent);
                CloudCountStore.writeCloudCount(cloudCountUrl, remoteCount);
                PreferenceCache.setCountContent(userInfo.getUserId(), "");
            }

            // The store is reread, replacing the bean just parsed. A stored bean's
            // getFirstDateType picks the one category queried below, and its cached values are
            // posted at once.
            remoteCount = CloudCountStore.readCloudCount(cloudCountUrl);
            String recoverItem = null;
            if (null != remoteCount) {
                recoverItem = remoteCount.getFirstDateType();
                notifyUpdate();
            }
            // Only one request is made per call. Contacts are queried when nothing is stored or
            // the type is empty or contact, and an unlisted type sends nothing. The integers 258
            // to 264 return as the cookie httpListener switches on, so both lists must match.
            if (null == remoteCount || TextUtils.isEmpty(recoverItem) || "contact".equals(recoverItem)) {
                // Query contact
                CloudContactApi.getContactCount(new CommonHttpHandler(context, false, 258, null, httpListener));
            } else {
                if ("calllog".equals(recoverItem)) {
                    // Query calllog
                    CalllogCloudApi.getCount(new CommonHttpHandler(context, false, 259, null, httpListener));
                } else if ("message".equals(recoverItem)) {
                    // Query message
                    CloudMessageApi.getMessageCount(new CommonHttpHandler(context, false, 260, null, httpListener), 0);
                } else if ("event".equals(recoverItem)) {
                    // Query event
                    CalendarCloudApi.getEventCount(new CommonHttpHandler(context, false, 261, null, httpListener), -1L);
                } else if ("bookmark".equals(recoverItem)) {
                    // Query bookmark
                    BrowserApi.getBookmarkCount(new CommonHttpHandler(context, false, 262, null, httpListener));
                } else if ("alarm".equals(recoverItem)) {
                    // Query alarm
                    AlarmApi.getAlarmCount(new CommonHttpHandler(context, false, 263, null, httpListener));
                } else if ("app".equals(recoverItem)) {
                    // Query app
                    AppsApi.getAppsCount(new CommonHttpHandler(context, false, 264, null, httpListener));
                }
            }
        }
    }

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object cookie, Object source, String content) {
            // Reads the count field of the reply, stores it under the category matching the
            // cookie, writes the whole bean back to the store and posts an update.
            int total = BaseParseAPI.getInteger("count", content);
            if (null == remoteCount) {
                // Created when nothing was stored, so the first reply leaves one category set and
                // the rest at bean defaults.
                remoteCount = new CloudCountBean();
            }
            // An unlisted cookie sets nothing, but the bean is still written and an update posted.
            switch ((Integer) cookie) {
                case 258:
                    remoteCount.set("contact", total);
                    break;
                case 259:
                    remoteCount.set("calllog", total);
                    break;
                case 260:
                    remoteCount.set("message", total);
                    break;
                case 261:
                    remoteCount.set("event", total);
                    break;
                case 262:
                    remoteCount.set("bookmark", total);
                    break;
                case 263:
                    remoteCount.set("alarm", total);
                    break;
                case 264:
                    remoteCount.set("app", total);
                    break;
            }
            CloudCountStore.writeCloudCount(CloudCountStore.getFilePath(), remoteCount);
            notifyUpdate();
        }

        // Failures are ignored: remoteCount keeps its earlier value and no update follows.
        @Override
        public void onHttpFailed(Object cookie, Object source, int errorNo, String errorMsg) {
        }
    };

    /***
     * Length of the array stored under the key, or 0 if there is none
     */
    private int countJsonArray(JSONObject json, String key) {
        int size = 0;
        // A value that is present but not an array, JSON null included, makes getJSONArray throw,
        // and the caught exception leaves 0. For example, {"alarm":[1,2]} with key alarm gives 2.
        if (null != json && null != key && 0 < key.length()) {
            try {
                size = json.has(key) ? json.getJSONArray(key).length() : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /***
     * Notify UI thread for updating
     */
    private void notifyUpdate() {
        // Called from the worker thread. Each call queues its own message, and the beans are read
        // when the message is handled, not when it is sent.
        uiHandler.sendEmptyMessage(MSG_COUNTS_READY);
    }

    public void refreshFromCache() {
        // Reloads only remoteCount from the store file; localCount and cloudCount are left as they
        // are.
        remoteCount = CloudCountStore.readCloudCount(CloudCountStore.getFilePath());
        notifyUpdate();
    }

    private static final int MSG_COUNTS_READY = 0x01;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so that
     * thread must have one, and it is where the callback runs.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTS_READY:
                    // Without a callback the messages are dropped.
                    if (null != callback) {
                        callback.onCountsReady(localCount, cloudCount, remoteCount);
                    }
                    break;
            }

        }
    };

    private String getResString(Context context, String key) {
        // Looks the string up by resource name through MRes, so each key passed here must exist
        // among the app's string resources.
        int resId = MRes.getId(context, "string", key);
        return context.getString(resId);
    }

    /***
     * 构建概要信息
     *
     * @param context - 应用上下文环境
     * @param localV  - 本地值
     * @param cloudV  - 云端信息
     * @param remoteV - 远程信息
     * @return 用于显示的字符串
     */
    private String buildSummary(Context context, long localV, long cloudV, long remoteV) {
        final String localS = getResString(context, "main_local");
        final String cloudS = getResString(context, "main_cloud");
        final String remoteS = getResString(context, "main_system");
        StringBuffer buffer = new StringBuffer();
        // Each part appears under exactly the modes run uses for one step. The first matches the
        // backup-file step, the second the server step, and the third the device step.
        if (0 == mode || 2 == mode
                || 4 == mode || 6 == mode) {
            // From local
            buffer.append(localS).append(": ");
            // Negative values print as ?, which covers the -1 passed for a null bean.
            if (localV >= 0) {
                buffer.append((localV));
            } else {
                buffer.append("?");
            }
            buffer.append("   ");
        }
        if (0 == mode || 3 == mode
                || 5 == mode || 6 == mode) {
            // From cloud
            buffer.append(cloudS).append(": ");
            if (cloudV >= 0) {
                buffer.append((cloudV));
            } else {
                buffer.append("?");
            }
            buffer.append("   ");
        }
        if (0 == mode || 1 == mode
                || 4 == mode || 5 == mode) {
            // From remote
            buffer.append(remoteS).append(": ");
            // The third value prints only when positive. Otherwise the label stays bare and the
            // describe methods may append a message.
            if (remoteV > 0) {
                buffer.append((remoteV));
            }
        }
        // Example: mode 0 with 12, -1 and 0 gives the main_local text and ": 12", three spaces,
        // the main_cloud text and ": ?", three spaces, then the main_system text and a colon. trim
        // drops only trailing spaces.
        return buffer.toString().trim();
    }

    /***
     * 联系人备份概要信息
     *
     * @param context - 应用上下文环境
     * @param remote  - 远程信息
     * @return 用于显示的字符串
     */
    public String describeContacts(Context context, CloudCountBean remote, CloudCountBean localC, CloudCountBean cloudC) {
        String summary = "";
        // Returns an empty string when context or remote is null, and a null localC or cloudC is
        // passed on as -1. The -255 test must come first, since -255 is also not positive. The
        // message is appended with no separator.
        if (null != context && null != remote) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(buildSummary(context, null != localC ? localC.getContact() : -1, null != cloudC ? cloudC.getContact() : -1, remote.getContact()));
            if (-255L == remote.getContact()) {
                buffer.append(getResString(context, "backup_no_security"));
            } else if (0 >= remote.getContact()) {
                buffer.append(getResString(context, "backup_contact_no_message"));
            }
            summary = buffer.toString();
        }
        return summary;
    }

    /***
     * 通话记录备份概要信息
     *
     * @param context - 应用上下文环境
     * @param remote  - 远程信息
     * @return 用于显示的字符串
     */
    public String describeCallLogs(Context context, CloudCountBean remote, CloudCountBean localC, CloudCountBean cloudC) {
        String summary = "";
        // Same pattern as describeContacts, using call log values and the call log empty message.
        if (null != context && null != remote) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(buildSummary(context, null != localC ? localC.getCalllog() : -1, null != cloudC ? cloudC.getCalllog() : -1, remote.getCalllog()));
            if (-255L == remote.getCalllog()) {
                buffer.append(getResString(context, "backup_no_security"));
            } else if (0 >= remote.getCalllog()) {
                buffer.append(getResString(context, "backup_calllog_no_message"));
            }
            summary = buffer.toString();
        }
        return summary;
    }

    /***
     * 短信备份概要信息
     *
     * @param context - 应用上下文环境
     * @param remote  - 远程信息
     * @return 用于显示的字符串
     */
    public String describeMessages(Context context, CloudCountBean remote, CloudCountBean localC, CloudCountBean cloudC) {
        String summary = "";
        // Same pattern, using message values and the message empty message.
        if (null != context && null != remote) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(buildSummary(context, null != localC ? localC.getMessage() : -1, null != cloudC ? cloudC.getMessage() : -1, remote.getMessage()));
            if (-255L == remote.getMessage()) {
                buffer.append(getResString(context, "backup_no_security"));
            } else if (0 >= remote.getMessage()) {
                buffer.append(getResString(context, "backup_message_no_message"));
            }
            summary = buffer.toString();
        }
        return summary;
    }

    /***
     * 日历提醒备份概要信息
     *
     * @param context - 应用上下文环境
     * @param remote  - 远程信息
     * @return 用于显示的字符串
     */
    public String describeEvents(Context context, CloudCountBean remote, CloudCountBean localC, CloudCountBean cloudC) {
        String summary = "";
        // Same pattern, using event values and the calendar empty message.
        if (null != context && null != remote) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(buildSummary(context, null != localC ? localC.getEvent() : -1, null != cloudC ? cloudC.getEvent() : -1, remote.getEvent()));
            if (-255L == remote.getEvent()) {
                buffer.append(getResString(context, "backup_no_security"));
            } else if (0 >= remote.getEvent()) {
                buffer.append(getResString(context, "backup_calendar_no_message"));
            }
            summary = buffer.toString();
        }
        return summary;
    }

    /***
     * 浏览器备份概要信息
     *
     * @param context - 应用上下文环境
     * @param remote  - 远程信息
     * @return 用于显示的字符串
     */
    public String describeBookmarks(Context context, CloudCountBean remote, CloudCountBean localC, CloudCountBean cloudC) {
        String summary = "";
        // Same pattern, using bookmark values and the browser empty message; search counts are not
        // shown.
        if (null != context && null != remote) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(buildSummary(context, null != localC ? localC.getBookmark() : -1, null != cloudC ? cloudC.getBookmark() : -1, remote.getBookmark()));
            if (-255L == remote.getBookmark()) {
                buffer.append(getResString(context, "backup_no_security"));
            } else if (0 >= remote.getBookmark()) {
                buffer.append(getResString(context, "backup_browser_no_message"));
            }
            summary = buffer.toString();
        }
        return summary;
    }

    /***
     * 闹钟备份概要信息
     *
     * @param context - 应用上下文环境
     * @param remote  - 远程信息
     * @return 用于显示的字符串
     */
    public String describeAlarms(Context context, CloudCountBean remote, CloudCountBean localC, CloudCountBean cloudC) {
        String summary = "";
        // Same pattern, using alarm values, where a failed device lookup of -1 appears as ?.
        if (null != context && null != remote) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(buildSummary(context, null != localC ? localC.getAlarm() : -1, null != cloudC ? cloudC.getAlarm() : -1, remote.getAlarm()));
            if (-255L == remote.getAlarm()) {
                buffer.append(getResString(context, "backup_no_security"));
            } else if (0 >= remote.getAlarm()) {
                buffer.append(getResString(context, "backup_alarm_no_message"));
            }
            summary = buffer.toString();
        }
        return summary;
    }

    /***
     * 应用备份概要信息
     *
     * @param context - 应用上下文环境
     * @param remote  - 远程信息
     * @return 用于显示的字符串
     */
    public String describeApps(Context context, CloudCountBean remote, CloudCountBean localC, CloudCountBean cloudC) {
        String summary = "";
        // No message is appended here, so a zero, negative or -255 app count leaves only the bare
        // label.
        if (null != context && null != remote) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(buildSummary(context, null != localC ? localC.getApps() : -1, null != cloudC ? cloudC.getApps() : -1, remote.getApps()));
            summary = buffer.toString();
        }
        return summary;
    }
}
