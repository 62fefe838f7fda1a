/*
 * Shows the cloud-stored call history of one phone number: a header view shows the matching
 * contact and the call counts and durations, and the list below pages through the calls stored in
 * the cloud for that number. Every HTTP reply arrives at the single httpListener, which tells
 * requests apart by the command code given to each CommonHttpHandler: 257 for contact detail, 258
 * for counts, 259 for durations and 260 for batch delete. Deleting goes from a confirm dialog,
 * through a background task that fills or reads checkedItems, to onKeysCollected and the batch
 * delete. A successful delete removes the rows, reloads the stats and sets the activity result.
 * setupView reads calllog, so setupData has to run first.
 */
package com.mellenia.android.backup.ui.calllog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.parse.ContactHttpQuery;
import com.mellenia.android.backup.parse.CalllogParser;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.utils.CallTypeIdentifier;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.CallLogContactInfoView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CalllogCloudApi;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通话记录信息页面
 * 
 */
public class CalllogDetailFragment extends CloudBackupListFragment implements ListControlView.Mode {
	
	private CallLogContactInfoView	summaryView = null;
	private CalllogBean				calllog = null;
	private ContactBean				contact = null;
	
	private CallTypeIdentifier		callHelper = null;
	
	@SuppressLint("UseSparseArrays")
	@Override
	protected void setupData(Bundle info) {
		super.setupData(info);
		
		callHelper = new CallTypeIdentifier(mContext);
		// The caller must put a CalllogBean under "object"; without it calllog is null and the
		// getNumber call below throws.
		calllog = (CalllogBean) getArguments().getSerializable("object");
		
		// The cloud list query is filtered by this key, so every page holds only calls of this
		// number.
		searchKey = calllog.getNumber();
		callHelper.fetchTypesIfEmpty();
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		
		//============ 初始化标头部分 ===============
		setNormalBackMiddleTitleView(getRString("backup_calllog_detail"));
		mFragTitleView.setListener(titleListener);
		
		// Search is hidden because the search key is fixed to the record's number.
		mSearchView.setVisibility(View.GONE);
		
		//============ 查询联系人信息 ============
		contact = ContactHelper.findContactByPhone(mContext, calllog.getNumber());
		
		//============ 列表头部分 ===============
		summaryView = new CallLogContactInfoView(mContext);
		mListView.addHeaderView(summaryView);
		summaryView.setListener(summaryListener);
		// This first fill uses the locally found contact, which may be null; the command 257 reply
		// replaces it when a cloud contact parses.
		summaryView.setContact(mLoadView, calllog.getNumber(), contact, searchKey);
		
		//============== 底部功能菜单 ===============
		controlView.initView(146, controlListener);
		
		
		// Command 257 sends the reply to the contact-detail case of httpListener.
		CloudContactApi.getContactDetailByNumber(new CommonHttpHandler(mContext, 257, null, httpListener), calllog.getNumber());
		loadCallStats();
	}
	
	@Override
	protected void onRefreshPage(int page) {
		CalllogCloudApi.getList(createPageHandler(page), 2, searchKey, page);
	}
	
	@Override
	public List<IBackupBean> parseItems(String json, String listName) {
		// Parsing uses the base list's current mPage and ignores listName.
		return CalllogParser.parsePagedCalllogs(json, mPage);
	}
	
