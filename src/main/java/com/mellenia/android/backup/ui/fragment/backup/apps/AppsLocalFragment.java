/*
 * Shows the apps stored in a local backup as a sorted list and lets the user install any app that
 * is not on the device. The list is filled from the backup JSON's "apps" array, and each row is
 * one AppsBean. The rows are sorted by title, with the search key passed to the comparator. A row
 * for an app that is not installed gets an install button. Pressing it opens the APK saved next to
 * the backup file, or the app's market page if no APK is there.
 */
package com.mellenia.android.backup.ui.fragment.backup.apps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.fragment.common.count.SearchHelper;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.utils.AppUtils;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.SortUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地备份文件中的应用列表（应用的"本地"页）；未安装的应用可从备份的APK安装。
 */
public class AppsLocalFragment extends BaseBackupJsonListFragment {

	@Override
	protected void setupView() {
		super.setupView();

		// itemMenu is assigned before the load task starts, because refreshList reads it for the
		// item count.
		itemMenu = new SearchHelper();
		itemMenu.bind(getActivity(), mSearchView);

		// Starts the inherited JSON load as a background task.
		MelleniaAPI.runTask(new JsonLoadRunnable());
	}

	@Override
	public String getCacheKey() {
		// The cache key is the localized "backup_app" string, so it follows the device language.
		return MRes.getRString(mContext, "backup_app");
	}

	@Override
	public String getArrayName() {
		return "apps";
	}

	@Override
	public String getSubArrayName() {
		// Apps have no nested array inside each entry.
		return null;
	}

	@Override
	public IBackupBean createBean() {
		return new AppsBean();
	}

	@Override
	public void refreshList() {
		// The count is updated first, then the list is sorted in place.
		itemMenu.updateCount(items.size());
		Collections.sort(items, new SortUtils.AppsTitleComparator(searchKey));
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// 应用没有详情页。
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.fillApp(mContext, holder, bean, searchKey, true);
		// Clears any long-click listener a reused row may still hold, since this page offers no
		// context actions.
		holder.itemLayout.setOnLongClickListener(null);

		// 未安装时显示安装按钮。
		AppsBean appsBean = (AppsBean) bean;
		// Looks up by package name. Both branches set the button's visibility, because recycled
		// rows keep the previous row's state.
		if (!MobileUtils.checkApkExist(mContext, appsBean.getPackages())) {
			holder.button.setText(MRes.getRString(mContext, "install"));
			holder.button.setVisibility(View.VISIBLE);
			// The bean is stored as the tag so that the single shared listener knows which app the
			// row shows. It is reset on every bind because rows are reused.
			holder.button.setTag(appsBean);
			holder.button.setOnClickListener(installClickListener);
		} else {
			holder.button.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSelectContextMenu(int posIndex, int itemIndex) {
	}

	@Override
	public void onKeysCollected(ArrayList<Long> keys) {
	}

	/**
	 * 安装应用：备份目录apps下有APK时打开安装，否则跳转应用市场。
	 *
	 * @param appsBean - 应用。
	 */
	private void installApp(AppsBean appsBean) {
		// The APK folder sits beside the backup file. For example, a backup file in directory D
		// gives D/apps.
		String appsDir = StorageManager.joinPath(new File(BackupFormat.getBackupFilePath()).getParent(), "apps");
		File file = new File(AppUtils.buildApkPathForBean(appsDir, appsBean));
		Intent intent;
		// isFile is false when the APK is missing or the path is a directory, and then the market
		// page is used.
		if (file.isFile()) {
			intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type on a file Uri is what sends the intent to the system
			// installer.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appsBean.getPackages()));
		}
		// If no activity can handle the intent, the exception is only printed and nothing is shown
		// to the user.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装按钮。
	 */
	private View.OnClickListener installClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			installApp((AppsBean) v.getTag());
		}
	};
}
