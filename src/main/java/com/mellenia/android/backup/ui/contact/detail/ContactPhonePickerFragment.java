/*
 * Lets the user pick one phone number from the device contacts data, filtered by the digits typed
 * into a number input bar, and returns a ContactBean carrying only that number to the calling
 * activity. setupData creates the contact cache, the phone helper and the contact loader before
 * setupView wires up the scroll listener and the input bar. The list query comes from
 * getContentUri and getSelection. bindItem draws each row from contactCache when the owning
 * contact is already loaded, and otherwise starts a ContactLoadTask that fills the cache and
 * updates the row. A tapped row or a confirmed typed number both end in returnContact, which sets
 * the activity result and finishes.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.util.LongSparseArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.contact.ContactPhoneBackup;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.ContactPhoneInputView;
import com.mellenia.android.ui.listener.ScrollStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人电话号码的数据列表
 */
public class ContactPhonePickerFragment extends BackupListFragment {

    private ContactPhoneInputView searchBar = null;
    /**
     * Keyed by contact id. It is filled only by ContactLoadTask.onPostExecute, so a contact loaded
     * synchronously in onItemSelected is not added.
     */
    private LongSparseArray<ContactBean> contactCache = null;
    private ContactBackupProvider contactLoader = null;
    /**
     * Tells bindItem whether the list is moving, so background loads are skipped during a scroll.
     */
    private ScrollStateListener scrollListener = null;

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);

        this.contactCache = new LongSparseArray<ContactBean>();
        // Turns each cursor row into a ContactPhoneBean in bindItem.
        this.backupHelper = new ContactPhoneBackup(0, -1L);
        this.contactLoader = new ContactBackupProvider();
        this.contactLoader.setMode(3);
    }

    @Override
    protected void setupView() {
        super.setupView();

        setNormalBackMiddleTitleView(getRString("backup_contact_select"));

        this.scrollListener = new ScrollStateListener(this.adapter);
        this.mListView.setOnScrollListener(this.scrollListener);

        this.searchBar = new ContactPhoneInputView(this.mContext);
        // Typed text updates searchKeyword and requeries the list; confirming a number returns it
        // directly.
        this.searchBar.setListener(this.searchListener2);

        LinearLayout topLayout = (LinearLayout) getRView(this.mView, "ll_top");
        topLayout.addView(this.searchBar);
    }

    @Override
    public Uri getContentUri() {
        // The Data table holds one row per contact detail; getSelection narrows it to phone rows.
        return ContactsContract.Data.CONTENT_URI;
    }

    @Override
    public String getSelection() {
        StringBuffer selection = new StringBuffer();

        // only read phone numbers.
        selection.append(ContactsContract.Data.MIMETYPE)
                .append(" == '")
                .append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .append("'");

        if (!TextUtils.isEmpty(this.searchKeyword)) {
            // 手机号的匹配.
            selection.append(" AND ").append(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // Single quotes are doubled so the keyword stays inside the SQL literal, and %% yields
            // a literal %. For example, keyword 138 gives " LIKE '%138%'", which matches any
            // number containing 138.
            String likeStr = String.format(" LIKE '%%%s%%'", this.searchKeyword.replace("'", "''"));
            selection.append(likeStr);
        }

        return selection.toString();
    }

    @Override
    public String getSortOrder() {
        // Null leaves the row order to the provider's default.
        return null;
    }

    /**
     * 当一项被选择后调用.
     * @param position 被选择的索引序号.
     * @param bBackupBean 被选择项的备份对象.
     */
    @Override
    public void onItemSelected(int position, IBackupBean bBackupBean) {
        // If the cursor cannot move to the position, nothing is returned and the activity stays
        // open.
        if (this.cursor.moveToPosition(position)) {
            long contactId = cursor.getLong(this.cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            // 从缓存中读取联系人.
            ContactBean contact = this.contactCache.get(contactId);
            if (contact == null) {
                // On a cache miss the contact is loaded on the calling thread. A null result
                // aborts the selection.
                contact = (ContactBean) this.contactLoader.loadContact(this.mContext, contactId);
                if (contact == null) {
                    return;
                }
            }

            List<IBackupBean> contactPhones = new ArrayList<IBackupBean>();
            contactPhones.add(bBackupBean);

            // Replaces the contact's phone list with only the chosen number, so the result carries
            // just that entry.
            contact.setPhoneList(contactPhones);

            // 将联系人对象返回给调用者.
            returnContact(contact);
        }
    }

    @Override
    public void bindItem(Context context, BaseBackupItemView.ViewHolder viewHolder, int position, Cursor cursor) {
        ContactPhoneBean phone = (ContactPhoneBean) this.backupHelper.cursorToBean(context, cursor);

        // Clears any long-click handler so recycled rows have no long-press action here.
        viewHolder.itemLayout.setOnLongClickListener(null);

        synchronized (this.contactCache) {
            IBackupBean dataResult = this.contactCache.get(phone.getContactId());
            if (dataResult != null) {
                // 拥有联系人详细资料,加载该联系人所有资料.
                BaseBackupItemView.fillContact(this.mContext, viewHolder, dataResult, this.searchKeyword, true);
            } else {
                // 还未加载相关联系人资料.
                viewHolder.itemLayout.setVisibility(View.VISIBLE);
                viewHolder.msgItem.setVisibility(View.GONE);

                // 填充默认数据.
                viewHolder.fixIcon.setImageDrawable(MRes.getResDraw(this.mContext, "ic_contact_unknown"));
                // Resets the recycled row to a placeholder so the previous contact's photo and
                // name are not shown while the new one loads.
                viewHolder.line1.setText("");

                // Rows bound during a scroll keep the placeholder until they are bound again after
                // scrolling stops.
                if (!this.scrollListener.getScrolling()) {
                    // The tags record which contact each view currently shows. onPostExecute
                    // compares them so that a view recycled for another row is not overwritten.
                    viewHolder.fixIcon.setTag(Long.valueOf(phone.getContactId()));
                    viewHolder.line1.setTag(Long.valueOf(phone.getContactId()));
                    // 页面不是处于滚动状态时才会异步加载联系人.
                    ContactLoadTask task = new ContactLoadTask(viewHolder.fixIcon, viewHolder.line1);
                    task.execute(phone.getContactId());
                }
            }
        }

        // A null result from highlight falls back to the plain title.
        SpannableString spanTitle = BaseBackupItemView.highlight(phone.getBTitle(), this.searchKeyword);
        if (spanTitle != null) {
            viewHolder.line2.setText(spanTitle);
        } else {
            viewHolder.line2.setText(phone.getBTitle());
        }
    }

    /**
     * 将得到的联系人对象返回给调用者.
     */
    private void returnContact(ContactBean contact){
        // A null contact leaves the activity open with no result set.
        if(contact != null) {
            Intent intent = new Intent();
            // The contact travels under the "object" extra key.
            intent.putExtra("object", contact);

            // 将联系人对象返回给调用者.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * 加载对应联系人并更新界面.
     */
    private class ContactLoadTask extends AsyncTask<Long, Void, IBackupBean> {

        private ImageView photoView = null;
        private TextView nameView = null;

        public ContactLoadTask(ImageView photo, TextView name){
            this.photoView = photo;
            this.nameView = name;
        }

        @Override
        protected IBackupBean doInBackground(Long... params) {
            // Only the first id passed to execute is used.
            long contactId = params[0];

            IBackupBean contact = ContactPhonePickerFragment.this.contactLoader.loadContact(ContactPhonePickerFragment.this.mContext, contactId);

            return contact;
        }

        @Override
        protected void onPostExecute(IBackupBean iBean) {
            super.onPostExecute(iBean);

            ContactBean contact = (ContactBean) iBean;

            // 将联系人更新到缓存.
            ContactPhonePickerFragment.this.contactCache.put(iBean.getId(), contact);

            // Updates the view only if its tag still holds this contact's id.
            if (this.photoView != null
                    && ((Long) this.photoView.getTag()).longValue() == iBean.getId()) {
                // 显示照片.
                BaseBackupItemView.setPhoto(ContactPhonePickerFragment.this.mContext, this.photoView, contact.getPhoto());
            }

            if (this.nameView != null
                    && ((Long) this.nameView.getTag()).longValue() == iBean.getId()) {
                // 显示联系人姓名.
                this.nameView.setText(contact.getDisplayName());
            }
        }
    }

    /** 号码输入条的事件监听类 */
    private ContactPhoneInputView.ContactPhoneInputListener searchListener2 = new ContactPhoneInputView.ContactPhoneInputListener() {
        @Override
        public void onInputChanged(String s) {
            // Stores the new text so the next getSelection filters by it.
            ContactPhonePickerFragment.this.searchKeyword = s;
            // 重新加载列表内容.
            loadCursor(adapter.getQueryHandler(), null ,true);
        }

        @Override
        public void onConfirm(String number) {
            // Builds a contact that holds only the typed number and no other details.
            ContactBean contact = new ContactBean();
            ContactPhoneBean phoneBean = new ContactPhoneBean();
            phoneBean.setNumber(number);
            List<IBackupBean> contactPhones = new ArrayList<IBackupBean>();
            contactPhones.add(phoneBean);
            contact.setPhoneList(contactPhones);

            // 将联系人对象返回给调用者.
            returnContact(contact);
        }
    };
}
