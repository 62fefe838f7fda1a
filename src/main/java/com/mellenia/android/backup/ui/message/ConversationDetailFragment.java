/*
 * Shows the MMS messages of one conversation thread as a list, oldest first, with a header of
 * per-box counts and an edit mode for deleting selected messages. setupData reads the conversation
 * from the arguments and fixes threadId, which getSelection turns into the query filter. setupView
 * then fills the header, starts a count and registers a content observer. A change at the MMS
 * content URI, or a finished delete, reruns the count task and reloads the cursor, with results
 * handed back through handler8. The observer registered in setupView is unregistered in
 * onDestroyView.
 */
package com.mellenia.android.backup.ui.message;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MmsBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.MmsDao;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.MessageContactView;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.Map;

public class ConversationDetailFragment extends BackupListFragment {

	private MessageContactView headerView = null;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration at the end of setupView; without it the observer would keep
		// reloading the cursor after the view is gone.
		this.mContext.getContentResolver().unregisterContentObserver(this.contentObserver);
	}

	private ConversationBean conversation = null;
	private ContactBean contact = null;
	/**
	 * Stays -1 when no conversation was passed, as on the "sms" argument path, so the selection
	 * becomes "thread_id = -1".
	 */
	private long threadId = -1;

	@Override
	protected void setupData(Bundle savedInstState) {
		super.setupData(savedInstState);
		scrollToLast = true;
		this.backupHelper = new MmsDao();
		// A missing "object" argument leaves conversation null, and the check below then keeps
		// threadId at -1.
		this.conversation = (ConversationBean) getArguments().getSerializable("object");
		this.threadId = (this.conversation != null) ? this.conversation.getThreadId() : -1;
	}

	@Override
	protected void setupView() {
		super.setupView();
		setNormalBackMiddleTitleView(getRString("backup_message_mms_detail"));
		mFragTitleView.setListener(titleListener);
		this.headerView = new MessageContactView(this.mContext);
		((LinearLayout) getRView(this.mView, "ll_top")).addView(this.headerView);
		String sms = getArguments().getString("sms", null);
		// Only the first recipient is looked up and shown, even for a thread with several. With
		// none, the "sms" argument is used instead; with neither, the header stays empty and no
		// edit button is shown.
		if ((this.conversation != null) && (this.conversation.getRecipients().size() > 0)) {
			this.mFragTitleView.setRightText(getRString("edit"), 0);
			String number = this.conversation.getRecipients().get(0).getNumber();
			this.contact = ContactHelper.findContactByPhone(this.mContext, number);
			bindRecipient(number);
		} else if (!TextUtils.isEmpty(sms)) {
			this.mFragTitleView.setRightText(getRString("edit"), 0);
			this.contact = ContactHelper.findContactByPhone(this.mContext, sms);
			// bindSmsAddress also starts a cursor load, which the recipient branch above does not
			// do itself.
			bindSmsAddress(sms);
		}
		mListView.setDivider(null);
		this.listControlView.initView(144, controlListener);
		// With notifyForDescendants false, changes to URIs below MmsDao.contentUri in the path are
		// not reported to this observer.
		this.mContext.getContentResolver().registerContentObserver(getContentUri(), false, this.contentObserver);
	}

	@Override
	public Uri getContentUri() {
		return MmsDao.contentUri;
	}

	@Override
	public String getSelection() {
		StringBuffer sb = new StringBuffer();
		// threadId is a long, so it goes in unquoted; for example threadId 42 gives "thread_id =
		// 42".
		sb.append("thread_id" + " = " + this.threadId);
		return sb.toString();
	}

	@Override
	public String getSortOrder() {
		// Ascending date puts the newest message last, which fits scrollToLast being set in
		// setupData.
		return "date ASC";
	}

	@Override
	public void onItemSelected(int position, IBackupBean bean) {
		// In edit mode a tap is left to selection handling, so the detail screen opens only
		// outside it, with request code 1027.
		if (!isEditCheck()) {
			BackupDetailFragActivity.startWithSearch(getActivity(), 0, 304, bean, this.searchKeyword, 1027);
		}
	}

	@Override
	public void bindItem(Context context, BaseBackupItemView.ViewHolder holder, int position, Cursor cursor) {
		MmsBean item = (MmsBean) this.backupHelper.toBean(context, cursor);
		BaseBackupItemView.fillMms(this.mContext, holder, item, null);
		holder.arrow.setVisibility(View.GONE);
		// Messages with a non-empty sub field get the bubble click handler; the others get
		// itemClickListener on their download view. Both store the row position as the tag so the
		// listener can move the cursor back to that row.
		if (!TextUtils.isEmpty(item.sub)) {
			holder.msgBg.setTag(Integer.valueOf(position));
			holder.msgBg.setOnClickListener(this.clickListener);
		} else {
			holder.msgDown.setTag(Integer.valueOf(position));
			holder.msgDown.setOnClickListener(this.itemClickListener);
		}
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// moveToPosition returns false for a position outside the current cursor, which guards
			// against a tag left over from before a reload.
			if ((ConversationDetailFragment.this.backupHelper != null) && (ConversationDetailFragment.this.cursor != null) && (ConversationDetailFragment.this.cursor.moveToPosition(position))) {
				ConversationDetailFragment.this.backupHelper.toBean(ConversationDetailFragment.this.mContext, ConversationDetailFragment.this.cursor);
			}
		}
	};

	private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
		@Override
		public void onClick(HeadBaseTitleView.TPos position) {
			if (position == HeadBaseTitleView.TPos.LEFT) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else if (position == HeadBaseTitleView.TPos.RIGHT) {
				toggleEditMode();
			}
		}
	};

	/**
	 * Flips between browsing and edit mode and keeps the right title text in step: "cancel" while
	 * editing, "edit" otherwise.
	 */
	private void toggleEditMode() {
		if (isEditCheck()) {
			this.mFragTitleView.setRightText(getRString("edit"), 0);
			setEditCheck(false);
		} else {
			enterEditMode();
			refreshSelectionCount();
			setEditCheck(true);
		}
	}

	@Override
	protected void enterEditMode() {
		super.enterEditMode();
		this.mFragTitleView.setRightText(getRString("cancel"), 0);
	}

	/**
	 * The parameter is a phone number shown in the header beside the contact found for it, which
	 * may be null.
	 */
	private void bindRecipient(String contact) {
		this.headerView.showContact(contact, this.contact);
		// The count runs through MelleniaAPI.runTask, and the header is redrawn later when
		// handler8 gets message 1.
		MelleniaAPI.runTask(new CountMessagesTask());
	}

	private void bindSmsAddress(String sms) {
		bindRecipient(sms);
		loadCursor(this.adapter.getQueryHandler(), null, true);
	}

	private android.os.Handler handler8 = new android.os.Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 follows CountMessagesTask storing new totals; message 2 follows
			// DeleteMessagesTask.
			case 1:
				ConversationDetailFragment.this.headerView.refreshTotals();
				break;
			case 2:
				ConversationDetailFragment.this.refreshSelectionCount();
				ConversationDetailFragment.this.mLoadView.onHideView();

				MelleniaAPI.runTask(new CountMessagesTask());
				loadCursor(ConversationDetailFragment.this.adapter.getQueryHandler(), null, true);
				Intent intent = new Intent();
				if (getActivity() != null) {
					// -1 equals Activity.RESULT_OK, telling the launching screen that messages
					// were deleted so it can refresh.
					getActivity().setResult(-1, intent);
				}
				break;
			}
		}
	};

	private class CountMessagesTask implements Runnable {
		private CountMessagesTask() {
		}

		@Override
		public void run() {
			long mms = 0L;
			long inside = 0L, outside = 0L;
			long drafts = 0L;
			// Same URI, projection and selection as the list, but with no sort order, since only
			// totals are needed.
			Cursor cursor = ConversationDetailFragment.this.mContext.getContentResolver().query(ConversationDetailFragment.this.getContentUri(), ConversationDetailFragment.this.projection, ConversationDetailFragment.this.getSelection(), null, null);
			if (cursor != null) {
				// mms is the total row count, so it also includes rows whose box matches no case
				// below. For example, 10 rows with 6 in box 1, 3 in box 2 and 1 in box 4 give
				// totals 10, outside 3, inside 6, drafts 0.
				mms = cursor.getCount();
				if (cursor.moveToFirst()) {
					do {
						IBackupBean item = ConversationDetailFragment.this.backupHelper.toBean(ConversationDetailFragment.this.mContext, cursor);
						if (item != null) {
							int msg_box = ((MmsBean) item).msg_box;
							switch (msg_box) {
							case 1:
								inside += 1L;
								break;
							case 2:
								outside += 1L;
								break;
							case 5:
								drafts += 1L;
								break;
							default:
								break;
							}
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			// Totals are stored before message 1 is sent, so refreshTotals sees them. A null
			// cursor stores all zeros.
			ConversationDetailFragment.this.headerView.setTotalCounts(mms, outside, inside, drafts);
			ConversationDetailFragment.this.handler8.sendEmptyMessage(1);
		}
	}

	/**
	 * The Handler is created along with the fragment, so onChange is delivered on that thread.
	 */
	public ContentObserver contentObserver = new ContentObserver(new android.os.Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Both header totals and list are refreshed, since a change can add or remove messages
			// in this thread.
			MelleniaAPI.runTask(new CountMessagesTask());
			loadCursor(ConversationDetailFragment.this.adapter.getQueryHandler(), null, true);
		}
	};

	private class DeleteMessagesTask implements Runnable {
		private DeleteMessagesTask() {
		}

		@Override
		public void run() {
			BaseProvider smsProvider = ConversationDetailFragment.this.backupHelper;
			// Each key of selectedMap is passed to getUriForId, and the resulting URI is deleted
			// on its own, one message at a time.
			for (Map.Entry<Long, IBackupBean> map : ConversationDetailFragment.this.selectedMap.entrySet()) {
				Uri uri = smsProvider.getUriForId(ConversationDetailFragment.this.mContext, map.getKey());
				smsProvider.deleteByUri(ConversationDetailFragment.this.mContext, uri);
			}
			// The selection is emptied before message 2, so the refreshed selection count shows
			// none.
			ConversationDetailFragment.this.selectedMap.clear();
			ConversationDetailFragment.this.handler8.sendEmptyMessage(2);
		}
	}

	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		public void onClick(int index) {
			// 16 selects all through SelectAllTask posted to handler, 32 clears the selection and
			// 128 asks for confirmation before deleting.
			switch (index) {
			case 16:
				ConversationDetailFragment.this.mLoadView.onShowLoadView();
				handler.post(ConversationDetailFragment.this.new SelectAllTask());
				break;
			case 32:
				ConversationDetailFragment.this.selectedMap.clear();
				ConversationDetailFragment.this.adapter.notifyDataSetChanged();
				ConversationDetailFragment.this.refreshSelectionCount();
				break;
			case 128:
				MessageDialog dialog = new MessageDialog(ConversationDetailFragment.this.mContext, new EventCallback() {
					public void onEvent() {
						ConversationDetailFragment.this.mLoadView.onShowLoadView();
						// The load view stays up until handler8 message 2 hides it after the
						// delete.
						MelleniaAPI.runTask(new ConversationDetailFragment.DeleteMessagesTask());
					}
				});
				dialog.show();
				// The message is set after show(), using the current selection size for the
				// confirmation text.
				dialog.setMessage(BackupFormat.getDeleteConfirmText(ConversationDetailFragment.this.mContext, ConversationDetailFragment.this.selectedMap.size()));
				break;
			}
		}
	};
}
