/*
 * Lists calendar events stored in the cloud one page at a time, with a per-calendar filter plus
 * batch delete or share of checked rows. onRefreshPage fetches a page of events for calendarId.
 * Until one fetch succeeds, it also fetches the full calendar list, whose response fills eventList
 * and rebuilds both context menus. Menu 0 picks a calendar and restarts paging. Menu 1 opens the
 * management screen, and its result under request 1028 prunes deleted calendars or resets the
 * filter. Batch delete asks for confirmation, gathers keys, calls the delete API and removes the
 * checked rows when it succeeds.
 */
package com.mellenia.android.backup.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.ContextMenuBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.fragment.common.count.EventCountLabel;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CalendarCloudApi;
import com.mellenia.android.backup.parse.CalendarJsonParser;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudEventListFragment extends CloudBackupListFragment {

	/**
	 * Holds the calendars parsed by parseCalendars. Menu 0 position i + 1 maps to index i.
	 */
	private List<IBackupBean> eventList = null;
	/**
	 * -1 means events from all calendars are shown.
	 */
	private long calendarId = -1;
	
	/**
	 * Set once the calendar list has loaded, so later page refreshes skip that request. It is
	 * cleared again when a deletion resets the filter.
	 */
	private boolean listLoaded = false;
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		setContextMenu(0, 0, 0);	// 日历
	}
	
	@Override
	protected void setupView () {
		super.setupView();
		controlView.initView(146, controlListener);
		itemMenu = new EventCountLabel();
		itemMenu.bind(getActivity(), mSearchView);
	}
	
	@Override
	public void onDestroyView () {
		super.onDestroyView();
		// Removes the tasks registered under the two API paths this fragment calls, once its view
		// is destroyed.
		MelleniaAPI.removeTask("/api/CloudCalendar/GetEventList");
		MelleniaAPI.removeTask("/api/CloudCalendar/GetBaseCalendarListAll");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 1028:	//日历 
			if(resultCode == Activity.RESULT_OK) {
                @SuppressWarnings("unchecked")
				ArrayList<Long> checks = (ArrayList<Long>)data.getSerializableExtra("object");
                if(checks != null && eventList != null) {
                    for(long id : checks) {
                    	// 当前选择的内容被删除了
                    	if(calendarId == id || calendarId == -1) {
                    		eventList.clear();
                    		items.clear();
                    		mPage.reset();
                    		calendarId = -1;
                    		listLoaded = false;
            				adapter.notifyDataSetChanged();
                            
                            // 定位到"全部"
                            getContextMenu(0).index = 0;
                            refreshContextMenus();
                            
                            onRefreshPage(mPage.getCurrentPage());
                            break;
                    	}
                    	
                        // 同步
                        int len = eventList.size();
                        for(int i = 0; i < len; i ++) {
                            if(eventList.get(i).getId() == id) {
                                eventList.remove(i);
                                break;
                            }
                        }
                    }
                    
                    // Finds the still-selected calendar in the shrunken list and moves menu 0 to
                    // it. Example: if the calendar now sits at index 2, the menu index becomes 3,
                    // because "all" takes position 0.
                    int pos = 0;
                    for(int i = 0, len = eventList.size(); i < len; i ++) {
                        if(eventList.get(i).getId() == calendarId) {
                        	// 当前的没有删除时，定位 到当前的
                            pos = i + 1;
            				getContextMenu(0).index = pos;
                            refreshContextMenus();
                            break;
                        }
                    }
                }
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
    protected void onRefreshPage (int page) {
		CalendarCloudApi.getEventList(createPageHandler(page), calendarId, searchKey, page);
		// 缓存 日历信息 
		if(!listLoaded) {
			// Request code 261 routes this response to calendarHttpListener.
			CalendarCloudApi.getBaseCalendarListAll(new CommonHttpHandler(mContext, false, 261, null, calendarHttpListener), (String) null);
		}
    }
	
	@Override
	public List<IBackupBean> parseItems (String content, String orderBy) {
		List<IBackupBean> list = CalendarJsonParser.parseEvents(content, mPage);
        // Page 1 counts from zero, and later pages add to the rows already loaded. Example: page 3
        // with 40 rows loaded and 20 parsed gives 60.
        long current = mPage.getCurrentPage() == 1 ? 0 : items.size();	// 当前的记录数
        long nextCount = current + ((list != null) ? list.size() : 0);	// 加上本页后的记录数
        itemMenu.updateCount(nextCount);
        // The total is reported only from the last page, with no ordering and no calendar filter,
        // so it covers every event.
        if(mPage.getCurrentPage() == mPage.getTotalPage() && TextUtils.isEmpty(orderBy) && calendarId == -1) {
            notifyCountChanged("event", nextCount);		// 通知个数 
        }
		return list;
	}
	
	@Override
	public void onItemClick (int position, IBackupBean bean) {
		// In check mode a tap does not open the detail screen.
		if(!isEditCheck()) {
			//手动点击，打开详情
            BackupDetailFragActivity.startWithSearch(getActivity(), 1, 4, bean, searchKey, 1026);
		}
	}

	@Override
	public void bindItemView(ViewHolder vh, int position, IBackupBean bean) {
		BaseBackupItemView.fillCalendarEvent(mContext, vh, bean, searchKey);
		// The arrow is hidden in check mode, where rows do not open details.
		vh.arrow.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
		
		updateFooterView(vh, position);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// 相关操作
	/////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onSelectContextMenu (int contextId, int position) {
    	switch(contextId) {
    	case 0: {
    		// 选择分类 
    		ContextMenuBean bean = getContextMenu(contextId);
    		selectCalendar(position, bean);
    		break;
    	}
    	case 1:
    		handleMenuAction(position);
    		break;
    	}
    }
    
    /** 过滤  */
    private void selectCalendar(int position, ContextMenuBean bean) {
		if(bean != null) {
			int count = bean.list.size();
			// Menu 0 is laid out as "all", one entry per calendar in eventList, then "cancel". So
			// position p > 0 maps to eventList.get(p - 1), and the last position is ignored.
			if (count > 2 && position < count - 1) {
				long nid = -1;
				if (position == 0) {
					nid = -1;
				} else {
					nid = eventList.get(position - 1).getId();
				}
				if (calendarId != nid) {
					calendarId = nid;
					// 保存
					bean.index = position;
					mLoadView.onShowLoadView();
					// Paging restarts at the first page, so parseItems counts from zero again for
					// the new filter.
					mPage.reset();
					onRefreshPage(mPage.getCurrentPage());
				}
			}
		}
	}
    
    
    /**
     * 操作 菜单  
     */
    private void handleMenuAction(int position) {
    	switch(position) {
    	case 0: //管理
    		// 启动 管理 Activity
    		BackupListFragActivity.launchForResult(getActivity(), 
    					1, 9, 1028);
    		break;
    	case 1://选择
    		onStartContextMenu(0);
    		break;
    	}
    }
    
    @Override
    public void onKeysCollected(ArrayList<Long> ids) {
        // 批量删除
    	CalendarCloudApi.batchDeleteEvent(new CommonHttpHandler(mContext, 260, null, httpListener), ids);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
	// http
    /////////////////////////////////////////////////////////////////////////////////////////////
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object reqeust, Object extra, String result) {
			switch((Integer)reqeust) {
			case 260:
				// 操作成功
				pageIndex += checkedItems.size();
				//执行删除
				handler.post(new RemoveCheckedTask());
				break;
			}
		}
		@Override
		public void onHttpFailed(Object reqeust, Object extra, int errCode, String msg) {
			switch((Integer)reqeust) {
			case 260:
				// On failure the checked rows stay as they are; only the mode view and the loader
				// are reset.
				refreshModeView();
	            mLoadView.onHideView();	//隐藏 
				break;
			}
		}
	};
	
	////////////////////////////////////////////////////////////////////////////
    // 菜单事件
	/////////////////////////////////////////////////////////////////////////////////////////////
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		@Override
		public void onClick(int action) {
			switch(action) {
			case 2:
				// Action 2 shares the first checked event as text through startLogin.
				startLogin();
				break;
			case 16:
				mLoadView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			case 32:
				checkedItems.clear();
				adapter.notifyDataSetChanged();
	    		refreshModeView();
				break;
			case 128:
				MessageDialog md = new MessageDialog(mContext, new EventCallback() {
					@Override
					public void onEvent() {
						mLoadView.onShowLoadView();
						// Keys are gathered on a worker task only after the user confirms the
						// dialog.
						MelleniaAPI.runTask(new CollectKeysTask());
					}
				});
				md.show();
	            md.setTitleText(BackupFormat.getDeleteConfirmText(mContext, checkedItems.size()));
				break;
			}
		}
	};
	
	// 以文本分享第一个选中的事件
	private void startLogin () {
		// Only the first entry in the checked map's iteration order is used. It is matched by id
		// against items, and nothing happens if nothing is checked or no row matches.
		Iterator<Map.Entry<Long, IBackupBean>> iterator = checkedItems.entrySet().iterator();
		if(iterator.hasNext()) {
			Map.Entry<Long, IBackupBean> entry = iterator.next();
			for (Iterator<IBackupBean> iterator2 = items.iterator(); iterator2
					.hasNext();) {
				IBackupBean bean = iterator2.next();
				if (entry.getKey() == bean.getId()) {
					//文本分享 
					CallItemTextShare.shareCalendarEvent(mContext, (CalendarEventBean)bean);
					return;
				}
			}
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////////
    // http2 
	/////////////////////////////////////////////////////////////////////////////////////////////
	private CommonHttpHandler.HttpResultListener calendarHttpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object request, Object extra, String result) {
			switch((Integer)request) {
			case 261:
				// 更新列表
                eventList = CalendarJsonParser.parseCalendars(result, null);
				// Marked as loaded so that onRefreshPage stops requesting the list.
				listLoaded = true;
				// 刷新 
				refreshContextMenus();
				break;
			}
		}

		@Override
		public void onHttpFailed(Object request, Object extra, int errCode, String msg) {
			switch((Integer)request) {
			// A failure leaves listLoaded false, so the next page refresh asks for the list again.
			case 261:
				break;
			}
		}
	};
	
	/**
	 * 日历 分类 
	 */
	private void refreshContextMenus () {
		// 添加 "日历"的过滤信息
        ArrayList<String> list = new ArrayList<String>();
        // 全部
        list.add(getRString("all"));
        if(eventList != null) {
	        for(IBackupBean bean : eventList) {
	            list.add(bean.getBTitle());
	        }
        }
        list.add(getRString("cancel"));
        
        setContextMenu(0, list);
        
        // 管理
        if(eventList != null && eventList.size() > 0) {
	        list = new ArrayList<String>();
	        String countTxt = String.format(getRString("count_format"), eventList.size());
	        list.add(getRString("backup_calendar_manager") + countTxt);
	        list.add(getRString("backup_calendar_show_event"));
	        list.add(getRString("cancel"));
	        
	        setContextMenu(1, 0, -1);
	        setContextMenu(1, getRString("backup_event"), list);
        } else {
        	setContextMenu(1, (ArrayList<String>)null);
        }
        if (getActivity() instanceof BaseMResFragActivity) {
            ((BaseMResFragActivity)getActivity()).onShowNormalTitleRight();
        }
	}
}
