/*
 * Lists cloud call-log groups, one row per number, fetched page by page from CalllogCloudApi.
 * Selection is kept by number in selectedNumbers rather than by row position. A tap dials outside
 * edit mode and toggles selection inside it. The info icon opens the detail screen with request
 * code 1026, and onActivityResult subtracts the deletions reported back. Deleting gathers the
 * selected numbers on a worker task, sends one batch request from handler5, and on success removes
 * the matching rows from items under its lock. A separate request, type 261, fetches the total
 * count on setup when a user is signed in.
 */
package com.mellenia.android.backup.ui.calllog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.CheckBox;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.fragment.common.count.CallLogCountLabel;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.base.CommonHttpHandler.HttpResultListener;
import com.mellenia.android.cloud.api.CalllogCloudApi;
import com.mellenia.android.backup.parse.CalllogParser;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView.OnControlListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云端通话记录列表（按号码分组）
 */
public class CalllogSelectFragment extends CloudBackupListFragment {
    /**
     * Selected numbers mapped to true; removal deletes the key rather than storing false. It is
     * created in setupView, so every method here needs setupView to have run first.
     */
    private Map<String, Boolean> selectedNumbers = null;

    @Override
    protected void setupView() {
        super.setupView();

        // Turns off the inherited selectable flag; selection here goes through selectedNumbers and
        // setItemChecked2.
        selectable = false;

        // 记录选择
        selectedNumbers         = new HashMap<String, Boolean>();

        controlView.initView(146, controlListener);
        itemMenu = new CallLogCountLabel();
        itemMenu.bind(getActivity(), mSearchView);

        // 获取通话记录总数
        if(BaseApplication.getApplication().getUserInfo() != null) {
            // Only requested when user info exists; the reply arrives in httpListener as message
            // type 261.
            CalllogCloudApi.getCount(new CommonHttpHandler(mContext, 261, null, httpListener));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MelleniaAPI.removeTask("/api/CloudCalllog/GetCount");
    }

    @Override
    protected void onRefreshPage(int pageIndex) {
        CalllogCloudApi.getNumberGroupList(createPageHandler(pageIndex), searchKey, pageIndex);
    }

    @Override
    public List<IBackupBean> parseItems(String subject, String page) {
        // The count shown restarts on page 1 and otherwise adds the new page to the rows already
        // held. Example: page 1 with 20 rows gives 20; page 2 with 15 rows while items holds 20
        // gives 35. A null parse counts as 0.
        List<IBackupBean> parsedItems = CalllogParser.parseCalllogPage(subject, mPage);
        // 调整菜单项
        long totalCount = mPage.getCurrentPage() == 1 ? 0 : items.size();
        totalCount += parsedItems != null ? parsedItems.size() : 0;
        itemMenu.updateCount(totalCount);

        return parsedItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1026:
                // 详细页面返回，更新删除后的数量
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String number = data.getStringExtra("number");
                    int deleted = data.getIntExtra("delete_count", 0);
                    // currentPosition comes from the info icon. The number is compared again
                    // because the row at that position may have changed. Example: total 7 with 3
                    // deleted leaves 4; 7 deleted removes the row.
                    if (currentPosition >= 0 && items.size() > 0) {
                        CalllogBean calllog = (CalllogBean)items.get(currentPosition);
                        if (calllog.getNumber().equals(number)) {
                            int remain = calllog.getTotalCount() - deleted;
                            if (remain == 0) {
                                items.remove(currentPosition);
                            } else {
                                calllog.setTotalCount(remain);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(int position, IBackupBean bean) {
        // Outside edit mode a tap dials. toggleItem2 is still called and only acts while the
        // control view is visible.
        if(!isEditCheck()) {
            CalllogBean calllog = (CalllogBean)bean;
            // 拨打电话
            ContactHelper.dialNumber(mContext, calllog.getNumber());
        }

        // 选中
        toggleItem2(position, items.get(position));
    }

    @Override
    public void bindItemView(ViewHolder viewholder, int position, IBackupBean bean) {
        BaseBackupItemView.fillCallLog(mContext, viewholder, bean, searchKey);

        viewholder.arrow.setVisibility(View.GONE);

        // 底部
        updateFooterView(viewholder, position);

        // 长按进入编辑模式
        final CalllogBean calllog = (CalllogBean)bean;
        // Views are reused, so listeners read the row position from the tag instead of capturing
        // it.
        viewholder.itemLayout.setTag(position);
        viewholder.itemLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press enters edit mode and checks the pressed row in one step.
                showEditMode();
                setItemChecked2((Integer)v.getTag(), true);
                return true;
            }
        });

        viewholder.infoIcon.setTag(position);
        // The info icon and the checkbox are shown in opposite modes.
        viewholder.infoIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
        viewholder.infoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // Remembered so onActivityResult can find the row the detail screen was opened
                // for.
                currentPosition = pos;
                IBackupBean bean = items.get(pos);
                BackupDetailFragActivity.startWithSearch(getActivity(), 1, 2, bean, searchKey, 1026);
            }
        });

