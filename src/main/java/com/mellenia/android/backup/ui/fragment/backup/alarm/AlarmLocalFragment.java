/*
 * Lists the alarms held in a local backup file. setupView starts a JsonLoadRunnable through
 * MelleniaAPI, and the overrides supply the cache key, the JSON array name "alarm" and a fresh
 * AlarmBean for each entry. refreshList updates the count label and sorts the items by title
 * against the current search key.
 */
package com.mellenia.android.backup.ui.fragment.backup.alarm;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.fragment.common.count.AlarmCountLabel;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.utils.SortUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地备份文件中的闹钟列表（闹钟的"本地"页）。
 */
public class AlarmLocalFragment extends BaseBackupJsonListFragment {

	@Override
	protected void setupView() {
		super.setupView();

		itemMenu = new AlarmCountLabel();
		itemMenu.bind(getActivity(), mSearchView);

		// itemMenu is set before loading starts because refreshList writes to it.
		MelleniaAPI.runTask(new JsonLoadRunnable());
	}

	@Override
	public String getCacheKey() {
		// The key is the string resource named backup_alarm, looked up by name through MRes.
		return MRes.getRString(mContext, "backup_alarm");
	}

	@Override
	public String getArrayName() {
		return "alarm";
	}

	@Override
	public String getSubArrayName() {
		return null;
	}

	@Override
	public IBackupBean createBean() {
		return new AlarmBean();
	}

	@Override
	public void refreshList() {
		// The count is taken before sorting; sorting keeps the size.
		itemMenu.updateCount(items.size());
		// The comparator takes searchKey, so the order can change with the current search.
		Collections.sort(items, new SortUtils.AlarmTitleComparator(searchKey));
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// 闹钟没有详情页。
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.fillAlarm(mContext, holder, bean, searchKey);
		holder.itemLayout.setOnLongClickListener(null);
	}

	@Override
	public void onSelectContextMenu(int posIndex, int itemIndex) {
	}

	@Override
	public void onKeysCollected(ArrayList<Long> keys) {
	}
}
