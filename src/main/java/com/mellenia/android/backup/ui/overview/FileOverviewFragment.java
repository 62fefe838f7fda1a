/*
 * Builds the summary slots from a backup file. setupData reads the whole file at
 * BackupFormat.getBackupFilePath() into fileContent, and setupView shows the load view and starts
 * three LoadRunnable tasks. showEditMode, refreshModeView and loadRecent each parse fileContent on
 * their own and read the "calllog", "message" and "browser" sections. They pick the top entries by
 * counting or comparing and pass them to onItemClick by slot number. Each ends by posting message
 * 32: an empty file first sets retryCount to 3, and a malformed section adds 1. Their loops stop
 * early once the shared loaded flag is true.
 */
package com.mellenia.android.backup.ui.overview;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.ui.list.BaseBackupSummaryFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileOverviewFragment extends BaseBackupSummaryFragment
{
    /**
     * Holds the raw file text. Each summary method builds its own JSONObject from it, so no parsed
     * state is shared between them.
     */
    private String fileContent = null;

    @Override
    protected void setupData(Bundle savedInstanceState)
    {
        //就数据来源于本地文件
        fileContent = FileUtils.readFile(BackupFormat.getBackupFilePath());
        contactId = 2;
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
        if(TextUtils.isEmpty(fileContent))
        {
            // An empty or null file sets retryCount straight to 3 instead of adding 1, and no
            // summary slot is sent.
            retryCount = 3;
            messageHandler.sendEmptyMessage(32);
        }
        else
        {
            try
            {
                Map<String, IBackupBean> phoneMap = new HashMap<String, IBackupBean>();
                Map<String, Integer> phoneOutMap = new HashMap<String, Integer>();
                Map<String, Integer> phoneInMap = new HashMap<String, Integer>();
                Map<String, Integer> phoneCountMap = new HashMap<String, Integer>();//计数

                CalllogBean mLastBean = null;

                // Invalid JSON or a missing "calllog" array throws here into the outer catch,
                // which adds 1 to retryCount. Message 32 is still posted after that catch.
                JSONObject object = new JSONObject(fileContent);
                JSONArray array = object.getJSONArray("calllog");

                int mLength = array.length();

                for (int index = 0; index < mLength; index++)
                {
                    if(loaded)
                    {
                        break;
                    }

                    // This inner catch skips a single malformed entry, so one bad record does not
                    // drop the whole summary.
                    try
                    {
                        CalllogBean mCallBean = new CalllogBean();
                        mCallBean.toBean(array.getJSONObject(index));

                        // Strict < keeps the first entry among equal dates. The clone lets
                        // setTotalCount below change a copy rather than the object handed to
                        // accumulateBean.
                        if(mLastBean == null || mLastBean.getDate() < mCallBean.getDate())
                        {
                            mLastBean = (CalllogBean) mCallBean.clone();
                        }

                        accumulateBean(mCallBean, mCallBean.getNumber(), phoneMap, phoneCountMap);

                        // Only type 1 (incoming) and type 2 (outgoing) feed the direction maps.
                        // Every parsed entry counts toward phoneCountMap whatever its type.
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
                    catch (JSONException e)
                    {
                    }

                    waitFor(5L);
                }

                /* 发送最常通话记录 */
                sendMostFrequent(phoneMap, phoneCountMap, 2);
                /* 发送最多呼出记录 */
                sendMostFrequent(phoneMap, phoneOutMap, 3);
                /* 发送最多呼入记录 */
                sendMostFrequent(phoneMap, phoneInMap, 4);
                /* 发送最后通话记录 */
                if(mLastBean != null)
                {
                    // Slot 5 takes its total from the bean that phoneMap holds for the last
                    // caller's number. If the lookup finds nothing, slot 5 is not sent at all.
                    CalllogBean mOldBean = (CalllogBean) phoneMap.get(mLastBean.getNumber());
                    if(mOldBean != null)
                    {
                        mLastBean.setTotalCount(mOldBean.getTotalCount());
                        onItemClick(5, mLastBean);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

                retryCount++;
            }

            /* 发送数据加载完成信息 */
            messageHandler.sendEmptyMessage(32);
        }
    }

    @Override
    protected void refreshModeView()
    {
        if(TextUtils.isEmpty(fileContent))
        {
            retryCount = 3;
            messageHandler.sendEmptyMessage(32);
        }
        else
        {
            try
            {
                JSONObject object = new JSONObject(fileContent);
                // The "conv" array is read only after the sms counting. If it is missing, the
                // exception discards that work and no message slot is sent.
                JSONObject msgObject = object.getJSONObject("message");

                Map<String, IBackupBean> msgMap = new HashMap<String, IBackupBean>();
                Map<String, IBackupBean> recMap = new HashMap<String, IBackupBean>();
                Map<String, Integer> msgCountMap = new HashMap<String, Integer>();
                Map<String, Integer> recCountMap = new HashMap<String, Integer>();

                JSONArray msgArray = msgObject.getJSONArray("sms");

                int length = msgArray.length();

                for (int index = 0; index < length; index++)
                {
                    if(loaded)
                    {
                        break;
                    }

                    try
                    {
                        MessageBean mMsgBean = new MessageBean();
                        mMsgBean.toBean(msgArray.getJSONObject(index));

                        // Sent (type 2) and received (type 1) messages are counted per address in
                        // separate map pairs; other types are skipped.
                        if(mMsgBean.getType() == 2) // 已发送
                        {
                            accumulateBean(mMsgBean, mMsgBean.getAddress(), msgMap, msgCountMap);
                        }
                        else if(mMsgBean.getType() == 1) // 已接收
                        {
                            accumulateBean(mMsgBean, mMsgBean.getAddress(), recMap, recCountMap);
                        }

                        waitFor(5L);
                    }
                    catch (JSONException e)
                    {
                    }
                }

                /**
                 * 遍历获得统计发送最多的联系人
                 */
                Iterator<Map.Entry<String, Integer>> mMsgIterator = msgCountMap.entrySet().iterator();
                IBackupBean mMaxMsgBean = null;
                int msgCount = 0;
                while (mMsgIterator.hasNext())
                {
                    Map.Entry<String, Integer> entry = mMsgIterator.next();
                    // Strict > starting from 0 means an address needs at least one message to win,
                    // and ties go to whichever entry the HashMap yields first, which has no fixed
                    // order. Example: counts {A=3, B=5, C=5} end with msgCount 5 and either B's or
                    // C's bean.
                    if(entry.getValue() > msgCount)
                    {
                        msgCount = entry.getValue();
                        mMaxMsgBean = msgMap.get(entry.getKey());
                    }

                    waitFor(5L);
                }

                /**
                 * 遍历获得统计接收最多的联系人
                 */
                Iterator<Map.Entry<String, Integer>> mRecIterator = recCountMap.entrySet().iterator();
                IBackupBean mMaxRecBean = null;
                int recCount = 0;
                while (mRecIterator.hasNext())
                {
                    Map.Entry<String, Integer> entry = mRecIterator.next();
                    if(entry.getValue() > recCount)
                    {
                        recCount = entry.getValue();
                        mMaxRecBean = recMap.get(entry.getKey());
                    }

                    waitFor(5L);
                }

                /* 统计最多短信联系人 和 最后一条短信联系人 */
                JSONArray convArray = msgObject.getJSONArray("conv");
                int convLength = convArray.length();
                ConversationBean mMsgBean = null;
                ConversationBean mLastBean = null;

                for (int index = 0; index < convLength; index++)
                {
                    if(loaded)
                    {
                        break;
                    }

                    try
                    {
                        ConversationBean mConvBean = new ConversationBean();
                        mConvBean.toBean(convArray.getJSONObject(index));

                        // A single pass over "conv" finds the newest conversation by date, the one
                        // with the highest msgCount, and the conversations whose thread id matches
                        // the top sent and top received message beans.
                        if(mLastBean == null || mConvBean.getDate() > mLastBean.getDate())
                        {
                            mLastBean = mConvBean;
                        }

                        if(mMsgBean == null || mConvBean.getMsgCount() > mMsgBean.getMsgCount())
                        {
                            mMsgBean = mConvBean;
                        }

                        // Slots 7 and 8 are sent only when a conversation with the matching thread
                        // id exists; otherwise those slots receive nothing.
                        if(mMaxMsgBean != null && ((MessageBean) mMaxMsgBean).getThreadId() == mConvBean.getThreadId())
                        {
                            onItemClick(7, mConvBean);
                        }

                        if(mMaxRecBean != null && ((MessageBean) mMaxRecBean).getThreadId() == mConvBean.getThreadId())
                        {
                            onItemClick(8, mConvBean);
                        }

                        waitFor(5L);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

                // Slots 6 and 9 are sent even when null. That happens when "conv" is empty, when
                // every entry failed to parse, or when loaded stopped the loop first.
                onItemClick(6, mMsgBean);
                onItemClick(9, mLastBean);

            }
            catch (JSONException e)
            {
                e.printStackTrace();

                retryCount++;
            }

            /* 发送数据加载完成信息 */
            messageHandler.sendEmptyMessage(32);
        }
    }

    @Override
    protected void loadRecent()
    {
        if(TextUtils.isEmpty(fileContent))
        {
            retryCount = 3;
            messageHandler.sendEmptyMessage(32);
        }
        else
        {
            try
            {
                JSONObject object = new JSONObject(fileContent);
                JSONObject broObject = object.getJSONObject("browser");
                // A missing "browser" object or "bookmark" array throws into the outer catch,
                // which adds 1 to retryCount.
                JSONArray array = broObject.getJSONArray("bookmark");

                BrowserBookmarkBean mMaxVisit = null;
                BrowserBookmarkBean mLastVisit = null;

                int length = array.length();

                for (int index = 0; index < length; index++)
                {
                    if(loaded)
                    {
                        break;
                    }

                    try
                    {
                        BrowserBookmarkBean mBookBean = new BrowserBookmarkBean();
                        mBookBean.toBean(array.getJSONObject(index));

                        // Strict > keeps the earliest bookmark among equal visit counts or equal
                        // dates, and one bean can win both comparisons.
                        if(mMaxVisit == null || mBookBean.getVisits() > mMaxVisit.getVisits())
                        {
                            mMaxVisit = mBookBean;
                        }

                        if(mLastVisit == null || mBookBean.getDate() > mLastVisit.getDate())
                        {
                            mLastVisit = mBookBean;
                        }

                        waitFor(5L);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Both slots are sent even when no bookmark was read, in which case they receive
                // null.
                onItemClick(10, mMaxVisit);
                onItemClick(11, mLastVisit);

            }
            catch (JSONException e)
            {
                e.printStackTrace();

                retryCount++;
            }

            /* 发送数据加载完成信息 */
            messageHandler.sendEmptyMessage(32);
        }
    }
}
