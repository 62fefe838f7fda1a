/*
 * Shows one calendar event's details and lets the user delete that event from the device. After
 * the base view is built, a background task looks up the calendar that owns the event, stores it
 * in calendarBean and sends message 1 to the shared handler. Deleting goes through a confirmation
 * dialog and the event backup handler, then returns RESULT_OK to the host activity.
 */
package com.mellenia.android.backup.ui.calendar;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.CalendarEventBackupHandler;
import com.mellenia.android.backup.provider.CalendarProvider;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;

/**
 * 日历事件详情，可直接删除
 */
public class CalendarEventDetailFragment2 extends BaseCalendarEventDetailFragment {
    
	@Override
    protected void setupView () {
        super.setupView();
        // The task reads eventBean's calendar id, so eventBean must already be set when this runs.
        MelleniaAPI.runTask(new EventLoadTask());
    }

    @Override
    public void onSelectContextMenu(int contextId, int position) {
        switch (contextId) {
        // Only item 0 of menu 1 (delete) is handled; other menus and positions fall through and do
        // nothing.
        case 1:			
                switch (position) {
                case 0: {
                    String txt = getRString("confirm_delete_data");
                    MessageDialog md = new MessageDialog(mContext, new EventCallback() {
						
						@Override
						public void onEvent () {
							 //delete
				           BaseProvider helper = new CalendarEventBackupHandler();
				           Uri uri = helper.getUriForId(mContext, eventBean.getId());
				           // The activity closes only when the delete succeeds. getActivity() can
				           // be null if the fragment was detached while the dialog was open.
				           if(helper.deleteByUri(mContext, uri)) {
				                if(getActivity() != null) {
				                    getActivity().setResult(Activity.RESULT_OK);
				                    getActivity().finish();
				                }
				            }
						}
					});
                    md.show();
                    md.setMessageText(txt);
                    break;
                }
                }
            break;
        }
    }

    
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Task
    /////////////////////////////////////////////////////////////////////////////////////////////
    /** 读取事件所属的日历 */
    private class EventLoadTask implements Runnable {
		@Override
		public void run () {
            // Builds a selection such as "_id == 7" that matches the one calendar row whose id is
            // the event's calendar id.
            StringBuffer selection = new StringBuffer()
            .append(CalendarContract.Calendars._ID)
            .append(" == ")
            .append(eventBean.getCalendarId());
            
			CalendarProvider helper = new CalendarProvider();
			Cursor cursor = helper.queryWithSelection(mContext, selection.toString());
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					calendarBean = helper.readCalendar(mContext, cursor);
				}
				cursor.close();
			}
			// This is sent even when the cursor is null or empty, so the handler runs either way
			// and calendarBean keeps its earlier value.
			handler.sendEmptyMessage(1);
		}
    }

}