	@Override
	public void onItemClick(int index, IBackupBean bean) {
		
	}
	
	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder mHolder, int position, IBackupBean bean) {
		BaseBackupItemView.fillCallLog(mContext, mHolder, bean, null);
		updateFooterView(mHolder, position);
		// The arrow is hidden because onItemClick does nothing, so rows don't open anything.
		mHolder.arrow.setVisibility(View.GONE);
	}
	
	@Override
	protected void showEditMode() {
		super.showEditMode();
		// The right title text set here is what titleListener's RIGHT branch clears when it leaves
		// edit mode.
		mFragTitleView.setRightText(getRString("cancel"), View.VISIBLE);
	}
	
	@Override
	public void onKeysCollected(ArrayList<Long> ids) {
		// Local rows are removed only when command 260 succeeds; on failure only the loading view
		// is hidden.
		CalllogCloudApi.batchDelete(new CommonHttpHandler(mContext, 260, null, httpListener), ids);
	}
	
	@Override
	public void onSelectContextMenu(int index, int position) {
		switch (index) {
		
		// Menu index 1 is the only choice handled; other indexes do nothing.
		case 1:
			deleteItem(position);
			break;
		}
	}
	
	private void deleteItem(final int position) {
		// The chosen position goes to callHelper, then the header is redrawn to reflect the
		// change.
		callHelper.applyMenuChoice(position);
		summaryView.refreshHeader();
	}
	
	//=======================Listener================================
	
	//标头点击控制器
	private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
		
		@Override
		public void onClick(HeadBaseTitleView.TPos tPos) {
			if (tPos == HeadBaseTitleView.TPos.LEFT) {
				mBackListener.onClick();
				
			} else if (tPos == HeadBaseTitleView.TPos.RIGHT) {
				mFragTitleView.setRightText(null, View.GONE);
				setEditCheck(false);
			}
		}
	};
	
	//底部控制器
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		
		@Override
		public void onClick(int mType) {
			switch (mType) {
				// Type 128 deletes the selected rows after a confirm dialog whose title carries
				// the checked count.
				case 128: {
					MessageDialog deleteDialog = new MessageDialog(mContext, new EventCallback() {
						
						@Override
						public void onEvent() {
							
							mLoadView.onShowLoadView();
							// Key collection runs off the UI thread, and the loading view shown
							// above stays up while the delete is under way.
							MelleniaAPI.runTask(new CollectKeysTask());
						}
					});
					deleteDialog.show();
					deleteDialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, checkedItems.size()));
					break;
				}
				
				// Type 2 shares the first checked record; it does not log in.
				case 2: {
					startLogin();
					break;
				}
				
				case 16: {
					mLoadView.onShowLoadView();
					MelleniaAPI.runTask(new SelectAllTask());
					break;
				}
				
				case 32: {
					// Clearing the selection needs both the adapter refresh and refreshModeView so
					// the rows and the bottom menu agree.
					checkedItems.clear();
					adapter.notifyDataSetChanged();
					refreshModeView();
					break;
				}
			}
		}
	};
	
	//通话信息控制器
	private CallLogContactInfoView.CallLogContactListener summaryListener = new CallLogContactInfoView.CallLogContactListener() {
		
		@Override
		public void onPrimaryAction() {
			// The header delete removes every loaded row of this number: BuildMapTask marks them
			// all before the keys are collected.
			MessageDialog deleteDialog = new MessageDialog(mContext, new EventCallback() {
				
				@Override
				public void onEvent() {
					
					mLoadView.onShowLoadView();
					MelleniaAPI.runTask(new BuildMapTask());
				}
			});
			deleteDialog.show();
			deleteDialog.setTitleText(BackupFormat.getDeleteConfirmText(mContext, 1));
		}
		
		@Override
		public void onSecondaryAction() {
			callHelper.showIdentificationMenu(CalllogDetailFragment.this, calllog.getNumber());
		}
	};
	
	//选中全部记录后执行删除
	private class BuildMapTask implements Runnable {
		@Override
		public void run() {
			
			// Locking items keeps other code synchronized on it from changing the list mid-loop;
			// only rows already loaded are marked.
			synchronized (items) {
				for (IBackupBean item : items) {
					checkedItems.put(item.getId(), item);
				}
				
				MelleniaAPI.runTask(new CollectKeysTask());
			}
		}
	}
	
	//返回信息控制器
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object arg0, Object arg1, String arg2) {
			// arg0 is the command code passed to CommonHttpHandler, which selects the case below.
			int command = (Integer) arg0;
			
			switch (command) {
				case 257: { // 联系人详情
					ContactBean temp = ContactHttpQuery.parseContact(arg2);
					
					// If the reply does not parse, the contact already shown is kept.
					if (temp != null) {
						contact = temp;
						summaryView.setContact(mLoadView, calllog.getNumber(), contact, searchKey);
					}
					break;
				}
				
				case 258: { // 通话次数统计
					long totalCount = BaseParseAPI.getInteger("total", arg2);
					long outCount = BaseParseAPI.getInteger("out", arg2);
					long inCount = BaseParseAPI.getInteger("in", arg2);
					long missedCount = BaseParseAPI.getInteger("missed", arg2);
					
					summaryView.setTotalCounts(totalCount, outCount, inCount, missedCount);
					summaryView.refreshViews();
					break;
				}
				
				case 259: { // 通话时长统计
					// The "out" and "in" values here are durations, passed as the out and in
					// times.
					long totalTime = BaseParseAPI.getInteger("total", arg2);
					long outCount = BaseParseAPI.getInteger("out", arg2);
					long inCount = BaseParseAPI.getInteger("in", arg2);
					
					summaryView.setTotalTimes(totalTime, outCount, inCount);
					summaryView.refreshViews();
					break;
				}
				
				case 260: { // 批量删除
					// pageIndex accumulates the rows deleted so far across batches, e.g. 3 then 2
					// gives 5; it is added before RemoveCheckedTask is posted, while checkedItems
					// still holds this batch.
					pageIndex += checkedItems.size();
					
					handler.post(new RemoveCheckedTask());
					loadCallStats();
					
					// For example, if the record's total count is 5 and 5 rows are deleted,
					// nothing is left, so the header delete is hidden.
					if (calllog.getTotalCount() == pageIndex) {
						summaryView.setDeleteVisible(View.GONE);
					} else {
						summaryView.setDeleteVisible(View.VISIBLE);
					}
					
					// The result hands the number and the cumulative delete count back to whatever
					// started the activity.
					Intent data = new Intent();
					data.putExtra("number", calllog.getNumber());
					data.putExtra("delete_count", pageIndex);
					// getActivity() is null once the fragment is detached, so no result is set
					// then.
					if (getActivity() != null) 
						getActivity().setResult(Activity.RESULT_OK, data);
					break;
				}
			}
		}
		
		@Override
		public void onHttpFailed(Object arg0, Object arg1, int arg2, String arg3) {
			int command = (Integer) arg0;
			
			switch (command) {
				case 260: {
					// Only a failed batch delete needs handling; failed contact or stats requests
					// leave the header unchanged.
					mLoadView.onHideView();
					break;
				}
			}
		}
	};
	
	/**
	 * 分享第一条选中的通话记录
	 */
	private void startLogin(){
		
		// "First" follows the map's iteration order; only one record is shared even when several
		// are checked.
		Iterator<Map.Entry<Long, IBackupBean>> iterator = checkedItems.entrySet().iterator();
		
		if(iterator.hasNext()) {
			Map.Entry<Long, IBackupBean> entry = iterator.next();
			
			// The full bean is looked up in items by id; if that row isn't loaded, nothing is
			// shared.
			for(IBackupBean item : items){
				if(entry.getKey().longValue() == item.getId()){
					CalllogBean bean = (CalllogBean) item;
					CallItemTextShare.shareCallLogWithContact(mContext, contact, bean);
					break;
				}
			}
		}
	}
	
	//读取通话次数和时长统计
	private void loadCallStats() {
		// Without a number there is nothing to query, so both stats requests are skipped.
		if (calllog == null || TextUtils.isEmpty(calllog.getNumber())) return;
		
		//读取通话次数统计
		CalllogCloudApi.getStatisticCount(new CommonHttpHandler(mContext, 258, null, httpListener), calllog.getNumber());
		
		//更新获取通话时长统计
		CalllogCloudApi.getStatisticTime(new CommonHttpHandler(mContext, 259, null, httpListener), calllog.getNumber());
	}
}
