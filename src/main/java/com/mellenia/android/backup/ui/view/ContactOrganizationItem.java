/*
 * Shows one contact organization entry as a row and lets the user edit it. refreshView reads the
 * bean's six text fields and its type and label, shows up to two non-empty values, and hides the
 * row when not editing and nothing is set. The type is picked in a spinner dialog built by
 * onDialogOpen, and onItemSelected maps the chosen index back into
 * ContactHelper.organizationTypes. The text fields are edited in a second dialog, created on the
 * first onEditClick, whose callback copies the values into the bean and calls refreshView.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.backup.ui.dialog.ContactOrganizationDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.listener.EventCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactOrganizationItem extends ContactItemView {

	/**
	 * Created on the first edit click and reused after that; its callback reads the bean field
	 * when it fires.
	 */
	private ContactOrganizationDialog organizationDialog = null;
	
	/**
	 * Scratch list reused by refreshView and cleared on each call, so its order stays title,
	 * company, department, office location, job, phonetic name.
	 */
	private List<String> companyParts = new ArrayList<String>();
	
	public ContactOrganizationItem(Context context) {
		super(context);
	}
	
	@Override
	public boolean hasValue() {
		ContactOrganizationBean bean2 = (ContactOrganizationBean)bean;
		
		// True if any of the six text fields is non-empty; type and label alone do not count.
		return 
			!TextUtils.isEmpty(bean2.getTitle()) ||
			!TextUtils.isEmpty(bean2.getCompany()) ||
			!TextUtils.isEmpty(bean2.getDepartment()) ||
			!TextUtils.isEmpty(bean2.getOfficeLocation()) ||
			!TextUtils.isEmpty(bean2.getJob()) ||
			!TextUtils.isEmpty(bean2.getPhoneticName());

	}

	@Override
	protected void refreshView() {

		ContactOrganizationBean orgBean = (ContactOrganizationBean)bean; 
		
		// Resolved once and used both as the fallback second line and as the label text.
		String labelText = 
			ContactHelper.getOrganizationLabel(getContext(), orgBean.getType(), orgBean.getLabel());
		
		companyParts.clear();
		companyParts.add(orgBean.getTitle());
		companyParts.add(orgBean.getCompany());
		companyParts.add(orgBean.getDepartment());
		companyParts.add(orgBean.getOfficeLocation());
		companyParts.add(orgBean.getJob());
		companyParts.add(orgBean.getPhoneticName());

		// first two non-empty parts
		String part1 = null;
		String part2 = null;
		// Example: empty title, company "Shop" and department "Sales" give part1 "Shop" and part2
		// "Sales"; later fields are not read.
		for (String part : companyParts)
		{
			if (!TextUtils.isEmpty(part))
			{
				if (TextUtils.isEmpty(part1))
				{
					part1 = part;
				}
				else
				{
					part2 = part;
					break;
				}
			}
		}
		
		if (!TextUtils.isEmpty(part1) && !TextUtils.isEmpty(part2))
		{
			// With two values, the two split content views show them and the single content view
			// is hidden.
			line1View.setText(part1);
			line2View.setText(part2);
	
			contentView1.setText(part1);
			contentView2.setText(part2);
			
			contentView1.setVisibility(View.VISIBLE);
			contentView2.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
		else if (!TextUtils.isEmpty(part1))
		{
			// With one value, the resolved label fills the second line.
			line1View.setText(part1);
			line2View.setText(labelText);

			contentView.setText(part1);
			contentView.setVisibility(View.VISIBLE);
			
			contentView1.setVisibility(View.GONE);
			contentView2.setVisibility(View.GONE);
		}
		else if (!TextUtils.isEmpty(part2))
		{
			line1View.setText(part2);
			line2View.setText(labelText);

			contentView.setText(part2);
			contentView.setVisibility(View.VISIBLE);
			
			contentView1.setVisibility(View.GONE);
			contentView2.setVisibility(View.GONE);
		}
		else
		{
			// With nothing set, the single content view stays visible and its text is not changed
			// here.
			contentView.setVisibility(View.VISIBLE);
			
			contentView1.setVisibility(View.GONE);
			contentView2.setVisibility(View.GONE);
		}

		// An empty resolved label is replaced by the "custom" string in gray.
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
		
		contentEdit.setVisibility(View.GONE);
		
		// While editing, the row stays visible even when empty so it can be filled in.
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
	protected void setValue(String value) {
		// 没有单个值
	}
	
	
	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		ContactOrganizationBean orgBean = (ContactOrganizationBean)bean; 
		
		String title = getRString("backup_contact_organization_type");
		String hint = getRString("backup_contact_organization_type");

		// Stays -1 when the bean's type matches no entry.
		int init = -1;
		ArrayList<SpinnerDialog.SpinnerItem> items = new ArrayList<SpinnerDialog.SpinnerItem>();
		// organizationTypeKeys and organizationTypes are read in parallel by index, so item i
		// stands for type i and both arrays must match in length and order.
		for (int i = 0, len = ContactHelper.organizationTypeKeys.length; i < len; i++)
		{
			String key = ContactHelper.organizationTypeKeys[i];

			if (ContactHelper.organizationTypes[i] == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM)
			{
				// The custom entry carries the current label as its input text.
				items.add(new SpinnerDialog.SpinnerItem(getRString(key), true, orgBean.getLabel()));
			}
			else
			{
				items.add(new SpinnerDialog.SpinnerItem(getRString(key)));
			}
			
			if (((ContactOrganizationBean)bean).getType() == ContactHelper.organizationTypes[i])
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

		// selectedIndex indexes organizationTypes, matching the item order built in onDialogOpen.
		int tmpType = ContactHelper.organizationTypes[result.selectedIndex];
		
		((ContactOrganizationBean)bean).setType(tmpType);
		
		// Only the custom type keeps the typed text as its label; other types clear it.
		if (tmpType == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM)
		{
			((ContactOrganizationBean)bean).setLabel(result.inputText);
		}
		else
		{
			((ContactOrganizationBean)bean).setLabel(null);
		}
	}
	
	@Override
	protected void onEditClick() {
		ContactOrganizationBean orgBean = (ContactOrganizationBean)bean; 
		
		if (null == organizationDialog)
		{
			organizationDialog = new ContactOrganizationDialog(getContext(), 
					
					new EventCallback() {

						@Override
						public void onEvent() {
							
							ContactOrganizationBean orgBean = (ContactOrganizationBean)bean; 
							ContactOrganizationBean orgBean2 = organizationDialog.getOrganization();
							
							// Copies five text fields from the dialog, then redraws the row so the
							// shown parts update.
							orgBean.setTitle(orgBean2.getTitle());
							orgBean.setCompany(orgBean2.getCompany());
							orgBean.setDepartment(orgBean2.getDepartment());
							orgBean.setOfficeLocation(orgBean2.getOfficeLocation());
							orgBean.setJob(orgBean2.getJob());
							
							refreshView();
						}
						
				
					});
		}
		
		organizationDialog.show();
		organizationDialog.setDialogTitle(getRString("backup_contact_organization_company"));
		
		// The fields are refilled from the bean on every open, so the reused dialog shows the
		// bean's current values.
		organizationDialog.fillFields(orgBean.getTitle(), orgBean.getCompany(), orgBean.getDepartment(), 
				orgBean.getJob(), orgBean.getOfficeLocation());
	}

}