        // 刷新勾选
        viewholder.checkBox.setTag(position);
        viewholder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
        // The check state comes from selectedNumbers, so rows with the same number show the same
        // state.
        viewholder.checkBox.setChecked(selectedNumbers.containsKey(calllog.getNumber()));
        viewholder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
        viewholder.checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the checkbox's new state, which it has already toggled by the time of
                // the click.
                int position = (Integer)v.getTag();
                CheckBox mCheckBox = (CheckBox)v;
                setItemChecked2(position, mCheckBox.isChecked());
            }
        });
    }

    @Override
    public void onSelectContextMenu(int pos, int selectedMenu) {

    }

    @Override
    public void onKeysCollected(ArrayList<Long> keys) {

    }

    @Override
    public void setEditCheck(boolean edittable) {

        // Leaving edit mode drops the whole selection before the base class updates the views.
        if(!edittable) {
            selectedNumbers.clear();
        }
        super.setEditCheck(edittable);
    }

    /**
     * 切换选择状态
     */
    private void toggleItem2(int position, IBackupBean bean) {
        // The visible control view serves as the edit-mode test; otherwise the tap changes
        // nothing.
        if(controlView.getVisibility() == View.VISIBLE) {
            boolean isChecked = true;
            CalllogBean calllog = (CalllogBean)bean;
            if (!selectedNumbers.containsKey(calllog.getNumber())) {
                // 添加
                isChecked = true;
            } else {
                // 取消
                isChecked = false;
            }

            setItemChecked2(position, isChecked);
        }
    }

    /**
     * 设置勾选状态
     */
    private void setItemChecked2(int position, boolean isChecked) {
        // Negative positions are ignored. Otherwise the number is added or removed, and the
        // controls and list are refreshed.
        if(position >= 0) {
            CalllogBean calllog = (CalllogBean)items.get(position);

            if(isChecked) {
                selectedNumbers.put(calllog.getNumber(), isChecked);
            } else {
                selectedNumbers.remove(calllog.getNumber());
            }

            updateSelectionMode();
            // 调整菜单项
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新选择模式
     */
    private void updateSelectionMode() {
        // Passes the count of selected numbers and the total row count, which is 0 when items is
        // null.
        controlView.showMode(selectedNumbers.size(), items != null ? items.size() : 0);
    }

    /**
     * 分享第一个选中号码的通话记录
     */
    private void deleteSelected() {
        // Shares the call log of the first row whose number equals the first key in
        // selectedNumbers, then stops both loops. HashMap order is unspecified, and an empty
        // selection does nothing.
        for(Map.Entry<String, Boolean> entry : selectedNumbers.entrySet()) {
            int i=0;
            for(IBackupBean bean : items) {
                if(entry.getKey().equals(((CalllogBean)bean).getNumber())) {
                    CalllogBean item = (CalllogBean)items.get(i);
                    CallItemTextShare.shareCallLog(mContext, item);
                    break;
                }
                i++;
            }
            break;
        }
    }

    private OnControlListener controlListener = new OnControlListener() {
        @Override
        public void onClick(int status) {
            // Same statuses as the detail screen: 128 confirms and then collects numbers for a
            // cloud delete, 16 selects all, 32 clears and 2 shares.
            switch(status) {
                case 128:
                    MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                        @Override
                        public void onEvent() {
                            // 网络请求
                            mLoadView.onShowLoadView();
                            MelleniaAPI.runTask(new CollectNumbersTask());
                        }
                    });
                    dialog.show();
                    dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, selectedNumbers.size()));
                    break;
                case 16:
                    mLoadView.onShowLoadView();
                    MelleniaAPI.runTask(new SelectAllTask());
                    break;
                case 32:
                    selectedNumbers.clear();
                    adapter.notifyDataSetChanged();
                    updateSelectionMode();
                    break;
                case 2:
                    deleteSelected();
                    break;
                default:
                    break;

            }
        }
    };

    private HttpResultListener httpListener = new HttpResultListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onHttpSuccess(Object msgType, Object tag, String result) {
            // Type 261 carries the cloud total. Type 260 is the batch delete: pageIndex grows by
            // the selection size before DeleteSelectedTask clears the selection.
            switch ((Integer) msgType) {
                case 261:
                    int count = BaseParseAPI.getInteger("count", result);
                    // 刷新数量
                    notifyCountChanged("calllog", count);
                    break;
                case 260:
                    // 更新页码
                    pageIndex += selectedNumbers.size();
                    // Posted to handler5, so the removal runs on that handler's thread rather than
                    // as a background task.
                    handler5.post(new DeleteSelectedTask());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object msgType, Object tag, int errorType, String e) {
            // On a failed batch delete only the loader is hidden; the selection is kept for
            // another try.
            switch((Integer)msgType) {
                case 260:
                    mLoadView.onHideView();
                    break;
            }
        }
    };

    /**
     * 删除在云端的所选号码
     */
    private class CollectNumbersTask implements Runnable {
        @Override
        public void run() {
            // Copies the keys so the request gets its own list, then passes it as message 3 so
            // handler5 issues the request.
            ArrayList<String> numbers = new ArrayList<String>();
            for(Map.Entry<String, Boolean> entry : selectedNumbers.entrySet()) {
                numbers.add(entry.getKey());
            }
            // 发送
            Message msg = handler5.obtainMessage();
            msg.what    = 3;
            msg.obj     = numbers;
            handler5.sendMessage(msg);
        }
    }

    /**
     * 全选所有号码
     */
    private class SelectAllTask implements Runnable {
        @Override
        public void run() {
            // Holds the lock on items while reading it, the same lock DeleteSelectedTask uses when
            // removing rows.
            synchronized (items) {
                for(IBackupBean bean : items) {
                    CalllogBean calllog = (CalllogBean)bean;
                    selectedNumbers.put(calllog.getNumber(), true);
                }
                // 更新
                handler5.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 从列表中移除所选号码
     */
    private class DeleteSelectedTask implements Runnable {
        @Override
        public void run() {
            synchronized (items) {
                final int size = items.size();
                if(size > 0) {
                    // Walks backward so a removal never shifts a row not yet visited. Example: [A,
                    // B, A] with A selected: index 2 is removed, index 1 is kept, index 0 is
                    // removed, leaving [B].
                    for(int pos = size-1; pos >= 0; pos--) {
                        // 删除掉
                        CalllogBean call = (CalllogBean)items.get(pos);
                        if(selectedNumbers.containsKey(call.getNumber())) {
                            items.remove(pos);
                        }
                    }
                }
                selectedNumbers.clear();

                handler5.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 更新状态
     */
    @SuppressLint("HandlerLeak")
    private Handler handler5 = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 refreshes the controls, loader and list after select-all or removal.
            // Message 3 sends the batch delete.
            switch (msg.what) {
                case 2:
                    updateSelectionMode();
                    mLoadView.onHideView();
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    ArrayList<String> numbers = (ArrayList<String>)msg.obj;
                    // An empty or missing list sends no request.
                    if(numbers != null && numbers.size() > 0) {
                        CalllogCloudApi.batchDeleteNumber(new CommonHttpHandler(mContext, 260, null, httpListener), numbers);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
