/*
 * Modal input dialog. onCreate inflates the layout, looks up the title, label, input field and two
 * buttons, wires the buttons, and shows the app name as the default title. setDialogTitle and
 * setContent use those views, so they only work after onCreate has run, which is why show() must
 * come first. OK runs the caller's EventCallback before dismissing, so getContent() called inside
 * the callback still reads the typed text. Cancel and the title bar's listener just dismiss.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * 输入对话框
 * 
 * 标题 + 标签 + 输入框, 确定时回调 EventCallback.onEvent(), 用 getContent() 取得输入内容
 * (先 show(), 再 setDialogTitle / setContent)
 */
public class InputDialog extends BaseResDialog {

	private HeadTitleView titleView = null;
	private TextView labelView = null;
	private EditText inputView = null;
	private Button okButton = null;
	private Button cancelButton = null;

	private EventCallback callback = null;

	public InputDialog(Context parent, EventCallback callback) {
		super(parent);
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWindow.setContentView(getResLayout("dialog_input"));

		titleView = (HeadTitleView) mWindow.findViewById(getResId("head_title_view"));
		labelView = (TextView) mWindow.findViewById(getResId("tv_input_label"));
		inputView = (EditText) mWindow.findViewById(getResId("et_input"));
		okButton = (Button) mWindow.findViewById(getResId("btnOK"));
		cancelButton = (Button) mWindow.findViewById(getResId("btnCancel"));

		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);

		setDialogTitle(getRString("app_name"));
	}

	/**
	 * 设置标题
	 */
	public void setDialogTitle(String title) {
		titleView.setTitle(title);
		titleView.setLeftImage(null, View.GONE);
		titleView.showTitleStyle(1);
		// The title bar's click listener closes the dialog just as the cancel button does.
		titleView.setListener(dismissListener);
	}

	/**
	 * 设置标签及默认内容(单行)
	 */
	public void setContent(String label, String value) {
		setContent(label, value, 1);
	}

	/**
	 * 设置标签及默认内容
	 * 
	 * @param lines 输入框行数
	 */
	public void setContent(String label, String value, int lines) {
		labelView.setText(label);
		// A lines value of 1, 0 or any negative number gives a single-line field; 3, for example,
		// turns single-line off and shows three lines.
		if (lines > 1) {
			inputView.setSingleLine(false);
			inputView.setLines(lines);
		} else {
			inputView.setSingleLine(true);
		}
		inputView.setText(value);
		// Puts the cursor after the default text; a null value skips this because calling length()
		// on it would throw.
		if (value != null) {
			inputView.setSelection(value.length());
		}
	}

	/**
	 * 取得输入内容
	 */
	public String getContent() {
		return inputView.getEditableText().toString();
	}

	/**
	 * 取消关闭窗口监听
	 */
	private SimpleClickListener dismissListener = new SimpleClickListener() {

		@Override
		public void onClick() {
			dismiss();
		}
	};

	/**
	 * 确定
	 */
	private DebouncedClickListener okClickListener = new DebouncedClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			// The constructor accepts a null callback; in that case OK only dismisses the dialog.
			if (callback != null) {
				callback.onEvent();
			}
			dismiss();
		}
	};

	/**
	 * 取消
	 */
	private DebouncedClickListener cancelClickListener = new DebouncedClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			dismiss();
		}
	};
}
