/*
 * Lists the contacts held in ContactScanRunnable's bean list and lets the user open, edit or
 * bulk-delete them. After an edit, the update path keeps a contact only while isEmptyContact holds
 * for it. The fragment keeps its items list in step with the scanner's list. Each removal or
 * replacement sends a broadcast that this fragment also receives, and refreshList then re-copies
 * the scanner's list. A bulk delete first runs CheckInvalidTask, whose message to handler7 picks a
 * confirmation dialog; DeleteInvalidTask then deletes each checked contact through
 * ContactBackupProvider while feeding a ProgressDialog.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseBackupListFragment;
import com.mellenia.android.backup.ui.task.ContactScanRunnable;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.XiaomiAccountUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.ConfirmCallback;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 联系人无效联系人
 */
public class ContactInvalidFragment extends BaseBackupListFragment {

	/**
	 * Created once in setupView and reused for every bulk delete.
	 */
	private DeleteInvalidTask deleteTask = null;
	private ContactScanRunnable contactManager = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Fires on the broadcast sent after each removal, replacement or bulk delete, including this
	 * fragment's own, and re-copies the scanner's list.
	 */
	private BroadcastReceiver invalidReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration at the end of setupView.
		if (invalidReceiver != null) {
			mContext.unregisterReceiver(invalidReceiver);
		}
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		
		deleteTask = new DeleteInvalidTask(mContext);
		contactManager = ContactScanRunnable.getInstance(mContext);
		progressDialog = new ProgressDialog(mContext, progressListener);
		controlView.initView(144, controlListener);
		
		mSearchView.setVisibility(View.GONE);
	    
	    setNormalBackMiddleTitleView(getRString("backup_contact_invalide"));
		
		mFragTitleView.setListener(titleListener);
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// When changed is set, the scanner is reset and run again; otherwise its existing beans
		// are shown at once.
		if(contactManager.changed){
			contactManager.reset();
			contactManager.execute();
		} else {
			refreshList();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mellenia.android.core.invalide.contact.action");
		mContext.registerReceiver(invalidReceiver, filter);
	}
	
