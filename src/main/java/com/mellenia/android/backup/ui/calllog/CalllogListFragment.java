/*
 * Shows the call history of one number from the local backup file instead of the cloud. Two
 * background tasks read the same backup JSON: CallStatsTask scans the "calllog" array, adds each
 * record for this number to the list and tallies counts and durations, and LoadContactTask
 * searches the "contact" array for a contact holding this number. Their results reach the views
 * through messageHandler on its looper thread. The header delete is hidden and onKeysCollected
 * does nothing, so rows are never deleted here.
 */
package com.mellenia.android.backup.ui.calllog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallTypeIdentifier;
import com.mellenia.android.backup.ui.utils.SortUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.CallLogContactInfoView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地备份的通话记录详情页面
 * 
 */
public class CalllogListFragment extends BaseBackupJsonListFragment {
	
	private CallLogContactInfoView	summaryView = null;
	private CalllogBean				calllog = null;
	
	private CallTypeIdentifier		callHelper = null;
	
	@Override
	protected void setupData(Bundle info) {
		super.setupData(info);
		
		callHelper = new CallTypeIdentifier(mContext);
		// The caller must supply a CalllogBean under "object", since setupView reads its number.
		calllog = (CalllogBean) getArguments().getSerializable("object");
		
		
		callHelper.fetchTypesIfEmpty();
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		
		//============ 初始化标头部分 ===============
		setNormalBackMiddleTitleView(getRString("backup_calllog_detail"));
		
		//============ 查询联系人信息 ============
		ContactBean contact = ContactHelper.findContactByPhone(mContext, calllog.getNumber());
		
		//============ 列表头部分 ===============
		summaryView = new CallLogContactInfoView(mContext);
		mListView.addHeaderView(summaryView);
		summaryView.setListener(summaryListener);
		summaryView.setContact(mLoadView, calllog.getNumber(), contact, searchKey);
		// Backup records can't be deleted from this page, so the header delete stays hidden.
		summaryView.setDeleteVisible(View.GONE);
		
		mSearchView.setVisibility(View.GONE);
		
		// Each task reads and parses the backup file on its own.
		MelleniaAPI.runTask(new CallStatsTask());
		MelleniaAPI.runTask(new LoadContactTask());
	}
	
	@Override
	public String getCacheKey() {
		// Also used by CallStatsTask as the progress title.
		return MRes.getRString(mContext, "backup_calllog");
	}
	
	@Override
	public String getArrayName() {
		return "calllog";
	}
	
	@Override
	public String getSubArrayName() {
		return null;
	}
	
	@Override
	public IBackupBean createBean() {
		return new CalllogBean();
	}
	
	@Override
	public void refreshList() {
		// Each refresh re-sorts the items with the call-log title comparator.
		Collections.sort(items, new SortUtils.CalllogTitleComparator(null));
	}
	
