/*
 * Shows an event from a local backup instead of the cloud. setupView hands a task to
 * MelleniaAPI.runTask and hides the title bar's more button, so the delete menu cannot be opened.
 * The task reads the backup file's JSON, finds the entry in the "calendar" array whose id matches
 * the event's calendar id, stores it in calendarBean, and posts message 1 so updateViews shows it.
 */
package com.mellenia.android.backup.ui.calendar;

import android.text.TextUtils;
import android.view.View;

import com.android.common.FileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.ui.utils.BackupFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalCalendarDetailFragment extends BaseCalendarEventDetailFragment {
	@Override
	protected void setupView() {
		super.setupView();
		//加载本地文件：
		MelleniaAPI.runTask(new LoadCalendarFileTask());
		
		//隐藏更多菜单：
		mFragTitleView.setRightImage(null, View.GONE);
	}
	
	//加载本地文件：
	private class LoadCalendarFileTask implements Runnable {
		@Override
		public void run() {
			String jsonString = FileUtils.readFile(BackupFormat.getBackupFilePath());
			// An empty or unreadable file leaves the view unchanged and posts no message.
			if( !TextUtils.isEmpty(jsonString) ) {
				try {
					JSONObject jsonCalendar = new JSONObject(jsonString);
					JSONArray jsonArray = jsonCalendar.getJSONArray("calendar");
					int length = jsonArray.length();
					for(int i=0; i<length; i++){  
						JSONObject item = jsonArray.getJSONObject(i);
						CalendarBean calendarItem = new CalendarBean();
						calendarItem.toBean(item);
						// The first matching entry is kept. If none matches, calendarBean stays
						// null, and the redraw that follows skips the calendar section.
						if( calendarItem.getId() == eventBean.getCalendarId() ) {
							LocalCalendarDetailFragment.this.calendarBean = calendarItem;
							break;
						}
					}
					// Posted only after the JSON parses; a JSONException is printed and no redraw
					// happens.
					LocalCalendarDetailFragment.this.handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
