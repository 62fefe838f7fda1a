/*
 * Lists calendar events straight from the device calendar provider through a cursor, filtered by
 * calendar and search keyword and ordered by start time. loadCalendars reads every device calendar
 * into calendars and builds menu 0 ("all", one title per calendar, "cancel") and menu 1 (manage,
 * show events, cancel). getSelection turns calendarId and searchKeyword into the query text, and
 * loadCursor runs again whenever a menu choice or the management screen changes the filter.
 * Checked rows can be shared as text or deleted in bulk through CalendarEventBackupHandler.
 */
package com.mellenia.android.backup.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.ContextMenuBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.CalendarEventBackupHandler;
import com.mellenia.android.backup.provider.CalendarProvider;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.fragment.common.count.EventCountLabel;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.backup.ui.utils.CallItemTextShare;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 本地日历事件列表 */
public class LocalEventListFragment extends BackupListFragment {

	/**
	 * Reads calendar rows only; event rows are read through backupHelper.
	 */
	private CalendarProvider calendarHelper = null;
	
	private List<CalendarBean> calendars = null;
	/**
	 * -1 shows events from every calendar. loadCalendars also sets it back to -1 when the chosen
	 * calendar no longer exists.
	 */
	private long calendarId = -1;
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		calendars = new ArrayList<CalendarBean>();
		backupHelper = new CalendarEventBackupHandler();
		calendarHelper = new CalendarProvider();
		// Calendars are read on the calling thread during data setup, before the view is built.
		loadCalendars();
	}
	
	@Override
	protected void setupView () {
        super.setupView();
        listControlView.initView(146, controlListener);
        itemCountListener = new EventCountLabel();
        itemCountListener.bind(getActivity(), mSearchView);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case 1029:	//日历 
            if(resultCode == Activity.RESULT_OK) {
                // 刷新列表
            	loadCalendars();
                loadCursor(adapter.getQueryHandler(), null, true);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
	public Uri getContentUri () {
		return CalendarContract.Events.CONTENT_URI;
	}

	@Override
	public String getSelection () {
        StringBuffer selection = new StringBuffer();
        // Rows the provider has flagged as deleted are left out. Example: calendarId 3 and keyword
        // it's give "deleted == 0 AND calendar_id = 3 AND title LIKE '%it''s%'".
        selection.append(CalendarContract.Events.DELETED + " == 0");
        if(calendarId != -1) {
            selection.append(" AND "+CalendarContract.Events.CALENDAR_ID+" = "+calendarId);
        }
        if(!TextUtils.isEmpty(searchKeyword)) {
            selection.append(" AND ");
            selection.append(CalendarContract.Events.TITLE);
            // 单引号转义，避免破坏查询语句
            selection.append(String.format(" LIKE '%%%s%%'", searchKeyword.replace("'", "''")));
        }
		return selection.toString();
	}

	@Override
	public String getSortOrder () {
		return CalendarContract.Events.DTSTART + " ASC";
	}

	@Override
	public void onItemSelected (int position, IBackupBean bean) {
		if(!isEditCheck()) {
			//手动点击，打开详情
            BackupDetailFragActivity.startWithSearch(getActivity(), 0, 4, bean, searchKeyword, 1027);
		}
	}
	
	@Override
	public void bindItem(Context context, ViewHolder vh, int position, Cursor cursor) {
		// Each row becomes a bean as it is bound, so the cursor must already be positioned on that
		// row.
		IBackupBean bean = backupHelper.readBean(context, cursor);
		BaseBackupItemView.fillCalendarEvent(mContext, vh, bean, searchKeyword);
		vh.arrow.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////////
	// 相关操作
	/////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onSelectContextMenu(int contextId, int position) {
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
    
    // 按类型 进行过滤 
    private void selectCalendar(int position, ContextMenuBean bean) {
		if(bean != null) {
			int count = bean.list.size();
			// Menu 0 is laid out as "all", one entry per calendar, then "cancel". Example: three
			// calendars give count 5. Position 1 maps to calendars.get(0), and position 4 is
			// cancel and is ignored.
			if (count > 2 && position < count - 1) {
				long nid = -1;
				if (position == 0) {
					nid = -1;
				} else {
					nid = calendars.get(position - 1).getId();
				}
				if (calendarId != nid) {
					calendarId = nid;
					// 保存
					bean.index = position;
					// Only a changed id triggers a new query, which picks up the new id through
					// getSelection.
					loadCursor(adapter.getQueryHandler(), null, true);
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
    					0, 9, 1029);
    		break;
    	case 1://选择
    		onStartContextMenu(0);
    		break;
    	}
    }

    /** 以日历名称 作为 过滤条件 */
    private void loadCalendars () {
    	calendars.clear();
        // 添加 "日历"的过滤信息
        boolean calendarExist = false;	// 是否存在 该 日历 
        ArrayList<String> list = new ArrayList<String>();
        // If the query returns null or no rows, menu 0 gets an empty list with neither "all" nor
        // "cancel".
        Cursor cursor = calendarHelper.queryAll(mContext);
		if(cursor != null && cursor.moveToFirst()) {
	        // 全部 
	        list.add(getRString("all"));
	        do {
	        	CalendarBean bean = calendarHelper.readCalendar(mContext, cursor);
	        	calendars.add(bean);
	            list.add(bean.getBTitle());
	            // Tracks whether the current filter still matches a calendar on the device.
	            if(calendarId != -1 && bean.getId() == calendarId) {
	            	calendarExist = true;
	            }
	        } while(cursor.moveToNext());
	        
            // 最后的 "取消" 
            list.add(getRString("cancel"));
		}
		// The cursor is closed on every path, including when it has no rows.
		if(cursor != null) {
			cursor.close();
		}
        setContextMenu(0, list, 0, 0);	// 日历
        // A calendar that has vanished makes the filter fall back to "all".
        if(!calendarExist && calendarId != -1) {
        	calendarId = -1;
        }
        
        // 其他 
        if(calendars.size() > 0) {
	        list = new ArrayList<String>();
	        String countTxt = String.format(getRString("count_format"), calendars.size());
	        list.add(getRString("backup_calendar_manager") + countTxt);
	        list.add(getRString("backup_calendar_show_event"));
	        list.add(getRString("cancel"));
	        
	        setContextMenu(1, 0, -1);
	        setContextMenu(1, getRString("backup_event"), list);
        } else {
        	setContextMenu(1, null, 0, -1);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////
	// 事件情况
	/////////////////////////////////////////////////////////////////////////////////////////////
    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		@Override
		public void onClick(int action) {
			switch(action) {
			case 2:
				// Action 2 shares the first selected event as text.
				showEventDetail();
				break;
			case 16:
				mLoadView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			case 32:
				selectedMap.clear();
				adapter.notifyDataSetChanged();
	    		refreshSelectionCount();
				break;
			case 128:
				MessageDialog md = new MessageDialog(mContext, new EventCallback() {
					@Override
					public void onEvent() {
						mLoadView.onShowLoadView();
						// After confirmation, deletion runs on a worker task with a new event
						// backup handler.
						MelleniaAPI.runTask(new DeleteSelectedTask(new CalendarEventBackupHandler()));
					}
				});
				md.show();
	            md.setTitleText(BackupFormat.getDeleteConfirmText(mContext, selectedMap.size()));
				break;
			}
		}
	};
	
	/** 以文本分享第一个选中的日历事件 */
	private void showEventDetail () {
		// Shares the bean stored in selectedMap, not a cursor row. Only the first entry in
		// iteration order is used, and nothing happens when nothing is selected.
		Iterator<Map.Entry<Long, IBackupBean>> iterator = selectedMap.entrySet().iterator();
		if(iterator.hasNext()) {
			Map.Entry<Long, IBackupBean> entry = iterator.next();
			//文本形式分享
			CallItemTextShare.shareCalendarEvent(mContext, (CalendarEventBean)entry.getValue());
		}
	}
}
