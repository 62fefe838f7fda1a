/*
 * Lists each call-log phone number that has no cached contact name as one row, showing its newest
 * call and how many calls it has, and lets the user select rows in an edit mode. LoadCallLogTask
 * reads the system call log on a worker thread and hands each grouped bean to addItem. MarkAllTask
 * and DeleteSelectedTask also run off the main thread and report back through refreshHandler
 * messages, which refresh the control bar, redraw or reload the list. Selection lives in
 * selectedNumbers, keyed by phone number rather than row position, so it survives the sort in
 * refreshList. Each bound row may start a CallNumberTagTask that caches a number's crank type in
 * crankTypeMap, which later binds read to pick the row icon.
 */
package com.mellenia.android.backup.ui.calllog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.crank.CrankCallsBean;
import com.mellenia.android.api.bean.crank.CrankCallsTypeBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.CallLogBackupHandler;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.fragment.common.count.StrangeCountLabel;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.utils.CallTypeIdentifier;
import com.mellenia.android.backup.ui.utils.SortUtils.CalllogTitleComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.db.CrankCallsDao;
import com.mellenia.android.db.CrankCallsTypeDao;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.ScrollStateListener;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalllogFrag extends BaseBackupJsonListFragment
{
	/**
	 * Read from the "show_title" argument in setupData; when true, setupView installs a title bar
	 * whose back and cancel actions go to headTitleListener.
	 */
	private boolean showTitle = false;

	/**
	 * Shows the identification menu for a number and applies context menu choices in deleteAt.
	 */
	private CallTypeIdentifier helper = null;

	/**
	 * Loaded once in setupData and scanned by queryCrankType to match a crank call's typeId.
	 */
	private List<CrankCallsTypeBean> crankTypes = null;

	private ScrollStateListener scrollListener = null;

	private BaseProvider callLogDao = null;

	/**
	 * Keys are phone numbers and every stored value is true, because unchecking removes the key;
	 * so the map size is the number of selected rows.
	 */
	private Map<String, Boolean> selectedNumbers = null;

	/**
	 * Filled by queryCrankType in the background and read in bindItemView; a number missing here
	 * gets the plain tag icon.
	 */
	private Map<String, CrankCallsTypeBean> crankTypeMap = null;

	private HeadBaseTitleView.OnHeadTitleListener headTitleListener = new HeadBaseTitleView.OnHeadTitleListener()
	{
		@Override
		public void onClick(HeadBaseTitleView.TPos direction)
		{
			if(direction == HeadBaseTitleView.TPos.LEFT)
			{
				mBackListener.onClick();
			}
			else if(direction == HeadBaseTitleView.TPos.RIGHT)
			{
				// Hiding the cancel text and leaving edit mode also clears the selection through
				// the setEditCheck override.
				mFragTitleView.setRightText(null, View.GONE);
				setEditCheck(false);
			}
		}
	};

	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener()
	{
		@Override
		public void onClick(int command)
		{
			switch (command)
			{
			// Selects every row on a worker thread; the loading view shown here is hidden when
			// MarkAllTask posts message 2.
			case 16:
			{
				mLoadView.onShowLoadView();

				MelleniaAPI.runTask(new MarkAllTask());
				break;
			}
			case 2:
			{
				deleteSelected();
				break;
			}
			case 32:
			{
				// Clearing, then notifying, redraws every checkbox unchecked before the control
				// bar counts are recomputed.
				selectedNumbers.clear();
				adapter.notifyDataSetChanged();

				updateSelectionMode();
				break;
			}
			case 128:
			{
				// Deletion runs only when the dialog fires onEvent; DeleteSelectedTask then
				// reloads the list through message 224.
				MessageDialog confirmDialog = new MessageDialog(mContext, new EventCallback()
				{
					@Override
					public void onEvent()
					{
						mLoadView.onShowLoadView();
						MelleniaAPI.runTask(new DeleteSelectedTask());
					}
				});
				confirmDialog.show();
				// The count given is the number of distinct selected phone numbers, not of single
				// call entries.
				confirmDialog.setMessage(BackupFormat.getDeleteConfirmText(mContext, selectedNumbers.size()));
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void setupData(Bundle savedInstanceState)
	{
		super.setupData(savedInstanceState);

		if(this.getArguments() != null)
		{
			this.showTitle = this.getArguments().getBoolean("show_title", false);
		}

		this.helper = new CallTypeIdentifier(this.mContext);
		this.callLogDao = new CallLogBackupHandler();

		this.selectedNumbers = new HashMap<String, Boolean>();
		this.crankTypeMap = new HashMap<String, CrankCallsTypeBean>();

		this.crankTypes = CrankCallsTypeDao.findByName((SQLiteDatabase) null, (String) null);
	}

	@Override
	protected void setupView()
	{
		super.setupView();

		if(this.showTitle)
		{
			// The right-hand title text only appears later, when showEditMode sets it to cancel.
			setNormalBackMiddleTitleView(getRString("backup_calllog_strange_identification"));

			mFragTitleView.setListener(this.headTitleListener);

		}

		this.controlView.initView(146, this.controlListener);

		this.itemMenu = new StrangeCountLabel();
		this.itemMenu.bind(this.getActivity(), this.mSearchView);

		// bindItemView asks this listener whether the list is scrolling, so rows bound mid-scroll
		// skip the crank lookup.
		this.scrollListener = new ScrollStateListener(this.adapter);
		this.mListView.setOnScrollListener(this.scrollListener);

		// Loading starts after the adapter, list and scroll listener exist, since the task adds
		// items and reads callLogDao.
		MelleniaAPI.runTask(new LoadCallLogTask());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Result from the detail screen opened in onItemClick with this request code; it returns
		// the shown number and how many of its calls were deleted.
		case 1026:
			if(resultCode == Activity.RESULT_OK && data != null)
			{
				String number = data.getStringExtra("number");
				int deleteCount = data.getIntExtra("delete_count", 0);
				// Only the row that was opened is adjusted, and only if its number still matches,
				// so a list that changed meanwhile is left alone.
				if(this.currentPosition >= 0 && this.items.size() > 0)
				{
					CalllogBean bean = (CalllogBean) this.items.get(this.currentPosition);
					if(bean.getNumber().equals(number))
					{
						// Example: a row with 5 calls and delete_count 5 gives 0 and the row is
						// removed; delete_count 2 leaves it showing 3.
						int leftCount = bean.getTotalCount() - deleteCount;

						if(leftCount == 0)
						{
							this.items.remove(this.currentPosition);
						}
						else
						{
							bean.setTotalCount(leftCount);
						}

						this.adapter.notifyDataSetChanged();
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
	public String getCacheKey()
	{
		// This localized label is also the key passed to dataLoader.postProgress while loading.
		return MRes.getRString(this.mContext, "backup_calllog");
	}

	@Override
	public String getArrayName()
	{
		return null;
	}

	@Override
	public String getSubArrayName()
	{
		return null;
	}

	@Override
	public IBackupBean createBean()
	{
		return new CalllogBean();
	}

	@Override
	public void refreshList()
	{
		// The count label is updated first, then rows are ordered by CalllogTitleComparator using
		// the current search key.
		this.itemMenu.updateCount(this.items.size());

		Collections.sort(this.items, new CalllogTitleComparator(this.searchKey));
	}

	@Override
	public void onItemClick(int position, IBackupBean itemBean)
	{
		if(this.isEditCheck() == false)
		{
			// Outside edit mode a tap opens the detail screen with request code 1026, answered in
			// onActivityResult.
			BackupDetailFragActivity.startWithSearch(this.getActivity(), 0, 2, itemBean, this.searchKey, 1026);
		}

		// toggleSelection acts only while the control view is visible.
		this.toggleSelection(position, this.items.get(position));
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, final int position, IBackupBean itemBean)
	{
		BaseBackupItemView.fillCallLog(this.mContext, holder, itemBean, this.searchKey);
		holder.arrow.setVisibility(View.GONE);

		CalllogBean callBean = (CalllogBean) itemBean;
		// crankTypeMap is filled asynchronously, so the first bind of a number can show the plain
		// icon until its CallNumberTagTask finishes.
		CrankCallsTypeBean crankType = this.crankTypeMap.get(callBean.getNumber());
		if(crankType != null)
		{
			holder.infoIcon.setBackground(getRDraw("ic_crank_saorao_grey"));
		}
		else
		{
			holder.infoIcon.setBackground(getRDraw("ic_tag_grey"));
		}

		// The position is kept as a tag so the long-click listener reads the row this reused view
		// is bound to now, not the one captured when the listener was made.
		holder.itemLayout.setTag(position);
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				int position = (Integer) v.getTag();

				// A long press enters edit mode and selects the pressed row in one step.
				showEditMode();
				setItemSelected(position, true);
				return true;
			}
		});

		holder.infoIcon.setTag(callBean.getNumber());
		holder.infoIcon.setVisibility(this.isEditCheck() ? View.GONE : View.VISIBLE);
		holder.infoIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String number = (String) v.getTag();

				helper.showIdentificationMenu(CalllogFrag.this, number);
			}
		});

		holder.checkBox.setTag(position);
		holder.checkBox.setVisibility(this.isEditCheck() ? View.VISIBLE : View.GONE);
		// Checked state comes from selectedNumbers by number, so a reused view shows the state of
		// its current row.
		holder.checkBox.setChecked(this.selectedNumbers.containsKey(callBean.getNumber()));
		holder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
		holder.checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int position = (Integer) v.getTag();
				CheckBox checkbox = (CheckBox) v;
				setItemSelected(position, checkbox.isChecked());
			}
		});

		// Look up the crank call type only while the list is not scrolling
		if(this.scrollListener.getScrolling() == false)
		{
			// Tags are set again so applyTagStyle can compare the looked-up number with the icon's
			// current tag.
			holder.infoIcon.setTag(callBean.getNumber());
			holder.line2.setTag(callBean.getNumber());
			new CallNumberTagTask(holder.infoIcon, holder.line2).execute(new String[] { callBean.getNumber() });
		}
	}

	@Override
	public void onKeysCollected(ArrayList<Long> keys)
	{
	}

	@Override
	protected void showEditMode()
	{
		super.showEditMode();

		// The cancel text on the right is handled by headTitleListener, which leaves edit mode.
		this.mFragTitleView.setRightText(getRString("cancel"), 0);
	}

	@Override
	public void onSelectContextMenu(int command, int position)
	{
		switch (command)
		{
		case 1:
		{
			// Command 1 passes the row position to helper.applyMenuChoice and then redraws the
			// list.
			this.deleteAt(position);
			break;
		}
		default:
			break;
		}
	}

	private void deleteAt(int position)
	{
		this.helper.applyMenuChoice(position);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void setEditCheck(boolean isCheck)
	{
		if(isCheck == false)
		{
			// Leaving edit mode drops every selection before the base class updates the views.
			this.selectedNumbers.clear();
		}

		super.setEditCheck(isCheck);
	}

	private void toggleSelection(int position, IBackupBean itemBean)
	{
		if(this.controlView.getVisibility() == View.VISIBLE)
		{
			CalllogBean bean = (CalllogBean) itemBean;
			if(this.selectedNumbers.containsKey(bean.getNumber()) == false)
			{
				this.setItemSelected(position, true);
			}
			else
			{
				this.setItemSelected(position, false);
			}
		}
	}

	private void setItemSelected(int position, boolean isChecked)
	{
		// A negative position, such as one with no bound row, is ignored.
		if(position >= 0)
		{
			CalllogBean bean = (CalllogBean) this.items.get(position);
			if(isChecked)
			{
				this.selectedNumbers.put(bean.getNumber(), isChecked);
			}
			else
			{
				this.selectedNumbers.remove(bean.getNumber());
			}

			this.updateSelectionMode();

			this.adapter.notifyDataSetChanged();
		}
	}

	private void updateSelectionMode()
	{
		// Passes the selected count and the total row count, using 0 rows while items is null.
		this.controlView.showMode(this.selectedNumbers.size(), this.items != null ? this.items.size() : 0);
	}

	// Only the first selected number and its first matching entry are handled
	private void deleteSelected()
	{
		// The entry taken is the first in HashMap iteration order, which need not be the order in
		// which rows were selected; the matching bean goes to CallItemTextShare.shareCallLog.
		Iterator<Map.Entry<String, Boolean>> iter = this.selectedNumbers.entrySet().iterator();
		if(iter.hasNext())
		{
			Map.Entry<String, Boolean> entry = iter.next();
			Iterator<IBackupBean> iterator = this.items.iterator();
			while (iterator.hasNext())
			{
				IBackupBean bean = iterator.next();

				if(entry.getKey().equals(((CalllogBean) bean).getNumber()))
				{
					CallItemTextShare.shareCallLog(this.mContext, (CalllogBean) bean);
					return;
				}
			}
		}

	}

	private class MarkAllTask implements Runnable
	{
		@Override
		public void run()
		{
			// Iterates under the items lock so the list is read as a whole, then posts message 2
			// so the redraw happens on the main thread.
			synchronized(items)
			{
				Iterator<IBackupBean> iter = items.iterator();
				while (iter.hasNext())
				{
					IBackupBean itemBean = iter.next();
					selectedNumbers.put(((CalllogBean) itemBean).getNumber(), true);
				}
				refreshHandler.sendEmptyMessage(2);
			}
		}
	}

	private class DeleteSelectedTask implements Runnable
	{
		@Override
		public void run()
		{
			CallLogBackupHandler handler = new CallLogBackupHandler();
			// Each selected number goes to deleteByNumber; afterwards the selection is emptied and
			// message 224 clears and reloads the list.
			for (Map.Entry<String, Boolean> entry : selectedNumbers.entrySet())
			{
				handler.deleteByNumber(mContext, entry.getKey());
			}
			selectedNumbers.clear();
			refreshHandler.sendEmptyMessage(224);
		}
	}

	private class CallNumberTagTask extends AsyncTask
	{
		private ImageView tagIcon = null;
		private TextView numberView = null;

		@Override
		protected Object doInBackground(Object... params)
		{
			// The cast holds because execute is called with a String[], which becomes the varargs
			// array.
			String[] param = (String[]) params;
			return queryCrankType(param);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			CrankCallsBean crankCallBean = (CrankCallsBean) result;
			applyTagStyle(crankCallBean);
		}

		public CallNumberTagTask(ImageView imageView, TextView textView)
		{
			this.tagIcon = imageView;
			this.numberView = textView;
		}

		/**
		 * Returns the crank record only when its typeId matches a loaded type, caching that type
		 * under the number; with no record, or no matching type, it returns null.
		 */
		protected CrankCallsBean queryCrankType(String... params)
		{
			String number = params[0];
			CrankCallsBean crankCallBean = CrankCallsDao.findByNumber(number);
			if(crankCallBean != null)
			{
				int size = crankTypes.size();
				for (int i = 0; i < size; i++)
				{
					CrankCallsTypeBean typeBean = crankTypes.get(i);

					if(typeBean.getId() == crankCallBean.typeId)
					{
						crankTypeMap.put(number, typeBean);
						return crankCallBean;
					}
				}
				return null;
			}
			return null;
		}

		protected void applyTagStyle(CrankCallsBean crankCallBean)
		{
			super.onPostExecute(crankCallBean);

			if(crankCallBean != null)
			{
				CrankCallsTypeBean crankType = crankTypeMap.get(crankCallBean.number);
				// The crank icon is used only when a type was cached and the icon is still tagged
				// with this number.
				if(crankType != null && crankCallBean.number.equals(this.tagIcon.getTag()))
				{
					this.tagIcon.setBackground(CalllogFrag.this.getRDraw("ic_crank_saorao_grey"));
				}
				else
				{
					this.tagIcon.setBackground(CalllogFrag.this.getRDraw("ic_tag_grey"));
				}

				if(this.numberView != null)
				{
					crankCallBean.number.equals(this.tagIcon.getTag());
				}
			}
		}
	}

	private Handler refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Sent after deletion: refresh the control bar, empty the list and read the call log
			// again.
			case 224:
				updateSelectionMode();
				items.clear();
				MelleniaAPI.runTask(new LoadCallLogTask());
				break;
			// Sent after MarkAllTask: hide the loading view and redraw so every checkbox shows
			// checked.
			case 2:
				updateSelectionMode();
				mLoadView.onHideView();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	// Groups unnamed call log entries by number, keeping the latest entry and the call count
	private class LoadCallLogTask implements Runnable
	{

		@Override
		public void run()
		{
			// Resets the stop flag so this run proceeds; setting it true elsewhere ends both loops
			// early.
			stopped = false;
			Map<String, CalllogBean> items = new HashMap<String, CalllogBean>();
			Map<String, Integer> countMap = new HashMap<String, Integer>();

			// Reads all columns, newest _ID first.
			Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls._ID + " DESC");
			if(cursor != null)
			{
				while (cursor.moveToNext() && stopped == false)
				{
					CalllogBean itemBean = (CalllogBean) callLogDao.readBean(mContext, cursor);
					// Calls with a cached contact name are skipped, so only unnamed numbers are
					// grouped.
					if(TextUtils.isEmpty(itemBean.getCachedname()))
					{
						if(items.containsKey(itemBean.getNumber()) == false)
						{
							items.put(itemBean.getNumber(), itemBean);

							countMap.put(itemBean.getNumber(), 1);
						}
						else
						{
							CalllogBean bean = items.get(itemBean.getNumber());
							int count = countMap.get(itemBean.getNumber());

							// The bean with the larger date is kept, so the result does not rest
							// on cursor order. Example: calls dated 300, 500 and 400 leave the 500
							// bean with a count of 3.
							if(bean.getDate() < itemBean.getDate())
							{
								items.put(itemBean.getNumber(), itemBean);
							}

							countMap.put(itemBean.getNumber(), count + 1);
						}
					}
				}

				cursor.close();
			}

			// total is the number of distinct unnamed numbers.
			final int total = items.size();

			Iterator<Map.Entry<String, CalllogBean>> iter = items.entrySet().iterator();
			while (iter.hasNext() && stopped == false)
			{
				Map.Entry<String, CalllogBean> entry = iter.next();

				CalllogBean itemBean = entry.getValue();
				itemBean.setTotalCount(countMap.get(itemBean.getNumber()));

				dataLoader.postProgress(getCacheKey(), itemBean.getBTitle(), (int) ((float) 0 / total));

				// addItem passes the bean to the base list.
				addItem(itemBean);
			}

			// Reached even when the cursor was null or loading was stopped, so the loader is
			// always told that loading ended.
			dataLoader.notifyFinished();
		}
	}

}
