/*
 * Shows the phonetic parts of a structured name as one row whose label cannot be changed.
 * refreshView joins the family, middle and given parts that are not empty, and hides the whole
 * view when all three are empty. In edit mode the delete icon clears the three parts instead of
 * removing the row. A tap on the content opens a ContactStructuredNameDialog, whose callback
 * copies the family and given parts back into the bean and calls setEditMode to redraw.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.ui.dialog.ContactStructuredNameDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerResult;
import com.mellenia.android.ui.listener.EventCallback;

public class PhoneticNameView extends ContactItemView {

	private ContactStructuredNameDialog nameDialog = null;
	/**
	 * Unlike the base delete listener, this one keeps the view in its container; it sets the three
	 * phonetic parts to null, hides the view and notifies the callback.
	 */
	private View.OnClickListener clearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactStructuredNameBean b = (ContactStructuredNameBean)PhoneticNameView.this.bean;
			b.setPhoneticFamilyName(null);
			b.setPhoneticMiddleName(null);
			b.setPhoneticGivenName(null);
			
			PhoneticNameView.this.setVisibility(View.GONE);
			if(callback != null) {
				callback.onItemChanged();;
			}
		}
	};
	
	public PhoneticNameView(Context context) {
		super(context);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		// Set after super.initViews, so a tap on the label opens no spinner.
		this.editable = false;
	}
	
	/**
	 * Returns true in every case, so this row always counts as filled.
	 */
	@Override
	public boolean hasValue() {
		ContactStructuredNameBean b = (ContactStructuredNameBean)bean;
		if(TextUtils.isEmpty(b.getPhoneticFamilyName()) && TextUtils.isEmpty(b.getPhoneticMiddleName())
				&& !TextUtils.isEmpty(b.getPhoneticGivenName())) {
		}
		// Always treated as having a value.
		return true;
	}

	@Override
	protected void refreshView() {
		ContactStructuredNameBean b = (ContactStructuredNameBean)this.bean;
		
		// A space is added only between parts that are present: family "Li", an empty middle part
		// and given "Ming" give "Li Ming".
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(b.getPhoneticFamilyName())) {
			sb.append(b.getPhoneticFamilyName());
		}
		if(!TextUtils.isEmpty(b.getPhoneticMiddleName())) {
			if(sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(b.getPhoneticMiddleName());
		}
		if(!TextUtils.isEmpty(b.getPhoneticGivenName())) {
			if(sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(b.getPhoneticGivenName());
		}
		
		labelView.setText(getRString("backup_contact_name_pinyin"));
		
		// Line View.
		line1View.setText(sb.toString());
		line2View.setText(getRString("backup_contact_name_pinyin"));
		
		// Content View.
		contentView.setText(sb.toString());
		
		// Spec.
		downView.setVisibility(View.INVISIBLE);
		contentEdit.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		
		// When all parts are empty the view is hidden, even in edit mode.
		if(TextUtils.isEmpty(sb.toString())) {
			contentView.setText(getRString("backup_contact_name_pinyin"));
			contentView.setTextColor(Color.GRAY);
			this.setVisibility(View.GONE);
		}else {
			contentView.setTextColor(Color.BLACK);
			this.setVisibility(View.VISIBLE);
		}
		
		// Replaces the base delete listener only when refreshed in edit mode, and the replacement
		// stays on the icon after that.
		if(editing) {
			deleteView.setOnClickListener(clearClickListener);
		}
	}

	@Override
	protected void setValue(String s) {
		// Empty.
	}
	
	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		// Empty.
	}
	
	@Override
	protected void onItemSelected(SpinnerResult result) {
		// Empty.
	}
	
	@Override
	protected void onEditClick() {
		ContactStructuredNameBean b = (ContactStructuredNameBean)this.bean;
		// The dialog and its callback are created once, then reused on later taps.
		if(nameDialog == null) {
			nameDialog = new ContactStructuredNameDialog(this.getContext(), new EventCallback() {
				@Override
				public void onEvent() {
					ContactStructuredNameBean b = (ContactStructuredNameBean)PhoneticNameView.this.bean;
					ContactStructuredNameBean b1 = nameDialog.getStructuredName();
					b.setPhoneticFamilyName(b1.getPhoneticFamilyName());
					b.setPhoneticGivenName(b1.getPhoneticGivenName());
					
					// Redraws in the current mode, which also runs refreshView.
					setEditMode(editing);
				}
			});
		}
		nameDialog.show();
		nameDialog.setDialogTitle(getRString("backup_contact_name_pinyin"));
		// Filled after show(), with the current family and given parts.
		nameDialog.fillNames(b.getPhoneticFamilyName(), b.getPhoneticGivenName());
	}
}
