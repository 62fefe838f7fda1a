/*
 * Builds a panel of entry rows that open other screens, plus a row that exports contacts to a
 * vCard file and shares it. setupData creates the progress dialog controller and the export task.
 * setupView finds each row and sets its text, icon, padding and listener, then applies two
 * visibility rules. The export action, the send button and the row's text all use the one file
 * from getVcfFile, and the text is refreshed after setup and whenever the export task completes.
 * The app market row is hidden on the first two visits in non-market builds, and both backup rows
 * are hidden when this app declares an activity ending in BackupMainFragActivity.
 */
package com.mellenia.android.backup.ui.cloud;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.ui.activity.Backup1ListFragActivity;
import com.mellenia.android.backup.ui.activity.BackupCloudLocalFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.dialog.BackupProgressDialogController;
import com.mellenia.android.backup.ui.task.ContactVcardExportRunnable;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.soundeffect.ui.activity.SoundMainFragActivity;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.mgr.SystemHelper;
import com.mellenia.android.ui.storage.StorageManager;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.ui.view.ItemLeftTextRightButtonView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发现主面板页面
 */
public class DiscoverFragment extends BaseV4Fragment {
    /** 联系人组合主页面 */
    private ItemLeftTextContentView contactGroupView = null;
    /** 云备份主页面 */
    private ItemLeftTextContentView cloudBackupView = null;
    /** 本地备份主页面 */
    private ItemLeftTextContentView localBackupView = null;
    /** 联系人工具主页面 */
    private ItemLeftTextContentView contactManagerView = null;
    /** 导出电子名片 */
    private ItemLeftTextRightButtonView vcardExportView = null;
    /** 电话陌生识别 */
    private ItemLeftTextContentView callStrangeView = null;
    /** 音效主页面 */
    private ItemLeftTextContentView soundEffectView = null;
    /** IB市场主页面 */
    private ItemLeftTextContentView appMarketView = null;
    /** 备份任务运行显示对话框 */
    private BackupProgressDialogController backupModel = null;
    /** 备份任务 */
    private ContactVcardExportRunnable backupTask = null;
    
    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name through getResLayout and inflated without attaching it
        // to the container (false).
        return inflater.inflate(getResLayout("fragment_backup_discover"), container, false);
    }

    /**
     * 查找item布局并转换
     */
    private ItemLeftTextContentView findItemView(String id) {
        // Casts whatever getRView finds under the given name, so an id whose view is not an
        // ItemLeftTextContentView fails here with a ClassCastException.
        return (ItemLeftTextContentView)getRView(mView, id);
    }
    
    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Both objects are created once and reused for every export. The callback registered here
        // is what refreshes the export row's text after each run.
        backupModel = new BackupProgressDialogController(mContext);
        backupTask = new ContactVcardExportRunnable(mContext);
        backupTask.setCallback(taskListener);
    }

    @Override
    protected void setupView() {
        // 获取显示对应Item的view
        contactGroupView = findItemView("contact_group");
        cloudBackupView = findItemView("cloud_backup");
        localBackupView = findItemView("local_backup");
        contactManagerView = findItemView("contact_manager");
        // This row is a different view type with a right-side button, so it is cast directly
        // instead of going through findItemView.
        vcardExportView = (ItemLeftTextRightButtonView)getRView(mView, "contact_vcard_export");
        callStrangeView = findItemView("call_strange");
        soundEffectView = findItemView("app_sound_effect");
        appMarketView = findItemView("app_market");
        
        mFragTitleView.setVisibility(View.GONE);
        
        // 设置显示的标题
        contactGroupView.onCreate(getRString("main_contact_title"), getRString("main_contact_title_msg"));
        // The cloud and local rows share one summary: five resource strings joined by a comma and
        // a space, with no separator after the last one.
        StringBuffer backup = new StringBuffer();
        backup.append(getRString("backup_contact")).append(", ");
        backup.append(getRString("backup_calllog")).append(", ");
        backup.append(getRString("backup_message")).append(", ");
        backup.append(getRString("backup_calendar")).append(", ");
        backup.append(getRString("backup_browser"));
        cloudBackupView.onCreate(getRString("backup_cloud_up"), backup.toString());
        localBackupView.onCreate(getRString("main_local_title"), backup.toString());
        contactManagerView.onCreate(getRString("backup_contact_manager"), getRString("backup_contact_manager_msg"));
        // The message is left null here, because refreshExportMessage fills it with the file path
        // or the no-file text. The listener handles the send button.
        vcardExportView.onCreate(getRString("backup_contact_export_vcard"), null, vcardButtonListener);
        callStrangeView.onCreate(getRString("backup_calllog_strange_identification"), getRString("backup_calllog_strange_identification_message"));
        soundEffectView.onCreate(getRString("app_name_sound_effect"), getRString("sound_effect_message"));
        appMarketView.onCreate(getRString("backup_app_market"), null);
        
        // 设置默认的图标
        contactGroupView.setIcon(getRDraw("ic_discover_brain"));
        cloudBackupView.setIcon(getRDraw("ic_discover_cloud"));
        localBackupView.setIcon(getRDraw("ic_discover_local"));
        contactManagerView.setIcon(getRDraw("ic_discover_contact"));
        vcardExportView.setIcon(getRDraw("ic_discover_vcard"));
        callStrangeView.setIcon(getRDraw("ic_tag_grey"));
        soundEffectView.setIcon(getRDraw("ic_discover_sound"));
        appMarketView.setIcon(getRDraw("ic_discover_market"));
        
        // 设置Item内边距
        contactGroupView.setItemPadding(0, 0);
        cloudBackupView.setItemPadding(0, 0);
        localBackupView.setItemPadding(0, 0);
        contactManagerView.setItemPadding(0, 0);
        vcardExportView.setButtonText(getRString("send"), 0);
        vcardExportView.setItemPadding(0, 0);
        soundEffectView.setItemPadding(0, 0);
        callStrangeView.setItemPadding(0, 0);
        
        // 显示电子名片文件信息
        refreshExportMessage();
        
        // 添加点击事件
        contactGroupView.setOnClickListener(new DiscoverListClickListener(101));
        // The contact group and app market rows share DiscoverListClickListener and differ only in
        // the list code they pass (101 and 8). The other rows use their own listeners.
        cloudBackupView.setOnClickListener(cloudClickListener);
        localBackupView.setOnClickListener(localClickListener);
        contactManagerView.setOnClickListener(contactClickListener);
        vcardExportView.setOnClickListener(vcardExportClickListener);
        callStrangeView.setOnClickListener(appMarketClickListener);
        soundEffectView.setOnClickListener(soundEffectClickListener);
        appMarketView.setOnClickListener(new DiscoverListClickListener(8));
        
        // 非市场版前两次进入时隐藏应用市场
        AppConfig config = AppConfig.getInstance();
        // The counter only advances while the row is being hidden. A stored count of 0 hides it
        // and saves 1, a count of 1 hides it and saves 2, and from 2 on the row stays visible.
        // Market builds never hide it and never touch the counter.
        if (!MelleniaAPIConfig.MARKET && config.getAppMarketShowCount() < 2) {
        	getRView(mView, "iv_app_market").setVisibility(View.GONE);
        	appMarketView.setVisibility(View.GONE);
        	config.setAppMarketShowCount(config.getAppMarketShowCount()+1);
        }
        
        // 应用内含备份主界面时隐藏云备份和本地备份入口
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // Restricting the ACTION_MAIN query to this app's own package means only activities
        // declared by this app are examined.
        intent.setPackage(mContext.getPackageName());
        List<ResolveInfo> acts = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < acts.size(); ++i) {
        	ResolveInfo info = acts.get(i);
        	String name = info.activityInfo.name;
        	// Entries without an activity name are skipped instead of failing on endsWith.
        	if (name == null) {
        		continue;
        	}
        	// A suffix match on the class name hides both backup rows and their iv_ views. The
        	// loop does not stop, so later matches just repeat the hiding.
        	if (name.endsWith("BackupMainFragActivity")) {
        		cloudBackupView.setVisibility(View.GONE);
        		localBackupView.setVisibility(View.GONE);
        		getRView(mView, "iv_cloud_backup").setVisibility(View.GONE);
        		getRView(mView, "iv_local_backup").setVisibility(View.GONE);
        	}
        }
    }

    /**
     * 获取备份vcard文件
     * @return File
     */
    private File getVcfFile() {
        // The path is the configured backup directory plus the fixed name contacts.vcf. Nothing
        // here checks or creates the file, so callers test it themselves.
        String path = AppConfig.getInstance().getBackupDir();
        path = StorageManager.joinPath(path, "contacts.vcf");
        File file = new File(path);
        return file;
    }
    
    /**
     * 刷新电子名片文件信息
     */
    private void refreshExportMessage() {
        File file = getVcfFile();
        // isFile is false both when nothing exists at the path and when a directory does, and
        // either case shows the no-file text.
        if (!file.isFile()) {
            String message = getRString("backup_contact_export_vcard_no_file");
            vcardExportView.setMessage(message);
        } else {
            vcardExportView.setMessage(file.getAbsolutePath());
        }
    }
    
    /**
     * 列表页面点击事件
     */
    private class DiscoverListClickListener implements View.OnClickListener {
        /**
         * The initial 101 is always replaced by the constructor argument.
         */
        private int listCode = 101;
        public DiscoverListClickListener(int code) {
            listCode = code;
        }
        @Override
        public void onClick(View v) {
            int type = 1;
            // Opens the list screen with type 1, this row's code and request code 65284.
            BackupListFragActivity.launchForResult(getActivity(), type, listCode, 65284);
        }
    }
    
    /**
     * 云备份列表点击事件
     */
    private View.OnClickListener cloudClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = 1;
            // The cloud and local rows open the same activity, told apart by type 1 or 2 and by
            // request codes 65280 and 65281.
            BackupCloudLocalFragActivity.start(getActivity(), type, 65280);
        }
    };
    
    /**
     * 本地备份列表点击事件
     */
    private View.OnClickListener localClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = 2;
            BackupCloudLocalFragActivity.start(getActivity(), type, 65281);
        }
    };
    
    /**
     * 联系人工具点击事件
     */
    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Backup1ListFragActivity.start(getActivity(), 105, 65282);
        }
        
    };
    
    /**
     * 导出电子名片点击事件
     */
    private View.OnClickListener vcardExportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The task is pointed at the vCard path before the confirmation appears, but it only
            // runs once the dialog's callback fires. That callback first binds the progress
            // controller to the task and then hands the task to the task runner.
            File file = getVcfFile();
            String fmt = getRString("backup_contact_export_vcard_path_format");
            backupTask.start(backupModel, file.getAbsolutePath(), null);
            MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                @Override
                public void onEvent() {
                    backupModel.start(null, backupTask);
                    MelleniaAPI.runTask(backupTask);
                }
            });
            dialog.show();
            // The format string receives the absolute target path as its only argument.
            dialog.setMessageText(String.format(fmt, file.getAbsolutePath()));
        }
    };
    
    /**
     * 发送电子名片按钮事件
     */
    private ItemLeftTextRightButtonView.OnButtonListerner vcardButtonListener
        = new ItemLeftTextRightButtonView.OnButtonListerner() {
        @Override
        public void onClick() {
            File file = getVcfFile();
            // Without an existing file there is nothing to share, so only a toast is shown.
            if (!file.isFile()) {
                String msg = getRString("backup_contact_export_vcard_no_file");
                CustomToast.showToastDuration(mContext, msg, 3);
            } else {
                // shareContent takes a list of paths; here it holds exactly the one vCard file,
                // titled with the contacts string.
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(file.getAbsolutePath());
                String title = getRString("backup_contact");
                SystemHelper.shareContent(mContext, title, paths);
            }
        }
    };
    
    /**
     * 音效主界面点击事件
     */
    private View.OnClickListener soundEffectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SoundMainFragActivity.class);
            // main_app is passed as false, and the fragment's own startActivityForResult is used
            // with request code 65285.
            intent.putExtra("main_app", false);
            startActivityForResult(intent, 65285);
        }
    };
    
    /**
     * 来电陌生人识别点击事件
     */
    private View.OnClickListener appMarketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Opens the same list activity as the contact tools row, but with code 201 and request
        	// code 65283.
        	Backup1ListFragActivity.start(getActivity(), 201, 65283);
        }
    };
    
    /**
     * 备份处理任务事件回调
     */
    private ContactVcardExportRunnable.Callback taskListener = new ContactVcardExportRunnable.Callback() {
        @Override
        public void onComplete() {
            // Runs after every export so the row shows the file path instead of the no-file text.
            refreshExportMessage();
        }
    };
}
