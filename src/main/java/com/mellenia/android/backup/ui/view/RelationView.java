/*
 * Edits one relation of a contact: a name typed into the content field and a relation type picked
 * from a spinner. refreshView shows the title in both the read row and the edit field. When no
 * label resolves, it shows a custom placeholder, grey in the label view. Outside edit mode the row
 * hides itself when the name is empty. Choosing a spinner entry sets the type, and sets the label
 * only for the custom type.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactRelationBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerItem;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerResult;

import java.util.ArrayList;

public class RelationView extends ContactItemView {

	public RelationView(Context context) {
		super(context);
	}

	/**
	 * Only the name counts; a type or label without a name leaves the row empty.
	 */
	@Override
	public boolean hasValue() {
		ContactRelationBean b = (ContactRelationBean)this.bean;
		return !TextUtils.isEmpty(b.getName());
	}

	@Override
	protected void refreshView() {
		ContactRelationBean b = (ContactRelationBean)this.bean;
		
		// Line View.
		String label = ContactHelper.getRelationLabel(this.getContext(), b.getType(), b.getLabel());
		line1View.setText(this.bean.getBTitle());
		// An empty resolved label falls back to the custom text in both rows.
		if(!TextUtils.isEmpty(label)) {
			line2View.setText(label);
		}else {
			line2View.setText(getRString("custom"));
		}
		
		
		// Content View.
		contentEdit.setText(this.bean.getBTitle());
		
		// Label View.
		if(!TextUtils.isEmpty(label)) {
			labelView.setText(label);
			labelView.setTextColor(Color.BLACK);
		}else {
			labelView.setText(getRString("custom"));
			labelView.setTextColor(Color.GRAY);
		}
		
		// Spec.
		contentEdit.setHint(getRString("backup_contact_relation"));
		moveCursorToEnd(contentEdit, this.bean.getBTitle());
		
		// Outside edit mode an empty name hides the row; in edit mode it stays visible so it can
		// be filled.
		if(!editing && !hasValue()) {
			this.setVisibility(View.GONE);
		}else {
			this.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setValue(String s) {
		((ContactRelationBean)this.bean).setName(s);
	}
	
	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		ContactRelationBean b = (ContactRelationBean)this.bean;
		String title = getRString("backup_contact_relation_type");
		String hint = getRString("backup_contact_relation_type");
		// Stays -1 when the bean's type matches no entry in relationTypes.
		int selected = -1;
		ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
		int size = ContactHelper.relationTypeKeys.length;
		for(int i = 0; i < size; i ++) {
			String key = ContactHelper.relationTypeKeys[i];
			// Only the custom entry takes typed input, prefilled with the current label.
			if(ContactHelper.relationTypes[i] == Relation.TYPE_CUSTOM) {
				items.add(new SpinnerItem(getRString(key), true, b.getLabel()));
			}else {
				items.add(new SpinnerItem(getRString(key)));
			}
			if(((ContactRelationBean)this.bean).getType()
					== ContactHelper.relationTypes[i]) {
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
		
		// selectedIndex is a position in relationTypes, which is valid only while that array and
		// relationTypeKeys keep the same order.
		int type = ContactHelper.relationTypes[result.selectedIndex];
		((ContactRelationBean)bean).setType(type);
		// The typed text is kept as the label for the custom type only; other types clear it.
		if(type == Relation.TYPE_CUSTOM) {
			((ContactRelationBean)bean).setLabel(result.inputText);
		}else {
			((ContactRelationBean)bean).setLabel(null);
		}
	}
	
	@Override
	protected void onEditClick() {
		// Empty.
	}
}
