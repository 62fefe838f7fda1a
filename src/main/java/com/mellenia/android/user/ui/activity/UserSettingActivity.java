/*
 * Builds a settings screen with rows for account management, cache size with a clear action, a
 * toggle for loading photos without Wi-Fi, and an about page. During setup a FileManager starts
 * measuring the app cache folder, and its statistics listener posts the formatted size onto the
 * clear-cache row. Confirming the clear dialog deletes that folder; when deletion stops or
 * finishes, the cache path is reinitialised and measuring starts again. The photo toggle flips a
 * flag in MelleniaAPIConfig and copies it into HttpFileCacheWork. updateView re-reads the user
 * info and that flag on every call, including after returning from account management.
 */
package com.mellenia.android.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.common.FileManager;
import com.android.common.FileUtils;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.ui.activity.AboutActivity;
import com.mellenia.android.ui.dialog.XAlertDialog;
import com.mellenia.android.ui.listener.OnXClickListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.ui.view.ItemLeftTextRightOnOffView;

/**
 * user setting
 */
public class UserSettingActivity extends BaseMResActivity {
    /**
     * Request code used to open account settings; onActivityResult refreshes the rows on it.
     */
    private static final int REQ_ACCOUNT_MGR = 0x0;

    private HeadTitleView mTitleView = null;
    private ItemLeftTextRightContentView mAccountMgr = null;
    private ItemLeftTextRightContentView mClearCache = null;
    private ItemLeftTextRightOnOffView m2g3gPhoto = null;
    private ItemLeftTextContentView mAbout = null;
    /**
     * Runs the folder measuring and deleting; created in setupView and released in onDestroy.
     */
    private FileManager mFileMgr = null;
    /**
     * Created on the first clear-cache click and reused after that.
     */
    private XAlertDialog mCacheDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResLayout("activity_user_setting"));

        setupView();
    }

    private void setupView() {
        mFileMgr = new FileManager();

        // TitleView
        mTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
        mAccountMgr = (ItemLeftTextRightContentView) findViewById(getResId("sl_account_mgr"));
        mClearCache = (ItemLeftTextRightContentView) findViewById(getResId("sl_clear_cache"));
        m2g3gPhoto = (ItemLeftTextRightOnOffView) findViewById(getResId("sl_no_wifi_photo"));
        mAbout = (ItemLeftTextContentView) findViewById(getResId("sl_about"));

        // Setting
        mTitleView.setTitle(getResString("setting"));
        mTitleView.setButtonLeft(null, 0);
        mTitleView.showTitleStyle(1);
        mTitleView.setListener(mBackListener);

        mClearCache.onCreate(getString(getResString("clear_cache")), null);
        mAbout.onCreate(getString(getResString("about_title")), null);
        mAccountMgr.setOnClickListener(mAccountListener);
        mClearCache.setOnClickListener(mClearCacheListener);
        m2g3gPhoto.setOnClickListener(m2G3GPhotoListener);
        mAbout.setOnClickListener(mAboutListener);

        // view
        updateView();

        // The row shows a size only once mStatisticsFolderListener.onResult reports one.
        mFileMgr.onStartStatisticsFolder(mStatisticsFolderListener, BaseApplication.getApplication().getAppCachePath());

        // Pushes the saved flag into HttpFileCacheWork at start so image loading matches the
        // toggle shown.
        HttpFileCacheWork.set2G3GPhoto(MelleniaAPIConfig.getInstance().is2G3GPhoto());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the FileManager after the base teardown, so its listeners do not keep updating
        // this screen.
        mFileMgr.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes for any resultCode, including a cancelled return, so a renamed account shows
        // up.
        switch (requestCode) {
            case REQ_ACCOUNT_MGR: {
                updateView();
            } break;
        }
    }

    /**
     * Without user info the account row gets an empty right-hand text; otherwise updateWriteView
     * fills it.
     */
    private void updateView() {
        UserInfoBean info = BaseApplication.getApplication().getUserInfo();
        if (info != null) {
            updateWriteView(mAccountMgr, getResString("user_account_setting"), info.getUserName());
        } else {
            mAccountMgr.setText(getString(getResString("user_account_setting")), "");
        }

        // 2g3G
        boolean open = MelleniaAPIConfig.getInstance().is2G3GPhoto();
        m2g3gPhoto.onCreate(getString(getResString("no_wifi_no_photo")), open);
    }

    /**
     * labelId is a string resource id; an empty txt shows the user_no_write string instead, so an
     * empty user name gets the placeholder.
     */
    private void updateWriteView(ItemLeftTextRightContentView view, int labelId, String txt) {
        if (view == null) {
            return;
        }

        if (!TextUtils.isEmpty(txt)) {
            view.setText(getString(labelId), txt);
        } else {
            view.setText(getString(labelId), getString(getResString("user_no_write")));
        }
    }

    /**
     * 跳转帐号管理
     */
    private View.OnClickListener mAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), UserAccountSettingActivity.class);
            startActivityForResult(intent, REQ_ACCOUNT_MGR);
        }
    };

    /**
     * 清除缓存
     */
    private View.OnClickListener mClearCacheListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCacheDlg == null) {
                mCacheDlg = new XAlertDialog(UserSettingActivity.this, new OnXClickListener() {
                    @Override
                    public void onOK() {
                        // The third argument to onStartDeleteFolder is passed as true; the
                        // listener then refreshes the size shown.
                        mFileMgr.onStartDeleteFolder(mDeleteFolderListener, BaseApplication.getApplication().getAppCachePath(), true);
                    }
                });
            }
            mCacheDlg.show();
            // The message is set again after show on every click.
            mCacheDlg.setMessage(getString(getResString("clear_cache_data")));

        }
    };

    /**
     * 2g or 3g是否用图片
     */
    private View.OnClickListener m2G3GPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads, inverts and stores the flag, then sends the stored value on and redraws the
            // row, so config, image loader and toggle agree.
            boolean tmp = MelleniaAPIConfig.getInstance().is2G3GPhoto();
            MelleniaAPIConfig.getInstance().setG3GPhoto(!tmp);
            HttpFileCacheWork.set2G3GPhoto(MelleniaAPIConfig.getInstance().is2G3GPhoto());

            updateView();
        }
    };

    /**
     * 关于
     */
    private View.OnClickListener mAboutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AboutActivity.onStartActivity(UserSettingActivity.this);
        }
    };

    /**
     * 文件夹统计监听
     */
    private FileManager.FolderStatisticsListener mStatisticsFolderListener = new FileManager.FolderStatisticsListener() {

        @Override
        public void onResult(int nFolderCount, int nFileCount, final long nTotalFileSize) {
            // Posting onto mClearCache runs the text update on that view's thread; nTotalFileSize
            // is final so the Runnable can capture it.
            mClearCache.post(new Runnable() {
                @Override
                public void run() {
                    mClearCache.onCreate(getString(getResString("clear_cache")), FileUtils.FormetFileSize(nTotalFileSize));
                }
            });
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * 文件夹删除监听器
     */
    private FileManager.FolderDeleteListener mDeleteFolderListener = new FileManager.FolderDeleteListener() {

        @Override
        public void onStop() {
            // onStop and onFinish both reinitialise the cache path before measuring again, so the
            // row shows the new size however deletion ended.
            BaseApplication.getApplication().initCachePath();
            mFileMgr.onStartStatisticsFolder(mStatisticsFolderListener,
                    BaseApplication.getApplication().getAppCachePath());
        }

        @Override
        public void onResult(boolean success, String szPath) {
        }

        @Override
        public void onFinish() {
            BaseApplication.getApplication().initCachePath();
            mFileMgr.onStartStatisticsFolder(mStatisticsFolderListener,
                    BaseApplication.getApplication().getAppCachePath());
        }
    };
}
