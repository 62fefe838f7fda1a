/*
 * Shows one instant-messaging account row. refreshView derives its label from the bean's protocol
 * and custom protocol through ContactHelper. The SpinnerDialog methods choose the protocol by
 * index into ContactHelper's parallel imTypeKeys and imTypes arrays, and setValue writes the typed
 * account back. A protocol of -1 acts as the custom entry and carries free text in the cprotocol
 * field. Clearing a filled row removes it, and filling an empty one adds another row.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.ui.dialog.SpinnerDialog;

import java.util.ArrayList;

public class ContactImItem extends ContactItemView {

	public ContactImItem(Context context) {
		super(context);
	}

	@Override
	public boolean hasValue() {
		return !TextUtils.isEmpty(((ContactImBean)bean).getData());
	}
	
	@Override
	protected void refreshView() {
		ContactImBean imBean = (ContactImBean)bean; 
		
		String labelText = 
			ContactHelper.getImLabel(getContext(), imBean.getProtocol(), imBean.getCprotocol());


		line1View.setText(bean.getBTitle());
		
		// When there is no label text, both lines fall back to the "custom" string, and the label
		// is then drawn gray.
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
		
		contentEdit.setHint(getRString("backup_contact_chat"));
		moveCursorToEnd(contentEdit, bean.getBTitle());
		
		// The row is hidden only when not editing and the account is empty.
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
		ContactImBean imBean = (ContactImBean)bean; 
		
		String oldValue = imBean.getData();
		
		// Empty to empty and filled to filled both reach the last branch, which only stores the
		// value.
		if (!TextUtils.isEmpty(oldValue) && TextUtils.isEmpty(value))
		{
			// 删除旧数据
			container.removeView(this);
		}
		else if (TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(value))
		{
			// 增加新数据
			ContactItemView.addItemView(activity, callback, loadingView, container, itemType, new ContactImBean(0), editing);
			
			imBean.setData(value);
		}
		else
		{
			// 更改已有数据
			imBean.setData(value);
		}
	}

	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		ContactImBean imBean = (ContactImBean)bean; 
		
		String title = getRString("backup_contact_chat_type");
		String hint = getRString("backup_contact_chat_type");

		int init = -1;
		ArrayList<SpinnerDialog.SpinnerItem> items = new ArrayList<SpinnerDialog.SpinnerItem>();
		for (int i = 0, len = ContactHelper.imTypeKeys.length; i < len; i++)
		{
			String key = ContactHelper.imTypeKeys[i];

			// The -1 entry gets editable text prefilled with the stored custom protocol.
			if (ContactHelper.imTypes[i] == -1)
			{
				items.add(new SpinnerDialog.SpinnerItem(getRString(key), true, imBean.getCprotocol()));
			}
			else
			{
				items.add(new SpinnerDialog.SpinnerItem(getRString(key)));
			}
			
			// init ends on the last matching index, or stays -1.
			if (((ContactImBean)bean).getProtocol() == ContactHelper.imTypes[i])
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

		int tmpProtocol = ContactHelper.imTypes[result.selectedIndex];
		
		((ContactImBean)bean).setProtocol(tmpProtocol);
		
		// Any protocol other than -1 clears the custom protocol text.
		if (-1 == tmpProtocol)
		{
			((ContactImBean)bean).setCprotocol(result.inputText);
		}
		else
		{
			((ContactImBean)bean).setCprotocol(null);
		}
	}

}
