/*
 * Shows the device's browser bookmarks, newest first and optionally filtered by title, and lets
 * the user pick rows into selectedBeans to share or delete. Taps, long presses and checkbox clicks
 * all go through setItemSelected, which reads the bean at that cursor row, adds or removes it,
 * then refreshes the control bar and the list. Select-all and delete run as Runnables through
 * MelleniaAPI.runTask and report back to handler2, which redraws (224) or requeries (225).
 */
package com.mellenia.android.backup.ui.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.BookmarkBackupHandler;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.fragment.common.count.SearchViewHelper;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签。
 */
public class BookmarkListFragment extends BackupListFragment {

	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		// The field starts as null, so setupData must run before any row is bound or selected.
		selectedBeans = new ArrayList<IBackupBean>();
		// Uses the same order string that getSortOrder returns.
		backupHelper = new BookmarkBackupHandler("date DESC");
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		// controlListener receives the button flags handled in its switch below.
		listControlView.initView(146, controlListener);
		itemCountListener = new SearchViewHelper();
		itemCountListener.bind(getActivity(), mSearchView);
	}
	
	@Override
	public Uri getContentUri() {
		return Browser.BOOKMARKS_URI;
	}
	
	@Override
	public String getSelection() {
		String retSelect = null;
		// A null or empty keyword gives a null selection, so every bookmark is listed.
		if( TextUtils.isEmpty(searchKeyword) ) {
			retSelect = null;
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("title");
			// Single quotes are doubled so the keyword stays inside the SQL literal, e.g. Bob's
			// becomes title LIKE '%Bob''s%'.
			sb.append(String.format(" LIKE '%%%s%%'", searchKeyword.replace("'", "''")));
			retSelect = sb.toString();
		}
		return retSelect;
	}
	
	@Override
	public String getSortOrder() {
		return "date DESC";
	}
	
	@Override
	public void onItemSelected(int position, IBackupBean selectedBackupBean) {
		// Outside edit mode the detail screen opens; the toggle below still runs but only acts
		// while the control bar is visible.
		if( !isEditCheck() ) {
			//不是编辑状态时：
			BackupDetailFragActivity.startWithSearch(getActivity(), 0, 5,
					selectedBackupBean, searchKeyword, 1027);
		}
		//编辑或非编辑状态时，同样响应点击事件：
		toggleItemSelection(position, selectedBackupBean);
	}
	
	@Override
	public void onSelectContextMenu(int dialogTag, int position) {
	}
	
	@Override
	public void bindItem(final Context context, final BaseBackupItemView.ViewHolder viewHolder, int position, Cursor _cursor) {
		// A fresh bean is read for every bind, so the contains check below depends on how beans
		// compare with equals.
		IBackupBean curBean = backupHelper.readBean(context, _cursor);
		BaseBackupItemView.fillBookmark(mContext, viewHolder, curBean, searchKeyword, true);
		viewHolder.arrow.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
		//长按进入编辑状态：
		viewHolder.itemLayout.setTag(position);
		viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				enterEditMode();
				setItemSelected((Integer)view.getTag(), true);
				return true;
			}
		});
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
		viewHolder.checkBox.setChecked(selectedBeans.contains(curBean));
		viewHolder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int _position = (Integer)v.getTag();
				// The click has already flipped the box, so isChecked is the new wanted state.
				setItemSelected(_position, ((CheckBox)v).isChecked());
			}
		});
	}

	//操作控制处理：
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		@Override
		public void onClick(int flag) {
			// 128 deletes after confirmation, 2 shares the first selection, 16 selects every row,
			// 32 clears the selection.
			switch(flag) {
			case 128:
				MessageDialog deleteDialog = new MessageDialog(mContext, new EventCallback() {
					@Override
					public void onEvent() {
						mLoadView.onShowLoadView();
						MelleniaAPI.runTask(new DeleteSelectedTask());
					}
				});
				deleteDialog.show();
				// The title is set after show, using the selection count at that moment.
				deleteDialog.setTitleText(
					BackupFormat.getDeleteConfirmText(mContext, selectedBeans.size()));
				break;
			case 2:
				openSelectedBookmark();
				break;
			case 16:
				mLoadView.onShowLoadView();
				MelleniaAPI.runTask(new LoadBookmarksTask());
				break;
			case 32:
				selectedBeans.clear();
				adapter.notifyDataSetChanged();
				updateSelectionMode();
				break;
			}
		}
	};
	
	//异步处理：
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			// After select-all only the checkboxes and control bar need redrawing.
			case 224:
				updateSelectionMode();
				mLoadView.onHideView();
				adapter.notifyDataSetChanged();
				break;
			case 225:
				updateSelectionMode();
				mLoadView.onHideView();
				// After deletion the rows are gone, so the cursor is reloaded instead of just
				// redrawn.
				loadCursor(adapter.getQueryHandler(), null, true);
				break;
			}
		};
	};
	
	//选择全部书签记录：
	private class LoadBookmarksTask implements Runnable {
		@Override
		public void run() {
			selectedBeans.clear();
			// Walks the whole cursor, so select-all takes every row that matches the current
			// search filter.
			if( cursor!=null && cursor.moveToFirst() ) {
				do {
					IBackupBean _contactsBean = backupHelper.readBean(mContext, cursor);
					selectedBeans.add(_contactsBean);
				} while(cursor.moveToNext());
			}
			handler2.sendEmptyMessage(224);
		}
	}
	
	//删除选择的记录：
	private class DeleteSelectedTask implements Runnable {
		@Override
		public void run() {
			// Deletes one bean at a time, then empties the selection before asking for a requery.
			BookmarkBackupHandler provider = new BookmarkBackupHandler();
			for( IBackupBean bean : selectedBeans ) {
				provider.deleteBean(mContext, bean);
			}
			selectedBeans.clear();
			handler2.sendEmptyMessage(225);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Prevents a selection from surviving into a recreated view.
		selectedBeans.clear();
	}
	
	private List<IBackupBean> selectedBeans = null; 
	//分享第一条选择的书签记录：
	private void openSelectedBookmark() {
		// Breaks after the first bean, so only one bookmark is shared; an empty selection does
		// nothing.
		for(IBackupBean bean : selectedBeans) {
			CallItemTextShare.shareBookmark(mContext, (BrowserBookmarkBean)bean);
			break;
		}
	}
	
	@Override
	public void setEditCheck(boolean checked) {
		// Leaving edit mode drops every selection before the base class updates the view.
		if( !checked ) {
			selectedBeans.clear();
		}
		super.setEditCheck(checked);
	}
	
	//交换item选择状态：
	private void toggleItemSelection(int position, IBackupBean selectedBackupBean) {
		if( listControlView.getVisibility()==View.VISIBLE ) {
			if( !selectedBeans.contains(selectedBackupBean) ) {
				setItemSelected(position, true);
			} else {
				setItemSelected(position, false);
			}
		}
	}
	
	//设置item的选择状态：
	private void setItemSelected(int position, boolean selected) {
		// A negative position or a row the cursor cannot reach is ignored; the cursor itself must
		// already be loaded.
		if( position>=0 && cursor.moveToPosition(position) ) {
			IBackupBean contactsBean = backupHelper.readBean(mContext, cursor);
			if( selected ) {
				selectedBeans.add(contactsBean);
			} else {
				selectedBeans.remove(contactsBean);
			}
			updateSelectionMode();
			adapter.notifyDataSetChanged();
		}
	}
	
	//更新选择状态：
	private void updateSelectionMode() {
		// Passes the selected count and the total row count, using zero rows when no cursor is
		// loaded yet.
		listControlView.showMode(selectedBeans.size(), cursor!=null ? cursor.getCount() : 0);
	}
}
