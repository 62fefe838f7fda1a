/*
 * Shows every call-log row for one phone number passed in the fragment arguments, under a header
 * view that holds the matching contact, per-type counts and call durations. setupData builds the
 * handlers and reads the arguments. setupView then looks up the contact, attaches the header and
 * starts StatsTask, while the list itself is queried from the system call log with getSelection.
 * StatsTask and DeleteTask run as background tasks and report back through handler4. Message 1
 * redraws the header; message 2 reloads the list, reruns the statistics and sets the activity
 * result with the number and the running deleteCount.
 */
package com.mellenia.android.backup.ui.calllog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.provider.CallLogBackupHandler;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.utils.CallTypeIdentifier;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.backup.ui.view.CallLogContactInfoView;
import com.mellenia.android.backup.ui.view.CallLogContactInfoView.CallLogContactListener;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.HeadBaseTitleView.OnHeadTitleListener;
import com.mellenia.android.ui.view.HeadBaseTitleView.TPos;
import com.mellenia.android.ui.view.ListControlView;
import com.mellenia.android.ui.view.ListControlView.OnControlListener;

import java.util.Map;

/**
 * 显示每个联系人的通话记录
 */
public class CalllogDetailFragment2 extends BackupListFragment implements ListControlView.Mode {
    private CallLogContactInfoView headerView = null;
    /**
     * Grouped entry received as argument "object"; its number drives the query, the statistics,
     * deletion and the returned result.
     */
    private CalllogBean         calllog = null;
    /**
     * Contact found for the number in setupView; passed to the header and used when sharing a
     * selected row.
     */
    private ContactBean 		contact = null;
    /**
     * Rows deleted on this screen so far, summed over every deletion; compared with
     * calllog.getTotalCount() to hide the delete action and returned as "delete_count".
     */
    private int                 deleteCount = 0;
    private CallTypeIdentifier calllogDeleter = null;

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        backupHelper       = new CallLogBackupHandler();
        calllogDeleter     = new CallTypeIdentifier(mContext);
        // The arguments must carry a CalllogBean under "object". Every later call to
        // calllog.getNumber() depends on it being present.
        calllog            = (CalllogBean)getArguments().getSerializable("object");
        searchKeyword      = getArguments().getString("search_key", null);