	@Override
	protected void onRefreshPage(int currentPage) {
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
        case 1026:
            
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // A deleted contact is dropped from both lists and changed is cleared, so
                // setupView on a later visit shows the cached beans instead of rescanning.
                if (intent.getBooleanExtra("delete", false)) {
                    removeCurrentItem();
                    contactManager.changed = false;
                } else if (intent.getBooleanExtra("update", false)) {
                	IBackupBean bean = items.get(currentPosition);
                	
                	// The edited contact is reloaded by id. If isEmptyContact still holds, it
                	// replaces the old entry at the same position in both lists; otherwise the
                	// entry is removed. Nothing changes when the reload returns null.
                	ContactBackupProvider provider = new ContactBackupProvider();
                	IBackupBean b = provider.getContact(mContext, bean.getId());
                	if(b != null){
                		if(contactManager.isEmptyContact((ContactBean) b)){
                			removeCurrentItem();
                			items.add(currentPosition, b);
                			contactManager.getBeans().add(currentPosition, b);
                			adapter.notifyDataSetChanged();
                			
                			mContext.sendBroadcast(new Intent("com.mellenia.android.core.invalide.contact.action"));
                		} else {
                			removeCurrentItem();
                		}
                		contactManager.changed = false;
                	}
                }
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        }
    }
	
	/**
	 * 显示状态
	 */
	private void refreshList() {
		// Rebuilds items from the scanner's list on every call, then sets the views by scan state.
		// State 3 enables the list and shows either the edit action or the empty view; state 2
		// leaves the views as they are; any other value disables the list behind the loading view.
		mListView.setVisibility(View.VISIBLE);
		items.clear();
		items.addAll(contactManager.getBeans());
		adapter.notifyDataSetChanged();
		
	    if (contactManager.state == 3) {
			mListView.setEnabled(true);
			mLoadView.onHideView();
			if (items != null && items.size() > 0) {
				mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
			} else {
				mListView.setVisibility(View.INVISIBLE);
				mLoadView.onShowNotDataMsgView();
			}
		} else if(contactManager.state != 2){
			mListView.setEnabled(false);
			mLoadView.onShowLoadView();
		}
	}
	
	
	/**
	 * 删除当前项
	 */
	private void removeCurrentItem() {
		// Positions out of range, including a negative currentPosition, are ignored.
		if (currentPosition < 0 || items.size() <= currentPosition) {
			return;
		}
		items.remove(currentPosition);
		// Removes by index from the scanner's list as well, so both lists must keep the same
		// order.
		contactManager.getBeans().remove(currentPosition);
		adapter.notifyDataSetChanged();
		
		mContext.sendBroadcast(new Intent("com.mellenia.android.core.invalide.contact.action"));
	}
	
    @Override
    public void onItemClick(int position, IBackupBean bean) {
        if (isEditCheck()) {
        } else {
            BackupDetailFragActivity.startWithSearch(getActivity(), 0, 1, bean, searchKey, 1026);
        }
    }
	
	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.fillContact(mContext, holder, bean, searchKey, true);
		holder.arrow.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
    	holder.itemLayout.setOnLongClickListener(null);
	}
	
	@Override
	public void onKeysCollected(ArrayList<Long> keys) {
	}
	
	// =========================================================================
	
	private void toggleEditMode() {
        // Entering edit mode calls showEditMode and refreshModeView and turns the right title
        // action into cancel; leaving turns it back into edit.
        setEditCheck(!isEditCheck());
		if (isEditCheck()) {
			showEditMode();
			refreshModeView();
			mFragTitleView.setRightText(getRString("cancel"), View.VISIBLE);
		} else {
			mFragTitleView.setRightText(getRString("edit"), View.VISIBLE);
		}
	}
	
	private void startDeleteAll() {
		// Each run begins with the progress dialog reset and setStoped(1); a tap on the dialog
		// calls setStoped(0).
		progressDialog.show();
		progressDialog.resetProgress();
		progressDialog.showProgressView();
		mLoadView.onShowLoadView();
		deleteTask.setStoped(1);
		MelleniaAPI.runTask(deleteTask);
	}
	
	/**
	 * Runs once per bulk delete over checkedItems: it deletes each contact, reports progress per
	 * item, and sends message 3 to handler7 when done.
	 */
	private class DeleteInvalidTask extends BaseRunnable implements Runnable{
		
		private ProgressReporter progress = new ProgressReporter();
		
		public DeleteInvalidTask(Context context){
			super(context);
			progress.setListener(new DeleteProgressListener());
		}
		
		@Override
		public void run() {
			// 删除
			int total = checkedItems != null ? checkedItems.size() : 0;
			
			String contactText = MRes.getRString(mContext, "backup_contact");
			String deleteText = MRes.getRString(mContext, "delete");
			String nameText = MRes.getRString(context, "backup_contact_no_name");
			
			progress.setPageAndFrameRate(0, total);
			progress.postProgress(contactText, contactText, 0);
			ContactBackupProvider provider = new ContactBackupProvider();
			int index = 0;
			for (Map.Entry<Long, IBackupBean> item : checkedItems.entrySet()) {
				
				// Checked on each pass, so the loop stops before the next contact once state reads
				// 0.
				if (state == 0) {
					break;
				}
				
				IBackupBean bean = item.getValue();
				
				// The label is the delete word with the contact title in brackets, or with the
				// no-name text when the title is empty.
				String displayName = "";
				if (!TextUtils.isEmpty(bean.getBTitle())) {
					displayName = bean.getBTitle();
					displayName = String.format("%s(%s)", deleteText, displayName);
				} else {
					displayName = String.format("%s(%s)", deleteText, nameText);
				}
				
				// Progress is on a 0–1000 scale, counted from the items finished before this one.
				// The third of eight is index 2, so 2/8 × 1000 = 250; the last item reports 875,
				// and notifyFinished closes the run.
				int percent = (int) (((float) (index) / total) * 1000);
				
				progress.setPageAndFrameRate(index + 1, total);
				progress.postProgress(contactText, displayName, percent);
				
				provider.deleteContact(mContext, item.getKey());

				// items is changed through handler7, so the adapter's list and its notify run on
				// the handler's thread; the scanner's list is changed here directly.
				handler7.post(new Runnable() {
					@Override
					public void run() {
						items.remove(bean);
						adapter.notifyDataSetChanged();
					}
				});
				contactManager.getBeans().remove(item.getValue());
				twait(300);
				index++;
			}
			// After the loop, even one stopped early, state becomes 3 and the selection is
			// cleared. The dialog is then told to finish, handler7 refreshes the mode view, and
			// the broadcast reloads the list.
			state = 3;
			checkedItems.clear();
			progress.notifyFinished();
			
			handler7.sendEmptyMessage(3);
			mContext.sendBroadcast(new Intent("com.mellenia.android.core.invalide.contact.action"));
		}
		
	}

	// =========================================================================
	
	private class CheckInvalidTask implements Runnable{

		@Override
		public void run() {
			// Message 225 is sent only when the device check, the account check and the check over
			// the checked entries all pass; every other path sends 224.
			if(!XiaomiAccountUtils.isXiaomiDevice(mContext)){
				 // not xiaomi device
				handler7.sendEmptyMessage(224);
				return;
			}
			
			if(!XiaomiAccountUtils.hasXiaomiAccount(mContext)){
				 // no xiaomi account
				handler7.sendEmptyMessage(224);
				return;
			}
			
			if(XiaomiAccountUtils.hasXiaomiAccountInSet(mContext, checkedItems.entrySet())){
				// has xiaomi account
				handler7.sendEmptyMessage(225);
				return;
			} else {
				handler7.sendEmptyMessage(224);
				return;
			}
		}
		
	}
	
	// =========================================================================
	
	private class DeleteProgressListener implements ProgressReporter.ProgressListener{
	
		@Override
		public void onProgress(String title, String desc, int progress, long current, long total) {
			// The progress text is first set to the bare title and then replaced. With a positive
			// total it reads title(current/total); e.g. current 3 and total 8 give title(3/8).
			progressDialog.setHeaderText(8, title);
			progressDialog.setMessageText(desc);
			progressDialog.updateView();
			progressDialog.setProgressText(title);
			if (total <= 0) {
				progressDialog.setProgressText(String.format("%s", title));
			} else {
				progressDialog.setProgressText(String.format("%s(%d/%d)", title, current, total));
			}
			progressDialog.setProgress(progress);
		}

		@Override
		public void onFinished() {
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
		
	}
		
	
	/**
	 * Built with Handler() in a field initializer, so it runs on the looper of the thread that
	 * creates the fragment; the tasks reach the views only through it.
	 */
	private Handler handler7 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 3:{
					refreshModeView();
					mLoadView.onHideView();
					adapter.notifyDataSetChanged();
				}break;
				// Message 224 asks for a plain delete confirmation; confirming starts the bulk
				// delete.
				case 224: {
					mLoadView.onHideView();

					final MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
						@Override
						public void onEvent() {
							startDeleteAll();
						}
					});
					dialog.show();
					dialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, checkedItems.size()));
				}break;
				case 225: {
					
					mLoadView.onHideView();
					
					// For 225, onCancel still starts the bulk delete, while onConfirm opens the
					// account settings instead. The message and buttons are set after show().
					MessageDialog dialog = new MessageDialog(mContext, new ConfirmCallback() {
						@Override
						public void onCancel() {
							startDeleteAll();
						}

						@Override
						public void onConfirm() {
							XiaomiAccountUtils.openXiaomiAccountSettings(mContext);
						}
					});
					dialog.show();
					dialog.setMessageText(getRString("backup_contact_account_xiaomi"));
					dialog.setCustomButton(getRString("account"), View.VISIBLE);
					dialog.setOkButton(getRString("delete"));
				}break;
			}
		};
	};
	
	private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
		@Override
		public void onClick(HeadBaseTitleView.TPos tPos) {
			// In edit mode, the left action only leaves edit mode; otherwise it closes the
			// activity if one is still attached. The right action toggles edit mode.
			if(tPos == HeadBaseTitleView.TPos.LEFT){
				if(isEditCheck()){
					toggleEditMode();
				} else {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			} else if(tPos == HeadBaseTitleView.TPos.RIGHT){
				toggleEditMode();
			}
		}
	};
	
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {

		@Override
		public void onClick(int controlKey) {
			switch (controlKey) {
				case 16: {
					mLoadView.onShowLoadView();
					MelleniaAPI.runTask(new SelectAllTask());
				} break;
				case 128: {
					// Delete goes through CheckInvalidTask first, and its result decides which
					// confirmation dialog handler7 shows.
					mLoadView.onShowLoadView();
					MelleniaAPI.runTask(new CheckInvalidTask());
				} break;
				case 32: {
					checkedItems.clear();
					adapter.notifyDataSetChanged();
					refreshModeView();
				} break;
			}
		}
	};
	

	private SimpleClickListener progressListener = new SimpleClickListener() {
		@Override
		public void onClick() {
			// A tap on the progress dialog calls setStoped(0); DeleteInvalidTask checks state on
			// each pass and breaks on 0.
			deleteTask.setStoped(0);
		}
	};
}
