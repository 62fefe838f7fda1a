/*
 * Shows a settings screen with two on/off rows tied to stored preferences: whether system apps are
 * shown and whether apps are backed up to the SD card. setupView finds both rows by resource name,
 * starts each switch at its current PreferenceCache value, and gives it a callback that writes the
 * new value back when the switch changes.
 */
package com.mellenia.android.backup.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.cache.PreferenceCache;
import com.mellenia.android.ui.listener.BooleanCallback;
import com.mellenia.android.ui.view.ItemLeftTextRightOnOffView;

/**
 * 应用程序设置界面
 */
public class AppSettingFragment extends BaseV4Fragment {
    private ItemLeftTextRightOnOffView showSystemAppItem = null;//显示系统应用
    private ItemLeftTextRightOnOffView localBackupItem = null;//备份到本地

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_backup_app_setting"), container, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupView() {
        // If a lookup returns null, the cast still succeeds and the failure appears as a
        // NullPointerException at the onCreate calls below.
        showSystemAppItem = (ItemLeftTextRightOnOffView) getRView(mView, "sl_show_system_app");
        localBackupItem = (ItemLeftTextRightOnOffView) getRView(mView, "sl_local_backup_app_to_sd");
        setNormalBackMiddleTitleView(getRString("backup_app_setting"));

        showSystemAppItem.onCreate(getRString("backup_show_system_app"),
                PreferenceCache.isShowSystemApp(), systemAppListener);
        localBackupItem.onCreate(getRString("backup_local_app_local"),
                PreferenceCache.isBackupAppToSd(), localBackupListener);
    }

    /**
     * 设置是否显示系统应用
     */
    private BooleanCallback systemAppListener = new BooleanCallback() {
        @Override
        public void onResult(boolean enable) {
            // Each change is written straight through; the fragment keeps no copy of the value.
            PreferenceCache.setShowSystemApp(enable);
        }
    };

    /**
     * 设置是否备份到SD卡
     */
    private BooleanCallback localBackupListener = new BooleanCallback() {
        @Override
        public void onResult(boolean enable) {
            PreferenceCache.setBackupAppToSd(enable);
        }
    };
}
