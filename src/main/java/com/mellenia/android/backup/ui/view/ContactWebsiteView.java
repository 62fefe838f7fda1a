/*
 * Edits one website entry of a contact. refreshView copies the bean's title and its resolved type
 * label into both the display lines and the edit widgets. onDialogOpen fills a spinner dialog with
 * the website types, and onItemSelected writes the chosen type and any custom label back to the
 * bean. Each method casts the inherited bean to ContactWebsiteBean, so it must hold that type.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerItem;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerResult;

import java.util.ArrayList;

public class ContactWebsiteView extends ContactItemView {

	public ContactWebsiteView(Context context) {
		super(context);
	}
	
	@Override
	protected void refreshView() {
		ContactWebsiteBean contact = (ContactWebsiteBean) bean;
		String label = ContactHelper.getWebsiteLabel(getContext(), contact.getType(), contact.getLabel());
		
		line1View.setText(bean.getBTitle());
		line2View.setText(label);
		
		// 内容编辑
		contentEdit.setText(bean.getBTitle());
		labelView.setText(label);
		contentEdit.setHint(getRString("backup_contact_web"));
		
		moveCursorToEnd(contentEdit, bean.getBTitle());
		
		// Shown while editing or when the URL is non-empty; an empty entry outside edit mode is
		// hidden.
		if (editing || hasValue()) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setValue(String webValue) {
		((ContactWebsiteBean)bean).setUrl(webValue);
	}

	@Override
	protected void onEditClick() {
	}
	
	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		ContactWebsiteBean webBean = ((ContactWebsiteBean)bean);
		
		String dialogTitle = getRString("backup_contact_web_type");
    	String label = getRString("backup_contact_web_type");
    	
    	// Stays -1 when the bean's type matches no entry in websiteTypes.
    	int selectIndex = -1;
    	ArrayList<SpinnerItem> contactTypes = new ArrayList<SpinnerItem>();
    	// websiteTypeKeys and websiteTypes are read as parallel arrays by the same index, so
    	// websiteTypes must be at least as long as websiteTypeKeys.
    	for (int i = 0, n = ContactHelper.websiteTypeKeys.length; i < n; i++) {
    		String typeKey = ContactHelper.websiteTypeKeys[i];
    		
    		// 类型 0 为自定义标签
    		if (ContactHelper.websiteTypes[i] == 0) {
    			// Only the type 0 item carries the bean's current custom label.
    			contactTypes.add(new SpinnerItem(getRString(typeKey), true, webBean.getLabel()));
    		} else {
    			contactTypes.add(new SpinnerItem(getRString(typeKey)));
    		}
    		
    		// If a type value appears twice, the last matching index is the one selected.
    		if (webBean.getType() == ContactHelper.websiteTypes[i]) {
    			selectIndex = i;
    		}
    	}
    	
    	dialog.initTitle(dialogTitle);
    	dialog.setupWithSelection(null, label, 0, contactTypes, selectIndex);
	}

	@Override
	protected void onItemSelected(SpinnerResult result) {
		line2View.setText(result.inputText);
		labelView.setText(result.inputText);
		
		// 保存选择结果
		int itemType = ContactHelper.websiteTypes[result.selectedIndex];
		
		((ContactWebsiteBean)bean).setType(itemType);
		// Only the custom type keeps the typed text as its label; any other type clears it.
		if (itemType == 0) {
			((ContactWebsiteBean)bean).setLabel(result.inputText);
		} else {
			((ContactWebsiteBean)bean).setLabel(null);
		}
	}

	@Override
	public boolean hasValue() {
		return !TextUtils.isEmpty(((ContactWebsiteBean)bean).getUrl());
	}
}
