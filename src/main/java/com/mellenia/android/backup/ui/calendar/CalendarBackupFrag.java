/*
 * Shows calendar entries from a JSON backup as a read-only list. After the inherited view setup, a
 * background load task starts, and the base fragment gets the cache key, the "calendar" array name
 * and a CalendarBean factory for each item.
 */
package com.mellenia.android.backup.ui.calendar;

import android.view.View;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;

public class CalendarBackupFrag extends BaseBackupJsonListFragment
{
	@Override
	protected void setupView()
	{
		super.setupView();

		// Queues the inherited JSON load runnable only after the base view has been set up.
		MelleniaAPI.runTask(new JsonLoadRunnable());
	}

	@Override
	public String getCacheKey()
	{
		return MRes.getRString(mContext, "backup_calendar");
	}

	@Override
	public String getArrayName()
	{
		return "calendar";
	}

	@Override
	public String getSubArrayName()
	{
		// No nested array name is given, only the top-level "calendar" array.
		return null;
	}

	@Override
	public IBackupBean createBean()
	{
		return new CalendarBean();
	}

	/**
	 * Left empty: refreshing, item clicks, context-menu choices and key collection do nothing in
	 * this list.
	 */
	@Override
	public void refreshList()
	{
	}

	@Override
	public void onItemClick(int position, IBackupBean itemBean)
	{
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean itemBean)
	{
		BaseBackupItemView.fillCalendar(this.mContext, holder, itemBean, this.searchKey);
		// Rows are display-only: the arrow is hidden and any long-click listener is cleared, so a
		// reused row keeps none.
		holder.arrow.setVisibility(View.GONE);
		holder.itemLayout.setOnLongClickListener(null);
	}

	@Override
	public void onSelectContextMenu(int command, int position)
	{
	}

	@Override
	public void onKeysCollected(ArrayList<Long> selectedKeys)
	{
	}

}
