/*
 * Shows the contact note as a multi-line row with no type label, so the edit-click hook and both
 * SpinnerDialog hooks do nothing. setValue stores the text without adding or removing rows.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.ui.dialog.SpinnerDialog;

public class ContactNoteItem extends ContactItemView {


	public ContactNoteItem(Context context) {
		super(context);
	}
	
	@Override
	public boolean hasValue() {
		return !TextUtils.isEmpty(((ContactNoteBean)bean).getNote());
	}
	
	
	@Override
	protected void refreshView() {
		line1View.setText(bean.getBTitle());
		// Turning off single-line mode lets a long note wrap instead of being cut to one line.
		line1View.setSingleLine(false);
		line2View.setText(getResString("backup_contact_note"));
		contentEdit.setText(bean.getBTitle());
		
		// Notes have no type, so the label area is hidden.
		labelLayout.setVisibility(View.GONE);
		
		contentEdit.setHint(getRString("backup_contact_note"));
		moveCursorToEnd(contentEdit, bean.getBTitle());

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
		((ContactNoteBean)bean).setNote(value);
	}

	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
	}

	@Override
	protected void onItemSelected(SpinnerDialog.SpinnerResult result) {
	}

}
