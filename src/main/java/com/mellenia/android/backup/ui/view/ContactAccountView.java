/*
 * Shows a contact's account name and type as a read-only row built on ContactItemView. It fills
 * both the summary lines and the detail content from the bound ContactAccountBean. It hides the
 * edit field and the expand marker, and disables delete. The row stays visible only while editing
 * or when the account name is non-empty.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.ui.dialog.SpinnerDialog;

public class ContactAccountView extends ContactItemView {
	
	public ContactAccountView(Context context) {
		super(context);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		// Set after the base initialisation runs, so this value is the one that remains and the
		// row stays not editable.
		editable = false;
	}
	
	@Override
	public boolean hasValue() {
		// The bound bean must be a ContactAccountBean or this cast fails; a null or empty name
		// counts as no value.
		return !TextUtils.isEmpty(((ContactAccountBean)bean).getName());
	}

	@Override
	protected void refreshView() {
		final ContactAccountBean accountBean = (ContactAccountBean)bean;
		
		line1View.setText(bean.getBTitle());
		line2View.setText(accountBean.getType());
		
		labelView.setText(getRString("backup_contact_account_belong_to"));
		contentView1.setText(bean.getBTitle());
		contentView2.setText(accountBean.getType());
		
		downView.setVisibility(View.INVISIBLE);
		contentEdit.setVisibility(View.GONE);
		contentView1.setVisibility(View.VISIBLE);
		contentView2.setVisibility(View.VISIBLE);
		// An account without a name stays on screen in editing mode but is removed from layout
		// with GONE otherwise.
		if (editing || hasValue()) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
		deleteView.setEnabled(false);
	}
	
	/**
	 * Left empty because account rows accept no typed value, edit clicks or spinner choices.
	 */
	@Override
	protected void setValue(String value) {
		
	}
	
	@Override
	protected void onEditClick() {
		
	}
	
	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		
	}
	
	@Override
	protected void onItemSelected(SpinnerDialog.SpinnerResult result) {
		
	}
}
