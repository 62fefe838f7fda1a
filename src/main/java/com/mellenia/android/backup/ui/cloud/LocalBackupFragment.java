/*
 * Backs up seven toggle-selected data categories to the path built by
 * BackupFormat.buildBackupFilePath(0), or restores them from it, with one shared progress dialog.
 * Toggles save to BackupSettings as they change and reload from it on every onResume, while backup
 * and restore read the toggles themselves. A count task fills each toggle's summary at view setup,
 * after each run finishes, and when the dialog's click stops the tasks. A restore that includes
 * messages on KitKat or later first prompts the user to make this app the default SMS app and
 * resumes from onActivityResult. Restored apps open in the installer or a market listing.
 */
package com.mellenia.android.backup.ui.cloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.backup.bean.IBAppsBean;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.config.BackupSettings;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.task.BackupCountTask;
import com.mellenia.android.backup.ui.task.BackupTask;
import com.mellenia.android.backup.ui.task.RestoreTask;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.backup.sync.AppsResultListener;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.pay.DonationPayment;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.BooleanCallback;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.ItemLeftTextRightOnOffView;
import com.mellenia.android.user.db.DonationDao;

import java.io.File;

/**
 * 本地备份主界面
 */
public class LocalBackupFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
    /** 联系人备份开关 */
    private ItemLeftTextRightOnOffView contactSwitch = null;
    /** 通话记录备份开关 */
    private ItemLeftTextRightOnOffView callLogSwitch = null;
    /** 短信备份开关 */
    private ItemLeftTextRightOnOffView messageSwitch = null;
    /** 日程安排备份开关 */
    private ItemLeftTextRightOnOffView calendarSwitch = null;
    /** 浏览器备份开关 */
    private ItemLeftTextRightOnOffView browserSwitch = null;
    /** 闹钟备份开关 */
    private ItemLeftTextRightOnOffView alarmSwitch = null;
    /** 应用备份开关 */
    private ItemLeftTextRightOnOffView appSwitch = null;
    /** 本地备份按钮 */
    private View localBackupButton = null;
    /** 还原按钮 */
    private View restoreButton = null;
    /** 捐赠支付对象 */
    private DonationPayment donationPayment = null;
    /** 备份数据统计任务 */
    private BackupCountTask cloudCountTask = null;
    /** 本地备份任务 */
    private BackupTask localBackupTask = null;
    /** 还原任务 */
    private RestoreTask restoreTask = null;
    /** 进度对话框 */
    private ProgressDialog progressDialog = null;
    /** 是否显示标题栏 */
    private boolean showTitle = false;
    
    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("fragment_backup_local"), container, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Both tasks are created once and reused. Each button press reconfigures the same instance
        // through configure before running it.
        localBackupTask = new BackupTask(mContext);
        restoreTask = new RestoreTask(mContext);
        
        // Results arrive in countCallback, which writes a summary under each toggle. The same
        // instance is run again after each backup or restore.
        cloudCountTask = new BackupCountTask(mContext, 4, countCallback);
        
        // The dialog's click listener stops both tasks and recounts the data; see
        // dialogClickListener.
        progressDialog = new ProgressDialog(mContext, dialogClickListener);
        
        // Without arguments, or without the show_title key, the title bar stays hidden.
        if (getArguments() != null) {
        	showTitle = getArguments().getBoolean("show_title", false);
        }
    }

    private ItemLeftTextRightOnOffView findSwitchView(String id) {
        // The cast fails with ClassCastException if the named view is not an on/off item.
        return (ItemLeftTextRightOnOffView)getRView(mView, id);
    }
    
    @Override
    protected void setupView() {
        // 获取显示对应Item的view
        contactSwitch = findSwitchView("sl_contact");
        callLogSwitch = findSwitchView("sl_calllog");
        messageSwitch = findSwitchView("sl_message");
        calendarSwitch = findSwitchView("sl_calendar");
        browserSwitch = findSwitchView("sl_browser");
        alarmSwitch = findSwitchView("sl_alarm");
        appSwitch = findSwitchView("sl_app");
        localBackupButton = getRView(mView, "btn_backup");
        restoreButton = getRView(mView, "btn_restore");
        
        if (showTitle) {
        	// Shows a back button and title only when show_title was passed as true; otherwise the
        	// fragment's title bar is hidden.
        	setNormalBackMiddleTitleView(getRString("main_local_title"));
        } else {
        	mFragTitleView.setVisibility(View.GONE);
        }
        
        // 捐赠对象的初始化
        donationPayment = new DonationPayment(getActivity());
        // The payment object is built from the hosting activity and reports progress in the
        // fragment's loading view. It is used later by the donation dialog.
        donationPayment.setLoadingView(mLoadView);
        
        // 设置默认显示
        contactSwitch.onInitView(0, 0, "", 0, 0);
        // Each toggle starts blank. Titles and checked state are set in onResume, and summaries
        // are set by countCallback.
        callLogSwitch.onInitView(0, 0, "", 0, 0);
        messageSwitch.onInitView(0, 0, "", 0, 0);
        calendarSwitch.onInitView(0, 0, "", 0, 0);
        browserSwitch.onInitView(0, 0, "", 0, 0);
        alarmSwitch.onInitView(0, 0, "", 0, 0);
        appSwitch.onInitView(0, 0, "", 0, 0);
        
        // 添加列表点击事件
        contactSwitch.setOnClickListener(new LocalListClickListener(1));
        // List types 1 to 7 follow the toggle order from contacts to apps. Every row opens the
        // list in mode 2 with request code 65280, which onActivityResult leaves to its default
        // branch.
        callLogSwitch.setOnClickListener(new LocalListClickListener(2));
        messageSwitch.setOnClickListener(new LocalListClickListener(3));
        calendarSwitch.setOnClickListener(new LocalListClickListener(4));
        browserSwitch.setOnClickListener(new LocalListClickListener(5));
        alarmSwitch.setOnClickListener(new LocalListClickListener(6));
        appSwitch.setOnClickListener(new LocalListClickListener(7));
        
        // Neither button acts directly. Backup first shows a countdown confirmation, and restore
        // first checks the toggles and the default SMS app.
        localBackupButton.setOnClickListener(backupButtonClickListener);
        restoreButton.setOnClickListener(restoreClickListener);
        
        // 启动备份数据检测任务
		MelleniaAPI.runTask(cloudCountTask);    
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Toggles are rebuilt from BackupSettings on every resume, so each return to the screen
        // shows the stored choices. Each listener carries its toggle's resource id, which
        // SwitchChangeListener maps back to the matching setting.
        BackupSettings settings = BackupSettings.getInstance();
        contactSwitch.onCreate(getRString("backup_contact"), settings.isContactBackup(),
                new SwitchChangeListener(getResId("sl_contact")));
        callLogSwitch.onCreate(getRString("backup_calllog"), settings.isCallLogBackup(),
                new SwitchChangeListener(getResId("sl_calllog")));
        messageSwitch.onCreate(getRString("backup_message"), settings.isMessageBackup(),
                new SwitchChangeListener(getResId("sl_message")));
        calendarSwitch.onCreate(getRString("backup_calendar"), settings.isCalendarBackup(),
                new SwitchChangeListener(getResId("sl_calendar")));
        browserSwitch.onCreate(getRString("backup_browser"), settings.isBrowserBackup(),
                new SwitchChangeListener(getResId("sl_browser")));
        alarmSwitch.onCreate(getRString("backup_alarm"), settings.isAlarmBackup(),
                new SwitchChangeListener(getResId("sl_alarm")));
        appSwitch.onCreate(getRString("backup_app"), settings.isAppBackup(),
                new SwitchChangeListener(getResId("sl_app")));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // 254 is the return from the default SMS prompt. The restore is retried only when the
        // result is OK and sBackupType is still 2, the marker set when the prompt was shown. The
        // marker is cleared before the retry; if the app is still not the default, the click
        // handler prompts again and sets it back to 2.
        case 254:
            // 结束编辑后，开始还原数据
            if (resultCode == Activity.RESULT_OK && TelephonyMessage.sBackupType == 2) {
                TelephonyMessage.sBackupType = 0;
                restoreClickListener.onClick(restoreButton);
                // 还原结束后启动捐赠
                showDonationDialog();
            }
            break;
        // 65282 is the request code openApkOrMarket uses for the installer or market. On any
        // result code, the restore task is signalled through tnotify.
        case 65282:
            if (restoreTask != null) {
                restoreTask.tnotify();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * 开始启动本地备份
     */
    private void startLocalBackup() {
        // Reads the toggles' current UI state, not BackupSettings.
        boolean backupContact = contactSwitch.isChecked();
        boolean backupCallLog = callLogSwitch.isChecked();
        boolean backupMessage = messageSwitch.isChecked();
        boolean backupCalendar = calendarSwitch.isChecked();
        boolean backupBrowser = browserSwitch.isChecked();
        boolean backupAlarm = alarmSwitch.isChecked();
        boolean backupApp = appSwitch.isChecked();
        // With every toggle off nothing happens: no task runs and no dialog appears.
        if (backupContact || backupCallLog || backupMessage || backupCalendar
                || backupBrowser || backupAlarm || backupApp) {
            // Restore also calls buildBackupFilePath(0), so both sides use the path that method
            // returns for 0.
            String outPath = BackupFormat.buildBackupFilePath(0);
            // true marks this run as a backup, so onFinished skips the restore follow-up.
            localBackupTask.configure(new BackupProgressListener(true), outPath,
                    0,
                    backupContact, backupCallLog, backupMessage, backupCalendar,
                    backupBrowser, backupAlarm, backupApp);
            MelleniaAPI.runTask(localBackupTask);
            // The task is handed to the runner first; the dialog is then shown, reset and started,
            // in that order.
            progressDialog.show();
            progressDialog.reset();
            progressDialog.begin();
        }
    }
    
    /**
     * 还原结束后判断是否需要切换回原默认短信应用
     */
    private void startRestoreFlow() {
        // This applies only on KitKat or later with an attached activity. If the default SMS
        // package saved before the restore is not this app, the switch-back screen is opened and
        // the donation prompt is skipped; otherwise the donation prompt follows directly.
        if (TelephonyMessage.isKitKat() && getActivity() != null) {
            String defaultSmsPackage = AppConfig.getInstance().getDefaultSmsPackage();
            if (!getActivity().getPackageName().equals(defaultSmsPackage)) {
                TelephonyMessage.onStartDefaultSmsPackageActivity(getActivity(), defaultSmsPackage);
                return;
            } 
        }
        // 启动捐赠对话框
        showDonationDialog();
    }
    
    /**
     * 启动捐赠对话框
     */
    private void showDonationDialog() {
        // The prompt needs server info with a donation amount above zero and no stored donation
        // for this app's name. If either check fails, the method returns silently.
        ServerInfoBean info = BaseApplication.getApplication().getServerInfo();
        if (info == null || info.getDonation() <= 0f) {
            return;
        }
        int count = DonationDao.countDonations(null, getRString("app_name"));
        if (count > 0) {
            return;
        }
        MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
            @Override
            public void onEvent() {
                // Server info is read again on confirm, so if it is missing or the amount is not
                // positive by then, no payment starts.
                ServerInfoBean info = BaseApplication.getApplication().getServerInfo();
                if (info == null || !(info.getDonation() > 0f)) {
                    return;
                }
                donationPayment.donate(info.getDonation());
            }
        });
        dialog.setCountdown(10, 0);
        dialog.show();
        dialog.setTitleText(getRString("dotation_title"));
        dialog.setMessageText(getRString("donation_body"));
    }
    
    /**
     * 本地列表点击事件
     */
    private class LocalListClickListener implements View.OnClickListener {
        /**
         * The initial 1 is always replaced by the constructor argument.
         */
        private int listType = 1;
        public LocalListClickListener(int type) {
            listType = type;
        }
        @Override
        public void onClick(View v) {
            BackupListFragActivity.launchForResult(getActivity(), 2,
                    listType, 65280);
        }
    }
    
    /**
     * 开关状态改变事件接口
     */
    private class SwitchChangeListener implements BooleanCallback {
        private int switchId = -1;
        public SwitchChangeListener(int id) {
            switchId = id;
        }
        @Override
        public void onResult(boolean isChecked) {
        	// getResId returns runtime values, which a switch cannot use as case labels, so an if
        	// chain is used. An id matching none of the seven saves nothing.
        	if (switchId == getResId("sl_contact")) {
        		BackupSettings.getInstance().setContactBackup(isChecked);
        	} else if (switchId == getResId("sl_calllog")) {
        		BackupSettings.getInstance().setCallLogBackup(isChecked);
        	} else if (switchId == getResId("sl_message")) {
        		BackupSettings.getInstance().setMessageBackup(isChecked);
        	} else if (switchId == getResId("sl_calendar")) {
        		BackupSettings.getInstance().setCalendarBackup(isChecked);
        	} else if (switchId == getResId("sl_browser")) {
        		BackupSettings.getInstance().setBrowserBackup(isChecked);
        	} else if (switchId == getResId("sl_alarm")) {
        		BackupSettings.getInstance().setAlarmBackup(isChecked);
        	} else if (switchId == getResId("sl_app")) {
        		BackupSettings.getInstance().setAppBackup(isChecked);
        	}
        }
    }

    /**
     * 本地备份按钮事件
     */
    private View.OnClickListener backupButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Backup starts only when the warning dialog's callback fires.
            String fmt = getRString("backup_marning_local");
            MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                @Override
                public void onEvent() {
                    startLocalBackup();
                }
            });
            dialog.setCountdown(5, 1);
            dialog.show();
            dialog.setMessageText(fmt);
        }
    };
    
    /**
     * 备份数据统计回调
     */
    private BackupCountTask.CountCallback countCallback = new BackupCountTask.CountCallback() {
        @Override
        public void onCountsReady(CloudCountBean bean0, CloudCountBean bean1,
                CloudCountBean bean2) {
            // 设置当前备份的数据的数量
            contactSwitch.setMessage(cloudCountTask.describeContacts(mContext, bean0, bean1, bean2), 0);
            callLogSwitch.setMessage(cloudCountTask.describeCallLogs(mContext, bean0, bean1, bean2), 0);
            messageSwitch.setMessage(cloudCountTask.describeMessages(mContext, bean0, bean1, bean2), 0);
            calendarSwitch.setMessage(cloudCountTask.describeEvents(mContext, bean0, bean1, bean2), 0);
            browserSwitch.setMessage(cloudCountTask.describeBookmarks(mContext, bean0, bean1, bean2), 0);
            alarmSwitch.setMessage(cloudCountTask.describeAlarms(mContext, bean0, bean1, bean2), 0);
            appSwitch.setMessage(cloudCountTask.describeApps(mContext, bean0, bean1, bean2), 0);
        }
    };
    
    /**
     * 还原按钮点击事件
     */
    private View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean backupContact = contactSwitch.isChecked();
            boolean backupCallLog = callLogSwitch.isChecked();
            boolean backupMessage = messageSwitch.isChecked();
            boolean backupCalendar = calendarSwitch.isChecked();
            boolean backupBrowser = browserSwitch.isChecked();
            boolean backupAlarm = alarmSwitch.isChecked();
            boolean backupApp = appSwitch.isChecked();
            if (backupContact || backupCallLog || backupMessage || backupCalendar
                    || backupBrowser || backupAlarm || backupApp) {
                // The marker is reset on every click. It becomes 2 only when the default SMS
                // prompt below is shown, and onActivityResult checks for that value on 254.
                TelephonyMessage.sBackupType = 0;
                // On KitKat or later, messages are restored here only if this app is the default
                // SMS app. Otherwise the current default is saved first so startRestoreFlow can
                // switch back later. The user is then prompted with the Android release and the
                // app name, and the restore itself is not started on this path.
                if (backupMessage && TelephonyMessage.isKitKat()
                        && !TelephonyMessage.isDefaultSmsPackage(getActivity())) {
                    String defaultPackage;
                    defaultPackage = TelephonyMessage.getDefaultSmsPackage(getActivity());
                    AppConfig.getInstance().setDefaultSmsPackage(defaultPackage);
                    // 该应用不是默认短信应用，提示更换
                    String message = String.format(
                            getString(getResString("backup_marning_restore_sms")),
                            Build.VERSION.RELEASE, 
                            getString(getResString("app_name")));
                    TelephonyMessage.sBackupType = 2;
                    TelephonyMessage.onShowDialog(getActivity(), message);
                } else {
                    // Otherwise the restore runs on the same path the backup uses, with false
                    // marking it as a restore for onFinished. Restored apps are reported to
                    // installCallback.
                    String path = BackupFormat.buildBackupFilePath(0);
                    restoreTask.configure(new BackupProgressListener(false),
                            path, 0,
                            backupContact, backupCallLog, backupMessage,
                            backupCalendar, backupBrowser, backupAlarm,
                            backupApp);
                    // 设置应用还原时的回调事件
                    restoreTask.setListener(installCallback);
                    MelleniaAPI.runTask(restoreTask);
                    progressDialog.show();
                    progressDialog.reset();
                    progressDialog.begin();
                }
            }
        }
    };
    
    /**
     * 备份进度回调
     */
    private class BackupProgressListener implements ProgressReporter.ProgressListener {
        private boolean isBackup = true;
        public BackupProgressListener(boolean backup) {
            isBackup = backup;
        }
        @Override
        public void onProgress(String text, String details,
                int percent, long nCurrent, long nMax) {
            progressDialog.setStatus(8, text);
            progressDialog.setDetail(details);
            progressDialog.refresh();
            // The counts are appended in parentheses, so text Contacts with 3 of 10 becomes
            // Contacts(3/10). The percent goes to the bar unchanged.
            progressDialog
                    .setProgressText(String.format("%s(%d/%d)", text, nCurrent, nMax));
            progressDialog.setProgress(percent);
        }
        @Override
        public void onFinished() {
            // After either task ends, the counts are refreshed so the toggle summaries match the
            // stored data.
            progressDialog.dismiss();
            if (cloudCountTask != null) {
                MelleniaAPI.runTask(cloudCountTask);
            }
            // 判断是否是还原数据
            if (!isBackup) {
                // 判断是否有短信需要还原
                if (messageSwitch.isChecked()) {
                    // Reached only for a restore with the messages toggle on at finish time.
                    // startRestoreFlow may offer to switch the SMS app back before any donation
                    // prompt.
                    startRestoreFlow();
                } else {
                    // A restore without messages goes straight to the donation check; backups skip
                    // both.
                    showDonationDialog();
                }
            }
        }
    }
    
    /**
     * 进度对话框事件
     */
    private SimpleClickListener dialogClickListener = new SimpleClickListener() {
        @Override
        public void onClick() {
            // Both tasks are stopped whichever one is running, then the counts are refreshed.
            localBackupTask.setStoped(0);
            restoreTask.setStoped(0);
            // 重新统计备份数据
            MelleniaAPI.runTask(cloudCountTask);
        }
    };
    
    /**
     * 还原应用时打开安装包或市场
     */
    public AppsResultListener installCallback = new AppsResultListener() {
        @Override
        public void onAppsLoaded(String path, IBAppsBean bean) {
            // The path and bean come from the restore task.
            openApkOrMarket(path, bean);
        }
    };
    
    /**
     * 打开APK安装，文件不存在时跳转市场
     */
    private void openApkOrMarket(String path, IBAppsBean appsBean) {
        // An existing file at path is offered to the package installer by its APK MIME type;
        // otherwise the market listing for appsBean.getPackages() is opened. Both use request code
        // 65282, which onActivityResult answers with tnotify.
        File file = new File(path);
        try {
            if (file.isFile()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                getActivity().startActivityForResult(intent, 65282);
            } else {
                Uri uri = Uri.parse("market://details?id=" + appsBean.getPackages());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivityForResult(intent, 65282);
            }
        } catch (ActivityNotFoundException e) {
            // When no activity can handle the intent, the restore task is signalled at once, as
            // onActivityResult does for 65282.
            if (restoreTask != null) {
                restoreTask.tnotify();
            }
        }
    }
}
