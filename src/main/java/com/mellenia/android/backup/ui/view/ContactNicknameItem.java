/*
 * Shows one contact nickname with its type label and lets it be edited. refreshView takes the
 * label from ContactHelper.getNicknameLabel. The SpinnerDialog methods pick the type by index into
 * ContactHelper's parallel nicknameTypeKeys and nicknameTypes arrays, and setValue stores the
 * typed name. Unlike the phone, email and chat rows, setValue never adds or removes rows. There is
 * also no "custom" fallback when the label text is empty.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactNicknameBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.ui.dialog.SpinnerDialog;

import java.util.ArrayList;

public class ContactNicknameItem extends ContactItemView {

	public ContactNicknameItem(Context context) {
		super(context);
	}
	
	@Override
	public boolean hasValue() {
		return !TextUtils.isEmpty(((ContactNicknameBean)bean).getName());
	}
		
	@Override
	protected void refreshView() {
		ContactNicknameBean nicknameBean = (ContactNicknameBean)bean; 
		
		String labelText = 
			ContactHelper.getNicknameLabel(getContext(), nicknameBean.getType(), nicknameBean.getLabel());

		line1View.setText(bean.getBTitle());
		line2View.setText(labelText);
		
		contentEdit.setText(bean.getBTitle());
		labelView.setText(labelText);
		
		contentEdit.setHint(getRString("backup_contact_nick"));
		moveCursorToEnd(contentEdit, bean.getBTitle());
		
		// The row is hidden only outside edit mode and when there is no name.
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

	/**
	 * Stores the value as it is; an empty value leaves the row in place.
	 */
	@Override
	protected void setValue(String value) {
		((ContactNicknameBean)bean).setName(value);
	}

	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		ContactNicknameBean nicknameBean = (ContactNicknameBean)bean;

		String title = getRString("backup_contact_nick_type");
		String hint = getRString("backup_contact_nick_type");
		
        int init = -1;
        ArrayList<SpinnerDialog.SpinnerItem> items = new ArrayList<SpinnerDialog.SpinnerItem>();
        for (int i = 0, len = ContactHelper.nicknameTypeKeys.length; i < len; i++)
        {
            String key = ContactHelper.nicknameTypeKeys[i];
            
            // The custom type entry gets editable text prefilled with the stored label. init ends
            // on the last matching index, or stays -1.
            if (ContactHelper.nicknameTypes[i] == ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM)
            {
                items.add(new SpinnerDialog.SpinnerItem(getRString(key), true, nicknameBean.getLabel()));
            }
            else
            {
                items.add(new SpinnerDialog.SpinnerItem(getRString(key)));
            }
            
            if (((ContactNicknameBean)bean).getType() == ContactHelper.nicknameTypes[i])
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

        int tmpType = ContactHelper.nicknameTypes[result.selectedIndex];
        
        ((ContactNicknameBean)bean).setType(tmpType);
        
        // Only the custom type keeps the typed label; any other type clears it.
        if (tmpType == ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM)
        {
            ((ContactNicknameBean)bean).setLabel(result.inputText);
        }
        else
        {
            ((ContactNicknameBean)bean).setLabel(null);
        }
	}


}
