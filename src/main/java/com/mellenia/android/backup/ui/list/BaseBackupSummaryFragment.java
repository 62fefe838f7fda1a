/*
 * Builds a per-contact summary screen with a contact card and three sections, calls, messages and
 * browser history, whose item views start hidden and are revealed as results arrive. Subclasses
 * compute statistics with accumulateBean and countKey, choose the top entry with sendMostFrequent,
 * or post beans directly with onItemClick. Everything they produce goes through messageHandler,
 * where each what code fills one fixed item view and its label, and code 32 shows a no-data view
 * once retryCount reaches 3. LoadRunnable picks one of three abstract hooks by load type. Tapping
 * an item opens BackupDetailFragActivity with contactId, a section number and that item's bean.
 */
package com.mellenia.android.backup.ui.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseContactInfoView;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;

import java.util.Map;

public abstract class BaseBackupSummaryFragment extends BaseV4ContextMenuPageFragment {
    // 是否已经加载过
    protected boolean loaded = false;

    /**
     * Monitor used only by waitFor, which blocks the calling thread on it for up to the given
     * time.
     */
    private Object lock = new Object();

    /**
     * 重试
     */
    protected int retryCount = 0;

    /**
     * Passed to BackupDetailFragActivity by all three click listeners.
     */
    protected int contactId = 0;

    // 联系人视图
    private View contactInfoLayout = null;
    protected BaseContactInfoView contactInfoView = null;

    // 最大、最近的电话联系人/历史
    private BaseBackupItemView callMaxOutInView = null;
    private BaseBackupItemView callMaxOutView = null;
    private BaseBackupItemView callMaxInView = null;
    private BaseBackupItemView callRecentView = null;

    // 最大、最近的短信联系人、短信对话
    private BaseBackupItemView messageMaxOutInView = null;
    private BaseBackupItemView messageMaxOutView = null;
    private BaseBackupItemView messageMaxInView = null;
    private BaseBackupItemView messageRecentView = null;

