/*
 * Shows one calendar event, taken from the CalendarEventBean passed in the fragment arguments
 * under "object", as a read-only detail screen. setupData reads that bean and builds a two-entry
 * context menu. setupView binds the views, sets up the title bar and calls updateViews. Subclasses
 * fill the shared protected calendarBean later and post message 1 to the shared handler, which
 * runs updateViews again so the calendar rows appear. updateViews hides each row whose source
 * field is empty, rebuilds the attendee and reminder lists, and greys all text when the event is
 * marked deleted.
 */
package com.mellenia.android.backup.ui.calendar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.CalendarAttendeesBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalendarRemindersBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.recurrence.RecurrenceFormatter;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.ui.view.HeadBaseTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 日历事件详情。
 */
public abstract class BaseCalendarEventDetailFragment extends BaseV4ContextMenuFragment {

	// This is the view that contains all the widgets for an event.
	private LinearLayout containerLayout = null;
	private TextView titleView = null;
	private TextView calendarView = null;
	private TextView ownerView = null;
	/**
	 * Wraps the calendar name and owner rows; updateCalendarInfo hides it when the calendar has
	 * neither a display name nor an owner account.
	 */
	private View calendarContainerView = null;
	
	/**
	 * Stays null until a subclass loads it; while it is null, updateCalendarInfo leaves the
	 * calendar rows as they are.
	 */
	protected CalendarBean calendarBean = null;
	/**
	 * Set from the arguments in setupData; updateViews does nothing while it is null.
	 */
	protected CalendarEventBean eventBean = null;
	
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(getResLayout("fragment_backup_calendar_event_detail"), container, false);
		return fragmentView;
	}
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		// The cast throws ClassCastException if the "object" argument holds a different
		// Serializable type.
		eventBean = (CalendarEventBean)this.getArguments().getSerializable("object");
		
		//设置背景菜单：
		ArrayList<String> contextMenuList = new ArrayList<String>();
		contextMenuList.add(getRString("delete"));
		contextMenuList.add(getRString("cancel"));
		// Menu tag 1 is the one the title bar's right button opens through onStartContextMenu(1);
		// subclasses handle position 0 (delete) in onSelectContextMenu.
		setContextMenu(1, contextMenuList, 0, -1);
	}
	
	@Override
	protected void setupView() {
		containerLayout = (LinearLayout) getRView(mView, "ll_main_layout");
		titleView = (TextView) getRView(mView, "title");
        calendarView = (TextView) getRView(mView, "calendar");
        ownerView = (TextView) getRView(mView, "owner");
        calendarContainerView = getRView(mView, "calendar_container");
        
        mFragTitleView.setTitle(getResString("backup_event_detail"));
        mFragTitleView.setLeftImage(null, 0);
        mFragTitleView.showTitleStyle(1);
        // titleListener finishes the activity for the LEFT position and opens context menu 1 for
        // RIGHT.
        mFragTitleView.setListener(titleListener);
        mFragTitleView.setRightImage(getRDraw("ic_more"), 0);
        
		// Renders with whatever is loaded so far; the calendar section fills in later when a
		// subclass posts message 1.
		updateViews();
	}
	
	private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
		@Override
		public void onClick(HeadBaseTitleView.TPos type) {
			if( type==HeadBaseTitleView.TPos.LEFT ) {
                if(getActivity()!=null) {
                	getActivity().finish();
                }
			} else if( type==HeadBaseTitleView.TPos.RIGHT ) {
				onStartContextMenu(1);
			}
		}
	};

	/**
	 * A Handler built with no Looper argument is bound to the creating thread's looper, so message
	 * 1 posted from a loader or HTTP callback runs updateViews on that thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 1:
				updateViews();
				break;
			}
		};
	};
	
	private void updateCalendarInfo() {
		if(calendarBean == null) {
			return ;
		}
		
		calendarView.setText(calendarBean.getSyncAccount());
		if( calendarBean.getDisplayName()==null && calendarBean.getOwnerAccount()==null ) {
			calendarContainerView.setVisibility(View.GONE);
		} else {
			if( calendarBean.getDisplayName()==null
					|| !calendarBean.getDisplayName().equalsIgnoreCase(calendarBean.getOwnerAccount()) ) {
				ownerView.setVisibility(View.VISIBLE);
				ownerView.setText(calendarBean.getOwnerAccount());
			} else {
				ownerView.setVisibility(View.GONE);
			}
			calendarView.setVisibility(View.VISIBLE);
			calendarView.setText(calendarBean.getDisplayName());
		}
	}
	
	protected void updateViews() {
		if(eventBean == null) {
			return ;
		}
		
		updateCalendarInfo();
		
		{
			String title = eventBean.getBTitle();
			if (TextUtils.isEmpty(eventBean.getBTitle())) {
				title = getString(getResString("backup_event_no_title_label"));
			}
			titleView.setText(title);
			// A colour of 0 or -1 leaves the layout's default title colour in place.
			if(eventBean.getColor() != 0 && eventBean.getColor() != -1) {
				titleView.setTextColor(eventBean.getColor());
			}
			
			// ARGB 0xBBFFFFFF is white at alpha 0xBB (187 of 255).
			getRView(mView, "cal_background").setBackgroundColor(0xBBFFFFFF);
			
			// 格式化日期字符串。
			int flags = 0;
			// All-day events are formatted in UTC with date, year and weekday but no time. Timed
			// events show date, year and time, in 24-hour form when the device setting asks for
			// it.
			if (eventBean.getAllDay() != 0) {
				flags |= android.text.format.DateUtils.FORMAT_UTC
						| android.text.format.DateUtils.FORMAT_SHOW_DATE
						| android.text.format.DateUtils.FORMAT_SHOW_YEAR
						| android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY;
			} else {
				flags |= android.text.format.DateUtils.FORMAT_SHOW_TIME
						| android.text.format.DateUtils.FORMAT_SHOW_DATE
						| android.text.format.DateUtils.FORMAT_SHOW_YEAR;
				if (DateFormat.is24HourFormat(mContext)) {
					flags |= android.text.format.DateUtils.FORMAT_24HOUR;
				}
			}

			String datestr = null;
			// A dtend of zero or less counts as no end, so only the start is formatted; otherwise
			// formatDateRange joins start and end with the same flags.
			if (this.eventBean.getDtend() <= 0) {
				// 开始时间:
				datestr = android.text.format.DateUtils.formatDateTime(mContext,
						eventBean.getDtstart(), flags);
			} else {
				// 开始时间/结束时间:
				datestr = android.text.format.DateUtils.formatDateRange(mContext,
						eventBean.getDtstart(), eventBean.getDtend(), flags);
			}

			if( TextUtils.isEmpty(datestr) ) {
				getRView(mView, "when").setVisibility(View.GONE);
			} else {
				getRView(mView, "when").setVisibility(View.VISIBLE);
				((TextView) getRView(mView, "when")).setText(datestr);
			}
			
            // The duration string is shown exactly as stored.
            if (TextUtils.isEmpty(this.eventBean.getDuration())) {
            	getRView(mView, "duration").setVisibility(View.GONE);
            } else {
            	getRView(mView, "duration").setVisibility(View.VISIBLE);
            	((TextView) getRView(mView, "duration")).setText(
            			String.valueOf(this.eventBean.getDuration()));
            }
			
            // Choose which timezone to display
            Time t = new Time();
            // A new Time starts in the device's default zone. All-day events switch to UTC so the
            // comparison below matches the UTC date formatting.
            String timezone = t.timezone;
            if (this.eventBean.getAllDay() != 0) {
                timezone = Time.TIMEZONE_UTC; 
            } 
            
            // The timezone row is hidden when the event has no zone, when the event zone equals
            // the chosen zone, or when the event is all-day.
            if (this.eventBean.getEventTimezone() == null || timezone.equals(this.eventBean.getEventTimezone())
                    || this.eventBean.getAllDay() != 0) {
            	getRView(mView, "timezone_container").setVisibility(View.GONE);
            } else {

                TimeZone tz = TimeZone.getTimeZone(timezone); 
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise; in that case
                // the raw ID string is kept as the label instead of a display name.
                if (tz!=null && !tz.getID().equals("GMT")) {
                    timezone = tz.getDisplayName();
                }
                ((TextView) getRView(mView, "timezone")).setText(timezone);
                getRView(mView, "timezone_container").setVisibility(View.VISIBLE);
            }
			
         // Repeat
			if (this.eventBean.getRrule() != null) {
                RecurrenceFormatter rf = new RecurrenceFormatter(mContext);
                rf.setRule(this.eventBean.getRrule());
				// The start time goes into UTC for all-day events and into the device zone
				// otherwise, the same rule the date line uses.
				Time t2 = new Time();
                if (this.eventBean.getAllDay() != 0) {
                    t2.timezone = Time.TIMEZONE_UTC;
                }
                t2.set(this.eventBean.getDtstart());
                rf.setStartTime(t2);
				String repeatStr = rf.format();
				// If the formatter returns an empty string, the repeat row is hidden even though a
				// rule exists.
				if (TextUtils.isEmpty(repeatStr)) {
					getRView(mView, "repeat_container").setVisibility(View.GONE);
				} else {
					((TextView) getRView(mView, "repeat"))
							.setText(repeatStr);
					getRView(mView, "repeat_container").setVisibility(View.VISIBLE);
				}
			} else {
				getRView(mView, "repeat_container").setVisibility(View.GONE);
			}
			
            if (TextUtils.isEmpty(this.eventBean.getEventLocation())) {
            	getRView(mView, "location_container").setVisibility(View.GONE);
            } else {
            	getRView(mView, "location_container").setVisibility(View.VISIBLE);
                TextView textView = (TextView) getRView(mView, "where");
                // A mask of 0 turns off auto-linking, so the location shows as plain text.
                textView.setAutoLinkMask(0);
                textView.setText(this.eventBean.getEventLocation());
            }
            
            if (TextUtils.isEmpty(this.eventBean.getDescription())) {
            	getRView(mView, "description_container").setVisibility(View.GONE);
            } else {
            	getRView(mView, "description_container").setVisibility(View.VISIBLE);
                ((TextView) getRView(mView, "description")).setText(this.eventBean.getDescription());
            }
            {
            	// uncheck:
    			int resId = getResDraw("box_uncheck");
    			// The all-day box is drawn as a background image that switches between the
    			// unchecked and checked drawables; it is not a checkable widget.
    			if (this.eventBean.getAllDay() != 0) {
    				// 当天:
    				resId = getResDraw("box_check");
    			}
    			getRView(mView, "chbAllday").setBackgroundResource(resId);
    		}
            
            if (TextUtils.isEmpty(this.eventBean.getOrganizer())) {
            	getRView(mView, "organizer_container").setVisibility(View.GONE);
            } else {
            	getRView(mView, "organizer_container").setVisibility(View.VISIBLE);
            	((TextView) getRView(mView, "organizer")).setText(this.eventBean.getOrganizer());
            }
            
            LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // remove attendees from the layout, then add them back in.
            List<IBackupBean> attendees = this.eventBean.getAttendeesList();
            if (attendees != null
					&& attendees.size() > 0) {
				LinearLayout container = (LinearLayout) getRView(
						mView, "attendees_items_container");
				// Cleared before refilling because updateViews runs again on each message 1;
				// without this, the attendees would be added twice. The clear only happens when
				// the list is non-empty.
				container.removeAllViews();

				for (IBackupBean attendeesBean : attendees) {
					CalendarAttendeesBean calendarAttendeesBean = (CalendarAttendeesBean) attendeesBean;
					// Only attendees whose status is 0 or 2 are listed; the continue in the
					// default branch skips every other status.
					int status = calendarAttendeesBean.getAttendeeStatus();
					// 只列出状态为 0 或 2 的参与者：
					switch (status) {
					case 0:
					case 2:
						break;
					default:
						continue;
					}
					View rootView = inflater.inflate(getResLayout("calendar_attendees_item"), null);
					String name = calendarAttendeesBean.getAttendeeName();
					// An attendee with an empty name is listed under their email address.
					if (TextUtils.isEmpty(calendarAttendeesBean.getAttendeeName())) {
						name = calendarAttendeesBean.getAttendeeEmail();
					}
					((TextView) rootView.findViewById(getResId("name"))).setText(name);
					((TextView) rootView.findViewById(getResId("email"))).setText(calendarAttendeesBean.getAttendeeEmail());
					((TextView) rootView.findViewById(getResId("email"))).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Tapping the email text opens a mail composer addressed to
									// it.
									sendEmail(((TextView) v).getText()
											.toString());
								}
							});
					container.addView(rootView);
				}
			}
            
            // Reminder rows are built only when hasAlarm is non-zero, and only when the reminder
            // list is non-empty.
            if (this.eventBean.getHasAlarm() != 0) {
    			Resources r = mContext.getResources();
    			LinearLayout container = (LinearLayout) getRView(
    					mView, "reminder_items_container");
    			container.removeAllViews();

    			List<IBackupBean> reminders = this.eventBean.getRemindersList();
    			ArrayList<String> labels = null;
    			if (reminders != null
    					&& reminders.size() > 0) {
    				labels = new ArrayList<String>();
    				for (IBackupBean bean : reminders) {
    					CalendarRemindersBean reminder = (CalendarRemindersBean) bean;
    					labels.add(formatReminderMinutes(mContext, reminder.getMinutes(), false));
    				}
    				int n = reminders.size();

    				// Every row gets a disabled spinner over the same full label list, set to its
    				// own index, so row i shows reminder i. For example, reminders of 10 and 60
    				// minutes give two rows: the first shows the 10-minute label and the second
    				// shows the 1-hour label.
    				for (int i = 0; i < n; i++) {
    					LinearLayout layout = (LinearLayout) inflater.inflate(getResLayout("calendar_reminder_item"),	null);
    					container.addView(layout);
    					Spinner spinner = (Spinner) layout.findViewById(getResId("reminder_value"));
    					spinner.setPrompt(r.getString(getResString("backup_event_reminders_label")));
    					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, labels);
    					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    					spinner.setAdapter(adapter);
    					spinner.setEnabled(false);
    					spinner.setSelection(i);
    				}
    			}
    		}
            
            // Greying runs last, so it also covers text set earlier in this pass.
            if( this.eventBean.getDeleted() == 1 ) {
            	tintTextColors(containerLayout);
            }
		}
	}
	
    private void sendEmail(String email) {
        // An empty address does nothing. If no app handles mailto, the ActivityNotFoundException
        // is swallowed and nothing is shown.
        if (!TextUtils.isEmpty(email)) {
            try {
            	Uri uri = Uri.parse("mailto:" + email);
				startActivity(new Intent(Intent.ACTION_SENDTO, uri));
            } catch (ActivityNotFoundException ex) {
                // ignore
            }
        }
    }
	
	/**
	 * Walks LinearLayout and RelativeLayout children recursively and sets every TextView,
	 * including subclasses, to the gray colour. Other ViewGroup types are not descended into.
	 */
	private void tintTextColors(View view) {
		if( view != null ) {
			int c = getResources().getColor(getResColor("app_gray_color"));
			if (view instanceof LinearLayout) {
				int count = ((LinearLayout) view).getChildCount();
				for( int i=0; i<count; i++ ) {
					View childView = ((LinearLayout) view).getChildAt(i);
					if( childView instanceof TextView ) {
						((TextView)childView).setTextColor(c);
					} else if( childView instanceof LinearLayout 
							|| childView instanceof RelativeLayout ) {
						tintTextColors(childView);
					}
				}
			} else if (view instanceof RelativeLayout) {
				int count = ((RelativeLayout) view).getChildCount();
				for( int i=0; i<count; i++ ) {
					View childView = ((RelativeLayout) view).getChildAt(i);
					if( childView instanceof TextView ) {
						((TextView)childView).setTextColor(c);
					} else if( childView instanceof LinearLayout 
							|| childView instanceof RelativeLayout ) {
						tintTextColors(childView);
					}
				}
			}
		}
	}
	
    /**
     * Picks the largest unit that divides the value exactly, then uses the matching resource
     * string as a String.format pattern. For example, 90 gives 90 % 60 = 30, so it stays 90
     * minutes; 120 gives 2 hours; 2880 gives 2 days; 0 divides by both, so it becomes 0 days.
     */
    private static String formatReminderMinutes(Context context,
			int minutes, boolean findNearest) {
		String units = MRes.getRString(context, "Nminutes");
		// 按能整除的最大单位（分钟/小时/天）格式化：
		if (minutes % 60 != 0) {
			units = findNearest ? MRes.getRString(context, "Nminutes") : MRes.getRString(context, "Nminutes");
		} else if (minutes % 1440 != 0) {
			minutes /= 60;
			units = MRes.getRString(context, "Nhours");
		} else {
			minutes /= 1440;
			units = MRes.getRString(context, "Ndays");
		}

		return String.format(units, minutes);
	}

}
