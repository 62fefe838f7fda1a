/*
 * Builds the user-center screen: a profile header view plus three rows that open the account page,
 * backup settings and the dotation list. The header's login, register and account actions start
 * activities from this fragment with request codes 0, 1 and 2. onActivityResult refreshes the
 * header for those three codes. A broadcast receiver is registered in setupView and unregistered
 * in onDestroyView. It refreshes the header when a login-success action arrives, as onResume also
 * does, but both only while the application holds user info.
 */
package com.mellenia.android.backup.ui.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.backup.ui.activity.BackupSettingActivity;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.user.ui.account.DonationListFragment;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;
import com.mellenia.android.user.ui.activity.UserLoginActivity;
import com.mellenia.android.user.ui.activity.UserRegisterActivity;
import com.mellenia.android.user.ui.view.UserMyCenterView;

public class UserCenterFragment extends BaseV4Fragment {

    private UserMyCenterView userCenterView = null;
    private ItemLeftTextContentView settingItem = null;
    private ItemLeftTextContentView backupSettingItem = null;
    private ItemLeftTextContentView dotationItem = null;

    /**
     * Header callbacks: register and login use request codes 1 and 0, and tapping the image or the
     * user-setting entry both open the account screen with type 2 through openAccountFragment.
     */
    private UserMyCenterView.UserListener userListener = new UserMyCenterView.UserListener() {
        @Override
        public void onRegister() {
            Intent intent = new Intent(mContext, UserRegisterActivity.class);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onLogin() {
            Intent intent = new Intent(mContext, UserLoginActivity.class);
            startActivityForResult(intent, 0);
        }

        @Override
        public void onImage() {
            openAccountFragment();
        }

        @Override
        public void onUserSetting() {
            openAccountFragment();
        }
    };

    /**
     * The setting row opens the same account activity as openAccountFragment but with type 3; both
     * use request code 2, so onActivityResult refreshes the header after either one.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, UserAccountFragActivity.class);
            intent.putExtra("type", 3);
            startActivityForResult(intent, 2);
        }
    };

    private View.OnClickListener backupSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackupSettingActivity.launchForResult(getActivity(), 0, 3);
        }
    };

    private View.OnClickListener dotationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DonationListFragment.openDonationList(getActivity(), 4);
        }
    };

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("fragment_user_mcenter"), container, false);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupView() {
        // Views are looked up by resource name in mView, so setupView depends on setupContentView
        // having inflated fragment_user_mcenter first.
        userCenterView = (UserMyCenterView) getRView(mView, "user_center");
        settingItem = (ItemLeftTextContentView) getRView(mView, "sl_setting");
        backupSettingItem = (ItemLeftTextContentView) getRView(mView, "sl_backup_setting");
        dotationItem = (ItemLeftTextContentView) getRView(mView, "sl_dotation");
        mFragTitleView.setVisibility(View.GONE);
        settingItem.onCreate(getRString("setting"), null);
        backupSettingItem.onCreate(getRString("backup_setting"), null);
        dotationItem.onCreate(getRString("dotation_title"), null);
        settingItem.setOnClickListener(accountClickListener);
        backupSettingItem.setOnClickListener(backupSettingClickListener);
        dotationItem.setOnClickListener(dotationClickListener);
        userCenterView.setListener(userListener);

        // This registration is paired with unregisterReceiver in onDestroyView; unregistering a
        // receiver that was never registered throws IllegalArgumentException, so the two sides
        // must move together.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mellenia.android.core.userlogin.succ.action");
        mContext.registerReceiver(loginReceiver, filter);
    }

    /**
     * Refreshes the header when the login-success action arrives, and skips the refresh while the
     * application holds no user info.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(BaseApplication.getApplication().getUserInfo() != null){
                userCenterView.updateView();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resuming refreshes the header too, which covers a login or account change made while
        // this fragment was off screen, again only when user info exists.
        if(BaseApplication.getApplication().getUserInfo() != null){
            userCenterView.updateView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(loginReceiver != null){
            mContext.unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login (0), register (1) and account (2) results all refresh the header regardless of
        // resultCode or user info; any other request code is ignored.
        switch (requestCode){
            case 0:
            case 1:
            case 2:
                userCenterView.updateView();
                break;
        }
    }

    /**
     * Opens the account activity with type 2 under request code 2; the header's image and
     * user-setting callbacks both use it.
     */
    private void openAccountFragment() {
        Intent intent = new Intent(mContext, UserAccountFragActivity.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 2);
    }
}
