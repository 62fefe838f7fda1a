/*
 * Shows one contact event, a date with a type, and edits it through a date picker instead of the
 * text box. Dates are stored as yyyyMMdd strings, and formatDate turns them into
 * DateUtils.dateFormatYMD for display. The picker writes back whatever its getDate("") returns,
 * then re-applies edit mode so the row redraws. The type is chosen with a SpinnerDialog built from
 * ContactHelper's parallel eventTypeKeys and eventTypes arrays. setValue only stores the date and
 * never adds or removes rows.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactEventBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.android.common.DateUtils;
import com.mellenia.android.ui.dialog.DateTimeDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.listener.EventCallback;

import java.util.ArrayList;
import java.util.Date;

public class ContactEventItem extends ContactItemView {

	/**
	 * Created on the first edit click and reused afterwards, so its callback is bound only once.
	 */
	private DateTimeDialog datePicker = null;
	
	public ContactEventItem(Context context) {
		super(context);
	}
		
	@Override
	public boolean hasValue() {
		return !TextUtils.isEmpty(((ContactEventBean)bean).getDate());
	}
	
	@Override
	protected void refreshView() {
		ContactEventBean eventBean = (ContactEventBean)bean; 

		String dataText = formatDate(eventBean.getDate());
		
		// The label is a resource id taken from the platform Event type, and it is set directly
		// rather than as text.
		int typeRes = ContactsContract.CommonDataKinds.Event.getTypeResource(eventBean.getType());
		
		line2View.setText(typeRes);
		line1View.setText(dataText);

		labelView.setText(typeRes);
		contentView.setText(dataText); // formatDate
		
		// The birthday icon carries the displayed, formatted date, not the stored yyyyMMdd value.
		birthPwdIcon.setTag(dataText);
		
		// The birthday icon's visibility changes only when serverInfo reports contact type 2;
		// otherwise it keeps its current state.
		if ((null != serverInfo)
		&& serverInfo.isContactType(2))
		{
			// 生日密码图标控制
			if (TextUtils.isEmpty(dataText))
			{
				birthPwdIcon.setVisibility(View.GONE);
			}
			else
			{
				birthPwdIcon.setVisibility(View.VISIBLE);
			}
		}
		
		// The edit box stays hidden even in edit mode, because changes come only from the date
		// picker opened in onEditClick.
		contentEdit.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		
		if ((false == editing) && (false == hasValue()))
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onEditClick() {
		// Outside edit mode a click does nothing.
		if (editing)
		{
			ContactEventBean eventBean = (ContactEventBean)bean;
			int eventType = eventBean.getType();
			
			int eventTypeRes = ContactsContract.CommonDataKinds.Event.getTypeResource(eventType);
			
			if (null == datePicker)
			{
				datePicker = new DateTimeDialog(getContext(), 
						
						new EventCallback() {

					@Override
					public void onEvent() {
						((ContactEventBean)bean).setDate(datePicker.getDate(""));
						
						// Re-applying the current edit mode redraws the row with the newly picked
						// date.
						setEditMode(editing);
					}

				});
			}
			
			// The title and date are set on every opening, so the shared picker always shows the
			// current type and date.
			datePicker.show();
			datePicker.setTitle(getResources().getString(eventTypeRes));
			datePicker.setDate(formatDate(eventBean.getDate()), "-");
		}
	}

	@Override
	protected void setValue(String value) {
		((ContactEventBean)bean).setDate(value);
	}

	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		ContactEventBean eventBean = (ContactEventBean)bean; 
		
		String title = getRString("backup_contact_event_type");
		String hint = getRString("backup_contact_event_type");

		int init = -1;
		ArrayList<SpinnerDialog.SpinnerItem> items = new ArrayList<SpinnerDialog.SpinnerItem>();
		for (int i = 0, len = ContactHelper.eventTypeKeys.length; i < len; i++)
		{
			String key = ContactHelper.eventTypeKeys[i];

			if (ContactHelper.eventTypes[i] == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
			{
				items.add(new SpinnerDialog.SpinnerItem(getRString(key), true, eventBean.getLabel()));
			}
			else
			{
				items.add(new SpinnerDialog.SpinnerItem(getRString(key)));
			}
			
			// init ends on the last matching type index, or stays -1 when none matches.
			if (((ContactEventBean)bean).getType() == ContactHelper.eventTypes[i])
			{
				init = i;
			}
		}
		
		dialog.initTitle(title);
		dialog.setupWithSelection(null, hint, 0, items, init);
	}

	@Override
	protected void onItemSelected(SpinnerDialog.SpinnerResult result) {
		line2View.setText(result.inputText);
		labelView.setText(result.inputText);

		int tmpType = ContactHelper.eventTypes[result.selectedIndex];
		
		((ContactEventBean)bean).setType(tmpType);
		
		// Only the custom type keeps the typed label; every other type clears it.
		if (tmpType == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
		{
			((ContactEventBean)bean).setLabel(result.inputText);
		}
		else
		{
			((ContactEventBean)bean).setLabel(null);
		}
	}
	
	
	/**
	 * Empty or null input gives "". Otherwise the input is parsed as yyyyMMdd and reformatted. If
	 * parsing gives null or formatting gives empty text, the input is returned unchanged.
	 */
	private String formatDate(String dateStr)
	{
		if (TextUtils.isEmpty(dateStr))
		{
			dateStr = "";
		}
		else
		{
			Date date = DateUtils.getDateByFormat(dateStr, "yyyyMMdd");
			if (null != date)
			{
				String dateStr2 = DateUtils.getStringByFormat(date.getTime(), DateUtils.dateFormatYMD);
				if (!TextUtils.isEmpty(dateStr2))
				{
					dateStr = dateStr2;
				}
			}
		}
		
		return dateStr;
	}
	
}
