/*
 * Shows the progress of a BaseRunnable task in a ProgressDialog, driven by ProgressListener
 * callbacks. start or startTask records the adapter, task and state, then show resets the dialog
 * to its loading view. onProgress switches the dialog to its progress view and writes the text and
 * counts. onFinished dismisses the dialog, refreshes the adapter and, for state 0, shows a
 * follow-up message. Closing the progress dialog stops the recorded task.
 */
package com.mellenia.android.backup.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.common.MRes;
import com.mellenia.android.backup.sync.ProgressReporter.ProgressListener;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;

/** 通用备份进度对话框 */

public class BackupProgressDialogController implements ProgressListener {
	private Context context = null;
	/**
	 * -1 (as set by start) means no follow-up; 0 makes onFinished show the re-backup tip.
	 */
	private int state = -1;
	private BaseAdapter adapter = null;
	private BaseRunnable task = null;
	private ProgressDialog progressDialog = null;
	
	public BackupProgressDialogController(Context context){
		this.context = context;
		// closeListener is a field initialiser, which runs before the constructor body, so it is
		// already non-null here.
		progressDialog = new ProgressDialog(this.context, closeListener);
	}

	@Override
	public void onProgress(String text, String number, int progress, long current, long total) {
		progressDialog.setTitleText(View.GONE, text);
		progressDialog.setSubText(number);
		progressDialog.showProgressView();
		progressDialog.setMessage(text);
		// With no known total only the text is shown; otherwise the counts are appended, e.g. text
		// "Saving", current 3, total 10 gives "Saving(3/10)".
		if (total <= 0) {
			progressDialog.setMessage(String.format("%s", text));
		} else {
			progressDialog.setMessage((String.format("%s(%d/%d)", text, current, total)));
		}
		progressDialog.setProgress(progress);
	}

	@Override
	public void onFinished() {
		progressDialog.dismiss();
		// The adapter is optional; when given, its list is redrawn once the task ends.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		if(state == 0) {
			showRecloudBackupTip();
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// FUNCTION
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	public void setTask(BaseAdapter adapter, BaseRunnable task, int state) {
		this.adapter = adapter;
		this.task = task;
		this.state = state;
	}
	
	/** 开启任务，不带状态 */
	public void start(BaseAdapter adapter, BaseRunnable task){
		setTask(adapter, task, -1);
		show();
	}
	
	/** 开启任务 */
	public void startTask(BaseAdapter adapter, BaseRunnable task, int state){
		setTask(adapter, task, state);
		show();
	}
	
	/** 显示对话框 */
	public void show() {
		// Each start clears the previous progress and shows the loading view until the first
		// onProgress arrives.
		progressDialog.show();
		progressDialog.resetProgress();
		progressDialog.showLoadingView();
	}

	/** 恢复云端数据到本地，重新备份到云端提醒 */
	private void showRecloudBackupTip(){
		String value = MRes.getRString(context, "backup_contact_recloud_backup");
		// The message dialog's callback does nothing and its buttons are hidden, so it only
		// displays the text.
		MessageDialog dialog = new MessageDialog(context, new EventCallback(){
			@Override
			public void onEvent() {
			}
		});
		dialog.show();
		dialog.setMessage(value);
		dialog.setButtonVisibility(View.GONE);
	}
	
	private SimpleClickListener closeListener = new SimpleClickListener(){
		@Override
		public void onClick() {
			if(task != null){
				// Has no effect if no task has been recorded yet.
				task.setStoped(0);
			}
		}
	};

}
