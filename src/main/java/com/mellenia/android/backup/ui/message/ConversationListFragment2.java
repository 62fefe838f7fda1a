/*
 * Lists message conversations newest first, with an optional snippet search filter and
 * multi-select for sharing and deleting whole threads. Every load goes through queryConversations,
 * which starts an asynchronous query; ConversationQueryHandler puts the result into the adapter,
 * the cursor field and the header count. Search input, adapter content changes, a RESULT_OK return
 * from the detail screen and finished deletes all rerun that query. selectedIds keeps the checked
 * conversations across redraws. Edit mode is entered by a long press, and leaving it clears the
 * selection. Select-all and delete report back through handler messages 2 and 3.
 */
package com.mellenia.android.backup.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.message.ErrorNotifier;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.ConversationBackupHandler;
import com.mellenia.android.backup.provider.MmsDao;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.fragment.common.count.BackupItemMenu;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.ListControlView;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays") public class ConversationListFragment2 extends BaseV4ContextMenuPageFragment implements ListControlView.Mode {

	private ConversationQueryHandler queryHandler = null;// 异步查询数据库
	private ListControlView controlView = null;
	/**
	 * Same cursor the adapter holds; row positions stored in view tags are resolved against it.
	 */
	private Cursor cursor = null;
	private String searchKey = null;
	private BackupItemMenu headerHelper = null;
	private ConversationAdapter adapter = null;
	private BaseProvider dataSource = null;

	/**
	 * Keys are conversation ids and every stored value is true, so only membership matters.
	 */
	private Map<Long, Boolean> selectedIds = null;

	public interface AdapterChangeListener {
		void onChanged(ConversationAdapter adapter);
	}

	/**
	 * Replaces the adapter's own reaction to content changes with a fresh asynchronous query that
	 * keeps the current search key.
	 */
	private final AdapterChangeListener adapterChangeListener = new AdapterChangeListener() {
		@Override
		public void onChanged(ConversationAdapter adapter) {
			queryConversations();
		}
	};

	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {

		@Override
		public void onSearch(String keyword) {
			// An empty or null keyword removes the filter on the next query.
			searchKey = keyword;
			queryConversations();
		}
	};

	class ConversationAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
		private AdapterChangeListener changeListener = null;

		public ConversationAdapter(Context context, Cursor c) {
			super(context, c);
		}

		public void setChangeListener(AdapterChangeListener listener) {
			changeListener = listener;
		}

		@Override
		protected void onContentChanged() {
			// Not calling super means CursorAdapter does not requery by itself; the listener's new
			// query replaces that.
			if (changeListener != null) {
				changeListener.onChanged(this);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			BaseBackupItemView view = new BaseBackupItemView(ConversationListFragment2.this.mContext);
			BaseBackupItemView.createViewHolder(ConversationListFragment2.this.mContext, view);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			BaseBackupItemView.ViewHolder holder = (BaseBackupItemView.ViewHolder) view.getTag();
			IBackupBean bean = dataSource.toBean(context, cursor);
			BaseBackupItemView.fillConversation(context, holder, bean, searchKey);

			// The arrow is hidden in edit mode, where the checkbox is shown instead.
			holder.arrow.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);

			// The position goes into the tags so click handlers can move the fragment's cursor
			// back to this row.
			int position = cursor.getPosition();

			holder.itemLayout.setTag(position);
			holder.itemLayout.setOnClickListener(clickListener);
			holder.itemLayout.setOnLongClickListener(longClickListener);
			bindCheckBox(holder.checkBox, position, bean);
		}

		@Override
		public void onMovedToScrapHeap(View view) {

		}
	}

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		return inflater.inflate(getResLayout("activity_listview"), container, false);
	}

	@Override
	protected void setupData(Bundle saved) {
		dataSource = new ConversationBackupHandler();
		selectedIds = new HashMap<Long, Boolean>();
	}

	@Override
	protected void setupView() {
		controlView = (ListControlView) getRView(mView, "cv_control");
		mFragTitleView.setVisibility(View.GONE);
		controlView.initView(146, controlListener);
		mSearchView.setListener(searchListener);
		// This fully qualified ConversationAdapter from the count package is not the inner
		// adapter; it serves only as the header count helper.
		headerHelper = new com.mellenia.android.backup.ui.fragment.common.count.ConversationAdapter();
		headerHelper.bind(getActivity(), mSearchView);
		// The load view stays up until the first query result arrives.
		mLoadView.onShowLoadView();
		queryHandler = new ConversationQueryHandler(mContext.getContentResolver());
		mListView.setOnCreateContextMenuListener(this);
		initAdapter();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adapter != null) {
			Cursor c = adapter.getCursor();
			if (c != null) {
				c.close();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// Nulled so the click handlers, which check cursor first, do nothing after the view is
		// destroyed.
		cursor = null;
		mPRListView.setAdapter(null);
	}

	@Override
	protected void onRefreshPage(int position) {

	}

	private final class ConversationQueryHandler extends AsyncQueryHandler {
		public ConversationQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			// Token 1701 matches the one queryConversations uses; other tokens are ignored.
			case 1701:
				ConversationListFragment2.this.cursor = cursor;
				// changeCursor closes the previous cursor, so the field is switched to the new one
				// in the same step.
				adapter.changeCursor(cursor);
				int count = cursor != null ? cursor.getCount() : 0;
				headerHelper.updateCount(count);
				// A null or empty result hides the list and shows the no-data message instead.
				if (ConversationListFragment2.this.cursor != null && ConversationListFragment2.this.cursor.getCount() > 0) {
					mLoadView.onHideView();
					mListView.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.INVISIBLE);
					mLoadView.onShowNotDataMsgView();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the one clickListener uses when it opens a conversation; only
		// RESULT_OK triggers a reload.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				queryConversations();
			}
			break;
		}
	}

	@Override
	public void onSelectContextMenu(int which, int position) {

	}

	private void initAdapter() {
		adapter = new ConversationAdapter(mContext, null);
		adapter.setChangeListener(adapterChangeListener);
		mPRListView.setAdapter(adapter);
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setRecyclerListener(adapter);
		queryConversations();
	}

	private void queryConversations() {
		try {
			String selection = null;
			// Single quotes are doubled before the key goes into the LIKE pattern, and %% in the
			// format yields a literal percent sign; for example the key it's gives snippet LIKE
			// '%it''s%'.
			if (!TextUtils.isEmpty(searchKey)) {
				StringBuffer sql = new StringBuffer();
				sql.append("snippet");
				sql.append(String.format(" LIKE '%%%s%%'", searchKey.replace("'", "''")));// 短信内容
				selection = sql.toString();
			}
			// Cancelling the pending query first keeps a slower earlier query from replacing this
			// one's result.
			queryHandler.cancelOperation(1701);
			queryHandler.startQuery(1701, null, ConversationBackupHandler.contentUri, BaseProvider.projection, selection, null, "date DESC");

		} catch (SQLiteException ex) {
			// An SQLiteException thrown while starting the query goes to ErrorNotifier and is not
			// rethrown.
			ErrorNotifier.handleDbException(mContext, ex);
		}
	}

	// 长按进入多选模式
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// A long press always enters edit mode and checks the pressed row; returning true
			// consumes the event.
			enterEditMode(view);
			return true;
		}
	};

	// 短按勾选
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			if (cursor != null && cursor.moveToPosition(position)) {
				IBackupBean bean = dataSource.toBean(mContext, cursor);
				if (!isEditCheck()) {// 查看消息明细
					// A snippet_cs of 0 opens detail type 3 and any other value type 303; request
					// code 1 ties the return to onActivityResult.
					int type = ((ConversationBean) bean).getSnippet_cs() == 0 ? 3 : 303;
					BackupDetailFragActivity.startWithSearch(getActivity(), 0, type, bean, searchKey, 1);
				}
				// toggleSelection acts only while the control bar is visible, so outside edit mode
				// this call changes nothing.
				toggleSelection(position, bean);
			}
		}
	};

	// 进入多选模式
	private void enterEditMode(View view) {
		// Calls the base method directly rather than this class's override; the redraw then comes
		// from setItemChecked below.
		super.setEditCheck(true);
		if (getActivity() instanceof BaseMResFragActivity) {
			((BaseMResFragActivity) getActivity()).onShowCancelTitleRight();
		}
		if (controlView.getVisibility() != View.VISIBLE) {
			controlView.setVisibility(View.VISIBLE, true, BaseResLinearLayout.AnimType.alpha);
		}
		setItemChecked((Integer) view.getTag(), true);
	}

	// 绑定checkbox
	private void bindCheckBox(CheckBox checkBox, int position, IBackupBean bean) {
		if (checkBox != null && position >= 0 && bean != null) {
			ConversationBean data = (ConversationBean) bean;
			checkBox.setTag(position);
			checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
			// Checked state is taken from selectedIds by thread id each time, so a reused view
			// does not keep the previous row's state.
			checkBox.setChecked(selectedIds.containsKey(data.getThreadId()));
			checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// The box has already switched its own state when clicked, so that new state
					// is what gets recorded.
					setItemChecked(position, ((CheckBox) v).isChecked());
				}
			});
		}
	}

	@Override
	public void setEditCheck(boolean isEditCheck) {
		super.setEditCheck(isEditCheck);
		// Leaving edit mode drops every selection and hides the control bar; the redraw below then
		// hides the checkboxes and shows the arrows.
		if (!isEditCheck) {
			selectedIds.clear();
			controlView.setVisibility(View.INVISIBLE, true, BaseResLinearLayout.AnimType.alpha);
		}
		mLoadView.onHideView();
		adapter.notifyDataSetChanged();
	}

	private void toggleSelection(int position, IBackupBean bean) {
		if (controlView.getVisibility() == View.VISIBLE) {
			if (!selectedIds.containsKey(((ConversationBean) bean).getThreadId())) {
				setItemChecked(position, true);
			} else {
				setItemChecked(position, false);
			}
		}
	}

	private void setItemChecked(int position, boolean isChecked) {
		// A null cursor, a negative position or one the cursor no longer has leaves the selection
		// unchanged.
		if (cursor != null && position >= 0 && cursor.moveToPosition(position)) {
			IBackupBean bean = dataSource.toBean(mContext, cursor);
			if (isChecked) {
				selectedIds.put(((ConversationBean) bean).getThreadId(), isChecked);
			} else {
				selectedIds.remove(((ConversationBean) bean).getThreadId());
			}
			refreshModeView();
			adapter.notifyDataSetChanged();
		}
	}

	private void refreshModeView() {
		// Passes the selected count and the total row count, for example 2 of 15, to the control
		// bar.
		controlView.showMode(selectedIds.size(), cursor != null ? cursor.getCount() : 0);// 刷新勾选项
	}

	// 处理第一个已选中的会话
	private void previewFirstSelected() {
		// Only one conversation is shared: the first in HashMap iteration order whose bean is
		// found, which need not be the first one on screen.
		Set<Map.Entry<Long, Boolean>> entrySet = selectedIds.entrySet();
		for (Map.Entry<Long, Boolean> entryIds : entrySet) {
			final ConversationBean bean = (ConversationBean) dataSource.getById(mContext, entryIds.getKey());
			if (bean != null) {
				CallItemTextShare.shareConversation(mContext, bean);
				break;
			}
		}
	}

	// 勾选全部
	private class SelectAllConversationsTask implements Runnable {
		@Override
		public void run() {
			// Stores the "_id" column of every row. Because the task is posted to handler, it runs
			// on that handler's thread, and message 2 then redraws.
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("_id");
				do {
					selectedIds.put(cursor.getLong(columnIndex), true);
				} while (cursor != null && cursor.moveToNext());
			}
			handler.sendEmptyMessage(2);
		}
	}

	// 删除选中项
	private class DeleteConversationsTask implements Runnable {
		@Override
		public void run() {
			// The SMS rows and the MMS rows of each selected thread are both deleted, one thread
			// at a time.
			SmsProvider smsProvider = new SmsProvider();
			MmsDao mmsDao = new MmsDao();
			Set<Map.Entry<Long, Boolean>> entrySet = selectedIds.entrySet();
			for (Map.Entry<Long, Boolean> map : entrySet) {
				smsProvider.deleteByThreadId(mContext, map.getKey());
				mmsDao.deleteByThreadId(mContext, map.getKey());
			}
			// Cleared before message 3, so the refreshed count shows no selection.
			selectedIds.clear();
			handler.sendEmptyMessage(3);
		}
	}

	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		@Override
		public void onClick(int index) {
			// 2 shares the first selected conversation, 16 selects all, 32 clears the selection
			// and 128 confirms, then deletes.
			switch (index) {
			case 2:
				previewFirstSelected();
				break;
			case 16:
				mLoadView.onShowLoadView();
				handler.post(new SelectAllConversationsTask());
				break;
			case 32:
				selectedIds.clear();
				adapter.notifyDataSetChanged();
				refreshModeView();
				break;
			case 128:
				MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
					@Override
					public void onEvent() {
						mLoadView.onShowLoadView();
						MelleniaAPI.runTask(new DeleteConversationsTask());
					}
				});
				dialog.show();
				// Set after show(), with the number of conversations that would be deleted.
				dialog.setMessage(BackupFormat.getDeleteConfirmText(mContext, selectedIds.size()));
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After select-all, rows are unchanged, so a redraw and a count update are enough,
			// without a new query.
			case 2:
				refreshModeView();
				mLoadView.onHideView();
				adapter.notifyDataSetChanged();
				break;
			// After a delete the rows are gone, so the list is queried again.
			case 3:
				refreshModeView();
				mLoadView.onHideView();
				queryConversations();
				break;
			}
		}
	};
}
