/*
 * Shows one phone number row with call, message and phone icons, its type label and a carrier
 * suffix. refreshView builds the second line from ContactHelper.getPhoneLabel plus a carrier name
 * from MobileUtils.MobileFormat. The SpinnerDialog methods choose the type by index into
 * ContactHelper's parallel phoneTypeKeys and phoneTypes arrays. They use
 * ContactHelper.isCustomType to decide which types carry free text. setValue stores the number,
 * removes this row when a filled number is cleared, and adds another row when an empty one is
 * filled.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.common.MobileUtils;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.ui.dialog.SpinnerDialog;

import java.util.ArrayList;

public class ContactPhoneItem extends ContactItemView {

	public ContactPhoneItem(Context context) {
		super(context);
	}

	@Override
	public boolean hasValue() {
		return !TextUtils.isEmpty(((ContactPhoneBean)bean).getNumber());
	}
	
	@Override
	protected void refreshView() {
		// The icons are only ever made visible here, once the row has a title. The phone icon also
		// needs serverInfo to report contact type 1.
		if (!TextUtils.isEmpty(bean.getBTitle())) {
			if ((null != serverInfo) && serverInfo.isContactType(1))
			{
				phoneIcon.setVisibility(View.VISIBLE);
			}
			messageIcon.setVisibility(View.VISIBLE);
			callIcon.setVisibility(View.VISIBLE);
		}
		
		ContactPhoneBean phoneBean = (ContactPhoneBean)bean; 
		
		String labelText = 
			ContactHelper.getPhoneLabel(getContext(), phoneBean.getType(), phoneBean.getLabel());
		
		StringBuffer lineText = new StringBuffer();
		lineText.append(labelText);

		// For a number whose carrier type is 0, 1 or 2, the line becomes the label, " | ", then
		// the carrier name; a label "Mobile" gives "Mobile | " plus the carrier string. Any other
		// carrier type leaves the label alone.
		if (!TextUtils.isEmpty(phoneBean.getNumber()))
		{
			MobileUtils.MobileFormat mformat = new MobileUtils.MobileFormat(phoneBean.getNumber());
			// carrier: 0 China Mobile, 1 China Unicom, 2 China Telecom
			switch (mformat.getFacilitatorType())
			{
			case 0:
				lineText.append(" | " + getRString("chinamobile"));
				break;
				
			case 1:
				lineText.append(" | " + getRString("chinaunicom"));
				break;
				
			case 2:
				lineText.append(" | " + getRString("chinatelecom"));
				break;
			}
		}

		line1View.setText(bean.getBTitle());
		line2View.setText(lineText.toString());
		
		contentEdit.setText(bean.getBTitle());
		labelView.setText(labelText);
		
		// Every clickable view is tagged with the raw number, so each view alone yields it.
		itemView.setTag(phoneBean.getNumber());
		phoneIcon.setTag(phoneBean.getNumber());
		messageIcon.setTag(phoneBean.getNumber());
		callIcon.setTag(phoneBean.getNumber());

		contentEdit.setHint(getRString("backup_contact_phone"));
		moveCursorToEnd(contentEdit, bean.getBTitle());
		
		// The row is hidden only outside edit mode and when there is no number.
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
	}

	@Override
	protected void setValue(String value) {
		ContactPhoneBean phoneBean = (ContactPhoneBean)bean; 
		
		String oldValue = phoneBean.getNumber();
		
		// Empty to empty falls through to the last branch and just stores the value.
		if (!TextUtils.isEmpty(oldValue) && TextUtils.isEmpty(value))
		{
			// 删除旧数据
			container.removeView(this);
		}
		else if (TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(value))
		{
			// 增加新数据
			ContactItemView.addItemView(activity, callback, loadingView, container, itemType, new ContactPhoneBean(1), editing);
			
			phoneBean.setNumber(value);
		}
		else
		{
			// 更改已有数据
			phoneBean.setNumber(value);
		}
	}

	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		ContactPhoneBean phoneBean = (ContactPhoneBean)bean; 
		
		String title = getRString("backup_contact_phone_type");
		String hint = getRString("backup_contact_phone_type");

		int init = -1;
		ArrayList<SpinnerDialog.SpinnerItem> items = new ArrayList<SpinnerDialog.SpinnerItem>();
		for (int i = 0, len = ContactHelper.phoneTypeKeys.length; i < len; i++)
		{
			String key = ContactHelper.phoneTypeKeys[i];

			// Custom types get editable text prefilled with the stored label. init ends on the
			// last matching index, or stays -1.
			if (ContactHelper.isCustomType(ContactHelper.phoneTypes[i]))
			{
				items.add(new SpinnerDialog.SpinnerItem(getRString(key), true, phoneBean.getLabel()));
			}
			else
			{
				items.add(new SpinnerDialog.SpinnerItem(getRString(key)));
			}
			
			if (((ContactPhoneBean)bean).getType() == ContactHelper.phoneTypes[i])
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

		int tmpType = ContactHelper.phoneTypes[result.selectedIndex];
		
		((ContactPhoneBean)bean).setType(tmpType);
		
		// Non-custom types clear the label, so an earlier custom label does not survive the type
		// change.
		if (ContactHelper.isCustomType(tmpType))
		{
			((ContactPhoneBean)bean).setLabel(result.inputText);
		}
		else
		{
			((ContactPhoneBean)bean).setLabel(null);
		}
	}

}
