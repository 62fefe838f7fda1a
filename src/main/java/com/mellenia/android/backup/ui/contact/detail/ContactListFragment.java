/*
 * Configures a JSON-backed backup list for contacts: the overrides give the base fragment its
 * cache key, array names and a ContactBean factory, and setupView starts loading through
 * JsonLoadRunnable. refreshList updates the search helper's count and sorts the items by the
 * current search key, and a tap opens the detail screen carrying that key.
 */
package com.mellenia.android.backup.ui.contact.detail;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.fragment.common.count.SearchHelper2;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.utils.SortUtils.ContactTitleComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 联系人备份列表
 */
public class ContactListFragment extends BaseBackupJsonListFragment {
	
	@Override
	protected void setupView() {
		super.setupView();
		// Loading is handed to MelleniaAPI as a task instead of running inline in setupView.
		MelleniaAPI.runTask(new JsonLoadRunnable());
		
        // The search helper is bound to this activity's search view and later receives the item
        // count from refreshList.
        itemMenu = new SearchHelper2();
        itemMenu.bind(getActivity(), mSearchView);
	}
	
	@Override
	public String getCacheKey() {
		// The cache key is a localized resource string, so it follows the device language.
		return MRes.getRString(mContext, "backup_contact");
	}
	
	@Override
	public String getArrayName() {
		return "contact";
	}
	
	@Override
	public String getSubArrayName() {
		return "contact";
	}
	
	@Override
	public IBackupBean createBean() {
		return new ContactBean();
	}
	
	@Override
	public void refreshList() {
	    itemMenu.updateCount(items.size());
	    // The count is updated before sorting, and because the comparator takes the search key,
	    // the order depends on the current query.
	    Collections.sort(items, new ContactTitleComparator(searchKey));
	}
	
	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// Passes the tapped bean and the current search key to the detail activity, whose result
		// comes back under request code 1026.
		BackupDetailFragActivity.startWithSearch(getActivity(), 2, 1, bean, searchKey, 1026);
	}
	@Override
	public void onSelectContextMenu(int position, int menuId) {
	    
	}
	
	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.fillContact(mContext, holder, bean, searchKey, true);
		// Clears any long-click listener so that rows respond only to taps.
		holder.itemLayout.setOnLongClickListener(null);
	}
	
	@Override
	public void onKeysCollected(ArrayList<Long> keys) {
	}
}