	@Override
	public void onItemClick(int index, IBackupBean bean) {
		
	}
	
	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder mHolder, int position, IBackupBean bean) {
		BaseBackupItemView.fillCallLog(mContext, mHolder, bean, searchKey);
		
		mHolder.arrow.setVisibility(View.GONE);
		// Clearing the long-click listener leaves rows with no long-press action.
		mHolder.itemLayout.setOnLongClickListener(null);
	}
	
	@Override
	public void onKeysCollected(ArrayList<Long> ids) {
		
	}
	
	@Override
	public void onSelectContextMenu(int index, int position) {
		switch (index) {
		
		case 1:
			deleteItem(position);
			break;
		}
	}
	
	private void deleteItem(final int position) {
		callHelper.applyMenuChoice(position);
		summaryView.refreshHeader();
	}
	
	//=================Listener================
	
	
	//通话信息控制器
	private CallLogContactInfoView.CallLogContactListener summaryListener = new CallLogContactInfoView.CallLogContactListener() {
		
		@Override
		public void onPrimaryAction() {
		}
		
		@Override
		public void onSecondaryAction() {
			callHelper.showIdentificationMenu(CalllogListFragment.this, calllog.getNumber());
		}
	};
	
	//=======================Load History Data==========================
	
	private class LoadContactTask implements Runnable {
		
		@Override
		public void run() {
			String json = FileUtils.readFile(BackupFormat.getBackupFilePath());
			// With no backup file content, no contact is looked up and the header keeps the local
			// one.
			if (TextUtils.isEmpty(json)) return;
			
			try {
				JSONObject object = new JSONObject(json);
				JSONArray dataArray = object.getJSONObject("contact").getJSONArray("contact");
				
				ContactBean bean = null;
				int count = dataArray != null ? dataArray.length() : 0;
				
				// The inner break only leaves the phone loop, so scanning continues and the last
				// contact holding the number wins; setting stopped ends the scan early.
				for (int index = 0; index < count && !stopped; index++) {
					ContactBean item = new ContactBean();
					item.toBean(dataArray.getJSONObject(index));
					
					if (item.getPhoneList() != null) {
						for (IBackupBean temp : item.getPhoneList()) {
							// Exact string equality, so the same number written in another format
							// does not match.
							if (calllog.getNumber().equals(((ContactPhoneBean) temp).getNumber())) {
								bean = item;
								
								break;
							}
						}
					}
				}
				
				if (bean != null) {
					// The contact goes through messageHandler because setContact changes views.
					Message message = messageHandler.obtainMessage();
					message.what = MSG_CONTACT_LOADED;
					message.obj  = bean;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				// Malformed JSON, such as a missing "contact" object, ends the task with nothing
				// shown.
				e.printStackTrace();
			}
		}
	}
	
	protected class CallStatsTask implements Runnable {
		
		@Override
		public void run() {
			String json = FileUtils.readFile(BackupFormat.getBackupFilePath());
			if (TextUtils.isEmpty(json)) {
				// Every exit path calls notifyFinished so the loader is not left waiting.
				dataLoader.notifyFinished();
				return;
			}
			
			try {
				JSONObject object = new JSONObject(json);
				
				long totalTime = 0;
				long outCount = 0, inCount = 0, missedCount = 0;
				long outTime = 0, inTime = 0;
				
				String title = getCacheKey();
				JSONArray dataArray = object.getJSONArray(getArrayName());
				
				if (dataArray != null && dataArray.length() > 0) {
					int count = dataArray.length();
					
					for (int index = 0; index < count && !stopped; index++) {
						try {
							CalllogBean json_bean = (CalllogBean) createBean();
							json_bean.toBean(dataArray.getJSONObject(index));
							
							if (json_bean.getNumber() != null && json_bean.getNumber().equals(calllog.getNumber())) {
								// Types 1, 2 and 3 are counted; a record of any other type is
								// still listed but appears in no total.
								switch (json_bean.getType()) {
								
								case 1: // 来电
									totalTime += json_bean.getDuration();
									inTime += json_bean.getDuration();
									inCount++;
									break;
								
								case 2: // 去电
									totalTime += json_bean.getDuration();
									outTime += json_bean.getDuration();
									outCount++;
									break;
								
								case 3: // 未接
									missedCount++;
									break;
								}
								
								int mReport = (int) ((float) index / count);
								dataLoader.postProgress(title, json_bean.getBTitle(), mReport);
								// Each matching record is added on this background thread.
								addItem(json_bean);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					dataLoader.notifyFinished();
					// For example, two incoming calls of 60 s and 30 s, one outgoing call of 45 s
					// and one missed call give counts 4, 1, 2, 1 and times 135, 45, 90; the views
					// are redrawn only by MSG_REFRESH.
					summaryView.setTotalCounts(outCount + inCount + missedCount, outCount, inCount, missedCount);
					summaryView.setTotalTimes(totalTime, outTime, inTime);
					messageHandler.sendEmptyMessage(MSG_REFRESH);
					
				} else {
					dataLoader.notifyFinished();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dataLoader.notifyFinished();
			}
		}
	}
	
	private static final int MSG_REFRESH		= 1;
	private static final int MSG_CONTACT_LOADED = 2;
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the fragment.
	 */
	private Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			
			case MSG_REFRESH: {
				summaryView.refreshViews();
				break;
			}
			
			case MSG_CONTACT_LOADED: {
				ContactBean temp = (ContactBean) msg.obj;
				
				// The contact found in the backup replaces the one in the header.
				summaryView.setContact(mLoadView, calllog.getNumber(), temp, searchKey);
				break;
			}
			}
		}
	};
}
