/*
 * Shows the cloud-backup summary. onResume first checks server status and login, then
 * msgListener.onClick sends three separate HTTP requests: the call-log, message and bookmark
 * summaries. Their replies all arrive in httpListener, told apart by the ids 258, 259 and 260. The
 * call-log reply starts a fourth request, 257, for the contact behind the most-called number.
 * retryCount is shared by all of these paths: it is reset before each round and raised by empty
 * replies and by failures, and a failure that brings it to 3 switches to the network-error view.
 */
package com.mellenia.android.backup.ui.overview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.ui.list.BaseBackupSummaryFragment;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.BrowserApi;
import com.mellenia.android.cloud.api.CalllogCloudApi;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.backup.parse.BrowserParser;
import com.mellenia.android.backup.parse.CalllogParser;
import com.mellenia.android.backup.parse.ContactHttpQuery;
import com.mellenia.android.backup.parse.MessageParser;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

public class CloudOverviewFragment extends BaseBackupSummaryFragment implements MelleniaAPIUtils.Defs
{
    @Override
    protected void setupData(Bundle savedInstanceState)
    {
        // The three overview variants set contactId to 0 (local), 1 (this one) and 2 (file).
        contactId = 1;
    }

    @Override
    protected void setupView()
    {
        super.setupView();
        // Callbacks from the load view go to msgListener, so a retry reruns all three summary
        // requests and a login action goes through requestLogin.
        mLoadView.setMsgListener(msgListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ServerInfoBean serverInfo = BaseApplication.getApplication().getServerInfo();

        // Only the first matching check applies. A status of 1 shows the upgrade view even when
        // the version check would also match, and a null serverInfo skips both server checks and
        // falls through to the login check.
        if(serverInfo != null && serverInfo.getStatus() == 1)
        {
            mLoadView.onShowUpgradeMsgView();
        }
        else if(serverInfo != null && serverInfo.getVersion() > 3)
        {
            mLoadView.onShowVersionLowMsgView();
        }
        else if(BaseApplication.getApplication().getUserInfo() == null)
        {
            resetViews();
            mLoadView.onCheckNoLoginMsgView();
        }
        else if(mLoadView.getVisibility() == View.VISIBLE)
        {
            // A reload happens only while the load view is visible; otherwise onResume leaves the
            // current content as it is.
            mLoadView.onShowLoadView();
            msgListener.onClick();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        //移除网络请求
        MelleniaAPI.removeTask("/api/CloudContact/GetContactDetailByNumber");
        MelleniaAPI.removeTask("/api/CloudCalllog/GetContactGroup");
        MelleniaAPI.removeTask("/api/CloudMessage/GetContactGroup");
        MelleniaAPI.removeTask("/api/CloudBrowser/GetContactGroup");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1025: // 登录请求
                // For request 1025, a user who is still not logged in sees the no-login view
                // whatever the result code. A logged-in user gets a reload only on RESULT_OK, so a
                // cancelled login changes nothing.
                if(BaseApplication.getApplication().getUserInfo() == null)
                {
                    mLoadView.onCheckNoLoginMsgView();
                }
                else
                {
                    if(resultCode == Activity.RESULT_OK)
                    {
                        msgListener.onClick();
                    }
                }
                break;
        }
    }

    /**
     * Starts the login screen only when no user is stored, and the result comes back through
     * onActivityResult with code 1025. If a user already exists, this call does nothing.
     */
    private void requestLogin()
    {
        if(BaseApplication.getApplication().getUserInfo() == null)
        {
            mLoadView.onCheckNoLoginMsgView();

            Intent intent = new Intent(mContext, UserLoginActivity.class);
            startActivityForResult(intent, 1025);
        }
    }

    @Override
    protected void showEditMode()
    {
        // Here showEditMode requests the call-log summary, id 258. Without a logged-in user no
        // request goes out and retryCount is left untouched.
        if(BaseApplication.getApplication().getUserInfo() != null)
        {
            CalllogCloudApi.getContactGroup(new CommonHttpHandler(mContext, 258, null, httpListener));
        }
    }

    @Override
    protected void refreshModeView()
    {
        if(BaseApplication.getApplication().getUserInfo() != null)
        {
            // As with the call-log request, the message (259) and bookmark (260) summaries are
            // requested only for a logged-in user.
            CloudMessageApi.getContactGroup(new CommonHttpHandler(mContext, 259, null, httpListener));
        }
    }

    @Override
    protected void loadRecent()
    {
        if(BaseApplication.getApplication().getUserInfo() != null)
        {
            BrowserApi.getContactGroup(new CommonHttpHandler(mContext, 260, null, httpListener));
        }
    }

    private void loadContactDetail(CalllogBean calllogBean)
    {
        // The number is both the request parameter and the handler tag, so the 257 reply knows
        // which number the returned ContactBean belongs to. A missing user, bean or number skips
        // the request.
        if(BaseApplication.getApplication().getUserInfo() != null && calllogBean != null && !TextUtils.isEmpty(calllogBean.getNumber()))
        {
            CloudContactApi.getContactDetailByNumber(new CommonHttpHandler(mContext, 257, calllogBean.getNumber(), httpListener), calllogBean.getNumber());
        }
    }

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener()
    {
        @Override
        public void onHttpSuccess(Object what, Object tag, String content)
        {
            // what is the integer id given to CommonHttpHandler. tag is its third argument, which
            // is null except for request 257.
            switch ((Integer) what)
            {
                case 257: // 联系人详情
                    ContactBean contactBean = ContactHttpQuery.parseContact(content);
                    if(contactBean != null)
                    {
                        String number = (String) tag;
                        contactInfoView.setContact(number, contactBean);
                    }
                    break;
                case 258: // 通话记录汇总
                    String jsonMax = BaseParseAPI.getString("call_max", content);
                    String jsonLast = BaseParseAPI.getString("call_last", content);
                    String jsonInMax = BaseParseAPI.getString("max_in", content);
                    String jsonOutMax = BaseParseAPI.getString("max_out", content);

                    // calllogBean holds the most-called entry and is kept for loadContactDetail
                    // once all four slots are filled. Slots 2, 5, 4 and 3 are the same
                    // most-frequent, last, most-incoming and most-outgoing call slots that the
                    // other variants fill.
                    CalllogBean calllogBean = CalllogParser.parseCalllog(jsonMax);
                    onItemClick(2, CalllogParser.parseCalllog(jsonMax));
                    onItemClick(5, CalllogParser.parseCalllog(jsonLast));
                    onItemClick(4, CalllogParser.parseCalllog(jsonInMax));
                    onItemClick(3, CalllogParser.parseCalllog(jsonOutMax));

                    // A reply with all four fields empty counts as a failed attempt: retryCount
                    // rises and message 32 is posted. Only onHttpFailed compares retryCount with
                    // 3.
                    if(TextUtils.isEmpty(jsonMax) && TextUtils.isEmpty(jsonLast) && TextUtils.isEmpty(jsonInMax) && TextUtils.isEmpty(jsonOutMax))
                    {
                        retryCount++;
                        messageHandler.sendEmptyMessage(32);
                    }

                    // This runs even after an empty reply. loadContactDetail itself skips the
                    // request when the parsed bean or its number is empty.
                    loadContactDetail(calllogBean);
                    break;
                case 259: // 短信汇总
                    String jsonMaxMsg = BaseParseAPI.getString("conv_max", content);
                    String jsonLastMsg = BaseParseAPI.getString("conv_last", content);
                    String jsonMaxReceive = BaseParseAPI.getString("max_in", content);
                    String jsonMaxSend = BaseParseAPI.getString("max_sent", content);

                    // Slots 6, 9, 7 and 8 take the most messages, the last conversation, the most
                    // sent and the most received, as in the local variant. max_sent feeds slot 7
                    // and max_in feeds slot 8.
                    onItemClick(6, MessageParser.parseConversation(jsonMaxMsg));
                    onItemClick(9, MessageParser.parseConversation(jsonLastMsg));
                    onItemClick(7, MessageParser.parseConversation(jsonMaxSend));
                    onItemClick(8, MessageParser.parseConversation(jsonMaxReceive));

                    if(TextUtils.isEmpty(jsonMaxMsg) && TextUtils.isEmpty(jsonLastMsg) && TextUtils.isEmpty(jsonMaxReceive) && TextUtils.isEmpty(jsonMaxSend))
                    {
                        retryCount++;
                        messageHandler.sendEmptyMessage(32);
                    }
                    break;
                case 260: // 浏览器书签汇总
                    String jsonVisited = BaseParseAPI.getString("max", content);
                    String jsonLastVisit = BaseParseAPI.getString("last", content);
                    // Slot 10 takes the most-visited bookmark and slot 11 the last visited one.
                    onItemClick(10, BrowserParser.parseBookmark(jsonVisited));
                    onItemClick(11, BrowserParser.parseBookmark(jsonLastVisit));

                    if(TextUtils.isEmpty(jsonVisited) && TextUtils.isEmpty(jsonLastVisit))
                    {
                        retryCount++;
                        messageHandler.sendEmptyMessage(32);
                    }
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object what, Object tag, int statusCode, String errorInfo)
        {
            // Only the three summary requests count failures; a failed 257 contact lookup is
            // ignored. Example: three failed summaries in one round give retryCount 1, 2, 3, and
            // the third shows the net-error view. An empty call-log reply followed by two failures
            // also reaches 3 on the second failure.
            switch ((Integer) what)
            {
                case 258:
                case 259:
                case 260:
                    retryCount++;
                    if(retryCount >= 3)
                    {
                        mLoadView.onShowNetErrorMsgView();
                    }
                    break;
            }
        }
    };

    private LoadingMessageView.OnClickListener msgListener = new LoadingMessageView.OnClickListener()
    {
        @Override
        public void onClick()
        {
            // Resetting retryCount before the requests limits the threshold of 3 to this round.
            // The three requests are independent, so their replies can arrive in any order.
            retryCount = 0;
            showEditMode();
            refreshModeView();
            loadRecent();
        }

        @Override
        public void onLogin()
        {
            requestLogin();
        }
    };
}
