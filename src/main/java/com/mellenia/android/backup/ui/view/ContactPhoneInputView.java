/*
 * Provides a phone-number entry field with an OK button and forwards its input to one registered
 * listener. Every edit reports the field's whole current text through onInputChanged. A button
 * click calls onConfirm, but only when the text is non-empty. The constructor inflates the layout
 * and wires both handlers, so setListener may be called later; both handlers skip the call while
 * the listener is null.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenia.android.ui.view.BaseResLinearLayout;

public class ContactPhoneInputView extends BaseResLinearLayout {
	private EditText phoneInput = null;
	private TextView okButton = null;
	
	private ContactPhoneInputListener listener = null;
	
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String text = phoneInput.getText().toString();
			// Empty text is dropped, so onConfirm never receives an empty string, and a click
			// before a listener is set does nothing.
			if (!TextUtils.isEmpty(text) && listener != null) {
				listener.onConfirm(text);
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Reports the full text after each change rather than the changed range, so typing "5"
			// after "12" reports "125".
			String val = s.toString();
			if (listener != null) {
				listener.onInputChanged(val);
			}
		}

	};
	
	public ContactPhoneInputView(Context context) {
		super(context);
		initView();
	}
	
	public void initView() {
		final View editLayout = getRLayout("view_input_contact_phone");
        addView(editLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        phoneInput = (EditText) getRView("et_content");
        okButton   = (TextView) getRView("btn_ok");
        phoneInput.addTextChangedListener(textWatcher);
        okButton.setOnClickListener(okClickListener);
	}
	
	public void setListener(ContactPhoneInputListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Both callbacks receive the field's complete text as a String.
	 */
	public interface ContactPhoneInputListener {
		public void onInputChanged(String input);
		public void onConfirm(String input);
	}
}
