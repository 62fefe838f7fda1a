/*
 * Shows one SMS thread as a list ordered oldest first, with a contact header above it and a send
 * box below it. setupData takes the thread id from the "object" argument and marks that thread
 * read. setupView then picks one of three header modes: an existing conversation, an address
 * passed as "sms", or no recipient with contact picking. Choosing a contact goes through
 * setContact and loadConversationByNumber, which look up the thread id by address and reload the
 * list through getSelection. CountMessagesTask tallies the thread's messages by type, and
 * uiHandler applies the result to the header; a content observer on the SMS URI reruns the count
 * and the reload on any change.
 */
package com.mellenia.android.backup.ui.message;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.android.common.DisplayUtil;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.activity.Backup1ListFragActivity;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.MessageContactView;
import com.mellenia.android.backup.ui.view.MessageCopyPopup;
import com.mellenia.android.backup.ui.view.MessageInputSendView;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MessageDetailFragment3 extends BackupListFragment implements ListControlView.Mode {
    
    private MessageContactView              headerView      = null;
    private MessageInputSendView            inputView       = null;
    private MessageCopyPopup                actionMenu      = null;
    private ConversationBean                conversation    = null;
    private ContactBean                     contact         = null;
    /**
     * -1 means no thread is bound; getSelection then yields "thread_id = -1", so the list loads
     * that selection, and the read update in setupData is skipped.
     */
    private long                            threadId        = -1L;

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        
        scrollToLast                = true;
        backupHelper                = new SmsProvider();
        conversation                = (ConversationBean) getArguments().getSerializable("object");
        // The conversation is null when the screen is opened with only an address or with nothing,
        // leaving threadId at -1.
        threadId                    = conversation != null ? conversation.getThreadId() : -1L;
        projection                  = BaseProvider.DEFAULT_PROJECTION;
        // read the unread message
        if (threadId > 0) {
            ContentValues values    = new ContentValues();
            values.put("read", String.valueOf(1));
            mContext.getContentResolver().update(getContentUri(), values, getSelection(), null);
        }
        
        // make 'often use statement' list
        String[] strArray           = getResources().getStringArray(getResArray("message_often_use_statement"));
        // The preset phrases become context menu section 0, which onSelectContextMenu reads back
        // by position to fill the input box.
        ArrayList<String> statement = new ArrayList<String>();
        for (String str : strArray) {
            statement.add(str);
        }
        setContextMenu(0, statement, 0, -1);
    }
    
    @Override
    protected void setupView() {
        super.setupView();
        
        actionMenu                  = new MessageCopyPopup(mContext);
        setNormalBackMiddleTitleView(getRString("backup_message_detail"));
        mFragTitleView.setListener(titleListener);
        headerView                  = new MessageContactView(mContext);
        inputView                   = new MessageInputSendView(mContext);
        ((LinearLayout) getRView(mView, "ll_top")).addView(headerView);
        headerView.initContactInfo(getActivity(), mLoadView);
        headerView.setListener(headerListener);
        mSearchView.setVisibility(View.GONE);
        
        // set header's actions for 'one conversation' and 'one contact'
        String destAddr             = getArguments().getString("sms", null);
        String smsBody              = getArguments().getString("sms_body", null);
        // Only the first recipient is used for the header, the contact lookup and the send target,
        // even when the conversation has several.
        if (conversation != null && conversation.getRecipients().size() > 0) {
            mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
            String number           = conversation.getRecipients().get(0).getNumber();
            contact                 = ContactHelper.findContactByPhone(mContext, number);
            bindNumber(number);
            inputView.setSendListener(inputListener, number);
        } else if (!TextUtils.isEmpty(destAddr)) {
            mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
            contact                 = ContactHelper.findContactByPhone(mContext, destAddr);
            loadConversationByNumber(destAddr);
            inputView.setSendListener(inputListener, destAddr);
        } else {
            mFragTitleView.setRightText(null, View.GONE);
            mFragTitleView.setRightImage(getRDraw("ic_add_white_contact"), View.VISIBLE);
            headerView.loadContacts();
            if (!TextUtils.isEmpty(smsBody)) {
                inputView.setInputContent(smsBody);
            }
        }
        
        // list and items
        mListView.setDivider(null);
        listControlView.initView(146, controlListener);
        mListView.setOnScrollListener(scrollListener);
        
        inputView.setBackgroundColor(0x20e0e0e0);
        inputView.setPadding(0, 0, 0, DisplayUtil.dip2px(mContext, 6));
        ((LinearLayout) getRView(mView, "ll_bottom")).addView(inputView);
        
        // Registered without descendant notification; onDestroyView unregisters it, so each
        // setupView must pair with one onDestroyView.
        mContext.getContentResolver().registerContentObserver(SmsProvider.smsUri, false, messageObserver);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        actionMenu.dismiss();
        inputView.unregisterReceivers();
        mContext.getContentResolver().unregisterContentObserver(messageObserver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 254:
            if (resultCode == Activity.RESULT_OK) {
                headerView.updateDefaultSmsState();
                inputView.updateSendButtons();
            }
            break;
        // 65280 is the request code onRightTitleClick passes to Backup1ListFragActivity; on
        // RESULT_OK the picked contact is read from the "object" extra of the returned intent.
        case 65280:
            if (resultCode == Activity.RESULT_OK) {
                headerView.hideContacts();
                setContact((ContactBean) data.getSerializableExtra("object"));
            }
            break;
        }
    }

    /**
     * Shows the number in the header and starts a fresh count of the current thread, which reads
     * threadId through getSelection.
     */
    private void bindNumber(String number) {
        headerView.showContact(number, contact);
        MelleniaAPI.runTask(new CountMessagesTask());
    }
    
    private void onRightTitleClick() {
        actionMenu.dismiss();
        // conversation is never set after setupData, so a screen opened without one keeps the
        // contact picker on the right button even after a contact is chosen.
        if (conversation == null) {
            Backup1ListFragActivity.start(getActivity(), 103, 65280);
        } else {
            // Otherwise the right button toggles edit mode: "cancel" while editing, "edit" after
            // leaving it.
            if (isEditCheck()) {
                mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
                setEditCheck(false);
            } else {
                enterEditMode();
                refreshSelectionCount();
                setEditCheck(true);
            }
        }
    }
    
    private void setContact(ContactBean param) {
        contact                     = param;
        String dstnum               = null;
        // threadId is reset before the lookup, so a contact with no stored messages shows an empty
        // thread instead of the previous one.
        threadId                    = -1L;
        // A contact with no phones leaves dstnum null; loadConversationByNumber then skips its
        // query, and the list reloads with thread_id = -1.
        if (contact != null && contact.getPhoneList() != null && contact.getPhoneList().size() > 0) {
            dstnum                  = ((ContactPhoneBean) contact.getPhoneList().get(0)).getNumber();
        }
        inputView.setSendListener(inputListener, dstnum);
        loadConversationByNumber(dstnum);
    }
    
    private void loadConversationByNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            String selection            = "address =? ";
            String[] selectionArgs      = new String[] {number};
            // Matches the address exactly and takes the thread id of the first row returned; with
            // no sort order, that row depends on the provider's default order.
            Cursor cursor               = mContext.getContentResolver().query(getContentUri(), null, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    MessageBean messageBean         = (MessageBean) backupHelper.toBean(mContext, cursor);
                    threadId                        = messageBean.getThreadId();
                }
                cursor.close();
            }
        }
        bindNumber(number);
        // The reload must come after threadId is updated, because the query handler builds its
        // selection from getSelection.
        loadCursor(adapter.getQueryHandler(), null, true);
    }
    
    @Override
    public void onItemSelected(int position, IBackupBean obj) {
        //ignore
    }

    @Override
    public void bindItem(Context context, BaseBackupItemView.ViewHolder holder, int position, Cursor cursor) {
        IBackupBean backupBean      = backupHelper.toBean(context, cursor);
        BaseBackupItemView.fillSms(mContext, holder, backupBean, null);
        holder.arrow.setVisibility(View.GONE);
        // The header's contact filter is taken from the bracketed part of the title, only for row
        // 0 or the row at scrollPosition, and only when that part is non-empty.
        if (position == 0 || position == scrollPosition) {
            String filter           = BackupFormat.extractBracketTitle(backupBean.getBTitle());
            if (!TextUtils.isEmpty(filter)) {
                headerView.setContactFilter(filter);
            }
        }
        // The tag carries the row position so that the long-click listener can move the shared
        // cursor back to this row.
        holder.msgBg.setTag(position);
        holder.msgBg.setOnClickListener(clickListener);
        holder.msgBg.setOnLongClickListener(itemLongClickListener);
        bindCheckBox(holder.msgCheck, position, backupBean.getId());
    }
    
    @Override
    public void setEditCheck(boolean editMode) {
        super.setEditCheck(editMode);
        // Leaving edit mode first hides the input view, then slides it back in from the bottom,
        // undoing the slide-out in enterEditMode.
        if (!editMode) {
            inputView.setVisibility(View.INVISIBLE);
            inputView.setVisibility(View.VISIBLE, true, BaseResLinearLayout.AnimType.slide_bottom);
        }
    }
    
    @Override
    protected void enterEditMode() {
        super.enterEditMode();
        mFragTitleView.setRightText(getRString("cancel"), View.VISIBLE);
        inputView.setVisibility(View.GONE, true, BaseResLinearLayout.AnimType.slide_bottom);
    }
    
    @Override
    public void onSelectContextMenu(int section, int position) {
        if (section == 0) {
            String content              = getContextMenu(section).list.get(position);
            inputView.setInputContent(content);
        }
    }
    
    @Override
    public Uri getContentUri() {
        return SmsProvider.smsUri;
    }
    
    @Override
    public String getSelection() {
        // The id is written into the selection text, with no selection args, e.g. threadId 42
        // gives "thread_id = 42".
        StringBuilder sb        = new StringBuilder();
        sb.append("thread_id");
        sb.append(" = ");
        sb.append(threadId);
        return sb.toString();
    }
    
    @Override
    public String getSortOrder() {
        // Oldest first; together with scrollToLast set in setupData, the newest message sits at
        // the bottom next to the input box.
        return "date ASC";
    }
    
    
    private void showFirstSelectedMessage() {
        // Only the first entry the map's iterator yields is shared; which entry that is depends on
        // selectedMap's map type.
        Iterator<Map.Entry<Long,IBackupBean>> itr       = selectedMap.entrySet().iterator();
        if (itr.hasNext()) {
            Map.Entry<Long,IBackupBean> entry           = itr.next();
            CallItemTextShare.shareMessage(mContext, contact, (MessageBean) entry.getValue());
        }
    }

    
    
    // ------------------------------------------------------------------->>
    // actions for contact view, list item and input view
    
    private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
        
        @Override
        public void onClick(HeadBaseTitleView.TPos pos) {
            if (pos == HeadBaseTitleView.TPos.LEFT) {
                if (getActivity() != null) getActivity().finish();
            } else if (pos == HeadBaseTitleView.TPos.RIGHT) {
                onRightTitleClick();
            }
        }
    };
    
    private MessageContactView.ContactSelectListener headerListener = new MessageContactView.ContactSelectListener() {
        
        @Override
        public void onSettingClick() {
            actionMenu.dismiss();
            // The default-SMS-app chooser is only started when TelephonyMessage.isKitKat() is
            // true; otherwise the tap only closes the popup.
            if (TelephonyMessage.isKitKat()) {
                TelephonyMessage.onStartDefaultSmsPackageActivity(getActivity());
            }
        }
        
        @Override
        public void onContactSelected(ContactBean bean) {
            setContact(bean);
        }
    };
    
    private MessageInputSendView.SendListener inputListener = new MessageInputSendView.SendListener() {
        
        @Override
        public void onSend() {
            actionMenu.dismiss();
            onStartContextMenu(0);
        }
    };
    
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            actionMenu.dismiss();
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //ignore
        }
    };
    
    /**
     * The Handler is created while the fragment is constructed, so onChange runs on that thread's
     * looper; it recounts the messages and reloads the list for the current threadId.
     */
    public ContentObserver          messageObserver     = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MelleniaAPI.runTask(new CountMessagesTask());
            loadCursor(adapter.getQueryHandler(), null, true);
        }
    };
    
    private View.OnLongClickListener itemLongClickListener      = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Reads the position stored by bindItem and converts the row under the shared cursor
            // into the bean shown in the copy popup.
            int position                = (Integer) v.getTag();
            if (cursor.moveToPosition(position)) {
                IBackupBean item            = backupHelper.toBean(mContext, cursor);
                actionMenu.show(v, position, (MessageBean) item);
            }
            // Returns false, so the long click is reported as not consumed.
            return false;
        }
    };
    
    private ListControlView.OnControlListener controlListener   = new ListControlView.OnControlListener() {
        
        @Override
        public void onClick(int titleState) {
            actionMenu.dismiss();
            switch (titleState) {
            // 16 shows the loading view and posts select-all to the base class's handler.
            case 16:
                mLoadView.onShowLoadView();
                handler.post(new SelectAllTask());
                break;
            // 32 clears every selection and redraws the rows so their check boxes update.
            case 32:
                selectedMap.clear();
                adapter.notifyDataSetChanged();
                refreshSelectionCount();
                break;
            // 128 deletes only after the dialog's confirm callback; the title is set after show()
            // and includes the current selection count.
            case 128:
                MessageDialog confirmDialog = new MessageDialog(mContext, new EventCallback() {
                    
                    @Override
                    public void onEvent() {
                        mLoadView.onShowLoadView();
                        MelleniaAPI.runTask(new DeleteSelectedTask());
                    }
                });
                confirmDialog.show();
                confirmDialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, selectedMap.size()));
                break;
            // 2 shares one selected message together with the bound contact.
            case 2:
                showFirstSelectedMessage();
                break;
            }
        }
    };
    
    /**
     * Deletes each selected message through its own SmsProvider, by mapping the map key (the row
     * id) to a URI. It then empties selectedMap and sends 0x02 so uiHandler refreshes the screen.
     */
    private class DeleteSelectedTask implements Runnable {

        @Override
        public void run() {
            BaseProvider provider           = new SmsProvider();
            Uri uri                         = null;
            Map.Entry<Long,IBackupBean> entry   = null;
            Iterator<Map.Entry<Long,IBackupBean>> itr   = selectedMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry                       = itr.next();
                uri                         = provider.getUriForId(mContext, entry.getKey());
                provider.deleteUri(mContext, uri);
            }
            selectedMap.clear();
            uiHandler.sendEmptyMessage(0x02);
        }
        
    }
    
    /**
     * Counts the bound thread's rows: total is the cursor count, and type 2, 1 and 5 add to sent,
     * inbox and failed. Other types appear only in the total, e.g. 3 sent, 2 inbox and 1 of type 3
     * give 6, 3, 2, 0.
     */
    private class CountMessagesTask implements Runnable {

        @Override
        public void run() {
            Cursor cursor                   = mContext.getContentResolver().query(getContentUri(), projection, getSelection(), null, null);
            long totalCount                 = 0;
            long sentCount                  = 0;
            long inboxCount                 = 0;
            long failedCount                = 0;
            if (cursor != null) {
                totalCount                  = cursor.getCount();
                if (cursor.moveToFirst()) {
                    MessageBean messageBean         = null;
                    do {
                        messageBean         = (MessageBean) backupHelper.toBean(mContext, cursor);
                        if (messageBean != null) {
                            switch (messageBean.getType()) {
                            case 2: // sent
                                sentCount++;
                                break;
                            case 1: // inbox
                                inboxCount++;
                                break;
                            case 5: // failed
                                failedCount++;
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // The counts are stored in the header here, and the header only redraws them when
            // uiHandler receives 0x01.
            headerView.setTotalCounts(totalCount, sentCount, inboxCount, failedCount);
            uiHandler.sendEmptyMessage(0x01);
        }
        
    }
    
    
    
    /**
     * Runs the UI steps after the runnables above: 0x01 redraws the header totals, and 0x02
     * handles the end of a delete.
     */
    private Handler uiHandler   = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0x01:
                headerView.refreshTotals();
                break;
            case 0x02:
                // After a delete, this refreshes the selection count and hides the loader,
                // recounts and reloads the thread, and sets RESULT_OK with an empty intent on the
                // activity if it is still attached.
                refreshSelectionCount();
                mLoadView.onHideView();
                MelleniaAPI.runTask(new CountMessagesTask());
                loadCursor(adapter.getQueryHandler(), null, true);
                Intent data                         = new Intent();
                if (getActivity() != null) getActivity().setResult(Activity.RESULT_OK, data);
                break;
            }
        }
    };
}
