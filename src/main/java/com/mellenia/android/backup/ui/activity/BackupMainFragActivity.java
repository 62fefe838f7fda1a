/*
 * Hosts the backup app's four-tab main screen, creating one fragment per tab on demand and sharing
 * a snapshot of the screen when a broadcast asks for it. onCreate labels the tabs and drops the
 * fifth tab. It then initializes the configuration, settings and message backup singletons, sets
 * the cloud API credentials and registers the share receiver. onDestroy unregisters the receiver
 * and, when mMainApp is set, releases message backup. The receiver reads the cache path from
 * AppConfig and checks mCurrFragment, so it only produces a share while the cloud tab is showing.
 */
package com.mellenia.android.backup.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.backup.bean.message.MessageBackupManager;
import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.config.BackupSettings;
import com.mellenia.android.backup.ui.cloud.CloudBackupFragment;
import com.mellenia.android.backup.ui.cloud.DiscoverFragment;
import com.mellenia.android.backup.ui.cloud.LocalBackupFragment;
import com.mellenia.android.backup.ui.cloud.UserCenterFragment;
import com.mellenia.android.backup.ui.utils.CallTypeIdentifier;
import com.mellenia.android.base.BaseMainFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.cloud.api.BaseCloudApi;
import com.mellenia.android.jni.JLAuth;
import com.mellenia.android.ui.activity.SplashActivity;
import com.mellenia.android.ui.mgr.SystemHelper;
import com.mellenia.android.ui.storage.StorageManager;

import java.util.ArrayList;

public class BackupMainFragActivity extends BaseMainFragActivity {

    private CallTypeIdentifier backupHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the tabs.
        setRadioButton(mTabResList.get(0), getRDraw("ic_tab_cloud"), getRString("main_cloud"));
        // Tabs 0 to 3 line up with the fragment indices in getItemFragment: cloud, local, discover
        // and user center.
        setRadioButton(mTabResList.get(1), getRDraw("ic_tab_contact"), getRString("main_local"));
        setRadioButton(mTabResList.get(2), getRDraw("ic_tab_discover"), getRString("main_discover"));
        setRadioButton(mTabResList.get(3), getRDraw("ic_tab_mcenter"), getRString("main_mcenter"));

        RadioGroup radioGroup = (RadioGroup) getRView("rp_group");
        // The base layout holds a fifth tab view, and removing it leaves exactly the four tabs
        // configured above.
        radioGroup.removeView(getRView("ll_main_tab5"));

        // These singletons are set up before the share receiver is registered, so the receiver's
        // AppConfig.getInstance() call always comes after init.
        AppConfig.init(getApplicationContext());
        BackupSettings.init(getApplicationContext());
        MessageBackupManager.init(getApplicationContext());

        // set up the authentication token and appKey
        BaseCloudApi.setCredentials(JLAuth.token(), 1L, JLAuth.appKey());

        backupHelper = new CallTypeIdentifier(this);

        // Registered broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mellenia.android.app.backup.share.action");
        // From Android 13 (TIRAMISU) a receiver registered at runtime must declare whether it is
        // exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shareReceiver, filter);
        }

        // The splash screen is started only when mMainApp is set, and its result comes back under
        // request code 61682.
        if (mMainApp) {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            startActivityForResult(intent, 61682);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMainApp) {
            MessageBackupManager.release();
        }

        // Pairs with the unconditional registration in onCreate, so the receiver does not outlive
        // the activity.
        unregisterReceiver(shareReceiver);
    }

    /**
     * Main application initialization
     */
    @Override
    protected void onStartMainApp() {
        super.onStartMainApp();

        // Calls into the helper created in onCreate after the base startup work has run.
        backupHelper.fetchTypesIfEmpty();
    }

    @Override
    public BaseV4Fragment getItemFragment(int index) {

        BaseV4Fragment result = null;
        // Indices 0 to 3 match the tab order. Any other index, such as -1 or 4, falls back to a
        // new LocalBackupFragment, so the method never returns null.
        switch (index) {
            case 0:
                result = new CloudBackupFragment();
                break;
            case 1:
                result = new LocalBackupFragment();
                break;
            case 2:
                result = new DiscoverFragment();
                break;
            case 3:
                result = new UserCenterFragment();
                break;
            default:
                result = new LocalBackupFragment();
                break;
        }

        return result;
    }

    /**
     * This screen has no right-side title action, so both title hooks are left empty.
     */
    @Override
    public void onShowNormalTitleRight() {

    }

    @Override
    public void onShowCancelTitleRight() {

    }

    /**
     * Shares a snapshot of the main view with the backup counts.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object extra = intent.getSerializableExtra("object");
            // Broadcasts whose "object" extra is missing or of another type are ignored.
            if (extra instanceof CloudCountBean) {
                CloudCountBean countBean = (CloudCountBean) extra;
                // The snapshot is only taken while the cloud tab is the current fragment, because
                // the text reports that tab's counts.
                if (mCurrFragment instanceof CloudBackupFragment) {
                    // Fills the format with the contact, call log and message counts in that
                    // order; counts of 12, 30 and 5 are passed as "12", "30" and "5".
                    String strContent = String.format(
                            getRString("backup_share_total_format"),
                            String.valueOf(countBean.getContact()),
                            String.valueOf(countBean.getCalllog()),
                            String.valueOf(countBean.getMessage()));
                    String path = StorageManager.joinPath(AppConfig.getInstance().getCachePath(), "share_backup.jpg");
                    View view = findViewById(getResId("ll_main"));
                    // Sharing only goes ahead when the root view was found and was written to the
                    // cache file; a failed save shares nothing.
                    if (view != null && SystemHelper.saveViewToFile(view, path)) {
                        ArrayList<String> imagePathList = new ArrayList<String>();
                        imagePathList.add(path);
                        SystemHelper.shareContent(context, strContent, imagePathList);
                    }
                }
            }
        }
    };

}
