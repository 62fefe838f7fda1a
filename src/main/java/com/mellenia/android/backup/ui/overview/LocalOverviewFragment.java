/*
 * Builds the summary slots from the device's own data through provider handler classes instead of
 * a file or the network. Each method opens cursors with a chosen sort order. It then either takes
 * the first row as the answer or walks every row, counting per number or address. showEditMode
 * covers call logs, refreshModeView covers conversations and SMS, and loadRecent covers bookmarks.
 * setupView shows the load view and starts three LoadRunnable tasks. An empty first query in a
 * method adds 1 to retryCount and posts message 32. The shared loaded flag stops the counting
 * loops early, and cursors are closed after reading.
 */
package com.mellenia.android.backup.ui.overview;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.bean.message.ContactList;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.BookmarkBackupHandler;
import com.mellenia.android.backup.provider.CallLogBackupHandler;
import com.mellenia.android.backup.provider.ConversationBackupHandler;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.ui.list.BaseBackupSummaryFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalOverviewFragment extends BaseBackupSummaryFragment
{
    @Override
    protected void setupData(Bundle savedInstanceState)
    {
        contactId = 0;
    }

    @Override
    protected void setupView()
    {
        super.setupView();

        mLoadView.onShowLoadView();
        //分别执行统计数据汇总任务
        MelleniaAPI.runTask(new LoadRunnable(2));
        MelleniaAPI.runTask(new LoadRunnable(3));
        MelleniaAPI.runTask(new LoadRunnable(5));
    }

    @Override
    protected void showEditMode()
    {
        // With _id DESC ordering, the row at position 0 is taken as the last call. If toBean
        // returns null for that row, mLastBean stays null and slot 5 is never sent.
        BaseProvider mCallProvider = new CallLogBackupHandler("_id DESC");
        Map<String, IBackupBean> phoneMap = new HashMap<String, IBackupBean>();
        Map<String, Integer> phoneOutMap = new HashMap<String, Integer>();
        Map<String, Integer> phoneInMap = new HashMap<String, Integer>();
        Map<String, Integer> phoneCountMap = new HashMap<String, Integer>();//计数

        CalllogBean mCallBean;
        CalllogBean mLastBean = null;
        int mLastCount = 0;

        Cursor mCursor = mCallProvider.queryWhere(mContext, (String) null);

        if(mCursor != null)
        {
            // An empty call log still runs the code below: the loop is skipped, the cursor is
            // closed and sendMostFrequent gets empty maps. This is the only place in this method
            // that posts message 32.
            if(mCursor.getCount() <= 0)
            {
                retryCount++;
                messageHandler.sendEmptyMessage(32);
            }

            if(mCursor.moveToFirst())
            {
                do
                {
                    mCallBean = (CalllogBean) mCallProvider.toBean(mContext, mCursor);
                    if(mCallBean != null)
                    {
                        if(mCursor.getPosition() == 0)
                        {
                            mLastBean = (CalllogBean) mCallBean.clone();
                        }

                        accumulateBean(mCallBean, mCallBean.getNumber(), phoneMap, phoneCountMap);

                        // Each row with the same number as the first row adds 1 to mLastCount and
                        // resends slot 5 with the new count. Example: numbers X, Y, X in that
                        // order send slot 5 with count 1 after the first row and count 2 after the
                        // third.
                        if(mLastBean != null && mLastBean.getNumber().equals(mCallBean.getNumber()))
                        {
                            mLastCount++;
                            mLastBean.setTotalCount(mLastCount);
                            onItemClick(5, mLastBean);
                        }

                        switch (mCallBean.getType())
                        {
                            case 1: // 呼入
                                countKey(mCallBean.getNumber(), phoneInMap);
                                break;
                            case 2: // 呼出
                                countKey(mCallBean.getNumber(), phoneOutMap);
                                break;
                        }
                    }

                    waitFor(5L);
                }
                while (!loaded && mCursor.moveToNext());
            }
            // The loop ends when the cursor runs out or loaded becomes true. In the second case
            // the maps hold only the rows read so far, and the three most-frequent slots are built
            // from those rows.
            mCursor.close();
        }

        /* 发送最常通话记录 */
        sendMostFrequent(phoneMap, phoneCountMap, 2);
        /* 发送最多呼出记录 */
        sendMostFrequent(phoneMap, phoneOutMap, 3);
        /* 发送最多呼入记录 */
        sendMostFrequent(phoneMap, phoneInMap, 4);
    }

    @Override
    protected void refreshModeView()
    {
        ConversationBackupHandler mMsgProvider;
        MessageBean mMsgBean;
        ConversationBean mConvBean;
        Cursor mCursor;
        ContactList mContact;
        Contact mRcpBean;

        // Sorting by message_count DESC makes the first row the conversation with the most
        // messages, sent to slot 6. Only this query's empty result touches retryCount.
        mMsgProvider = new ConversationBackupHandler("message_count DESC");
        mCursor = mMsgProvider.queryWhere(mContext, (String) null);

        if(mCursor != null)
        {
            if(mCursor.getCount() <= 0)
            {
                retryCount++;
                messageHandler.sendEmptyMessage(32);
            }

            if(mCursor.moveToFirst())
            {
                /* 发送最多短信联系人 */
                onItemClick(6, mMsgProvider.toBean(mContext, mCursor));
            }
            mCursor.close();
        }

        // _id DESC makes the first row the one sent to slot 9. mMsgProvider keeps this handler and
        // is reused below for getThreadUri and toBean on the thread cursors.
        mMsgProvider = new ConversationBackupHandler("_id DESC");
        mCursor = mMsgProvider.queryWhere(mContext, (String) null);

        if(mCursor != null)
        {
            if(mCursor.moveToFirst())
            {
                /* 发送最后一条短信联系人 */
                onItemClick(9, mMsgProvider.toBean(mContext, mCursor));
            }
            mCursor.close();
        }

        Map<String, IBackupBean> msgMap = new HashMap<String, IBackupBean>();
        Map<String, Integer> msgCountMap = new HashMap<String, Integer>();

        /**
         * 遍历获得统计发送最多的联系人
         */
        SmsProvider mSmsProvider = new SmsProvider("date DESC");
        // Counts only sent messages (type = 2), per address, into msgMap and msgCountMap.
        mCursor = mSmsProvider.queryWhere(mContext, "type = 2");

        if(mCursor != null)
        {
            while (!loaded && mCursor.moveToNext())
            {
                mMsgBean = (MessageBean) mSmsProvider.toBean(mContext, mCursor);
                accumulateBean(mMsgBean, mMsgBean.getAddress(), msgMap, msgCountMap);

                waitFor(5L);
            }

            mCursor.close();

            IBackupBean mMaxMsgBean = null;
            int msgMaxCount = 0;

            Iterator<Map.Entry<String, Integer>> mIterator = msgCountMap.entrySet().iterator();
            while (mIterator.hasNext())
            {
                Map.Entry<String, Integer> entry = mIterator.next();

                waitFor(5L);

                // Strict > starting from 0 means ties between addresses go to whichever one the
                // HashMap yields first.
                if(entry.getValue() > msgMaxCount)
                {
                    msgMaxCount = entry.getValue();
                    mMaxMsgBean = msgMap.get(entry.getKey());
                }
            }

            if(mMaxMsgBean != null)
            {
                // The winning message's thread id becomes a conversation URI, which is queried
                // with the conversation projection, so slot 7 receives a ConversationBean rather
                // than the message itself.
                Uri mMaxMsgUri = mMsgProvider.getThreadUri(mContext, ((MessageBean) mMaxMsgBean).getThreadId());
                Cursor mMaxMsgCursor = mContext.getContentResolver().query(mMaxMsgUri, ConversationBackupHandler.PROJECTION, null, null, null);

                if(mMaxMsgCursor != null)
                {
                    if(mMaxMsgCursor.moveToFirst())
                    {
                        mConvBean = (ConversationBean) mMsgProvider.toBean(mContext, mMaxMsgCursor);
                        mContact = mConvBean.getRecipients();

                        // When the conversation has no recipients, the message address is added as
                        // a Contact so the bean still carries a number.
                        if(mContact.size() <= 0)
                        {
                            mRcpBean = new Contact();
                            mRcpBean.setNumber(((MessageBean) mMaxMsgBean).getAddress());
                            mContact.add(mRcpBean);
                        }

                        /* 发送最多发送短信联系人 */
                        onItemClick(7, mConvBean);
                    }
                    mMaxMsgCursor.close();
                }
            }
        }

        // Clearing msgMap before the received pass means the lookups below find only beans stored
        // during that pass.
        msgMap.clear();
        Map<String, Integer> recCountMap = new HashMap<String, Integer>();

        /**
         * 遍历获得统计接收最多的联系人
         */
        mSmsProvider = new SmsProvider("date DESC");
        // Received messages (type = 1) go through the same count, pick and thread lookup, and the
        // result is sent to slot 8.
        mCursor = mSmsProvider.queryWhere(mContext, "type = 1");
        if(mCursor != null)
        {
            while (!loaded && mCursor.moveToNext())
            {
                mMsgBean = (MessageBean) mSmsProvider.toBean(mContext, mCursor);
                accumulateBean(mMsgBean, mMsgBean.getAddress(), msgMap, recCountMap);

                waitFor(5L);
            }

            mCursor.close();

            IBackupBean mMaxRecBean = null;
            int recMaxCount = 0;

            Iterator<Map.Entry<String, Integer>> mIterator = recCountMap.entrySet().iterator();
            while (mIterator.hasNext())
            {
                Map.Entry<String, Integer> entry = mIterator.next();

                if(entry.getValue() > recMaxCount)
                {
                    recMaxCount = entry.getValue();
                    mMaxRecBean = msgMap.get(entry.getKey());
                }

                waitFor(5L);
            }

            if(mMaxRecBean != null)
            {
                Uri mMaxRecUri = mMsgProvider.getThreadUri(mContext, ((MessageBean) mMaxRecBean).getThreadId());
                Cursor mMaxRecCursor = mContext.getContentResolver().query(mMaxRecUri, ConversationBackupHandler.PROJECTION, null, null, null);

                if(mMaxRecCursor != null)
                {
                    if(mMaxRecCursor.moveToFirst())
                    {
                        mConvBean = (ConversationBean) mMsgProvider.toBean(mContext, mMaxRecCursor);
                        mContact = mConvBean.getRecipients();
                        if(mContact.size() <= 0)
                        {
                            mRcpBean = new Contact();
                            mRcpBean.setNumber(((MessageBean) mMaxRecBean).getAddress());
                            mContact.add(mRcpBean);
                        }

                        /* 发送最多接收短信联系人 */
                        onItemClick(8, mConvBean);
                    }
                    mMaxRecCursor.close();
                }
            }

            return;
        }
    }

    @Override
    protected void loadRecent()
    {
        // With visits DESC ordering, the first row is the most-visited bookmark for slot 10. Only
        // this query's empty result touches retryCount.
        BookmarkBackupHandler mBookmarkHandler = new BookmarkBackupHandler("visits DESC");
        Cursor mCursor = mBookmarkHandler.queryWhere(mContext, (String) null);

        if(mCursor != null)
        {
            if(mCursor.getCount() <= 0)
            {
                retryCount++;
                messageHandler.sendEmptyMessage(32);
            }

            if(mCursor.moveToFirst())
            {
                /* 发送最常访问记录 */
                onItemClick(10, mBookmarkHandler.toBean(mContext, mCursor));
            }
            mCursor.close();
        }

        // A second query with date DESC ordering makes the first row the latest bookmark, sent to
        // slot 11.
        mBookmarkHandler = new BookmarkBackupHandler("date DESC");
        mCursor = mBookmarkHandler.queryWhere(mContext, (String) null);

        if(mCursor != null)
        {
            if(mCursor.moveToFirst())
            {
                /* 发送最后访问记录 */
                onItemClick(11, mBookmarkHandler.toBean(mContext, mCursor));
            }
            mCursor.close();
        }

    }
}
