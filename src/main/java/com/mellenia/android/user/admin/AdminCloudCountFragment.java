/*
 * Shows how many items of each kind the signed-in user has stored in the cloud, in seven
 * label/value rows, with a loading view covering them while the request runs. setupView finds the
 * rows, binds them with empty values, wires the loading view's retry and login callbacks, and
 * starts the fetch. A response tagged 257 is parsed into countBean and bound to the rows. A
 * failure shows either a not-logged-in message or a network-error message. Logging in from that
 * message goes through UserLoginActivity, and onActivityResult fetches again when the login
 * succeeded.
 */
package com.mellenia.android.user.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.CloudAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.api.parse.CloudParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

public class AdminCloudCountFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
    private LoadingMessageView loadingView = null;
    private ItemLeftTextRightContentView contactItem = null;
    private ItemLeftTextRightContentView callLogItem = null;
    private ItemLeftTextRightContentView messageItem = null;
    private ItemLeftTextRightContentView calendarItem = null;
    private ItemLeftTextRightContentView browserItem = null;
    private ItemLeftTextRightContentView alarmItem = null;
    private ItemLeftTextRightContentView appItem = null;
    /**
     * Stays null until the first successful response, and while it is null bindCounts shows every
     * row with an empty value.
     */
    private CloudCountBean countBean = null;
    /**
     * Retry runs the whole fetch again. Login opens the login screen with request code 1025, the
     * code onActivityResult checks for.
     */
    private LoadingMessageView.OnClickListener msgListener = new LoadingMessageView.OnClickListener() {
        @Override
        public void onClick() {
            AdminCloudCountFragment.this.loadCloudCount();
        }

        @Override
        public void onLogin() {
            AdminCloudCountFragment.this.requireLogin(1025);
        }
    };
    private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object object, Object object2, String result) {
            // The tag is the 257 that loadCloudCount gives to CommonHttpHandler, and responses
            // with any other tag are ignored.
            switch (((Integer) object).intValue()) {
                case 257:
                    // The loading view is hidden before binding so that the new counts are
                    // visible.
                    AdminCloudCountFragment.this.loadingView.onHideView();
                    AdminCloudCountFragment.this.countBean = CloudParseAPI.getCount(result);
                    AdminCloudCountFragment.this.bindCounts();
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onHttpFailed(Object object, Object object2, int errorCode, String result) {
            switch (((Integer) object).intValue()) {
                case 257:
                    // 2100 or a missing user means the session is not logged in
                    if (errorCode == 2100 || BaseApplication.getApplication().getUserInfo() == null) {
                        AdminCloudCountFragment.this.loadingView.onCheckNoLoginMsgView();
                        return;
                    } else {
                        // Any other error, while a user is present, shows the network-error view,
                        // and tapping it retries through msgListener.onClick.
                        AdminCloudCountFragment.this.loadingView.onShowNetErrorMsgView();
                        return;
                    }
                default:
                    return;
            }
        }
    };

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("activity_admin_backup_cloud_count"), container, false);
    }

    /**
     * The view found under the given resource name is cast, so a name that resolves to a different
     * view type throws ClassCastException.
     */
    private ItemLeftTextRightContentView findItemView(String typeValue) {
        return (ItemLeftTextRightContentView) getRView(this.mView, typeValue);
    }

    @Override
    protected void setupView() {
        this.loadingView = (LoadingMessageView) getRView(this.mView, "load_msg_view");
        this.contactItem = findItemView("sl_contact");
        this.callLogItem = findItemView("sl_calllog");
        this.messageItem = findItemView("sl_message");
        this.calendarItem = findItemView("sl_calendar");
        this.browserItem = findItemView("sl_browser");
        this.alarmItem = findItemView("sl_alarm");
        this.appItem = findItemView("sl_app");
        // 8 is View.GONE, so the fragment's title bar is hidden.
        this.mFragTitleView.setVisibility(8);
        // Binding before the fetch fills every label at once, with blank values because countBean
        // is still null.
        bindCounts();
        // The listener is set before the fetch so that any message view shown after a failure has
        // retry and login callbacks.
        this.loadingView.setMsgListener(this.msgListener);
        loadCloudCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1025:
                // A null user means the login screen returned without signing in, so the
                // not-logged-in message stays. Only result -1 (Activity.RESULT_OK) with a user
                // present triggers a refetch, and any other result leaves the view unchanged.
                if (BaseApplication.getApplication().getUserInfo() == null) {
                    this.loadingView.onCheckNoLoginMsgView();
                    return;
                } else if (resultCode == -1) {
                    loadCloudCount();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The loading view is shown first, then the request goes out with tag 257, the value both
     * callbacks in resultListener switch on.
     */
    private void loadCloudCount() {
        this.loadingView.onShowLoadView();
        CloudAPI.getCloudCount(new CommonHttpHandler(this.mContext, false, 257, null, this.resultListener));
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
    }

    private void requireLogin(int requestCode) {
        startActivityForResult(new Intent(this.mContext, UserLoginActivity.class), requestCode);
    }

    /**
     * Each row gets its localized label and, once countBean exists, the value for one key; for
     * example, getValue("contact") returning 12 shows "12". The calendar row reads key "event" and
     * the browser row reads key "bookmark".
     */
    private void bindCounts() {
        this.contactItem.setText(getRString("admin_contact"), this.countBean != null ? String.valueOf(this.countBean.getValue("contact")) : "");
        this.callLogItem.setText(getRString("admin_calllog"), this.countBean != null ? String.valueOf(this.countBean.getValue("calllog")) : "");
        this.messageItem.setText(getRString("admin_message"), this.countBean != null ? String.valueOf(this.countBean.getValue("message")) : "");
        this.calendarItem.setText(getRString("admin_event"), this.countBean != null ? String.valueOf(this.countBean.getValue("event")) : "");
        this.browserItem.setText(getRString("admin_browser"), this.countBean != null ? String.valueOf(this.countBean.getValue("bookmark")) : "");
        this.alarmItem.setText(getRString("admin_alarm"), this.countBean != null ? String.valueOf(this.countBean.getValue("alarm")) : "");
        this.appItem.setText(getRString("admin_app"), this.countBean != null ? String.valueOf(this.countBean.getValue("app")) : "");
    }
}
