/*
 * A full-screen, title-less dialog for editing a contact's phonetic family and given names. The
 * views exist only after onCreate, so fillNames and getStructuredName must be called after the
 * dialog has been shown. A caller fills the names, waits for the EventCallback that OK fires, and
 * then reads a new ContactStructuredNameBean from the current text. The cancel button and the
 * title bar dismiss the dialog without firing the callback.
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

import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.HeadTitleView;

/** 更新联系人名字对话框 */
public class ContactStructuredNameDialog extends BaseResDialog {
	private HeadTitleView titleView = null;
	private EditText familyNameEdit = null;
	private EditText givenNameEdit = null;
	private Button okButton = null;
	private Button cancelButton = null;
	/**
	 * May be null, in which case OK only dismisses the dialog.
	 */
	private EventCallback callback = null;
	
	public ContactStructuredNameDialog(Context context, EventCallback callback) {
		super(context);
		this.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title-less feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Window window = getWindow();
		window.setContentView(getResLayout("dialog_contact_structured_name"));
		
		titleView = (HeadTitleView)window.findViewById(getResId("head_title_view"));
		familyNameEdit = (EditText)window.findViewById(getResId("family_name"));
		givenNameEdit = (EditText)window.findViewById(getResId("given_name"));
		okButton = (Button)window.findViewById(getResId("btnOK"));
		cancelButton = (Button)window.findViewById(getResId("btnCancel"));
		
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	
		// The default title is the app name; setDialogTitle can replace it later.
		setDialogTitle(getRString("app_name"));
	}
	
	/** 设置标题和按钮 */
	public void setDialogTitle(String title){
		titleView.setTitle(title);
		titleView.setLeftImage(null, View.GONE);
		titleView.showTitleStyle(1);
		// Any click on the title bar dismisses the dialog, like cancel.
		titleView.setListener(closeListener);
	}
	
	/** 获取对话框中联系人的名字拼音内容 */
	public ContactStructuredNameBean getStructuredName() {
		ContactStructuredNameBean name = new ContactStructuredNameBean();
		// The two fields are stored as the phonetic family and given names, not as display names.
		name.setPhoneticFamilyName(this.familyNameEdit.getEditableText().toString());
		name.setPhoneticGivenName(this.givenNameEdit.getEditableText().toString());
		return name;
	}

	/** 填充编辑框 */
	public void fillNames(String familyName, String givenName) {
		setFieldText(this.familyNameEdit, familyName);
		setFieldText(this.givenNameEdit, givenName);
		if(!TextUtils.isEmpty(familyName)){
			familyNameEdit.setSelection(familyName.length());
		}
	}
	
	/** 设置填充内容 */
	private void setFieldText(EditText edit, String content){
		// Null or empty content clears the field; otherwise the cursor goes after the text, e.g.
		// "Li" puts the selection at 2.
		edit.setText(!TextUtils.isEmpty(content) ? content : "");
		if(!TextUtils.isEmpty(content)){
			edit.setSelection(content.length());
		}
	}
	
	/** 点击确定按钮 */
	private View.OnClickListener okListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String familyName = ContactStructuredNameDialog.this.familyNameEdit.getEditableText().toString();
			String givenName = ContactStructuredNameDialog.this.givenNameEdit.getEditableText().toString();
			// OK is ignored while both names are empty, so the dialog stays open with no callback;
			// one filled name is enough.
			if(TextUtils.isEmpty(familyName) && TextUtils.isEmpty(givenName)){
				return;
			}
			if(ContactStructuredNameDialog.this.callback != null){
				// The callback carries no data; the handler reads the names through
				// getStructuredName.
				ContactStructuredNameDialog.this.callback.onEvent();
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
