/*
 * Shows a list's item count as a search header's hint. bind stores the activity and header and
 * sets an initial statistics hint. updateCount then fills the subclass's format with the count and
 * highlights the number. Until bind has given both as non-null, updateCount does nothing.
 */
package com.mellenia.android.backup.ui.fragment.common.count;

import android.app.Activity;

import com.android.common.MRes;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.view.SearchHeaderView;

/**
 * 搜索栏数量提示基类。
 */
public abstract class BackupItemMenu {
	// 上下文。
	protected Activity activity = null;
	// 搜索布局。
	private SearchHeaderView searchHeaderView = null;

	/**
	 * 绑定上下文。
	 * 
	 * @param activity
	 * @param searchHeaderView
	 */
	public void bind(Activity activity, SearchHeaderView searchHeaderView){
		this.activity = activity;
		this.searchHeaderView = searchHeaderView;
		
		if(this.searchHeaderView != null && this.activity != null){
			String text = MRes.getRString(this.activity, "backup_statistics_count");
			this.searchHeaderView.setHintText(text);
		}
		
		return;
	}
	/**
	 * 刷新列表的数量显示。
	 * 
	 * @param count
	 */
	public void updateCount(final long count){
		if(this.activity == null || this.searchHeaderView == null)
			return;
		
		// The header is a view, so its text is set on the UI thread, letting callers report counts
		// from any thread.
		this.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String format = getCountFormat();
				searchHeaderView.setHintText(BaseBackupItemView.highlight(String.format(format, count), String.valueOf(count)));
			}
		});
		
		return;
	}
	/**
	 * 获取数量显示格式。
	 * 
	 * @return
	 */
	protected abstract String getCountFormat();
}
