/*
 * Renders one contact email row and lets the user edit it. refreshView fills the title, label and
 * edit box from the ContactEmailBean held in bean. onDialogOpen and onItemSelected choose the
 * email type through a SpinnerDialog, and setValue writes the typed address back. Both dialog
 * methods read ContactHelper's emailTypeKeys and emailTypes by the same index, so the two arrays
 * must stay parallel. Clearing a filled row removes it from its container, and filling an empty
 * row adds another row.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.ui.dialog.SpinnerDialog;

import java.util.ArrayList;

public class ContactEmailItem extends ContactItemView {

	public ContactEmailItem(Context context) {
		super(context);
	}

	@Override
	public boolean hasValue() {
		return !TextUtils.isEmpty(((ContactEmailBean)bean).getData());
	}
		
	@Override
	protected void refreshView() {
		// The email icon is only ever made visible here, never hidden, and only once the row has a
		// title.
		if (!TextUtils.isEmpty(bean.getBTitle())) {
			emailIcon.setVisibility(View.VISIBLE);
		}
		
		ContactEmailBean emailBean = (ContactEmailBean)bean; 
		
		String labelText = 
			ContactHelper.getEmailLabel(getContext(), emailBean.getType(), emailBean.getLabel());

		line1View.setText(bean.getBTitle());
		
		// When ContactHelper yields no label text, the second line and the label fall back to the
		// "custom" string, and the label is drawn gray instead of black.
		if (!TextUtils.isEmpty(labelText))
		{
			line2View.setText(labelText);
		}
		else
		{
			line2View.setText(getRString("custom"));
		}
		
		contentEdit.setText(bean.getBTitle());

		if (!TextUtils.isEmpty(labelText))
		{
			labelView.setText(labelText);
			labelView.setTextColor(Color.BLACK);
		}
		else
		{
			labelView.setText(getRString("custom"));
			labelView.setTextColor(Color.GRAY);
		}
		
		// Both tags hold the raw address, so a click on either view can read it without going
		// through the bean.
		itemView.setTag(emailBean.getData());
		emailIcon.setTag(emailBean.getData());
		
		contentEdit.setHint(getRString("backup_contact_email"));
		moveCursorToEnd(contentEdit, bean.getBTitle());
		
		// An empty row stays on screen only while editing; outside edit mode it is taken out of
		// the layout.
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
		ContactEmailBean emailBean = (ContactEmailBean)bean; 
		
		String oldValue = emailBean.getData();
		
		// There are three cases. Going from filled to empty drops this view. Going from empty to
		// filled adds a new row for another email. Every other case, including empty to empty,
		// just stores the value.
		if (!TextUtils.isEmpty(oldValue) && TextUtils.isEmpty(value))
		{
			// 删除旧数据
			container.removeView(this);
		}
		else if (TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(value))
		{
			// 增加新数据
			ContactItemView.addItemView(activity, callback, loadingView, container, itemType, new ContactEmailBean(1), editing);
			
			emailBean.setData(value);
		}
		else
		{
			// 更改已有数据
			emailBean.setData(value);
		}
	}

	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		ContactEmailBean emailBean = (ContactEmailBean)bean; 
		
		String title = getRString("backup_contact_email_type");
		String hint = getRString("backup_contact_email_type");

		int init = -1;
		ArrayList<SpinnerDialog.SpinnerItem> items = new ArrayList<SpinnerDialog.SpinnerItem>();
		for (int i = 0, len = ContactHelper.emailTypeKeys.length; i < len; i++)
		{
			String key = ContactHelper.emailTypeKeys[i];

			// The custom type entry is built with editable text prefilled from the stored label.
			// init ends on the last index whose type matches the bean, or stays -1 if none does.
			if (ContactHelper.emailTypes[i] == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM)
			{
				items.add(new SpinnerDialog.SpinnerItem(getRString(key), true, emailBean.getLabel()));
			}
			else
			{
				items.add(new SpinnerDialog.SpinnerItem(getRString(key)));
			}
			
			if (((ContactEmailBean)bean).getType() == ContactHelper.emailTypes[i])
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

		int tmpType = ContactHelper.emailTypes[result.selectedIndex];
		
		((ContactEmailBean)bean).setType(tmpType);
		
		// Non-custom types clear the label, so an earlier custom label does not survive the type
		// change.
		if (tmpType == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM)
		{
			((ContactEmailBean)bean).setLabel(result.inputText);
		}
		else
		{
			((ContactEmailBean)bean).setLabel(null);
		}
	}

}
