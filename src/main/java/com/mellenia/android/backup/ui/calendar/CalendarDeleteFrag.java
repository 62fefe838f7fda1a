/*
 * Lists cloud calendars and deletes one after a confirmation that states how many events it holds.
 * Pages come from CalendarCloudApi.getBaseCalendarListAll with the search key and are parsed by
 * CalendarJsonParser. When a row's delete button is tapped, the event count comes from the
 * eventCounts cache or from a server request, and both paths end in showDeleteDialog. One
 * listener, httpListener, handles the count and delete replies by request code. A successful
 * delete removes the row, records its id in deletedIds and returns that list as the activity
 * result.
 */
package com.mellenia.android.backup.ui.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CalendarCloudApi;
import com.mellenia.android.backup.parse.CalendarJsonParser;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarDeleteFrag extends CloudBackupListFragment
{
	private MessageDialog deleteDialog = null;

	/**
	 * Event counts keyed by calendar id, filled from server replies so a second tap on the same
	 * calendar skips the request. An entry is dropped when its calendar is deleted.
	 */
	private Map<Long, Integer> eventCounts = null;

	/**
	 * Ids of every calendar deleted on this screen. The whole list is sent back as the "object"
	 * extra each time one more is deleted.
	 */
	private ArrayList<Long> deletedIds = null;

	@Override
	@SuppressLint("UseSparseArrays")
	protected void setupData(Bundle savedInstanceState)
	{
		super.setupData(savedInstanceState);
		
		eventCounts = new HashMap<Long, Integer>();
		this.deletedIds = new ArrayList<Long>();

		// Rows cannot be selected here; deletion works through each row's button instead.
		this.selectable = false;
	}

	@Override
	protected void setupView()
	{
		super.setupView();

		this.mFragTitleView.setRightText(this.getRString("edit"), 0);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Drops pending list and event-count requests by their API paths, since their replies use
		// items and the load view of this fragment.
		MelleniaAPI.removeTask("/api/CloudCalendar/GetBaseCalendarListAll");
		MelleniaAPI.removeTask("/api/CloudCalendar/GetEventCount");
	}

	@Override
	protected void onRefreshPage(int page)
	{
		CalendarCloudApi.getBaseCalendarListAll(this.createPageHandler(page), this.searchKey);
	}

	@Override
	public List<IBackupBean> parseItems(String result, String methodName)
	{
		// The current page number is passed to the parser along with the raw reply.
		return CalendarJsonParser.parseCalendarList(result, this.mPage);
	}

	@Override
	public void onItemClick(int position, IBackupBean itemBean)
	{
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, final int position, IBackupBean itemBean)
	{
		BaseBackupItemView.fillCalendar(this.mContext, holder, itemBean, this.searchKey);
		holder.arrow.setVisibility(View.GONE);
		// The delete button shows only while the list is in edit mode.
		holder.button.setVisibility(this.isEditCheck() ? View.VISIBLE : View.GONE);

		this.updateFooterView(holder, position);

		// The row position is stored in the button tag and read back on click, so a reused row
		// acts on the position it was last bound to.
		holder.button.setTag(position);
		holder.button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index = (Integer) v.getTag();
				long calendarId = items.get(index).getId();
				// A cached count skips the request. For example, tapping a calendar that earlier
				// reported 3 events opens the dialog with 3 at once.
				if(eventCounts.containsKey(calendarId))
				{
					int eventCount = eventCounts.get(calendarId);
					
					showDeleteDialog(index, eventCount);
				}
				else
				{
					// Ask the server how many events the calendar holds before confirming
					CommonHttpHandler callback = new CommonHttpHandler(mContext, true, true, Integer.valueOf(HANDLER_EVENT_COUNT), Integer.valueOf(index), httpListener);
					// HANDLER_EVENT_COUNT is sent as the handler's what and the row index as its
					// arg, so the shared listener knows which reply arrived and for which row.
					CalendarCloudApi.getEventCount(callback, calendarId);
				}
			}
		});
	}

	@Override
	public void onKeysCollected(ArrayList<Long> selectedKeys)
	{
	}

	/**
	 * Request codes passed as the what of each CommonHttpHandler and switched on in httpListener.
	 */
	private final static int HANDLER_DELETE_CALENDAR = 0x101;
	private final static int HANDLER_EVENT_COUNT = 0x102;
	/**
	 * Shared listener for both requests. Its arg carries the row index that was current when the
	 * request was made.
	 */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener()
	{
		@Override
		public void onHttpSuccess(Object what, Object arg, String results)
		{
			switch ((Integer) what)
			{
			case HANDLER_DELETE_CALENDAR:
			{
				int position = (Integer) arg;
				// The id is read before the row is removed, since after removal that index points
				// at the next calendar.
				long calendarId = items.get(position).getId();

				if(eventCounts.containsKey(calendarId))
				{
					eventCounts.remove(calendarId);
				}
				
				items.remove(position);
				deletedIds.add(calendarId);

				// Hides the load view shown when the delete was confirmed, then redraws the
				// shorter list.
				mLoadView.onHideView();
				adapter.notifyDataSetChanged();

				if(getActivity() != null)
				{
					Intent intent = new Intent();
					// The full list of ids deleted so far is sent, not just this one, so the
					// caller sees every deletion made on this screen.
					intent.putExtra("object", deletedIds);
					getActivity().setResult(Activity.RESULT_OK, intent);
				}

				CustomToast.showToastDuration(mContext, getRString("confirm_delete_data_succ"), 3);
				break;
			}
			case HANDLER_EVENT_COUNT:
			{
				// The count is read from the reply's "count" field and cached under the calendar's
				// id before the dialog opens.
				int eventCount = BaseParseAPI.getInteger("count", results);
				int position = (Integer) arg;
				long calendarId = items.get(position).getId();
				
				eventCounts.put(calendarId, eventCount);

				showDeleteDialog(position, eventCount);
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void onHttpFailed(Object what, Object arg, int httpCode, String httpMessage)
		{
			switch ((Integer) what)
			{
			case HANDLER_DELETE_CALENDAR:
				// Only a failed delete hides the load view, because only the delete request showed
				// it.
				mLoadView.onHideView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the confirmation for the row at position. A count of 0 uses the plain no-event text;
	 * any higher count is formatted into the has-event text.
	 */
	private void showDeleteDialog(final int position, int eventCount)
	{
		String confirmMessage = this.getRString("confirm_delete_calendar_no_event");
		if(eventCount > 0)
		{
			confirmMessage = String.format(this.getRString("confirm_delete_calendar_has_event_format"), eventCount);
		}

		// Highlight the event count inside the confirmation text
		SpannableString message = new SpannableString(confirmMessage);
        // The first place the count's digits appear is coloured red. For example, a count of 12
        // colours those two characters. If the digits are absent, index is -1 and no span is set.
        int index = confirmMessage.indexOf(String.valueOf(eventCount));
        if(index != -1)
        {
            message.setSpan(new ForegroundColorSpan(Color.RED), index, index + String.valueOf(eventCount).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
                    
		// The id is captured now, so confirming deletes the calendar shown when the dialog opened.
		// The position still goes along as arg for the reply handler.
		final long itemId = items.get(position).getId();
		deleteDialog = new MessageDialog(mContext, new EventCallback()
		{
			@Override
			public void onEvent()
			{
				// This load view is hidden again by either the success or the failure reply of the
				// delete request.
				mLoadView.onShowLoadView();

				CommonHttpHandler callback = new CommonHttpHandler(mContext, true, false, Integer.valueOf(HANDLER_DELETE_CALENDAR), Integer.valueOf(position), httpListener);
				CalendarCloudApi.deleteCalendar(callback, itemId);
			}
		});
		deleteDialog.show();
		deleteDialog.setMessage(message);
	}
	
}
