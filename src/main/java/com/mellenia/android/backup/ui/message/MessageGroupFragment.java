/*
 * Lists message groups, one per address, paged from the cloud message API, and lets the user
 * select groups to delete on the server or share one. The selection lives in selectedAddresses,
 * keyed by address. The list binding, the control bar listener and the background runnables all
 * read and change it, and messageHandler brings their results back to redraw the control bar and
 * the list. Deletion runs in steps: a confirm dialog, CollectSelectedTask copying the keys,
 * handler case 3 sending the batch delete with tag 260, and on success DeleteSelectedTask removing
 * the matching rows. Returning from a group's detail screen lowers that row's count or removes the
 * row.
 */
package com.mellenia.android.backup.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.MessageGrpBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.fragment.common.count.ConversationAdapter;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.backup.parse.MessageParser;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageGroupFragment extends CloudBackupListFragment {

    /**
     * Selected groups keyed by address with the value true. Deselecting removes the key, so
     * containsKey is the membership test and size is the selection count.
     */
    private Map<String, Boolean> selectedAddresses = null;

    @SuppressLint("UseSparseArrays")
    @Override
    protected void setupView() {
        super.setupView();
        this.selectable = false;
        this.selectedAddresses = new HashMap<String, Boolean>();
        // The control bar reports clicks to controlListener with the codes switched on there.
        this.controlView.initView(146, this.controlListener);

        this.itemMenu = new ConversationAdapter();
        this.itemMenu.bind(this.getActivity(), this.mSearchView);

        if (BaseApplication.getApplication().getUserInfo() != null) {
            // The count is only requested for a logged-in user, and tag 261 routes its reply to
            // notifyCountChanged in httpResultListener2.
            CloudMessageApi.getMessageCount(new CommonHttpHandler(mContext, Integer.valueOf(261), null, this.httpResultListener2), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MelleniaAPI.removeTask("/api/CloudMessage/GetCount");
        MelleniaAPI.removeTask("/api/CloudMessage/GetGroupList");
    }

    @Override
    protected void onRefreshPage(int page) {
        CloudMessageApi.getGroupList(createPageHandler(page), searchKey, page);
    }

    @Override
    public List<IBackupBean> parseItems(String response, String apiUrl) {
        // mPage is handed to the parser, and its current page decides below whether counting
        // restarts.
        List<IBackupBean> objects = MessageParser.parseMessageGroups(response, mPage);
        // Page 1 counts from zero, while later pages add to the rows already held. Loading 20
        // groups on page 3 with 40 in items gives 60, and on page 1 it gives 20; a null parse
        // result adds 0.
        long oldSize = mPage.getCurrentPage() == 1? 0 : items.size();
        long newSize = oldSize + (objects != null? objects.size() : 0);
        this.itemMenu.updateCount(newSize);
        return objects;
    }

    private CommonHttpHandler.HttpResultListener httpResultListener2 = new CommonHttpHandler.HttpResultListener() {

        @Override
        public void onHttpFailed(Object requestTag, Object token, int errorCode,
                                 String errorMessage) {
            // Only a failed delete (tag 260) hides the loading view; a failed count request is
            // ignored.
            switch((Integer)requestTag) {
                case 260:
                    MessageGroupFragment.this.mLoadView.onHideView();
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onHttpSuccess(Object requestTag, Object token,
                                  String responseResult) {
            switch((Integer)requestTag) {
                case 260:
                    // pageIndex grows by the number of deleted groups, and this has to happen
                    // before DeleteSelectedTask clears selectedAddresses.
                    pageIndex += selectedAddresses.size();
                    // post runs the task on the handler's thread rather than through
                    // MelleniaAPI.runTask.
                    messageHandler.post(new DeleteSelectedTask());
                    break;
                case 261:
                    // The reply's count field is published under the "message" key.
                    int count = BaseParseAPI.getInteger("count", responseResult);
                    MessageGroupFragment.this.notifyCountChanged("message", count);
                    break;
            }
        }
    };

    /**
     * A no-argument Handler bound to the creating thread's looper. What 2 redraws the control bar,
     * hides the loading view and refreshes the list, and what 3 carries the address list to
     * delete.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    MessageGroupFragment.this.startLogin();
                    MessageGroupFragment.this.mLoadView.onHideView();
                    MessageGroupFragment.this.adapter.notifyDataSetChanged();
                    break;
                case 3:
                    ArrayList<String> addresses = (ArrayList<String>) msg.obj;
                    // The request is built on the handler thread with tag 260, so its reply
                    // reaches the delete branch of httpResultListener2.
                    if (addresses != null && addresses.size() > 0)
                        CloudMessageApi.batchDeleteAddress(new CommonHttpHandler(mContext, Integer.valueOf(260), null, httpResultListener2), addresses);
                    break;
                default:
                    break;
            }
        }
    };

    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {

        @Override
        public void onClick(int control) {
            switch (control) {
                case 16:
                    // The loading view stays up until SelectAllTask's message 2 hides it.
                    MessageGroupFragment.this.mLoadView.onShowLoadView();
                    MelleniaAPI.runTask(new SelectAllTask());
                    break;
                case 128:
                    // Nothing is deleted until the dialog's callback runs, which shows the loading
                    // view and gathers the selected addresses in the background.
                    MessageDialog dlg = new MessageDialog(MessageGroupFragment.this.mContext, new EventCallback() {

                        @Override
                        public void onEvent() {
                            MessageGroupFragment.this.mLoadView.onShowLoadView();
                            MelleniaAPI.runTask(new CollectSelectedTask());
                        }
                    });
                    dlg.show();
                    // The title counts the selection as it stands when the dialog opens.
                    CharSequence title = BackupFormat.getDeleteConfirmText(mContext, MessageGroupFragment.this.selectedAddresses.size());
                    dlg.setTitleText(title);
                    break;
                case 2:
                    // deleteSelected shares one selected group through CallItemTextShare and
                    // removes nothing.
                    MessageGroupFragment.this.deleteSelected();
                    break;
                case 32:
                    // Clears the whole selection, then redraws the checkboxes and the control bar
                    // counts.
                    MessageGroupFragment.this.selectedAddresses.clear();
                    MessageGroupFragment.this.adapter.notifyDataSetChanged();
                    MessageGroupFragment.this.startLogin();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(int position, IBackupBean bean) {
        // Outside edit mode a click opens the group's detail screen with request code 1026, which
        // onActivityResult handles.
        if (!isEditCheck()) {
            BackupDetailFragActivity.startWithSearch(getActivity(), 1, 3, bean, searchKey, 1026);
        }
        // Runs on every click, but toggleSelection changes nothing unless the control bar is
        // visible.
        this.toggleSelection(position, this.items.get(position));
    }

    @Override
    public void onKeysCollected(ArrayList<Long> ids) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1026: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String recipients = data.getStringExtra("recipients");
                    int delCount = data.getIntExtra("delete_count", 0);
                    // The row at currentPosition is updated only when its address equals the
                    // returned recipients.
                    if (this.currentPosition >= 0 && this.items.size() > 0) {
                        MessageGrpBean bean = (MessageGrpBean) this.items.get(this.currentPosition);
                        if (bean.getAddress().equals(recipients)) {
                            int msgCount = bean.getMsgCount();
                            // Only exactly zero removes the row; otherwise the count drops and the
                            // summary is copied from last_message. With 5 messages and 2 deleted
                            // the row shows 3, and with 5 deleted it is removed.
                            int newCount = msgCount - delCount;
                            if (newCount == 0)
                                this.items.remove(this.currentPosition);
                            else {
                                bean.setMsgCount(newCount);
                                MessageBean msgBean = (MessageBean) data.getSerializableExtra("last_message");
                                if (msgBean != null) {
                                    bean.setBody(msgBean.getBody());
                                    bean.setRead(msgBean.getRead());
                                    bean.setType(msgBean.getType());
                                    bean.setDate(msgBean.getDate());
                                }
                            }
                            this.adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            default:
                // Only request codes other than 1026 reach the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onSelectContextMenu(int menuId, int position) {

    }

    @Override
    public void setEditCheck(boolean checked) {
        // Leaving edit mode drops the selection before the superclass switches the mode.
        if (!checked)
            this.selectedAddresses.clear();
        super.setEditCheck(checked);
    }

    /**
     * Runs through runTask while holding the items lock, and rows that share an address collapse
     * into one key.
     */
    private class SelectAllTask implements Runnable {
        @Override
        public void run() {
            synchronized (MessageGroupFragment.this.items) {
                Iterator<IBackupBean> it = MessageGroupFragment.this.items.iterator();
                while (it.hasNext()) {
                    IBackupBean bean = it.next();
                    MessageGrpBean item = (MessageGrpBean) bean;
                    MessageGroupFragment.this.selectedAddresses.put(item.getAddress(), true);
                }
                MessageGroupFragment.this.messageHandler.sendEmptyMessage(2);
            }
        }
    }

    private class CollectSelectedTask implements Runnable {

        @Override
        public void run() {
            // The keys are copied into a new list, so the message sent to the handler carries its
            // own list.
            ArrayList<String> addresses = new ArrayList<String>();
            for (Map.Entry<String, Boolean> entry : selectedAddresses.entrySet()) {
                addresses.add(entry.getKey());
            }
            Message msg = MessageGroupFragment.this.messageHandler.obtainMessage();
            msg.what = 3;
            msg.obj = addresses;
            MessageGroupFragment.this.messageHandler.sendMessage(msg);
        }
    }

    private class DeleteSelectedTask implements Runnable {

        @Override
        public void run() {
            synchronized (MessageGroupFragment.this.items) {
                int count = MessageGroupFragment.this.items.size();
                if (count > 0) {
                    // Walking from the end keeps each removal from shifting rows not yet visited.
                    // For items A, B, C with A and C selected, i=2 removes C, i=1 keeps B and i=0
                    // removes A, leaving B.
                    for (int i = count - 1; i >= 0; i--) {
                        IBackupBean bean = MessageGroupFragment.this.items.get(i);
                        MessageGrpBean item = (MessageGrpBean) bean;
                        if (MessageGroupFragment.this.selectedAddresses.containsKey(item.getAddress())) {
                            MessageGroupFragment.this.items.remove(i);
                        }
                    }
                }
                // The selection is cleared only after the rows are removed, and message 2 then
                // redraws.
                MessageGroupFragment.this.selectedAddresses.clear();
                MessageGroupFragment.this.messageHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean data) {
        BaseBackupItemView.fillMessageGroup(this.mContext, holder, data, this.searchKey);

        //编辑模式下隐藏右箭头
        holder.arrow.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);

        updateFooterView(holder, position);

        final MessageGrpBean bean = (MessageGrpBean) data;
        // Tags carry the position because row views are reused, so they are reset on each bind.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showEditMode();
                int index = (Integer) v.getTag();
                setSelected(index, true);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        //设置多选框
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
        holder.checkBox.setButtonDrawable(this.getRDraw("ic_checkbox"));
        // The checked state comes from selectedAddresses rather than the reused view, so recycled
        // rows show the right state.
        holder.checkBox.setChecked(this.selectedAddresses.containsKey(bean.getAddress()));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                CheckBox ckb = (CheckBox) v;
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state to store.
                setSelected(index, ckb.isChecked());
            }
        });
    }

    private void toggleSelection(int position, IBackupBean bean) {
        // Selecting by row click works only while the control bar is shown.
        if (this.controlView.getVisibility() == View.VISIBLE) {
            MessageGrpBean item = (MessageGrpBean) bean;
            if (!this.selectedAddresses.containsKey(item.getAddress())) {
                setSelected(position, true);
            } else {
                setSelected(position, false);
            }
        }
    }

    private void setSelected(int position, boolean isChecked) {
        // A negative position changes nothing.
        if (position >= 0) {
            MessageGrpBean item = (MessageGrpBean) this.items.get(position);
            if (isChecked)
                this.selectedAddresses.put(item.getAddress(), isChecked);
            else
                this.selectedAddresses.remove(item.getAddress());
            // startLogin refreshes the control bar with the new counts before the list redraws.
            this.startLogin();

            this.adapter.notifyDataSetChanged();
        }
    }

    private void startLogin() {
        // Passes the selected count and the row count, which is 0 when items is null.
        this.controlView.showMode(this.selectedAddresses.size(),
                this.items != null ? this.items.size() : 0);
    }

    private void deleteSelected() {
        // Shares a single group by taking one entry from the selection map's iterator, whose order
        // a HashMap does not define. It then passes the row whose address is that key to
        // shareMessageGroup, and with nothing selected nothing happens.
        Iterator<Map.Entry<String, Boolean>> it = this.selectedAddresses.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<String, Boolean> entry = it.next();
            Iterator<IBackupBean> itr = this.items.iterator();
            while (itr.hasNext()) {
                IBackupBean bean = itr.next();
                if (entry.getKey() == ((MessageGrpBean) bean).getAddress()) {
                    CallItemTextShare.shareMessageGroup(this.mContext, (MessageGrpBean) bean);
                    break;
                }
            }
        }
    }
}