        calllogDeleter.fetchTypesIfEmpty();
    }

    @Override
    protected void setupView() {
        super.setupView();

        // 设置标题
        setNormalBackMiddleTitleView(getRString("backup_calllog_detail"));
        mFragTitleView.setRightImage(getRDraw("ic_more"), View.GONE);
        mFragTitleView.setListener(titleListener);

        mSearchView.setVisibility(View.GONE);

        // The lookup must happen before setContact below, which receives the result.
        contact = ContactHelper.findContactByPhone(mContext, calllog.getNumber());

        // 设置列表顶部内容
        headerView = new CallLogContactInfoView(mContext);
        mListView.addHeaderView(headerView);
        headerView.setListener(headerListener);
        headerView.setContact(mLoadView, calllog.getNumber(), contact, searchKeyword);

        listControlView.initView(146, controlListener);

        // 马上更新统计数据
        MelleniaAPI.runTask(new StatsTask());
    }

    @Override
    public Uri getContentUri() {
        return CallLog.Calls.CONTENT_URI;
    }

    @Override
    public String getSelection() {
        // Builds a clause of the form number == "..." with each double quote doubled, so a number
        // 12"3 becomes number == "12""3". StringBuffer appends a null String as the text null.
        StringBuffer sel = new StringBuffer();
        String number = calllog.getNumber();
        // 转义号码中的双引号
        sel.append(CallLog.Calls.NUMBER).append(" == \"").append(number != null ? number.replace("\"", "\"\"") : null).append("\"");
        return sel.toString();
    }

    @Override
    public String getSortOrder() {
        return CallLog.Calls.DEFAULT_SORT_ORDER;
    }

    @Override
    public void onItemSelected(int position, IBackupBean bean) {
        // 不做任何处理
    }

    /**
     * Each row is parsed again from the cursor. DEFAULT_SORT_ORDER is date descending, so position
     * 0 is the newest call.
     */
    @Override
    public void bindItem(Context context, ViewHolder tag, int position, Cursor cursor) {
        CalllogBean bean = (CalllogBean)backupHelper.parseBean(context, cursor);

        BaseBackupItemView.fillCallLog(mContext, tag, bean, searchKeyword);
        tag.arrow.setVisibility(View.GONE);

        // The header takes its source name from the newest row only, and only when that row has a
        // cached name.
        if (position == 0 && !TextUtils.isEmpty(bean.getCachedname())) {
            headerView.setSourceName(bean.getCachedname());
        }
    }

    @Override
    protected void enterEditMode() {
        super.enterEditMode();

        //当进入编辑状态的时候右上角将显示取消
        mFragTitleView.setRightText(getRString("cancel"), View.VISIBLE);
    }

    @Override
    public void onSelectContextMenu(int pos, int selectedMenu) {
        // Only menu position 1 acts; it forwards the chosen menu item to deleteItem.
        switch(pos) {
            case 1:
                //删除
                deleteItem(selectedMenu);
                break;

            default:
                break;
        }
    }

    /**
     * 根据索引删除
     */
    private void deleteItem(int selectedMenu) {
        // After the menu choice is applied, the header is refreshed so it reflects the change.
        calllogDeleter.applyMenuChoice(selectedMenu);
        //刷新顶部
        headerView.refreshHeader();
    }

    /**
     * 分享第一个选中的通话记录
     */
    private void showContactDialog() {
        // Shares only the first entry in selectedMap's iteration order, then breaks. An empty
        // selection does nothing.
        for(Map.Entry<Long, IBackupBean> item : selectedMap.entrySet()) {
            CalllogBean item1 = (CalllogBean)item.getValue();
            CallItemTextShare.shareCallLogWithContact(mContext, contact, item1);
            break;
        }
    }

    /**
     * 统计计算
     */
    private class StatsTask implements Runnable {
        /**
         * sCalls counts every row returned, including types other than the three handled below.
         * Only incoming and outgoing rows add duration; missed rows are only counted. Example:
         * incoming 30s and 60s, outgoing 20s, one missed gives 4 calls, 110s total, 90s incoming,
         * 20s outgoing.
         */
        @Override
        public void run() {
            // 总数 拨出 接听 未接
            long sCalls = 0, sOutgoingCalls = 0, sIncomingCalls = 0, sMissedCalls = 0;
            // 通话时长
            long sCallsTime = 0, sOutgoingCallsTime = 0, sIncomingCallsTime = 0;

            // 查找统计
            String selection = getSelection();
            // Uses the same selection as the list, so the statistics match the rows shown.
            Cursor cursor = backupHelper.query(mContext, selection);
            if (cursor != null) {
                sCalls = cursor.getCount();
                if (cursor.moveToFirst()) {
                    do {
                        CalllogBean calllogBean = (CalllogBean)backupHelper.parseBean(mContext, cursor);
                        if(calllogBean != null) {
                            switch (calllogBean.getType()) {
                                case CallLog.Calls.INCOMING_TYPE:
                                    sCallsTime += calllogBean.getDuration();
                                    sIncomingCallsTime += calllogBean.getDuration();
                                    sIncomingCalls++;
                                    break;
                                case CallLog.Calls.OUTGOING_TYPE:
                                    sCallsTime += calllogBean.getDuration();
                                    sOutgoingCallsTime += calllogBean.getDuration();
                                    sOutgoingCalls++;
                                    break;
                                case CallLog.Calls.MISSED_TYPE:
                                    sMissedCalls++;
                                    break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // 刷新读取到的统计值
            headerView.setTotalCounts(sCalls, sOutgoingCalls, sIncomingCalls, sMissedCalls);
            // The totals are handed over on the worker thread; the header redraws them only when
            // handler4 handles message 1.
            headerView.setTotalTimes(sCallsTime, sOutgoingCallsTime, sIncomingCallsTime);

            // 发送刷新命令
            handler4.sendEmptyMessage(1);
        }
    }

    /**
     * 删除任务
     */
    private class DeleteTask implements Runnable {
        /**
         * selectedMap keys are used as row ids for deleteById. The selection size is added to
         * deleteCount before the map is cleared, because clearing first would add zero.
         */
        @Override
        public void run() {
            CallLogBackupHandler handler = new CallLogBackupHandler();
            for(Map.Entry<Long, IBackupBean> item : selectedMap.entrySet()) {
                // 删除
                handler.deleteById(mContext, (Long)item.getKey());
            }
            deleteCount += selectedMap.size();
            selectedMap.clear();

            handler4.sendEmptyMessage(2);
        }
    }

    /**
     * LEFT closes the hosting activity. RIGHT hides the cancel text set in enterEditMode and
     * leaves edit mode.
     */
    private OnHeadTitleListener titleListener = new OnHeadTitleListener() {
        @Override
        public void onClick(TPos pos) {
            if(pos == TPos.LEFT) {
                // 退出
                if(getActivity() != null) {
                    getActivity().finish();
                }
            } else if(pos == TPos.RIGHT) {
                // 取消
                mFragTitleView.setRightText(null, View.GONE);
                setEditCheck(false);
            }
        }
    };

    /**
     * 控制动作
     */
    private OnControlListener controlListener = new OnControlListener() {
        @Override
        public void onClick(int status) {
            // Status 128 asks for confirmation, then deletes on a background task. Status 16
            // selects everything behind the loading view. Status 32 clears the selection. Status 2
            // shares the first selected row.
            switch(status) {
                case 128:
                    MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                        @Override
                        public void onEvent() {
                            // 删除
                            mLoadView.onShowLoadView();
                            MelleniaAPI.runTask(new DeleteTask());
                        }
                    });
                    dialog.show();
                    // The confirmation title is built from the number of selected rows.
                    dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, selectedMap.size()));
                    break;
                case 16:
                    mLoadView.onShowLoadView();
                    MelleniaAPI.runTask(new SelectAllTask());
                    break;
                case 32:
                    selectedMap.clear();
                    adapter.notifyDataSetChanged();
                    refreshSelectionCount();
                    break;
                case 2:
                    showContactDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 顶部操作监听
     */
    private CallLogContactListener headerListener = new CallLogContactListener() {
        // Deletes every row for this number directly inside the dialog callback. It then adds the
        // row count of the currently loaded cursor to deleteCount, or 0 when there is no cursor.
        @Override
        public void onPrimaryAction() {
            // 删除全部
            MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                @Override
                public void onEvent() {
                    CallLogBackupHandler handler = new CallLogBackupHandler();
                    handler.deleteByNumber(mContext, calllog.getNumber());

                    deleteCount += cursor != null ? cursor.getCount() : 0;
                    // 清除选择
                    selectedMap.clear();
                    handler4.sendEmptyMessage(2);
                }
            });
            dialog.show();
            // The confirmation text is built for a count of 1, whatever the number of rows.
            dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, 1));
        }

        @Override
        public void onSecondaryAction() {
            // 识别
            calllogDeleter.showIdentificationMenu(CalllogDetailFragment2.this, calllog.getNumber());
        }
    };

    /**
     * Runs the UI follow-up for the background tasks. Message 1 comes from StatsTask and message 2
     * from either deletion path.
     */
    private Handler handler4 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 刷新顶部
                    headerView.refreshViews();
                    break;
                case 2:
                    // 删除操作
                    // 刷新选择
                    refreshSelectionCount();
                    // 隐藏加载
                    mLoadView.onHideView();
                    // 刷新通话统计
                    MelleniaAPI.runTask(new StatsTask());
                    // 重新读取数据
                    loadCursor(adapter.getQueryHandler(), null, true);
                    // 刷新顶部状态
                    if(calllog.getTotalCount() == deleteCount) {
                        // Reached when every row counted in the grouped entry has been deleted
                        // here, for example 5 of 5, so nothing is left to delete.
                        headerView.setDeleteVisible(View.GONE);
                    } else {
                        headerView.setDeleteVisible(View.VISIBLE);
                    }

                    // 更新父页面
                    Intent result = new Intent();
                    // The caller reads "number" and "delete_count" in its result handler to adjust
                    // or drop its grouped row.
                    result.putExtra("number", calllog.getNumber());
                    result.putExtra("delete_count", deleteCount);
                    // The fragment may already be detached from its activity when the message
                    // arrives.
                    if(getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, result);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
