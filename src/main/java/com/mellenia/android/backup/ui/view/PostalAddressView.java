/*
 * Edits one postal address of a contact as a single line of text plus a type label. Typed text
 * goes through setValue into both the address and street fields. The label spinner lists every
 * address type, with the custom entry prefilled from the bean's label. A chosen entry sets the
 * type, and sets the label only for the custom type, clearing it otherwise. Outside edit mode the
 * row hides itself when every address part is empty.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerItem;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerResult;

import java.util.ArrayList;

public class PostalAddressView extends ContactItemView {

	public PostalAddressView(Context context) {
		super(context);
	}

	/**
	 * True when at least one of the eight address parts is not empty.
	 */
	@Override
	public boolean hasValue() {
		ContactStructuredPostalBean b = (ContactStructuredPostalBean)this.bean;
		return !TextUtils.isEmpty(b.getAddress())
				|| !TextUtils.isEmpty(b.getCity())
				|| !TextUtils.isEmpty(b.getCountry())
				|| !TextUtils.isEmpty(b.getNeighborhood())
				|| !TextUtils.isEmpty(b.getPobox())
				|| !TextUtils.isEmpty(b.getPostcode())
				|| !TextUtils.isEmpty(b.getRegion())
				|| !TextUtils.isEmpty(b.getStreet());
	}

	@Override
	protected void refreshView() {
		ContactStructuredPostalBean b = (ContactStructuredPostalBean)this.bean;
		
		// Line View.
		String label = ContactHelper.getAddressLabel(this.getContext(), b.getType(), b.getLabel());
		line1View.setText(this.bean.getBTitle());
		line2View.setText(label);
		
		// Content View.
		contentEdit.setText(this.bean.getBTitle());
		
		// Label View.
		labelView.setText(label);
		
		// Spec.
		contentEdit.setHint(getRString("backup_contact_address"));
		// The cursor goes to the end of the title just set.
		moveCursorToEnd(contentEdit, this.bean.getBTitle());
		
		if(!editing && !hasValue()) {
			this.setVisibility(View.GONE);
		}else {
			this.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setValue(String s) {
		// The single edit field stands for the whole address, so the same text goes to both
		// address and street.
		ContactStructuredPostalBean b = (ContactStructuredPostalBean)this.bean;
		b.setAddress(s);
		b.setStreet(s);
	}

	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		ContactStructuredPostalBean b = (ContactStructuredPostalBean)this.bean;
		String title = getRString("backup_contact_postal_type");
		String hint = getRString("backup_contact_postal_type");
		// Stays -1 when the bean's type matches no listed type.
		int selected = -1;
		ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
		int size = ContactHelper.addressTypeKeys.length;
		for(int i = 0; i < size; i ++) {
			String key = ContactHelper.addressTypeKeys[i];
			// Only the custom type becomes an input entry, prefilled with the current label.
			if(ContactHelper.addressTypes[i] == StructuredPostal.TYPE_CUSTOM) {
				items.add(new SpinnerItem(getRString(key), true, b.getLabel()));
			}else {
				items.add(new SpinnerItem(getRString(key)));
			}
			if(((ContactStructuredPostalBean)this.bean).getType()
					== ContactHelper.addressTypes[i]) {
				selected = i;
			}
		}
		
		dialog.initTitle(title);
		dialog.setupWithSelection(null, hint, 0, items, selected);
	}

	@Override
	protected void onItemSelected(SpinnerResult result) {
		line2View.setText(result.inputText);
		labelView.setText(result.inputText);
		
		// selectedIndex indexes the same addressTypes array the list was built from, so the two
		// arrays must keep the same order as addressTypeKeys.
		int type = ContactHelper.addressTypes[result.selectedIndex];
		((ContactStructuredPostalBean)bean).setType(type);
		// A custom type keeps the typed text as its label; any other type clears the label.
		if(type == StructuredPostal.TYPE_CUSTOM) {
			((ContactStructuredPostalBean)bean).setLabel(result.inputText);
		}else {
			((ContactStructuredPostalBean)bean).setLabel(null);
		}		
	}
	
	@Override
	protected void onEditClick() {
		
	}
}
