/*
 * Lists the phone's alarms, read from the first alarm clock provider found on the device, through
 * an alarm handler that turns rows into beans and does the deleting. A search key filters on the
 * message column, and rows sort by hour, then minutes. A bottom bar selects all, clears the
 * selection, or deletes the selected alarms after the user confirms.
 */
package com.mellenia.android.backup.ui.fragment.backup.alarm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.AlarmBackupHandler;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider2.AlarmClockUris;
import com.mellenia.android.backup.ui.fragment.common.count.AlarmCountLabel;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView;

/**
 * 手机闹钟列表（闹钟的"手机"页）。
 */
public class AlarmSystemFragment extends BackupListFragment {

	/**
	 * 各厂商闹钟应用的内容提供者地址，取手机上第一个存在的。
	 */
	private static final Uri[] ALARM_URIS = {
		AlarmClockUris.Providers.DESKCLOCK_ALARM_URI,
		AlarmClockUris.Providers.ALARMCLOCK_ALARM_URI,
		AlarmClockUris.Providers.GOOGLE_DESKCLOCK_ALARM_URI,
		AlarmClockUris.Providers.HTC_ALARMCLOCK_ALARM_URI,
		AlarmClockUris.Providers.MOTOROLA_BLUR_ALARMCLOCK_URI,
	};

	// 手机上的闹钟地址。
	private Uri alarmUri = null;

	// 是否已查找过闹钟地址。
	private boolean uriChecked = false;

	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		backupHelper = new AlarmBackupHandler();
	}

	@Override
	protected void setupView() {
		super.setupView();
		// The control bar offers only select-all and delete; its clicks go to controlListener
		// below.
		listControlView.initView(ALL_SELECT | DELETE, controlListener);
		itemCountListener = new AlarmCountLabel();
		itemCountListener.bind(getActivity(), mSearchView);
	}

	/**
	 * 手机闹钟的内容提供者地址，手机上没有闹钟应用时为null。
	 */
	@Override
	public Uri getContentUri() {
		// The search runs once: the result, null included, is kept, so a provider that appears
		// later is not found by this fragment.
		if (!uriChecked) {
			uriChecked = true;
			for (Uri uri : ALARM_URIS) {
				// A provider counts as present when its count query gives zero or more, so an
				// empty alarm list still selects it.
				if (BaseProvider.queryCount(mContext, uri, null) >= 0) {
					alarmUri = uri;
					break;
				}
			}
		}
		return alarmUri;
	}

	@Override
	public String getSelection() {
		if (TextUtils.isEmpty(searchKeyword)) {
			return null;
		}
		// Single quotes are doubled before the key goes into the SQL text, e.g. Bob's gives
		// message LIKE '%Bob''s%'.
		return "message" + String.format(" LIKE '%%%s%%'", searchKeyword.replace("'", "''"));
	}

	@Override
	public String getSortOrder() {
		return "hour, minutes ASC";
	}

	@Override
	public void onItemSelected(int position, IBackupBean backupBean) {
		// 闹钟没有详情页，单击只用于编辑时的选择。
	}

	@Override
	public void bindItem(Context context, BaseBackupItemView.ViewHolder holder, int position, Cursor cursor) {
		IBackupBean bean = backupHelper.getBean(context, cursor);
		BaseBackupItemView.fillAlarm(mContext, holder, bean, searchKeyword);
		holder.arrow.setVisibility(View.GONE);
	}

	@Override
	public void onSelectContextMenu(int posIndex, int itemIndex) {
	}

	/**
	 * 底部控制栏：全选、取消、删除所选闹钟。
	 */
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		@Override
		public void onClick(int type) {
			switch (type) {
				case 16:
					// The loading view is shown first, then select-all runs as a task posted to
					// the handler.
					mLoadView.onShowLoadView();
					handler.post(new SelectAllTask());
					break;
				case 32:
					// Clearing the map alone leaves the checkboxes as drawn, so the list is
					// redrawn and the count label updated.
					selectedMap.clear();
					adapter.notifyDataSetChanged();
					refreshSelectionCount();
					break;
				case 128:
					MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
						@Override
						public void onEvent() {
							mLoadView.onShowLoadView();
							// Deletion starts only after the user confirms, with the loading view
							// covering the list meanwhile.
							MelleniaAPI.runTask(new DeleteSelectedTask(backupHelper));
						}
					});
					dialog.show();
					// The confirmation text is built from how many alarms are selected.
					dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, selectedMap.size()));
					break;
			}
		}
	};
}
