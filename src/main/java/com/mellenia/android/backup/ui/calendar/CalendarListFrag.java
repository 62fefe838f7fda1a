/*
 * Lists the calendars stored on the device and deletes one after a confirmation that states its
 * event count. Rows come from the CalendarContract calendars table, with no selection, in
 * ascending id order. CalendarProvider reads each cursor row into a bean and deletes calendar
 * rows. CalendarEventBackupHandler counts and deletes the events tied to a calendar id. After a
 * deletion the activity result is set and the cursor is reloaded.
 */
package com.mellenia.android.backup.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.CalendarEventBackupHandler;
import com.mellenia.android.backup.provider.CalendarProvider;
import com.mellenia.android.backup.ui.list.BackupListFragment;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;

public class CalendarListFrag extends BackupListFragment
{
	private MessageDialog deleteDialog = null;

	private CalendarEventBackupHandler calendarDao = null;

	@Override
	protected void setupData(Bundle savedInstanceState)
	{
		super.setupData(savedInstanceState);

		// backupHelper handles calendar rows, while calendarDao works on the events table.
		this.backupHelper = new CalendarProvider();
		this.calendarDao = new CalendarEventBackupHandler();
	}

	@Override
	protected void setupView()
	{
		super.setupView();

		this.mFragTitleView.setRightText(getRString("edit"), 0);
	}

	@Override
	public Uri getContentUri()
	{
		return CalendarContract.Calendars.CONTENT_URI;
	}

	@Override
	public String getSelection()
	{
		// No selection, so every calendar row the provider returns is listed.
		return null;
	}

	@Override
	public String getSortOrder()
	{
		return CalendarContract.Calendars._ID + " ASC";
	}

	@Override
	public void onItemSelected(int position, IBackupBean itemBean)
	{
	}

	@Override
	public void bindItem(final Context context, final BaseBackupItemView.ViewHolder holder, final int position, Cursor cursor)
	{
		IBackupBean itemBean = this.backupHelper.readBean(context, cursor);
		BaseBackupItemView.fillCalendar(this.mContext, holder, itemBean, this.searchKeyword);
		// Rows show no checkbox or arrow; only the edit-mode delete button acts on them.
		holder.checkBox.setVisibility(View.GONE);
		holder.arrow.setVisibility(View.GONE);

		holder.button.setVisibility(this.isEditCheck() ? View.VISIBLE : View.GONE);
		// The position is kept in the tag so the click reads the row it was last bound to.
		holder.button.setTag(position);
		holder.button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int position = (Integer) v.getTag();
				// The fragment's own cursor is moved to the tapped row and read again, since the
				// cursor passed to bindItem may have moved on by click time.
				CalendarListFrag.this.cursor.moveToPosition(position);
				IBackupBean bean = backupHelper.readBean(mContext, CalendarListFrag.this.cursor);
				// A row that cannot be read into a bean opens no dialog.
				if(bean != null)
				{
					final long calendarId = bean.getId();

					// The numeric id is written into the selection. For example, id 4 gives
					// "calendar_id = 4".
					String where = CalendarContract.Events.CALENDAR_ID + " = " + calendarId;
					int eventCount = calendarDao.countBySelection(mContext, where);

					String confirmMessage = getRString("confirm_delete_calendar_no_event");
					if(eventCount > 0)
					{
						confirmMessage = String.format(getRString("confirm_delete_calendar_has_event_format"), eventCount);
					}

					// Highlight the event count inside the confirmation text
					SpannableString message = new SpannableString(confirmMessage);
                    // The first place the count's digits appear is coloured red. If they are
                    // absent, index is -1 and no span is set.
                    int index = confirmMessage.indexOf(String.valueOf(eventCount));
                    if(index != -1)
                    {
                        message.setSpan(new ForegroundColorSpan(Color.RED), index, index + String.valueOf(eventCount).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    
					deleteDialog = new MessageDialog(mContext, new EventCallback()
					{
						@Override
						public void onEvent()
						{
							// Events are counted again after the calendar row is deleted, and any
							// left for that id are removed separately.
							if(backupHelper.deleteByUri(mContext, getContentUri(), calendarId))
							{
								String where = CalendarContract.Events.CALENDAR_ID + " = " + calendarId;
								int eventCount = calendarDao.countBySelection(mContext, where);

								if(eventCount > 0)
								{
									calendarDao.deleteByCalendarId(mContext, calendarId);
								}

								if(getActivity() != null)
								{
									// RESULT_OK carries no data here, unlike the cloud list, which
									// returns the deleted ids.
									getActivity().setResult(Activity.RESULT_OK);
								}

								// Reloads the cursor so the deleted calendar leaves the list.
								loadCursor(adapter.getQueryHandler(), null, true);

								CustomToast.showToastDuration(mContext, getRString("confirm_delete_data_succ"), 3);
							}
							else
							{
								// A failed delete only shows a toast; the list and the activity
								// result stay as they were.
								CustomToast.showToastDuration(mContext, getRString("confirm_delete_data_failed"), 3);
							}
						}
					});
					deleteDialog.show();
					deleteDialog.setMessage(message);
				}
			}
		});
	}

}