    // 最大、最近的浏览历史
    private BaseBackupItemView browserMaxVisitView = null;
    private BaseBackupItemView browserRecentView = null;

    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout resource looked up by name through getResLayout. setupView later
        // reads its child views by name through getRView.
        View contentView = inflater.inflate(getResLayout("fragment_contact_group"), container, false);
        return contentView;
    }

    @Override
    protected void setupView() {
        contactInfoLayout = getRView(mView, "ll_contact_info");
        contactInfoView = (BaseContactInfoView) getRView(mView, "contact_info");

        callMaxOutInView = findItemView("call_max_out_in");
        callMaxOutView = findItemView("call_max_out");
        callMaxInView = findItemView("call_max_in");
        callRecentView = findItemView("call_recent");

        messageMaxOutInView = findItemView("message_max_out_in");
        messageMaxOutView = findItemView("message_max_out");
        messageMaxInView = findItemView("message_max_in");
        messageRecentView = findItemView("message_recent");

        browserMaxVisitView = findItemView("browser_max_visit");
        browserRecentView = findItemView("browser_recend");

        // Must come after all the lookups above, because resetViews dereferences every one of
        // these fields.
        resetViews();

        callMaxOutInView.setOnClickListener(callLogClickListener);
        callMaxOutView.setOnClickListener(callLogClickListener);
        callMaxInView.setOnClickListener(callLogClickListener);
        callRecentView.setOnClickListener(callLogClickListener);

        messageMaxOutInView.setOnClickListener(messageClickListener);
        messageRecentView.setOnClickListener(messageClickListener);
        messageMaxOutView.setOnClickListener(messageClickListener);
        messageMaxInView.setOnClickListener(messageClickListener);

        browserMaxVisitView.setOnClickListener(browserClickListener);
        browserRecentView.setOnClickListener(browserClickListener);
    }

    /**
     * Returns the screen to its loading state: the loading view is visible, and the contact card,
     * the three section containers and every item view are gone. messageHandler reveals them one
     * at a time as results are posted.
     */
    protected void resetViews() {
        mLoadView.setVisibility(View.VISIBLE);
        contactInfoLayout.setVisibility(View.GONE);

        setViewVisibility("ll_call", View.GONE);
        callMaxOutInView.setVisibility(View.GONE);
        callMaxOutView.setVisibility(View.GONE);
        callMaxInView.setVisibility(View.GONE);
        callRecentView.setVisibility(View.GONE);

        setViewVisibility("ll_message", View.GONE);
        messageMaxOutInView.setVisibility(View.GONE);
        messageMaxOutView.setVisibility(View.GONE);
        messageMaxInView.setVisibility(View.GONE);
        messageRecentView.setVisibility(View.GONE);

        setViewVisibility("ll_browser", View.GONE);
        browserMaxVisitView.setVisibility(View.GONE);
        browserRecentView.setVisibility(View.GONE);
    }

    @Override
    protected void onRefreshPage(int refreshType) {

    }

    /**
     * Casts whatever view the name resolves to. A view of another type throws ClassCastException
     * here.
     */
    private BaseBackupItemView findItemView(String resName) {
        return (BaseBackupItemView) getRView(mView, resName);
    }

    private void setViewVisibility(String resName, int vis) {
        getRView(mView, resName).setVisibility(vis);
    }

    /**
     * 把bean加入到beanMap且计数map加1
     *
     * @param bean    要加入的bean
     * @param key     计数的key
     * @param beanMap 要加入的beanMap
     * @param countMap 要计数的countMap
     */
    protected void accumulateBean(final IBackupBean bean, final String key, final Map<String, IBackupBean> beanMap, Map<String, Integer> countMap) {
        // The first bean seen for a key becomes its stored representative with a count of 1. Later
        // beans with that key only raise the count.
        if (!beanMap.containsKey(key)) {
            beanMap.put(key, bean);
            countMap.put(key, 1);
        } else {
            IBackupBean previewBean = beanMap.get(key);
            // For call logs, the later call's duration is added into the stored bean, which is
            // changed in place. Example: three calls under one key lasting 30, 45 and 60 seconds
            // leave the stored bean at 135 with a count of 3.
            if (previewBean != null && previewBean instanceof CalllogBean && bean instanceof CalllogBean) {
                // 时长累加
                int previewDuration = ((CalllogBean) previewBean).getDuration();
                ((CalllogBean) previewBean).setDuration(previewDuration + ((CalllogBean)bean).getDuration());
            }
            // Auto-unboxing is safe here because a key present in beanMap was given a count on its
            // first insert.
            int count = countMap.get(key);
            countMap.put(key, count + 1);
        }
    }
    // 只计数不用bean
    protected void countKey(final String key, Map<String, Integer> countMap) {
        if (!countMap.containsKey(key)) {
            countMap.put(key, 1);
        } else {
            int count = countMap.get(key);
            countMap.put(key, count + 1);
        }
    }

    /**
     * Scans every count and keeps the first entry whose count is strictly greater than the best so
     * far. For ties, the entry met first in map iteration order wins. Example: visiting {a:2, b:5,
     * c:5} in that order picks b with 5. An empty countMap leaves maxKey null and nothing is
     * posted.
     */
    protected void sendMostFrequent(final Map<String, IBackupBean> beanMap, final Map<String, Integer> countMap, int what) {
        String maxKey = null;
        int maxCount = 0;
        for (Map.Entry<String, Integer> entry: countMap.entrySet()) {
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                maxKey = entry.getKey();
            }
        }

        // TextUtils.isEmpty also rejects an empty-string key, so an entry keyed by "" is never
        // posted.
        if (!TextUtils.isEmpty(maxKey)) {
            // The stored bean is cast to CalllogBean, so beanMap values passed here must be
            // CalllogBean instances.
            CalllogBean bean = (CalllogBean)beanMap.get(maxKey);
            // 总计数也记录下
            bean.setTotalCount(maxCount);
            // 最大的发送
            Message msg = messageHandler.obtainMessage(what);
            // The result of clone() is posted, so the bean kept in beanMap is not the object
            // handed to the view.
            msg.obj = bean.clone();
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Lets subclasses post a single bean under any what code, using the same handler path that
     * sendMostFrequent uses.
     */
    protected void onItemClick(int what, IBackupBean bean) {
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.obj = bean;
        messageHandler.sendMessage(msg);
    }

    /**
     * Every call-log item opens the detail screen with section number 2, using the bean bound to
     * the tapped view.
     */
    private View.OnClickListener callLogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseBackupItemView callLogView = (BaseBackupItemView)v;
            BackupDetailFragActivity.start(getActivity(),
                    contactId,
                    2,
                    callLogView.getBean());
        }
    };

    private View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseBackupItemView messageView = (BaseBackupItemView) v;
            IBackupBean bean = messageView.getBean();

            // A conversation is replaced by the bean it wraps before the detail screen is opened
            // with section number 3.
            if ( bean instanceof ConversationBean) {
                ConversationBean conversation = (ConversationBean)bean;
                bean = conversation.getBean();
            }

            BackupDetailFragActivity.start(getActivity(),
                    contactId,
                    3,
                    bean);
        }
    };

    /**
     * Both browser items open the detail screen with section number 5.
     */
    private View.OnClickListener browserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseBackupItemView bookmarkView = (BaseBackupItemView) v;
            BackupDetailFragActivity.start(getActivity(),
                    contactId,
                    5,
                    bookmarkView.getBean());
        }
    };

    /**
     * Each what code from 2 to 11 targets one item view: 2–5 call section, 6–9 message section,
     * 10–11 browser section. Each case hides the loading view, shows the section container and the
     * item, binds the bean, and sets line2 to a named string resource. A null msg.obj leaves the
     * screen unchanged.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    {
                        // Only this case requires a CalllogBean, because it also fills the contact
                        // card from the call's number.
                        CalllogBean callLogBean = (CalllogBean) msg.obj;
                        if (callLogBean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_call", View.VISIBLE);
                            callMaxOutInView.setVisibility(View.VISIBLE);
                            callMaxOutInView.bindCallLog(callLogBean);
                            callMaxOutInView.getViewHolder().line2.setText(getResString("backup_max_in_out"));

                            contactInfoLayout.setVisibility(View.VISIBLE);
                            // The contact is resolved from the phone number of the most frequent
                            // call and shown together with that number.
                            ContactBean contactBean = ContactHelper.findContactByPhone(mContext, callLogBean.getNumber());
                            contactInfoView.setContact(callLogBean.getNumber(), contactBean);
                        }
                    }
                    break;
                case 3:
                    {
                        IBackupBean callLogBean = (IBackupBean) msg.obj;
                        if (callLogBean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_call", View.VISIBLE);
                            callMaxOutView.setVisibility(View.VISIBLE);
                            callMaxOutView.bindCallLog(callLogBean);
                            callMaxOutView.getViewHolder().line2.setText(getResString("backup_max_out"));
                        }
                    }
                    break;
                case 4:
                    {
                        IBackupBean callLogBean = (IBackupBean) msg.obj;
                        if (callLogBean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_call", View.VISIBLE);
                            callMaxInView.setVisibility(View.VISIBLE);
                            callMaxInView.bindCallLog(callLogBean);
                            callMaxInView.getViewHolder().line2.setText(getResString("backup_max_in"));
                        }
                    }
                    break;
                case 5:
                    {
                        IBackupBean callLogBean = (IBackupBean) msg.obj;
                        if (callLogBean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_call", View.VISIBLE);
                            callRecentView.setVisibility(View.VISIBLE);
                            callRecentView.bindCallLog(callLogBean);
                            callRecentView.getViewHolder().line2.setText(getResString("backup_calllog_recend"));
                        }
                    }
                    break;
                case 6:
                    {
                        IBackupBean bean = (IBackupBean) msg.obj;
                        if (bean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_message", View.VISIBLE);
                            messageMaxOutInView.setVisibility(View.VISIBLE);

                            BaseBackupItemView.ViewHolder holder = messageMaxOutInView.getViewHolder();
                            messageMaxOutInView.bindConversation(bean);
                            holder.line2.setText(getResString("backup_max_in_out"));
                        }
                    }
                    break;
                case 7:
                    {
                        IBackupBean bean = (IBackupBean) msg.obj;
                        if (bean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_message", View.VISIBLE);
                            messageMaxOutView.setVisibility(View.VISIBLE);

                            BaseBackupItemView.ViewHolder holder = messageMaxOutView.getViewHolder();
                            messageMaxOutView.bindConversation(bean);
                            holder.line2.setText(getResString("backup_max_out"));
                        }
                    }
                    break;
                case 8:
                    {
                        IBackupBean bean = (IBackupBean) msg.obj;
                        if (bean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_message", View.VISIBLE);
                            messageMaxInView.setVisibility(View.VISIBLE);

                            BaseBackupItemView.ViewHolder holder = messageMaxInView.getViewHolder();
                            messageMaxInView.bindConversation(bean);
                            holder.line2.setText(getResString("backup_max_in"));
                        }
                    }
                    break;
                case 9:
                    {
                        IBackupBean bean = (IBackupBean) msg.obj;
                        if (bean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_message", View.VISIBLE);
                            messageRecentView.setVisibility(View.VISIBLE);

                            BaseBackupItemView.ViewHolder holder = messageRecentView.getViewHolder();
                            messageRecentView.bindConversation(bean);
                            holder.line2.setText(getResString("backup_message_recend"));
                        }
                    }
                    break;
                case 10:
                    {
                        IBackupBean bean = (IBackupBean) msg.obj;
                        if (bean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_browser", View.VISIBLE);
                            browserMaxVisitView.setVisibility(View.VISIBLE);

                            BaseBackupItemView.ViewHolder holder = browserMaxVisitView.getViewHolder();
                            browserMaxVisitView.bindBookmark(bean);
                            holder.line2.setText(getResString("backup_browser_max_visit"));
                        }
                    }
                    break;
                case 11:
                    {
                        IBackupBean bean = (IBackupBean) msg.obj;
                        if (bean != null) {
                            mLoadView.setVisibility(View.GONE);
                            setViewVisibility("ll_browser", View.VISIBLE);
                            browserRecentView.setVisibility(View.VISIBLE);

                            BaseBackupItemView.ViewHolder holder = browserRecentView.getViewHolder();
                            browserRecentView.bindBookmark(bean);
                            holder.line2.setText(getResString("backup_browser_recend"));
                        }
                    }
                    break;
                // Below 3 retries this code does nothing, so the loading view stays. From the
                // third retry on, the no-data view is shown.
                case 32:
                    if(retryCount >= 3){
                        mLoadView.onShowNotDataMsgView();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Hooks run by LoadRunnable on whatever thread executes it. Their results reach the UI through
     * messageHandler.
     */
    protected abstract void showEditMode();
    protected abstract void loadRecent();
    protected abstract void refreshModeView();

    public class LoadRunnable extends BaseRunnable implements Runnable {
        private int loadType = 2;

        /**
         * Replaces the default load type of 2 with the requested one.
         */
        public LoadRunnable(int loadType) {
            super(mContext);
            this.loadType = loadType;
        }

        @Override
        public void run() {
            twait(50L);

            // Load type 3 runs loadRecent and 5 runs refreshModeView. Any other value, including
            // the default 2, runs showEditMode.
            switch (loadType) {
                case 3:
                    loadRecent();
                    break;
                case 5:
                    refreshModeView();
                    break;
                default:
                    showEditMode();
                    break;
            }
        }
    }

    /**
     * The wait must happen inside synchronized(lock) because Object.wait requires holding the
     * monitor. An interrupt is printed and swallowed, so the method returns early, and the
     * thread's interrupted status is left cleared.
     */
    protected void waitFor(long millis) {
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
