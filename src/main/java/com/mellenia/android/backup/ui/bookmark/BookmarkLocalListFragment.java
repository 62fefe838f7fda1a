/*
 * Lists bookmarks from the local backup. The base JSON list fragment builds them as
 * BrowserBookmarkBean items from the browser array's bookmark sub-array. Loading starts in
 * setupView, and each refresh updates the search count and sorts the items by title using the
 * current search key. Tapping a row opens the detail activity with that item.
 */
package com.mellenia.android.backup.ui.bookmark;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.fragment.common.count.SearchViewHelper;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.utils.SortUtils.BookmarkTitleComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;
import java.util.Collections;

public class BookmarkLocalListFragment extends BaseBackupJsonListFragment{

    private SearchViewHelper searchHelper = null;

    @Override
    protected void setupView() {
        super.setupView();

        // JsonLoadRunnable comes from the base class and is handed to MelleniaAPI.runTask to load
        // the list.
        MelleniaAPI.runTask(new JsonLoadRunnable());

        searchHelper = new SearchViewHelper();
        searchHelper.bind(getActivity(), mSearchView);
    }

    @Override
    public String getCacheKey() {
        return MRes.getRString(mContext, "backup_browser");
    }

    @Override
    public String getArrayName() {
        return "browser";
    }

    @Override
    public String getSubArrayName() {
        return "bookmark";
    }

    @Override
    public IBackupBean createBean() {
        return new BrowserBookmarkBean();
    }

    @Override
    public void refreshList() {
        // The count shown is the full item count. Sort order then comes from
        // BookmarkTitleComparator built with the current search key.
        searchHelper.updateCount(items.size());

        Collections.sort(items, new BookmarkTitleComparator(searchKey));
    }

    @Override
    public void onItemClick(int position, IBackupBean item) {
        // 开启详情界面
        BackupDetailFragActivity.startWithSearch(getActivity(), 2, 5, item, searchKey, 1026);
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder viewHolder, int position, IBackupBean item) {
        BaseBackupItemView.fillBookmark(mContext, viewHolder, item, searchKey,true);
        // Clearing the long-click listener after the row is filled means a long press does nothing
        // in this list.
        viewHolder.itemLayout.setOnLongClickListener(null);
    }

    @Override
    public void onSelectContextMenu(int type, int position) {

    }

    @Override
    public void onKeysCollected(ArrayList<Long> ids) {

    }
}
