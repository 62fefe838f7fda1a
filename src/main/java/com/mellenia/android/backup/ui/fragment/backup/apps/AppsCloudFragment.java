/*
 * Shows the app backups stored on the server as a paged list whose items can be selected to share
 * or batch delete. A refresh switches between the backup-list and search APIs on searchKey, and
 * parseItems counts items and reports the total under "apps" as the other cloud lists do. The
 * control bar acts on checkedItems: share the first app, select all, clear, or delete after
 * confirmation. A confirmed delete runs CollectKeysTask, and onKeysCollected sends the ids as a
 * batch delete with request code 260. httpListener removes the checked items on success or
 * restores the mode view on failure.
 */
package com.mellenia.android.backup.ui.fragment.backup.apps;

import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.fragment.backup.CloudAppsBaseFragment;
import com.mellenia.android.backup.ui.fragment.common.count.SearchHelper;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.AppsApi;
import com.mellenia.android.cloud.data.parse.AppsParser;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 云端备份的应用列表（应用的"云端"页）。
 */
public class AppsCloudFragment extends CloudAppsBaseFragment {

	@Override
	protected void setupView() {
		super.setupView();

		controlView.initView(146, controlListener);
		itemMenu = new SearchHelper();
		itemMenu.bind(getActivity(), mSearchView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MelleniaAPI.removeTask("/api/CloudApps/GetBackupList");
		MelleniaAPI.removeTask("/api/CloudApps/GetList");
	}

	@Override
	protected void onRefreshPage(int pageIndex) {
		if (TextUtils.isEmpty(searchKey)) {
			AppsApi.getAppsBackupList(createPageHandler(pageIndex), pageIndex);
		} else {
			AppsApi.searchApps(createPageHandler(pageIndex), searchKey, pageIndex);
		}
	}

	@Override
	public List<IBackupBean> parseItems(String result, String key) {
		List<IBackupBean> list = AppsParser.parseApps(result, mPage);

		// Page 1 starts from 0, and later pages add the parsed count to the items already held.
		long count = mPage.getCurrentPage() == 1 ? 0 : items.size();
		count += list != null ? list.size() : 0;
		itemMenu.updateCount(count);

		// 未搜索且加载到最后一页时，记录云端的应用数量。
		if (mPage.getCurrentPage() == mPage.getTotalPage() && TextUtils.isEmpty(key)) {
			notifyCountChanged("apps", count);
		}

		return list;
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// 应用没有详情页，单击只用于编辑时的选择。
	}

	@Override
	public void onKeysCollected(ArrayList<Long> ids) {
		// httpListener matches this response by the code 260.
		AppsApi.batchDeleteApps(new CommonHttpHandler(mContext, 260, null, httpListener), ids);
	}

	/**
	 * 批量删除的结果：成功时从列表中移除所选应用。
	 */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object request, Object extra, String result) {
			switch ((Integer) request) {
				case 260:
					// pageIndex grows by the checked count, read here before the posted
					// RemoveCheckedTask runs.
					pageIndex += checkedItems.size();
					handler.post(new RemoveCheckedTask());
					break;
			}
		}

		@Override
		public void onHttpFailed(Object request, Object extra, int errCode, String msg) {
			switch ((Integer) request) {
				case 260:
					// On failure nothing is removed; only the mode view is refreshed and the
					// loading view hidden.
					refreshModeView();
					mLoadView.onHideView();
					break;
			}
		}
	};

	/**
	 * 以文本分享第一个选中的应用。
	 */
	private void shareCheckedApp() {
		// "First" follows the map's iteration order, and with nothing checked nothing is shared.
		Iterator<Map.Entry<Long, IBackupBean>> iterator = checkedItems.entrySet().iterator();
		if (iterator.hasNext()) {
			CallItemTextShare.shareApp(mContext, (AppsBean) iterator.next().getValue());
		}
	}

	/**
	 * 底部控制栏：分享、全选、取消、删除。
	 */
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		@Override
		public void onClick(int type) {
			switch (type) {
				case 2:
					shareCheckedApp();
					break;
				case 16:
					// The loading view is shown before select-all runs in the background.
					mLoadView.onShowLoadView();
					MelleniaAPI.runTask(new SelectAllTask());
					break;
				case 32:
					// The adapter is notified so the rows redraw unchecked.
					checkedItems.clear();
					adapter.notifyDataSetChanged();
					refreshModeView();
					break;
				case 128:
					MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
						@Override
						public void onEvent() {
							// Loading and key collection start only after the user confirms.
							mLoadView.onShowLoadView();
							MelleniaAPI.runTask(new CollectKeysTask());
						}
					});
					dialog.show();
					// The title uses the checked count at the time the dialog is shown.
					dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, checkedItems.size()));
					break;
			}
		}
	};
}
