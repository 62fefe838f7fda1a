/*
 * Shows one conversation, given as a MessageGrpBean in the "object" argument, as pages fetched by
 * its address, with a contact card on top when the address is not empty. Three requests share
 * httpListener and are told apart by tag: 257 fetches contact detail, 258 fetches counts and 259
 * runs the batch delete. The right title button switches edit mode, and the control view's keys
 * share, select all, clear or delete the checked rows, which are kept in checkedItems by id. After
 * a delete, the count and the last row go back to the host activity as its result. setupData must
 * run before setupView, which reads messageGroup.
 */
package com.mellenia.android.backup.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.MessageGrpBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.MessageContactView;
import com.mellenia.android.backup.ui.view.MessageCopyPopup;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.backup.parse.ContactHttpQuery;
import com.mellenia.android.backup.parse.MessageParser;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageDetailFragment extends CloudBackupListFragment {
    /**
     * Stays null when the group has no address, so every use outside that branch checks for null
     * first.
     */
    private MessageContactView          contactCard             = null;
    private MessageCopyPopup            selectionBar            = null;

    /**
     * Starts from a lookup in the local contacts and is replaced by the server's contact when
     * request 257 parses one.
     */
    private ContactBean                 contact                 = null;
    private MessageGrpBean              messageGroup            = null;
    private String                      address                 = null;

    @SuppressLint("UseSparseArrays")
    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);

        // Throws if the arguments are missing or "object" holds another type, since the value is
        // cast directly.
        messageGroup = (MessageGrpBean) getArguments().getSerializable("object");
        scrollToEnd     = true;
    }

    @Override
    protected void setupView() {
        super.setupView();

        setNormalBackMiddleTitleView(getRString("backup_message_detail"));
        // The button starts as "edit"; startLogin and showEditMode switch its text between "edit"
        // and "cancel".
        mFragTitleView.setRightText(getRString("edit"), 0);
        mFragTitleView.setListener(titleListener);
        selectionBar    = new MessageCopyPopup(mContext);

        mListView.setOnScrollListener(scrollListener);
        mListView.setDivider(null);
        mSearchView.setVisibility(View.GONE);

        // The card is shown with the local contact at once, and request 257 may replace that
        // contact later.
        if (!TextUtils.isEmpty(messageGroup.getAddress())) {
            address         = messageGroup.getAddress();
            contact         = ContactHelper.findContactByPhone(mContext, address);
            contactCard     = new MessageContactView(mContext);
            ((LinearLayout) getRView(mView, "ll_top")).addView(contactCard);
            contactCard.setListener(contactCardListener);
            contactCard.showContact(address, contact);
            CloudContactApi.getContactDetailByNumber(new CommonHttpHandler(mContext, 257, null, httpListener), address);
        }

        controlView.initView(146, controlListener);
        // Requests the counts only when the group has a thread id above zero.
        loadStatistics();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The popup is anchored to a row view, so it is dismissed before the list goes away.
        selectionBar.dismiss();
        MelleniaAPI.removeTask("/api/CloudContact/GetContactDetailByNumber");
        MelleniaAPI.removeTask("/api/CloudMessage/GetStatisticCount");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 254:
                // A RESULT_OK for request code 254 refreshes the card's default SMS state, and
                // this is skipped when there is no card.
                if (resultCode == Activity.RESULT_OK && null != contactCard) {
                    contactCard.updateDefaultSmsState();
                }
                break;
        }
    }

    @Override
    protected void onRefreshPage(int pageIndex) {
        // Pages are requested by the group's address, not by its thread id.
        CloudMessageApi.getListByAddress(createPageHandler(pageIndex), messageGroup.getAddress(), pageIndex);
    }

    @Override
    public void onItemClick(int position, IBackupBean bean) {

    }

    @Override
    public List<IBackupBean> parseItems(String result, String message) {
        return MessageParser.parseMessagePages(result, mPage);
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
        BaseBackupItemView.fillSms(mContext, holder, bean, null);
        holder.arrow.setVisibility(View.GONE);

        // Only the first row's bracketed title is given to the card as a filter, and an empty
        // title or a missing card skips it.
        if (0 == position) {
            String title = BackupFormat.extractBracketTitle(bean.getBTitle());
            if (!TextUtils.isEmpty(title) && null != contactCard) {
                contactCard.setContactFilter(title);
            }
        }

        // Click and long-click handlers read this tag to find the bean in items by position.
        holder.msgBg.setTag(position);
        holder.msgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer)v.getTag();
                IBackupBean bean = items.get(index);
                toggleItem(index, bean);
            }
        });
        holder.msgBg.setOnLongClickListener(longClickListener);

        // The checkbox is bound to the bean's id, the key that checkedItems and the delete keys
        // use.
        bindCheckBox(holder.msgCheck, position, bean.getId());
    }

    @Override
    protected void showEditMode() {
        super.showEditMode();

        mFragTitleView.setRightText(getRString("cancel"), 0);
    }

    @Override
    public void onSelectContextMenu(int what, int opt) {

    }

    @Override
    public void onKeysCollected(ArrayList<Long> keys) {
        // Sends the keys gathered by CollectKeysTask as one batch delete, whose response arrives
        // as tag 259.
        CloudMessageApi.batchDeleteId(new CommonHttpHandler(mContext, 259, null, httpListener), keys);
    }

    private void startLogin() {
        selectionBar.dismiss();

        // Leaving edit mode resets the button to "edit"; entering it shows edit mode, where
        // showEditMode sets "cancel", and refreshes the mode view before the flag is set.
        if (isEditCheck()) {
            mFragTitleView.setRightText(getRString("edit"), 0);
            setEditCheck(false);
        } else {
            showEditMode();
            refreshModeView();
            setEditCheck(true);
        }
    }

    private void openSelectedMessage() {
        // Only the first checked entry is used; when nothing is checked, nothing is shared.
        Iterator<Map.Entry<Long, IBackupBean>> iterator = checkedItems.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<Long, IBackupBean> entry = iterator.next();
            for (IBackupBean bean : items) {
                // A matching bean is shared together with the current contact, which may still be
                // null.
                if (entry.getKey() == bean.getId()) {
                    CallItemTextShare.shareMessage(mContext,
                            contact,
                            (MessageBean) bean);
                    break;
                }
            }
        }
    }

    private void loadStatistics() {
        // With no group or a thread id of 0 or less, no request is sent and the card keeps its old
        // totals.
        if (null != messageGroup && messageGroup.getThreadId() > 0) {
            CloudMessageApi.getStatisticAddressCount(new CommonHttpHandler(mContext, 258, null, httpListener), messageGroup.getAddress());
        }
    }

    private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
        @Override
        public void onClick(HeadBaseTitleView.TPos pos) {
            switch (pos) {
                case LEFT:
                    mBackListener.onClick();
                    break;

                case RIGHT:
                    startLogin();
                    break;
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (Integer) v.getTag();
            IBackupBean bean = items.get(position);
            selectionBar.show(v, position, (MessageBean) bean);
            // Returning false leaves the long press unconsumed, so Android may still send the
            // click, which toggles the row, on release.
            return false;
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change of scroll state dismisses the popup, since the row it points at may move.
            selectionBar.dismiss();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private MessageContactView.ContactSelectListener contactCardListener = new MessageContactView.ContactSelectListener() {
        @Override
        public void onContactSelected(ContactBean contact) {

        }

        @Override
        public void onSettingClick() {
            selectionBar.dismiss();
            if (TelephonyMessage.isKitKat()) {
                // 4.4 以上切换默认短信
                TelephonyMessage.onStartDefaultSmsPackageActivity(getActivity());
            }
        }
    };

    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
        @Override
        public void onClick(int key) {
            switch (key) {
                // Key 2 shares the first checked message, 16 selects all in a background task
                // behind the loading view, 32 clears the checks, and 128 asks for confirmation
                // before collecting keys to delete.
                case 2:
                    openSelectedMessage();
                    break;

                case 16:
                    mLoadView.onShowLoadView();
                    MelleniaAPI.runTask(new SelectAllTask());
                    break;

                case 32:
                    checkedItems.clear();
                    adapter.notifyDataSetChanged();
                    refreshModeView();
                    break;

                case 128:
                    MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
                        @Override
                        public void onEvent() {
                            mLoadView.onShowLoadView();
                            MelleniaAPI.runTask(new CollectKeysTask());
                        }
                    });
                    dialog.show();
                    // The title is set after show with the number of checked rows.
                    dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, checkedItems.size()));
                    break;
            }
        }
    };

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object tag, Object obj, String data) {
            switch ((Integer) tag) {
                case 257:
                    // Tag 257 is only sent when the card exists, so contactCard is set here, and a
                    // response that does not parse keeps the old contact.
                    ContactBean bean = ContactHttpQuery.parseContact(data);
                    if (null != bean) {
                        contact = bean;
                        contactCard.showContact(address, bean);
                    }
                    break;

                case 258:
                    // Each integer read is widened to long before it reaches the card.
                    long total  = BaseParseAPI.getInteger("total", data);
                    long sent   = BaseParseAPI.getInteger("sent", data);
                    long in     = BaseParseAPI.getInteger("in", data);
                    long failed = BaseParseAPI.getInteger("failed", data);
                    if (null != contactCard) {
                        contactCard.setTotalCounts(total, sent, in, failed);
                        contactCard.refreshTotals();
                    }
                    break;

                case 259:
                    // RemoveCheckedTask is posted, not run at once, so checkedItems still holds
                    // the deleted rows here; for example, a pageIndex of 0 with 3 checked rows
                    // becomes 3, and that value is sent as delete_count.
                    pageIndex = pageIndex + checkedItems.size();
                    handler.post(new RemoveCheckedTask());
                    loadStatistics();
                    Intent intent = new Intent();
                    intent.putExtra("recipients", messageGroup.getAddress());
                    intent.putExtra("delete_count", pageIndex);
                    // The last row of items goes back as last_message, or null when the list is
                    // empty.
                    intent.putExtra("last_message", items.size() > 0 ? items.get(items.size() - 1) : null);
                    if (null != getActivity()) {
                        // -1 is the value of Activity.RESULT_OK, and the result is only set while
                        // the fragment is attached to an activity.
                        getActivity().setResult(-1, intent);
                    }
                    break;
            }
        }

        @Override
        public void onHttpFailed(Object tag, Object obj, int code, String msg) {
            // A failed delete only hides the loading view, and failures of the other tags are
            // ignored.
            switch ((Integer) tag) {
                case 259:
                    mLoadView.onHideView();
                    break;
            }
        }
    };
}
