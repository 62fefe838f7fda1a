/*
 * Shows the alarm backups stored on the server as a paged, view-only list. Each page refresh calls
 * either the backup-list API or the search API, depending on searchKey. parseItems turns the
 * response into beans, keeps the count label up to date and, on the last page of an unsearched
 * listing, reports the total under "alarm".
 */
package com.mellenia.android.backup.ui.fragment.backup.alarm;

import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.parse.AlarmParser;
import com.mellenia.android.backup.ui.fragment.common.count.AlarmCountLabel;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.cloud.api.AlarmApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端备份的闹钟列表（闹钟的"云端"页）。
 */
public class AlarmCloudFragment extends CloudBackupListFragment {

	@Override
	protected void setupView() {
		super.setupView();

		// 云端闹钟只能查看，不能选择。
		selectable = false;

		// parseItems writes the running count into this label.
		itemMenu = new AlarmCountLabel();
		itemMenu.bind(getActivity(), mSearchView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending tasks registered under the two alarm API paths are removed once the view is
		// gone.
		MelleniaAPI.removeTask("/api/CloudAlarm/GetBackupList");
		MelleniaAPI.removeTask("/api/CloudAlarm/GetList");
	}

	@Override
	protected void onRefreshPage(int pageIndex) {
		if (TextUtils.isEmpty(searchKey)) {
			// Each page gets its own handler built for that page index.
			AlarmApi.getAlarmBackupList(createPageHandler(pageIndex), pageIndex);
		} else {
			AlarmApi.searchAlarms(createPageHandler(pageIndex), searchKey, pageIndex);
		}
	}

	@Override
	public List<IBackupBean> parseItems(String result, String key) {
		List<IBackupBean> list = AlarmParser.parseAlarms(result, mPage);

		// On page 1 the total starts at 0 instead of counting the items already shown. On page 3,
		// with 40 items held and 20 parsed, the total is 60.
		long count = mPage.getCurrentPage() == 1 ? 0 : items.size();
		count += list != null ? list.size() : 0;
		itemMenu.updateCount(count);

		// 未搜索且加载到最后一页时，记录云端的闹钟数量。
		if (mPage.getCurrentPage() == mPage.getTotalPage() && TextUtils.isEmpty(key)) {
			notifyCountChanged("alarm", count);
		}

		return list;
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// 闹钟没有详情页。
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.fillAlarm(mContext, holder, bean, searchKey);
		// There is no detail page and no context menu, so the arrow and long-click are dropped.
		holder.arrow.setVisibility(View.GONE);
		holder.itemLayout.setOnLongClickListener(null);

		// Runs for every bound row, with its position.
		updateFooterView(holder, position);
	}

	@Override
	public void onSelectContextMenu(int posIndex, int itemIndex) {
	}

	@Override
	public void onKeysCollected(ArrayList<Long> keys) {
	}
}
