/*
 * Shows the device call log with one row per phone number and its call count, and lets the user
 * dial, open details, select, share or delete those rows. Loads run on a single-thread executor
 * fed by runNextTask, which keeps at most one waiting task; delete and select-all run through
 * MelleniaAPI.runTask. Background tasks report back through uiHandler codes 2, 224 and 225 to
 * refresh the view, reload after a delete, or start the waiting task. Selection lives in
 * selectedNumbers, keyed by phone number, so it holds through re-sorting and reloads. A call-log
 * content observer starts a reload when no load is running.
 */
package com.mellenia.android.backup.ui.calllog;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.CallLogBackupHandler;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.fragment.common.count.CallLogCountLabel;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.utils.SortUtils.CalllogTitleComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class  CallLogListFragment extends BaseBackupJsonListFragment {

	/**
	 * Holds at most one waiting task, since runNextTask clears it before adding; the head is
	 * removed as soon as it is submitted.
	 */
	private List<Runnable>				pendingTasks = null;
	/**
	 * One worker thread, so loads run one at a time; it is shut down and nulled in onDestroyView.
	 */
	private ExecutorService					executor = null;
	private BaseProvider					beanParser = null;
	/**
	 * Selected phone numbers; only the keys matter, because every value put here is true. Bound
	 * checkboxes look up the number, not the position.
	 */
	private Map<String, Boolean>			selectedNumbers = null;
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		
		// 当前没有正在进行的加载
		stopped = true;
		
		pendingTasks = new ArrayList<Runnable>();
		executor = Executors.newFixedThreadPool(1);
		beanParser = new CallLogBackupHandler();
		selectedNumbers = new HashMap<String, Boolean>();
	}

	@Override
	protected void setupView() {
		super.setupView();

		// 初始化控制按钮 (全选 16 | 导出 2 | 删除 128)
		controlView.initView(146, controlListener);

		// 开始加载通话记录列表
		runNextTask(new LoadCallLogTask());

		itemMenu = new CallLogCountLabel();
		itemMenu.bind(getActivity(), mSearchView);
		
		// Paired with the unregister in onDestroyView, so call-log changes stop starting loads
		// once the view is gone.
		mContext.getContentResolver().registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI, false, callLogObserver);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mContext.getContentResolver().unregisterContentObserver(callLogObserver);
		// Drops any waiting load and shuts the worker down; shutdown() lets a load that is already
		// running finish.
		pendingTasks.clear();
		if(executor != null && executor.isShutdown() == false) executor.shutdown();
		executor = null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result from the detail page opened by the info icon. delete_count is subtracted from the
		// total of the row at currentPosition, but only if that row still shows the same number.
		// For example, a total of 5 with 2 deleted leaves 3, while 3 with 3 deleted removes the
		// row.
		case 1026:
			// 从备份详细信息页面返回， 删除记录
			if(resultCode == Activity.RESULT_OK && data != null) {
				String number = data.getStringExtra("number");
				int deleteCount = data.getIntExtra("delete_count", 0);
				if(currentPosition >= 0 && items.size() > 0) {
					CalllogBean callLogBean = (CalllogBean)items.get(currentPosition);
					if(callLogBean.getNumber().equals(number)) {
						int totalCount = callLogBean.getTotalCount();
						totalCount = totalCount - deleteCount;
						if(totalCount == 0)
							items.remove(currentPosition);
						else
							callLogBean.setTotalCount(totalCount);
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public String getCacheKey() {
		return MRes.getRString(mContext, "backup_calllog");
	}

	@Override
	public String getArrayName() {
		return null;
	}

	@Override
	public String getSubArrayName() {
		return null;
	}

	@Override
	public IBackupBean createBean() {
		return new CalllogBean();
	}

	@Override
	public void refreshList() {
		// The count label is updated before the sort, and the sort uses the current searchKey.
		itemMenu.updateCount(items.size());
		Collections.sort(items, new CalllogTitleComparator(searchKey));
	}

	@Override
	public void onKeysCollected(ArrayList<Long> keys) {
	}

	@Override
	public void onSelectContextMenu(int menuId, int position) {
	}
	
	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// Outside edit mode a tap dials the number; toggleNumber then changes the selection only
		// when the control bar is visible.
		if(!isEditCheck()) {
			ContactHelper.dialNumber(mContext, (CharSequence)((CalllogBean)bean).getNumber());
		}
		toggleNumber(position, items.get(position));
	}
	
	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder viewHolder, int position, IBackupBean bean) {
		BaseBackupItemView.fillCallLog(mContext, viewHolder, bean, searchKey);
		viewHolder.arrow.setVisibility(View.GONE);
		
		CalllogBean calllog = (CalllogBean)bean;
		
		// Views are recycled, so each listener reads the position back from the tag instead of
		// capturing it.
		viewHolder.itemLayout.setTag(Integer.valueOf(position));
		viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showEditMode();
				// A long press enters edit mode and checks the pressed row.
				setNumberChecked(((Integer)v.getTag()).intValue(), true);
				return true;
			}
		});
		
		viewHolder.infoIcon.setTag(Integer.valueOf(position));
		viewHolder.infoIcon.setVisibility(isEditCheck()?View.GONE:View.VISIBLE);
		viewHolder.infoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = ((Integer)v.getTag()).intValue();
				IBackupBean bean = items.get(position);
				// 类型 2: 通话记录; 请求码 1026: 详细信息页面
				BackupDetailFragActivity.startWithSearch(getActivity(), 0, 2, bean, searchKey, 1026);
			}
		});
		
		viewHolder.checkBox.setTag(Integer.valueOf(position));
		viewHolder.checkBox.setVisibility(isEditCheck()?View.VISIBLE:View.GONE);
		// The checked state comes from the selected numbers, so it stays correct when a row is
		// rebound at another position.
		viewHolder.checkBox.setChecked(selectedNumbers.containsKey(calllog.getNumber()));
		viewHolder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = ((Integer)v.getTag()).intValue();
				boolean checked = ((CheckBox)v).isChecked();
				setNumberChecked(position, checked);
			}
		});
	}
	
	/**
	 * Control bar codes: 128 deletes, 16 selects all, 2 shares the first selection and 32 cancels
	 * the selection.
	 */
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		@Override
		public void onClick(int status) {
			switch (status) {
			case 128:
				// 删除
				MessageDialog messageDialog = new MessageDialog(mContext, new EventCallback() {
					@Override
					public void onEvent() {
						mLoadView.onShowLoadView();
						MelleniaAPI.runTask(new DeleteSelectedTask());
					}
				});
				messageDialog.show();
				// The title shows how many numbers are selected; deletion starts only when the
				// dialog fires its callback.
				messageDialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, selectedNumbers.size()));
				break;
			case 16:
				// 全选
				mLoadView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			case 2:
				// 导出
				showSelectedDetail();
				break;
			case 32:
				// 取消
				selectedNumbers.clear();
				adapter.notifyDataSetChanged();
				updateModeView();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Created during construction, so it runs on that thread's looper; background tasks post here
	 * instead of touching views.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// Code 2 follows select-all: it updates the counts, hides the loading view and redraws
			// the checkboxes.
			case 2:
				updateModeView();
				mLoadView.onHideView();
				adapter.notifyDataSetChanged();
				break;
			// Code 225 follows a finished load and submits the waiting task, if there is one.
			case 225:
				runNextTask(null);
				break;
			// Code 224 follows a delete: the list is cleared and reloaded from the call log.
			case 224:
				updateModeView();
				items.clear();
				runNextTask(new LoadCallLogTask());
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 内容监听器
	 */
	public ContentObserver callLogObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Changes that arrive while a load is running are ignored here, not queued.
			if(stopped) {
				runNextTask(new LoadCallLogTask());
			}
		}
	};
	
	/**
	 * A non-null task replaces whatever is waiting, so only the newest request is kept. Submission
	 * happens only while stopped is true. The list is cleared under the items lock, the loading
	 * view is shown and stopped is set to false before the worker gets the task. Passing null only
	 * retries submitting the waiting task.
	 */
	private void runNextTask(Runnable task) {
		if(task != null) {
			pendingTasks.clear();
			pendingTasks.add(task);
		}
		
		if(pendingTasks.size() > 0 && stopped) {
			synchronized (items) {
				items.clear();
				adapter.notifyDataSetChanged();
			}
			mLoadView.onShowLoadView();
			stopped = false;
			executor.submit(pendingTasks.get(0));
			pendingTasks.remove(0);
		}
	}
	
	@Override
	public void setEditCheck(boolean editCheck) {
		// Leaving edit mode drops the selection before the base class updates the view.
		if(!editCheck) {
			selectedNumbers.clear();
		}
		super.setEditCheck(editCheck);
	}
	
	/**
	 * 切换选中状态
	 */
	private void toggleNumber(int position, IBackupBean bean){
		// The selection changes only while the control bar is visible; the row's number is flipped
		// in or out.
		if(controlView.getVisibility() == View.VISIBLE) {
			if(!selectedNumbers.containsKey(((CalllogBean)bean).getNumber())) {
				setNumberChecked(position, true);
			} else {
				setNumberChecked(position, false);
			}
		}
	}
	
	private void setNumberChecked(int position, boolean checked) {
		// Negative positions are ignored. Otherwise the row's number is added or removed, then the
		// counts and checkboxes are redrawn.
		if(position >= 0) {
			CalllogBean calllogBean = (CalllogBean)items.get(position);
			if(checked) {
				selectedNumbers.put(calllogBean.getNumber(), checked);
			} else {
				selectedNumbers.remove(calllogBean.getNumber());
			}
			updateModeView();
			adapter.notifyDataSetChanged();
		}
	}
	
	private void updateModeView() {
		// Shows the selected count against the row count; a null list counts as zero rows.
		controlView.showMode(selectedNumbers.size(), items != null ? items.size() : 0);
	}
	
	/**
	 * 处理第一个选中号码对应的通话记录
	 */
	private void showSelectedDetail() {
		// The local name shadows the items field, hence this.items below. HashMap order is
		// unspecified, so which selected number counts as first is not defined; an empty selection
		// does nothing.
		Iterator<Map.Entry<String, Boolean>> items = selectedNumbers.entrySet().iterator();
		if(items.hasNext()) {
			Map.Entry<String, Boolean> first = items.next();
			for (IBackupBean iBackupBean : this.items) {
				if(first.getKey().equals(((CalllogBean)iBackupBean).getNumber())) {
					CallItemTextShare.shareCallLog(mContext, (CalllogBean)iBackupBean);
					break;
				}
			}
		}
	}
	
	/**
	 * 加载通话记录列表任务
	 */
	private class LoadCallLogTask implements Runnable {
		@Override
		public void run() {
			stopped = false;
			
			// maps keeps one bean per number and countMap keeps that number's call count.
			Map<String, CalllogBean> maps = new HashMap<String, CalllogBean>();
			Map<String, Integer> countMap = new HashMap<String, Integer>();
			Cursor cursor = mContext.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, "_id DESC");
			if(cursor != null) {
				// Reading stops early once stopped becomes true.
				while (cursor.moveToNext() && !stopped) {
					CalllogBean bean = (CalllogBean)beanParser.cursorToBean(mContext, cursor);
					int sIndex = -1;
					// With a search key, only numbers that contain it as a substring are kept;
					// without one, every call is kept.
					if(!TextUtils.isEmpty(searchKey))
						sIndex = bean.getNumber().indexOf(searchKey);
					if(TextUtils.isEmpty(searchKey) || sIndex >= 0) {
						if(!maps.containsKey(bean.getNumber())) {
							maps.put(bean.getNumber(), bean);
							countMap.put(bean.getNumber(), 1);
						} else {
							CalllogBean temp = maps.get(bean.getNumber());
							int count = countMap.get(bean.getNumber()).intValue();
							
							// Keeps the most recent call for each number: calls dated 100, 300 and
							// 200 end with the 300 bean and a count of 3.
							if(temp.getDate() < bean.getDate())
								maps.put(bean.getNumber(), bean);
							countMap.put(bean.getNumber(), count + 1);
						}
					}
				}
				cursor.close();
			}
			
			int count = maps.size();
			int percentage = 0;
			for (Map.Entry<String, CalllogBean> entry : maps.entrySet()) {
				// Each grouped bean gets its call count and is then added to the list; the loop
				// stops if stopped becomes true.
				if(stopped) break;
				CalllogBean bean = entry.getValue();
				bean.setTotalCount(countMap.get(bean.getNumber()));
				dataLoader.postProgress(getCacheKey(), bean.getBTitle(), (int)((float)percentage / count));
				
				addItem(bean);
			}
			dataLoader.notifyFinished();
			
			// Tells the UI thread the load has ended, so the waiting task, if any, can start.
			uiHandler.sendEmptyMessage(225);
		}
	}
	
	private class DeleteSelectedTask implements Runnable {
		@Override
		public void run() {
			// Deletes through deleteByNumber once per selected number, then clears the selection;
			// code 224 makes the UI reload.
			CallLogBackupHandler handler = new CallLogBackupHandler();
			for (Map.Entry<String, Boolean> entry : selectedNumbers.entrySet()) {
				handler.deleteByNumber(mContext, entry.getKey());
			}
			selectedNumbers.clear();
			uiHandler.sendEmptyMessage(224);
		}
	}
	
	private class SelectAllTask implements Runnable {
		@Override
		public void run() {
			// Takes the same items lock that runNextTask uses to clear the list, so that clear
			// cannot happen mid-loop; code 2 then refreshes the view.
			synchronized (items) {
				for (IBackupBean iBackupBean : items) {
					selectedNumbers.put(((CalllogBean)iBackupBean).getNumber(), true);
				}
				uiHandler.sendEmptyMessage(2);
			}
		}
	}
}
