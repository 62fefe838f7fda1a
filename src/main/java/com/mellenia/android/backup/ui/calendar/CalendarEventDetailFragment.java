/*
 * Fetches the event's calendar from the cloud API and handles deleting the event. setupView starts
 * a calendar-detail request tagged 257; on success, the parsed CalendarBean goes into calendarBean
 * and message 1 redraws the view. Choosing delete from context menu 1 opens a confirmation dialog,
 * and confirming sends a delete request tagged 258 that carries the event as its param. On
 * success, the activity finishes with RESULT_OK and the event id under "delete".
 */
package com.mellenia.android.backup.ui.calendar;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CalendarCloudApi;
import com.mellenia.android.backup.parse.CalendarJsonParser;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;

/**
 * 日历事件详情。
 */
public class CalendarEventDetailFragment extends BaseCalendarEventDetailFragment implements MelleniaAPIUtils.Defs {
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object tag, Object param, String result) {
			// The tag is the int passed to CommonHttpHandler (257 for the calendar detail, 258 for
			// the delete), boxed as an Integer.
			switch((Integer)tag) {
			case 257:
				//下载日历：
				calendarBean = CalendarJsonParser.parseCalendar(result);
				handler.sendEmptyMessage(1);
				break;
			case 258:
				//删除事件回调：
				final CalendarEventBean bean = (CalendarEventBean)param;
				Intent outIntent = new Intent();
				outIntent.putExtra("delete", bean.getId()); 
				if(getActivity()!=null) {
	            	getActivity().setResult(Activity.RESULT_OK, outIntent);
	            	getActivity().finish();
	            }
				break;
			}
		}

		// Failures are ignored, so the calendar rows stay hidden and a failed delete leaves the
		// screen open.
		@Override
		public void onHttpFailed(Object tag, Object param, int returnid, String errorMessage) {
			
		}
		
	};
	
	@Override
	protected void setupView() {
		super.setupView();
		//下载日历详情：
		CalendarCloudApi.getCalendarDetail(
				new CommonHttpHandler(mContext, 
						257, 
						eventBean.getCalendarId(), 
						httpListener), 
				eventBean.getCalendarId());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passes the API path of the detail request started in setupView.
		MelleniaAPI.removeTask("/api/CloudCalendar/GetCalendarDetail");
	}
	
	/**
	 * 背景菜单：
	 */
	@Override
	public void onSelectContextMenu(int dialogTag, int position) {
		switch(dialogTag) {
		case 1:
			switch(position) {
			case 0:
				final String deleteStr = getRString("confirm_delete_data");
				MessageDialog dialog = new MessageDialog(mContext, new EventCallback() {
					@Override
					public void onEvent() {
						//确定删除时：
						CalendarCloudApi.deleteEvent(
								new CommonHttpHandler(mContext, false, 
										258, 
										eventBean, 
										httpListener), 
										eventBean.getId());
					}
				});
				dialog.show();
				dialog.setMessageText(deleteStr);
				break;
			}
			break;
		}
	}
}
