/*
 * Shows the backup settings menu with three rows: app settings, local storage path and backup name
 * prefix. setupView finds the rows, fills their text through refreshTexts, then attaches the click
 * listeners. The path and prefix values are read from the AppConfig singleton, and an empty value
 * is shown as the user_no_write string. Tapping the app-settings row starts BackupSettingActivity
 * for a result.
 */
package com.mellenia.android.backup.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.ui.activity.BackupSettingActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.ItemLeftTextContentView;

public class BackupSettingFragment extends BaseV4Fragment {
    private ItemLeftTextContentView appSettingItem = null;//应用设置
    private ItemLeftTextContentView localPathItem = null;//本地存储地址
    private ItemLeftTextContentView prefixNameItem = null;//备份前缀名

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_backup_setting"), container, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupView() {
        appSettingItem = (ItemLeftTextContentView) getRView(mView, "sl_app_setting");
        localPathItem = (ItemLeftTextContentView) getRView(mView, "sl_local_path");
        prefixNameItem = (ItemLeftTextContentView) getRView(mView, "sl_prefix_name");
        setNormalBackMiddleTitleView(getRString("backup_setting"));

        // Only the path and prefix rows get zero padding; the app-settings row keeps its default.
        localPathItem.setItemPadding(0, 0);
        prefixNameItem.setItemPadding(0, 0);

        // Must run after the three lookups above. setItemText skips a null row, but
        // appSettingItem.setText would throw on null.
        refreshTexts();
        appSettingItem.setOnClickListener(appSettingClickListener);
        localPathItem.setOnClickListener(localPathClickListener);
        prefixNameItem.setOnClickListener(prefixNameClickListener);
    }

    /**
     * 刷新三个选项的文本内容
     */
    private void refreshTexts() {
        // Passes null as the content, so this row shows only its label.
        appSettingItem.setText(getRString("backup_app_setting"), null);
        setItemText(localPathItem, getResString("backup_local_path"), AppConfig.getInstance().getLocalPath());
        setItemText(prefixNameItem, getResString("backup_prefix_name"), AppConfig.getInstance().getPrefixName());
    }

    /**
     * 设置条目的文本消息
     */
    private void setItemText(ItemLeftTextContentView holder, int nameRes, String value) {
        if (holder != null) {
            if (!TextUtils.isEmpty(value)) {
                holder.setText(getString(nameRes), value);
            } else {
                holder.setText(getString(nameRes),
                        getString(getResString("user_no_write")));
            }
        }
    }

    /**
     * 点击应用设置
     */
    private View.OnClickListener appSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackupSettingActivity.launchForResult(getActivity(), 1, 1);
        }
    };

    /**
     * 点击本地存储地址
     */
    private View.OnClickListener localPathClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * 点击备份前缀名
     */
    private View.OnClickListener prefixNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
}
