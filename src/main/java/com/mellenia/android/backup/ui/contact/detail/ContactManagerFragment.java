/*
 * Provides a contact-management screen with four tools: cleaning phone numbers, opening the merge
 * and invalid-contact lists, and deleting every contact. The click handlers depend on the helpers
 * that setupData creates. A broadcast receiver registered in setupView keeps the invalid-contact
 * label current. Number cleaning goes through a spinner dialog whose choice sets the rules on a
 * shared replace task, which then runs under the progress dialog controller. Deleting all contacts
 * first runs an account check that posts 224 or 225 to messageHandler, which shows a warning and
 * then starts ContactClearTask.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.backup.ui.activity.Backup1ListFragActivity;
import com.mellenia.android.backup.ui.dialog.BackupProgressDialogController;
import com.mellenia.android.backup.ui.task.ContactPhoneReplaceRunnable;
import com.mellenia.android.backup.ui.task.ContactScanRunnable;
import com.mellenia.android.backup.ui.utils.XiaomiAccountUtils;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerItem;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerResult;
import com.mellenia.android.ui.listener.ConfirmCallback;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ItemLeftTextContentView;

import java.util.ArrayList;
import java.util.List;

public class ContactManagerFragment extends BaseV4ContextMenuFragment {
	
	/**
	 * The four rows of the screen, each bound in setupView by layout id name.
	 */
	private ItemLeftTextContentView numberItem = null;
	private ItemLeftTextContentView mergeItem = null;
	private ItemLeftTextContentView invalidItem = null;
	private ItemLeftTextContentView clearItem = null;
	
	/**
	 * Kept in a field so the dialog's EventCallback can read the result back from the same
	 * instance.
	 */
	private SpinnerDialog choiceDialog = null;
	/**
	 * Progress controller shared by the replace task and the clear task.
	 */
	private BackupProgressDialogController operationManager = null;
	/**
	 * One replace task is reused for every cleanup run, and applyChoice sets its rules again
	 * before each start.
	 */
	private ContactPhoneReplaceRunnable deleteTask = null;
	private ContactScanRunnable invalidCounter = null;
	private ContactClearTask clearTask = null;
	private ContactBackupProvider contactDao = null;
	
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("fragment_contact_manager"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		operationManager = new BackupProgressDialogController(mContext);
		// Must come after operationManager is created, because ContactClearTask's constructor
		// passes operationManager to its progress reporter; swapping these lines would hand it
		// null.
		clearTask = new ContactClearTask(mContext);
		deleteTask = new ContactPhoneReplaceRunnable(mContext);
		// Obtained through getInstance rather than constructed, and refreshInvalidCount reads its
		// count.
		invalidCounter = ContactScanRunnable.getInstance(mContext);
		contactDao = new ContactBackupProvider();
	}
	
	/**
	 * The cast assumes the named id is an ItemLeftTextContentView; any other view type throws
	 * ClassCastException.
	 */
	private ItemLeftTextContentView findItemView(String idField) {
		return (ItemLeftTextContentView) getRView(mView, idField);
	}
	
	@Override
	protected void setupView() {
		numberItem = findItemView("contact_clear_number");
		mergeItem = findItemView("contact_merge");
		invalidItem = findItemView("contact_invalide");
		clearItem = findItemView("contact_clear");
		
		setNormalBackMiddleTitleView(getRString("backup_contact_manager"));
		
		// The subtitle joins the labels of the first two cleanup options as examples.
		StringBuffer buffer = new StringBuffer();
		buffer.append(getRString("backup_contact_clear_17951")).append(",  ")
			.append(getRString("backup_contact_clear_86"));
		numberItem.onCreate(getRString("backup_contact_clear_number"), buffer.toString());
		mergeItem.onCreate(getRString("backup_contact_merge_repeat"), getRString("backup_contact_merge_repeat_message"));
		clearItem.onCreate(getRString("backup_contact_clear"), getRString("backup_contact_clear_message"));
		
		numberItem.setItemPadding(0, 0);
		mergeItem.setItemPadding(0, 0);
		// invalidItem gets no onCreate call here because refreshInvalidCount fills in its text.
		invalidItem.setItemPadding(0, 0);
		clearItem.setItemPadding(0, 0);
		
		numberItem.setOnClickListener(clearNumberListener);
		mergeItem.setOnClickListener(mergeListener);
		invalidItem.setOnClickListener(invalidListener);
		clearItem.setOnClickListener(clearListener);
		
		// Paired with unregisterReceiver in onDestroyView so the receiver does not outlive this
		// view.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mellenia.android.core.invalide.contact.action");
		mContext.registerReceiver(invalidReceiver, filter);
		
		// Paints the count once before any broadcast arrives.
		refreshInvalidCount();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (invalidReceiver != null) {
			mContext.unregisterReceiver(invalidReceiver);
		}
	}

	/**
	 * A new dialog is built on every click, and the callback reads the result from the field
	 * assigned here.
	 */
	private void showChoiceDialog() {
		choiceDialog = new SpinnerDialog(mContext, new EventCallback() {

			@Override
			public void onEvent() {
				SpinnerResult result = choiceDialog.getResult();
				applyChoice(result);
			}
		});
		
		choiceDialog.show();
		
		String title = getRString("backup_contact_clear_number");
		String hint = getRString("backup_contact_clear_custom_hint");
		ArrayList<SpinnerItem> list = new ArrayList<SpinnerItem>();
		list.add(new SpinnerItem(getRString("backup_contact_clear_17951")));
		list.add(new SpinnerItem(getRString("backup_contact_clear_86")));
		list.add(new SpinnerItem(getRString("backup_contact_clear_horizontal")));
		list.add(new SpinnerItem(getRString("backup_contact_clear_space")));
		list.add(new SpinnerItem(getRString("backup_contact_clear_number_all")));
		// Sixth entry, index 5, takes free text, which applyChoice reads from inputText.
		list.add(new SpinnerItem(getRString("backup_contact_clear_custom"), true, null));
		// setup is called after show, so the list is filled into a dialog that is already visible.
		choiceDialog.setup(title, hint, 3, list);
	}
	
	private OnClickListener clearNumberListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showChoiceDialog();
		}
	};
	
	private OnClickListener mergeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Backup1ListFragActivity.start(ContactManagerFragment.this.getActivity(), 106, 65280);
		}
	};
	
	private OnClickListener invalidListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Backup1ListFragActivity.start(ContactManagerFragment.this.getActivity(), 102, 65281);
		}
	};
	
	private OnClickListener clearListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no contacts the click does nothing; otherwise the loading view stays up until
			// messageHandler hides it.
			if (contactDao.count(mContext, null) > 0)
			{
				mLoadView.onShowLoadView();
				MelleniaAPI.runTask(new ContactCheckRunnable());
			}
		}
	};
	
	private void applyChoice(SpinnerResult result) {
		// Indexes follow the list order in showChoiceDialog: 0 strips "17951", 1 "+86", 2 "-", 3
		// spaces, 4 all four at once, 5 custom text; every rule pairs a search string with an
		// empty replacement.
		switch (result.selectedIndex) {
		case 0:
			deleteTask.startSingleRule(operationManager, "17951", "");
			break;
		case 1:
			deleteTask.startSingleRule(operationManager, "+86", "");
			break;
		case 2:
			deleteTask.startSingleRule(operationManager, "-", "");
			break;
		case 3:
			deleteTask.startSingleRule(operationManager, " ", "");
			break;
		case 4: {
				// from and to stay index-aligned, with four entries each, so from.get(i) maps to
				// to.get(i).
				List<String> from = new ArrayList<String>();
				List<String> to = new ArrayList<String>();
				
				from.add("17951");
				to.add("");
				from.add("+86");
				to.add("");
				from.add("-");
				to.add("");
				from.add(" ");
				to.add("");
				
				deleteTask.startRules(operationManager, from, to);
			}
			break;
		case 5:
			// Empty custom input returns before the progress dialog or the task starts, so nothing
			// runs.
			if (!TextUtils.isEmpty(result.inputText)) {
				String from = result.inputText;
				deleteTask.startSingleRule(operationManager, from, "");
			} else {
				return;
			}
			break;
		// Any other index still reaches the start below, and the task keeps whatever rules it was
		// given last.
		default:
			break;
		}
		
		// The progress dialog is started before the task is submitted, so it is showing when the
		// task runs.
		operationManager.startTask(null, deleteTask, 0);
		MelleniaAPI.runTask(deleteTask);
	}
	
	private void refreshInvalidCount() {
		if (invalidCounter != null) {
			StringBuilder builder = new StringBuilder();
			// The message starts with the count, for example "12" plus the suffix, so the red span
			// covers characters 0 to 2.
			builder.append(invalidCounter.getCount()).append(getRString("backup_contact_invalide_count"));
			String message = builder.toString();
			SpannableString ss = new SpannableString(message);
			// indexOf finds the first match, which is position 0 because the message begins with
			// the count.
			int start = message.indexOf(String.valueOf(invalidCounter.getCount()));
			if (start != -1) {
				ss.setSpan(new ForegroundColorSpan(Color.RED), start, start+String.valueOf(invalidCounter.getCount()).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			// onCreate is called again on every refresh to replace the row's text.
			invalidItem.onCreate(getRString("backup_contact_invalide"), ss);
		}
	}
	
	private BroadcastReceiver invalidReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the filter's action check, so only this action triggers a refresh.
			if ("com.mellenia.android.core.invalide.contact.action".equals(intent.getAction())) {
				refreshInvalidCount();
			}
		}
	};
	
	// Chooses the plain warning (224) or the Xiaomi account warning (225) before clearing all contacts
	private class ContactCheckRunnable implements Runnable {
		
		@Override
		public void run() {
			if (!XiaomiAccountUtils.isXiaomiDevice(mContext)) {
				messageHandler.sendEmptyMessage(224);
			} else {
				if (!XiaomiAccountUtils.hasXiaomiAccount(mContext)) {
					messageHandler.sendEmptyMessage(224);
				} else {
					if (XiaomiAccountUtils.hasXiaomiAccountInDb(mContext)) {
						messageHandler.sendEmptyMessage(225);
					} else {
						messageHandler.sendEmptyMessage(224);
					}
				}
			}
			
		}
	}
	
	/**
	 * Built with no Looper argument, so it handles messages on the thread that created the
	 * fragment, and the dialogs below are shown there.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Hides the loading view that clearListener showed, for either result.
			mLoadView.onHideView();
			
			// Counted again here, so the warning shows the number of contacts at the moment of
			// display.
			int count = contactDao.count(mContext, null);
			String message = null;
			switch (msg.what) {
			// 0xe0 equals 224, the plain warning that ContactCheckRunnable sends.
			case 0xe0: {
				message = String.format(getRString("backup_contact_clear_warning_format"), count);
				SpannableString ss = new SpannableString(message);
				int start = message.indexOf(String.valueOf(count));
				if (start != -1) {
					ss.setSpan(new ForegroundColorSpan(Color.RED), start, start+String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
					
					@Override
					public void onEvent() {
						// Order: the progress dialog starts, setStoped(1) is applied, then the
						// clear task is submitted.
						operationManager.start(null, clearTask);
						clearTask.setStoped(1);
						MelleniaAPI.runTask(clearTask);
					}
				});
				dialog.show();
				dialog.setMessage(ss);
			}
				break;
			// 0xe1 equals 225, the account warning; onConfirm opens the account settings, while
			// onCancel runs the same deletion as the plain case.
			case 0xe1: {
				message = String.format(getRString("backup_contact_clear_xiaomi_warning_format"), count);
				SpannableString ss = new SpannableString(message);
				int start = message.indexOf(String.valueOf(count));
				if (start != -1) {
					ss.setSpan(new ForegroundColorSpan(Color.RED), start, start+String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				MessageDialog dialog = new MessageDialog(mContext, new ConfirmCallback() {
					
					@Override
					public void onConfirm() {
						XiaomiAccountUtils.openXiaomiAccountSettings(mContext);
					}
					
					@Override
					public void onCancel() {
						operationManager.start(null, clearTask);
						clearTask.setStoped(1);
						MelleniaAPI.runTask(clearTask);
					}
				});
				dialog.show();
				dialog.setMessage(ss);
				dialog.setCustomButton(getRString("account"), 0);
				dialog.setOkButton(getRString("delete"));
			}
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Deletes each row returned by queryAll one at a time, reporting progress through a
	 * ProgressReporter bound to operationManager.
	 */
	private class ContactClearTask extends BaseRunnable implements Runnable {
		
		private ProgressReporter progressHelper = new ProgressReporter();
		
		public ContactClearTask(Context context) {
			super(context);
			
			progressHelper.setListener(operationManager);
		}

		@Override
		public void run() {
			// This local provider shadows the fragment's contactDao field.
			ContactBackupProvider contactDao = new ContactBackupProvider();
			
			Cursor cursor = contactDao.queryAll(ContactManagerFragment.this.mContext);
			// With a null cursor it still calls notifyFinished, so the progress listener sees an
			// end.
			if (cursor == null) {
				progressHelper.notifyFinished();
				return;
			}
			
			int maxPages = cursor.getCount();
			
			String title = ContactManagerFragment.this.getRString("backup_contact");
			String prefix = ContactManagerFragment.this.getRString("delete");
			String noName = ContactManagerFragment.this.getRString("backup_contact_no_name");
			// state is 2 while deleting and 3 when done, and the loop exits early once state reads
			// 0.
			state = 2;
			
			progressHelper.setPageAndFrameRate(0L, maxPages);
			progressHelper.postProgress(title, title, 0);
			
			if (cursor.moveToFirst()) {
				do {
					int pageIndex = cursor.getPosition();
					long id = contactDao.getIdFromCursor(cursor);
					String name = contactDao.getDisplayName(cursor);
					String desc;
					if (!TextUtils.isEmpty(name)) {
						desc = String.format("%s(%s)", prefix, name);
					} else {
						desc = String.format("%s(%s)", prefix, noName);
					}
					
					// Progress is in thousandths and taken before the delete: with 250 contacts,
					// row 50 gives 50/250*1000 = 200, and the last row gives 996, so
					// notifyFinished marks completion.
					int progress = (int) (pageIndex / (float)maxPages * 1000);
					
					// The page number is 1-based, so row 0 reports page 1 of maxPages.
					progressHelper.setPageAndFrameRate(pageIndex+1, maxPages);
					progressHelper.postProgress(title, desc, progress);
					
					contactDao.deleteContact(ContactManagerFragment.this.mContext, id);
					// Pauses with twait(300) after each deletion before the next row.
					twait(300);
				} while (cursor.moveToNext() && state != 0);
			}
			
			if (cursor != null) {
				cursor.close();
			}
			
			// Reached both after the last row and after an early stop, so listeners are always
			// told the task finished.
			state = 3;
			progressHelper.notifyFinished();
		}
	}
}
