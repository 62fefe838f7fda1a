/*
 * A full-screen, title-less dialog with five edit fields for a contact's organization: title,
 * company, department, job and office location. The views exist only after onCreate, so fillFields
 * and getOrganization must be called after the dialog has been shown. A caller fills the fields,
 * waits for the EventCallback that OK fires, and then reads the values back with getOrganization,
 * which builds a new bean from the current text. The cancel button and the title bar both dismiss
 * the dialog without firing the callback.
 */
package com.mellenia.android.backup.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.HeadTitleView;

/** 更新联系人组织信息对话框 */
public class ContactOrganizationDialog extends BaseResDialog {
	private HeadTitleView titleView = null;
	private EditText titleEdit = null;
	private EditText companyEdit = null;
	private EditText departmentEdit = null;
	private EditText jobEdit = null;
	private EditText officeLocationEdit = null;
	private Button okButton = null;
	private Button cancelButton = null;
	/**
	 * May be null, in which case OK only dismisses the dialog.
	 */
	private EventCallback callback = null;
	
	public ContactOrganizationDialog(Context context, EventCallback callback) {
		super(context);
		this.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before content is set, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Window window = getWindow();
		window.setContentView(getResLayout("dialog_contact_organization"));
		
		titleView = (HeadTitleView)window.findViewById(getResId("head_title_view"));
		titleEdit = (EditText)window.findViewById(getResId("title"));
		companyEdit = (EditText)window.findViewById(getResId("company"));
		departmentEdit = (EditText)window.findViewById(getResId("department"));
		jobEdit = (EditText)window.findViewById(getResId("job"));
		officeLocationEdit = (EditText)window.findViewById(getResId("officelocation"));
		okButton = (Button)window.findViewById(getResId("btnOK"));
		cancelButton = (Button)window.findViewById(getResId("btnCancel"));
		
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	
		// The default title is the app name; a caller may call setDialogTitle again afterwards to
		// replace it.
		setDialogTitle(getRString("app_name"));
	}
	
	/** 设置标题和按钮 */
	public void setDialogTitle(String title){
		titleView.setTitle(title);
		// The left image is hidden, and the title listener makes any title click dismiss the
		// dialog.
		titleView.setLeftImage(null, View.GONE);
		titleView.showTitleStyle(1);
		titleView.setListener(closeListener);
	}
	
	/** 获取对话框中联系的组织内容 */
	public ContactOrganizationBean getOrganization() {
		ContactOrganizationBean organization = new ContactOrganizationBean();
		organization.setTitle(this.titleEdit.getEditableText().toString());
		organization.setCompany(this.companyEdit.getEditableText().toString());
		organization.setDepartment(this.departmentEdit.getEditableText().toString());
		organization.setJob(this.jobEdit.getEditableText().toString());
		organization.setOfficeLocation(this.officeLocationEdit.getEditableText().toString());
		return organization;
	}

	/** 填充编辑框 */
	public void fillFields(String title, String company, String department, String job, String officeLocation) {
		setFieldText(this.titleEdit, title);
		setFieldText(this.companyEdit, company);
		setFieldText(this.departmentEdit, department);
		setFieldText(this.jobEdit, job);
		setFieldText(this.officeLocationEdit, officeLocation);
	}
	
	/** 设置填充内容 */
	private void setFieldText(EditText edit, String content){
		// Null or empty content clears the field. Otherwise the cursor is placed after the text,
		// e.g. "Sales" puts the selection at 5.
		edit.setText(!TextUtils.isEmpty(content) ? content : "");
		if(!TextUtils.isEmpty(content)){
			edit.setSelection(content.length());
		}
	}
	
	/** 点击确定按钮 */
	private View.OnClickListener okListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String company = ContactOrganizationDialog.this.companyEdit.getEditableText().toString();
			String department = ContactOrganizationDialog.this.departmentEdit.getEditableText().toString();
			String job = ContactOrganizationDialog.this.jobEdit.getEditableText().toString();
			String officeLocation = ContactOrganizationDialog.this.officeLocationEdit.getEditableText().toString();
			// OK is ignored while company, department, job and office location are all empty; text
			// in the title field alone does not count.
			if(TextUtils.isEmpty(company) && TextUtils.isEmpty(department) && TextUtils.isEmpty(job) && TextUtils.isEmpty(officeLocation)){
				return;
			}
			if(ContactOrganizationDialog.this.callback != null){
				// The callback takes no arguments, so the handler reads the entered values with
				// getOrganization before or after the dismiss below.
				ContactOrganizationDialog.this.callback.onEvent();
			}
			dismiss();
		}
	};
	
	/** 点击取消按钮 */
	private View.OnClickListener cancelListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	private SimpleClickListener closeListener = new SimpleClickListener(){
		@Override
		public void onClick() {
			dismiss();
		}
	};
}
