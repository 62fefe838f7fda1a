/*
 * Shows backed-up message conversations in a JSON-driven backup list, giving the base list its
 * cache key, the "message"/"conv" array path and a ConversationBean for each entry. setupView
 * queues a JsonLoadRunnable and binds a ConversationAdapter to the search view. refreshList
 * updates the count and sorts items by title against the current search key.
 */
package com.mellenia.android.backup.ui.message;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.fragment.common.count.ConversationAdapter;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.utils.SortUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;
import java.util.Collections;

public class ConversationListFragment extends BaseBackupJsonListFragment {
    
    @Override
    protected void setupView() {
        super.setupView();
        MelleniaAPI.runTask(new JsonLoadRunnable());
        itemMenu                                = new ConversationAdapter();
        itemMenu.bind(getActivity(), mSearchView);
    }

    @Override
    public String getCacheKey() {
        return MRes.getRString(mContext, "backup_message");
    }

    @Override
    public String getArrayName() {
        return "message";
    }

    @Override
    public String getSubArrayName() {
        return "conv";
    }

    @Override
    public IBackupBean createBean() {
        return new ConversationBean();
    }

    @Override
    public void refreshList() {
        // Sorting only reorders items, so taking the count first gives the same number shown.
        itemMenu.updateCount(items.size());
        Collections.sort(items, new SortUtils.ConversationTitleComparator(searchKey));
    }

    @Override
    public void onItemClick(int index, IBackupBean obj) {
        // Passes the current search key with the clicked bean, so the detail screen starts with
        // that search.
        BackupDetailFragActivity.startWithSearch(getActivity(), 2, 3, obj, searchKey, 1026);
    }
    
    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int index, IBackupBean bean) {
        BaseBackupItemView.fillConversation(mContext, holder, bean, searchKey);
        // Clears any long-click listener on the row, so a long press on a conversation does
        // nothing.
        holder.itemLayout.setOnLongClickListener(null);
    }
    
    @Override
    public void onSelectContextMenu(int section, int position) {
        //ignore
    }

    @Override
    public void onKeysCollected(ArrayList<Long> selectedKeys) {
        //ignore
    }
}
