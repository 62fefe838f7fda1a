/*
 * Lists calendar events parsed from the local backup JSON file instead of the device provider. A
 * worker task reads the file's "calendar" array into CalendarBean entries and builds filter menu 0
 * from their titles. It adds events only from the calendar held in calendarId, where -1 means
 * every calendar, and then builds management menu 1. Picking a calendar in menu 0 stores the new
 * id and reruns the same task. refreshList keeps the count label in step with items and sorts them
 * by title against the search key.
 */
package com.mellenia.android.backup.ui.calendar;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.ContextMenuBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.BaseBackupJsonListFragment;
import com.mellenia.android.backup.ui.fragment.common.count.EventCountLabel;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.SortUtils.CalendarEventTitleComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.base.BaseMResFragActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 读取本地备份的 日历信息 */
public class CalendarListFragment extends BaseBackupJsonListFragment {

	/**
	 * Calendars in file order. Index i here matches menu 0 position i + 1, because position 0 is
	 * the "all" entry.
	 */
	private List<CalendarBean> calendars = null;
	/**
	 * The selected calendar filter; -1 shows events from every calendar.
	 */
	private long calendarId = -1;

	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		calendars = new ArrayList<CalendarBean>();
		setContextMenu(0, 0, 0);	// 日历
	}
	
	@Override
	protected void setupView () {
        super.setupView();
        // Parsing the backup file happens on a worker task while the view is still being set up.
        MelleniaAPI.runTask(new CalendarLoadTask());
        itemMenu = new EventCountLabel();
        itemMenu.bind(getActivity(), mSearchView);
	}
	
	@Override
	public String getCacheKey() {
		return MRes.getRString(mContext, "backup_calendar");
	}

	@Override
	public String getArrayName() {
		return "calendar";
	}

	@Override
	public String getSubArrayName() {
		return "event";
	}

	@Override
	public IBackupBean createBean () {
		return new CalendarEventBean();
	}

	@Override
	public void refreshList () {
		// The count is taken before sorting, which only reorders items and so leaves the number
		// unchanged.
		itemMenu.updateCount(items.size());
		// 针对事件进行 排序
		Collections.sort(items, new CalendarEventTitleComparator(searchKey));
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		BackupDetailFragActivity.startWithSearch(getActivity(), 2, 4, bean, searchKey, 1026);
	}

	@Override
	public void bindItemView(ViewHolder vh, int position, IBackupBean bean) {
		BaseBackupItemView.fillCalendarEvent(mContext, vh, bean, searchKey);
		vh.itemLayout.setOnLongClickListener(null);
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
			// Menu entries are ["all", one title per calendar, "cancel"]. So count > 2 means at
			// least one calendar exists, and position < count - 1 skips "cancel". Example: two
			// calendars give count 4. Position 2 picks calendars.get(1), and position 3 is cancel
			// and does nothing.
			if (count > 2 && position < count - 1) {
				long nid = -1;
				if (position == 0) {
					nid = -1;
				} else {
					nid = calendars.get(position - 1).getId();
				}
				// Picking the calendar that is already selected does nothing. Otherwise the loader
				// is shown and the whole file is parsed again with the new filter.
				if (calendarId != nid) {
					calendarId = nid;
					// 保存
					bean.index = position;
					mLoadView.onShowLoadView();
					MelleniaAPI.runTask(new CalendarLoadTask());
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
    					2, 9, 1028);
    		break;
    	case 1://选择
    		onStartContextMenu(0);
    		break;
    	}
    }
    
    @Override
    public void onKeysCollected(ArrayList<Long> checks) {
    }
    
    
    //////////刷新数据//////////
  	private class CalendarLoadTask implements Runnable {
  		@Override
  		public void run () {
  			ArrayList<String> list = new ArrayList<String>();
    		String json = FileUtils.readFile(BackupFormat.getBackupFilePath());
    		// An empty or unreadable file ends loading and offers only the "all" and "cancel"
    		// entries.
    		if(TextUtils.isEmpty(json)) {
    			// 数据为空
    			list.add(getRString("all"));
    			// 取消 
    			list.add(getRString("cancel"));
    			
    			dataLoader.notifyFinished();
    			// 其他菜单
    			setContextMenu(1, list);
    		} else {
    			// Both lists are cleared first because this task runs again on every calendar
    			// switch.
    			items.clear();
    			calendars.clear();
    			
    			// 全部 
    			list.add(getRString("all"));
    			try {
	    			String cacheKey = getCacheKey();
	    			JSONArray array = new JSONObject(json).getJSONArray(getArrayName());
	    			// The stopped flag lets the loop end early. Entries parsed up to that point
	    			// stay in the lists.
	    			for(int i = 0, len = array.length(); i < len && !stopped; i ++) {
	    				JSONObject obj = array.getJSONObject(i);
	    				// 过滤事件数据
	    				IBackupBean bean = new CalendarBean();
	    				bean.toBean(obj);
	    				// Every calendar is collected for the filter menu, whether or not its
	    				// events are shown.
	    				calendars.add((CalendarBean)bean);
	    				// 日历 过滤
	    				list.add(bean.getBTitle());
	    				// 更新进度
	    				dataLoader.setPageAndFrameRate(i, len);
	    				
	    				// Events are read only when all calendars are shown (-1) or when this is
	    				// the selected calendar.
	    				if(calendarId == -1 || calendarId == bean.getId()) {
							JSONArray subArray = obj.getJSONArray(getSubArrayName());
	    					for(int j = 0, jlen = subArray.length(); j < jlen && !stopped; j ++) {
	    						// A malformed event is logged and skipped without aborting the
	    						// rest of its calendar.
	    						try {
    	    						IBackupBean item = createBean();
    	    						item.toBean(subArray.getJSONObject(j));
                            		// 更新进度
                            		dataLoader.postProgress(cacheKey, item.getBTitle(), (int)((float)j / jlen));
    	    						addItem(item);
        						} catch (JSONException e) {
        							// 解析失败
        							e.printStackTrace();
        						}
	    					}
	    				}
	    			}
	    			// 最后的 "取消" 
	    			list.add(getRString("cancel"));
	    			
	    			// Menu 0 ends up as "all", each calendar title in the same order as calendars,
	    			// and then "cancel".
	    			dataLoader.notifyFinished();
	    			// 添加 "日历"的过滤信息
	    			setContextMenu(0, list);
	    			
	    			// 其他 管理
	    	        if(calendars.size() > 0) {
		    			// Menu 1 holds manage (with the calendar count), show events and cancel.
		    			// handleMenuAction maps positions 0 and 1 to the first two.
		    			list = new ArrayList<String>();
		    	        String countTxt = String.format(getRString("count_format"), calendars.size());
		    	        list.add(getRString("backup_calendar_manager") + countTxt);
		    	        list.add(getRString("backup_calendar_show_event"));
		    	        list.add(getRString("cancel"));
		    	        
		    	        setContextMenu(1, 0, -1);
		    	        setContextMenu(1, getRString("backup_event"), list);
		    	        
		    	        if (getActivity() instanceof BaseMResFragActivity) {
		    	            ((BaseMResFragActivity)getActivity()).onShowNormalTitleRight();
		    	        }
	    	        }
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
  		}
  	}
}
