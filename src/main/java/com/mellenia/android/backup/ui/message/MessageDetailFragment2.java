/*
 * Shows the messages of one conversation read from the local backup JSON file, with a contact
 * header above the list. setupData takes the ConversationBean from the arguments, and setupView
 * builds the header from the first recipient's number. setupView then starts two background
 * runnables, each of which rereads the backup file. LoadMessagesTask adds the messages whose
 * thread id equals the conversation's and counts them by type, while FindContactTask searches the
 * backed-up contacts for that number. Both report back through messageHandler, which updates the
 * header on the handler's thread, and a long press on a message opens a copy popup that scrolling
 * or leaving the view dismisses.
 */
package com.mellenia.android.backup.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.SortUtils;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.MessageContactView;
import com.mellenia.android.backup.ui.view.MessageCopyPopup;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailFragment2 extends BaseBackupJsonListFragment {

    /**
     * Conversation passed in the arguments under "object"; its thread id selects which backed-up
     * messages LoadMessagesTask keeps, and its first recipient feeds the header.
     */
    private ConversationBean conversation = null;

    /**
     * Header showing the contact and the message totals. It stays null when the conversation has
     * no recipients, so each use checks it except messageHandler, whose messages are only sent
     * when it exists.
     */
    private MessageContactView contactHeader = null;

    /**
     * One copy popup shared by all rows; it is dismissed on scroll, on the settings click and when
     * the view is destroyed.
     */
    private MessageCopyPopup actionView = null;

    /**
     * Number of the first recipient, or null without recipients; FindContactTask compares contact
     * phone numbers to it exactly with equals.
     */
    private String recipientAddress = null;

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        // The argument is cast directly, so it must hold a ConversationBean.
        this.conversation = (ConversationBean) this.getArguments().getSerializable("object");
    }

    @Override
    protected void setupView() {
        super.setupView();

        this.setNormalBackMiddleTitleView(getRString("backup_message_detail"));
        this.mFragTitleView.setRightImage(this.getRDraw("ic_more"), View.GONE);

        this.actionView = new MessageCopyPopup(this.mContext);

        this.mListView.setOnScrollListener(this.scrollListener);
        this.mListView.setDivider(null);

        this.mSearchView.setVisibility(View.GONE);

        // Only the first recipient is shown, even for a conversation with several.
        if (this.conversation.getRecipients().size() > 0) {
            this.recipientAddress = this.conversation.getRecipients().get(0).getNumber();
            // This lookup gives the header a contact at once; FindContactTask may later replace it
            // with a match from the backup file.
            ContactBean contact = ContactHelper.findContactByPhone(this.mContext, this.recipientAddress);
            this.contactHeader = new MessageContactView(this.mContext);
            LinearLayout topBar = (LinearLayout) this.getRView(this.mView, "ll_top");
            topBar.addView(this.contactHeader);

            this.contactHeader.setListener(this.contactListener);
            this.contactHeader.showContact(this.recipientAddress, contact);
        }
        // Both tasks read the backup file on their own, and each reaches the UI only through
        // messageHandler.
        MelleniaAPI.runTask(new LoadMessagesTask());
        MelleniaAPI.runTask(new FindContactTask());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from outliving the list it was anchored to.
        this.actionView.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 254: {
                // Without a header there is nothing to refresh, so this result is ignored for
                // conversations without recipients.
                if (resultCode == Activity.RESULT_OK && this.contactHeader != null)
                    this.contactHeader.updateDefaultSmsState();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public String getCacheKey() {
        // The localized string also serves as the dataType label on the progress that
        // LoadMessagesTask posts.
        return MRes.getRString(this.mContext, "backup_message");
    }

    @Override
    public String getArrayName() {
        // Together with getSubArrayName this names the path message, then sms, that
        // LoadMessagesTask reads from the backup JSON.
        return "message";
    }

    @Override
    public String getSubArrayName() {
        return "sms";
    }

    @Override
    public IBackupBean createBean() {
        return new MessageBean();
    }

    @Override
    public void refreshList() {
        // Reorders the loaded items in place with MessageDateComparator instead of reloading them.
        Collections.sort(this.items, new SortUtils.MessageDateComparator());
    }

    @Override
    public void onKeysCollected(ArrayList<Long> ids) {

    }

    @Override
    public void onItemClick(int position, IBackupBean bean) {
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean data) {
        //填充短信内容
        BaseBackupItemView.fillSms(this.mContext, holder, data, this.searchKey);

        //隐藏右侧箭头
        holder.arrow.setVisibility(View.GONE);

        //取第一条数据设置联系人
        if (position == 0) {
            // Only the first row's title is used; a bracketed name in it, when present, sets the
            // header's contact filter.
            String nickname = BackupFormat.extractBracketTitle(data.getBTitle());
            if (!TextUtils.isEmpty(nickname) && this.contactHeader != null) {
                this.contactHeader.setContactFilter(nickname);
            }
        }

        //给条目中的消息体添加长按事件
        holder.msgBg.setTag(position);
        // The position tag lets the shared listener find the bean, and it is reset on each bind
        // because row views are reused.
        holder.msgBg.setOnLongClickListener(this.itemLongClickListener);
    }

    @Override
    public void onSelectContextMenu(int menuId, int position) {
    }

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int position = (Integer) v.getTag();
            IBackupBean bean = (IBackupBean) MessageDetailFragment2.this.items.get(position);
            MessageDetailFragment2.this.actionView.show(v, position, (MessageBean) bean);
            // Returning false leaves the long click unconsumed, so other long-press handling on
            // the view can still run.
            return false;
        }
    };

    /**
     * 滚动时关闭弹出框
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll state change, including returning to idle, dismisses the popup.
            MessageDetailFragment2.this.actionView.dismiss();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    };

    private MessageContactView.ContactSelectListener contactListener = new MessageContactView.ContactSelectListener() {

        @Override
        public void onContactSelected(ContactBean contact) {

        }

        @Override
        public void onSettingClick() {
            MessageDetailFragment2.this.actionView.dismiss();
            // The default-SMS screen opens only when isKitKat is true; otherwise the click just
            // closes the popup.
            if (TelephonyMessage.isKitKat())
                TelephonyMessage.onStartDefaultSmsPackageActivity(MessageDetailFragment2.this.getActivity());
        }
    };

    /**
     * Runs through MelleniaAPI.runTask and stops early once stopped is set.
     */
    protected class LoadMessagesTask implements Runnable {
        @Override
        public void run() {
            String jsonResult = FileUtils.readFile(BackupFormat.getBackupFilePath());
            // An empty read skips parsing but still calls notifyFinished, so the loader ends on
            // every path.
            if (!TextUtils.isEmpty(jsonResult)) {
                try {
                    long outgoingTotal = 0;
                    long incomingTotal = 0;
                    long failedTotal = 0;
                    long totalCount = 0;
                    String dataType = MessageDetailFragment2.this.getCacheKey();
                    JSONObject object = new JSONObject(jsonResult);
                    JSONObject arrayObject = object.getJSONObject(MessageDetailFragment2.this.getArrayName());
                    // A missing message or sms key throws JSONException, which the outer catch
                    // handles by finishing the loader.
                    JSONArray array = arrayObject.getJSONArray(getSubArrayName());
                    int count = array.length();
                    for (int i = 0; i < count && !stopped; i++) {
                        try {
                            MessageBean bean = new MessageBean();
                            JSONObject itemObject = array.getJSONObject(i);
                            bean.toBean(itemObject);
                            // Entries from other threads are parsed and skipped, yet still post
                            // progress below.
                            if (bean.getThreadId() == MessageDetailFragment2.this.conversation.getThreadId()) {
                                // Type 2 adds to outgoingTotal, 1 to incomingTotal and 5 to
                                // failedTotal, while every matching entry adds to totalCount. For
                                // example types 1, 2, 2, 3 give total 4, outgoing 2, incoming 1,
                                // failed 0.
                                if (bean.getType() == 2)
                                    outgoingTotal++;
                                else if (bean.getType() == 1)
                                    incomingTotal++;
                                else if (bean.getType() == 5)
                                    failedTotal++;

                                totalCount++;
                                // addItem is called from this background thread for each matching
                                // entry.
                                MessageDetailFragment2.this.addItem(bean);
                            }
                            int percent = (int) (i / (float) count);
                            MessageDetailFragment2.this.dataLoader.postProgress(dataType,
                                    bean.getBTitle(), percent);
                        } catch (JSONException e) {
                            // 跳过无法解析的条目
                        }
                    }
                    // The totals are stored on the header after the loader finishes, and message 1
                    // then asks the handler thread to redraw them.
                    MessageDetailFragment2.this.dataLoader.notifyFinished();
                    if (MessageDetailFragment2.this.contactHeader != null) {
                        MessageDetailFragment2.this.contactHeader.setTotalCounts(totalCount, outgoingTotal,
                                incomingTotal, failedTotal);
                        MessageDetailFragment2.this.messageHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MessageDetailFragment2.this.dataLoader.notifyFinished();
                }
            } else {
                MessageDetailFragment2.this.dataLoader.notifyFinished();
            }
        }
    }

    private class FindContactTask implements Runnable {
        @Override
        public void run() {
            String jsonResult = FileUtils.readFile(BackupFormat.getBackupFilePath());
            if (!TextUtils.isEmpty(jsonResult)) {
                try {
                    JSONObject object = new JSONObject(jsonResult);
                    JSONArray array = object.getJSONObject("contact").getJSONArray("contact");
                    // Here a malformed entry throws out of the whole scan, unlike
                    // LoadMessagesTask, and then no contact is reported.
                    int length = array != null ? array.length() : 0;
                    ContactBean hitContact = null;
                    for (int i = 0; i < length && !stopped; i++) {
                        ContactBean bean = new ContactBean();
                        JSONObject itemObject = array.getJSONObject(i);
                        bean.toBean(itemObject);
                        if (MessageDetailFragment2.this.recipientAddress != null
                                && bean.getPhoneList() != null) {
                            for (IBackupBean phone : bean.getPhoneList()) {
                                String recipient = ((ContactPhoneBean) phone).getNumber();
                                // The break leaves only the phone loop, so the contact loop goes
                                // on and the last contact listing the number wins. If contacts 3
                                // and 7 both hold it, hitContact ends as contact 7.
                                if (recipientAddress.equals(recipient)) {
                                    hitContact = bean;
                                    break;
                                }
                            }
                        }
                    }
                    // With no match nothing is sent, and the header keeps the contact found by
                    // ContactHelper.
                    if (hitContact != null) {
                        Message msg = MessageDetailFragment2.this.messageHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = hitContact;
                        MessageDetailFragment2.this.messageHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so header
     * changes run there rather than on the task threads.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 is only sent when contactHeader is non-null.
                    MessageDetailFragment2.this.contactHeader.refreshTotals();
                    break;

                case 2:
                    ContactBean hitContact = (ContactBean) msg.obj;
                    // Message 2 needs a non-null recipientAddress, which is set only together with
                    // contactHeader, so the header exists here.
                    MessageDetailFragment2.this.contactHeader.showContact(MessageDetailFragment2.this.recipientAddress,
                            hitContact);
                    break;
                default:
                    break;
            }
        }
    };

}
