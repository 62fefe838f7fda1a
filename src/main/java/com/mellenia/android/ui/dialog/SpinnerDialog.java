/*
 * Shows a dialog in which the user picks an entry from a spinner. Entries flagged requiresInput
 * reveal a text field, which is pre-filled with the entry's stored text and may be limited to
 * digits, letters or both. onCreate must run before setup, setupWithSelection or getResult,
 * because those methods use the views that onCreate looks up. The items list is shared by the
 * adapter, the selection listener, the OK handler and getResult. Picking a different entry re-runs
 * updateInputVisibility, and OK closes the dialog only when any required input is present.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.ArrayList;

public class SpinnerDialog extends BaseResDialog {

	private HeadTitleView titleView = null;
	private TextView messageView = null;
	private Spinner spinner = null;
	private EditText inputView = null;
	private Button okButton = null;
	private Button cancelButton = null;
	
	/**
	 * Called only from the OK handler, after its checks pass. It may be null, in which case OK
	 * simply dismisses.
	 */
	private EventCallback callback = null;
	
	/**
	 * A null list makes the adapter report zero rows, and the input field stays hidden.
	 */
	private ArrayList<SpinnerItem> items = null;
	
	public SpinnerDialog(Context parent, EventCallback callback) {
		super(parent);
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWindow.setContentView(getResLayout("dialog_spinner"));
		
		titleView = mWindow.findViewById(getResId("head_title_view"));
		messageView = mWindow.findViewById(getResId("tv_spinner_msg"));
		spinner = mWindow.findViewById(getResId("spinner"));
		inputView = mWindow.findViewById(getResId("content"));
		okButton = mWindow.findViewById(getResId("btnOK"));
		cancelButton = mWindow.findViewById(getResId("btnCancel"));
		
		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		
		// The header starts with the app name as its title; calling initTitle again replaces it.
		initTitle(getRString("app_name"));
	}
	
	public void initTitle(String leftTitle) {
		titleView.setTitle(leftTitle);
		// The header's left image is hidden, and the header listener dismisses the dialog.
		titleView.setLeftImage(null, View.GONE);
		titleView.showTitleStyle(1);
		titleView.setListener(dismissListener);
	}
	
	public void setup(String message, String defValue, int mode, ArrayList<SpinnerItem> items) {
		// A selection of -1 means the spinner's own current position is kept.
		setupWithSelection(message, defValue, mode, items, -1);
	}
	
	public void setupWithSelection(String message, String defValue, int mode, ArrayList<SpinnerItem> items, int selection) {
		this.items = items;
		// A new adapter is set on each call, so the row count reflects the list just passed in.
		spinner.setAdapter(new SpinnerAdapter());
		spinner.setOnItemSelectedListener(selectionListener);
		
		if (selection != -1) {
			if (items!=null && items.size()>=selection) {
				spinner.setSelection(selection);
			}
		}
		
		// Called directly so the input field matches the selected item at once, without waiting
		// for a selection event.
		updateInputVisibility();
		
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		// defValue is only a hint and is never text, so getResult returns it only if the user
		// types it.
		if (!TextUtils.isEmpty(defValue)) {
			inputView.setHint(defValue);
		}
		
		// Each mode 1 to 3 replaces the field's filters with this single filter. Mode 1 allows
		// digits, mode 2 allows ASCII letters and mode 3 allows both. Any other mode does not call
		// setFilters.
		InputFilter[] filters = new InputFilter[1];
		switch (mode) {
		case 1: // 纯数字
			filters[0] = new AllowedCharsFilter("0123456789");
			inputView.setFilters(filters);
			break;
		case 2: // 字母
			filters[0] = new AllowedCharsFilter("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
			inputView.setFilters(filters);
			break;
		case 3: // 数字字母混合
			filters[0] = new AllowedCharsFilter("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
			inputView.setFilters(filters);
			break;
		default: // 默认不限制
			
			break;
		}
	}
	
	private void updateInputVisibility() {
		int position = spinner.getSelectedItemPosition();
		// For an item that needs input, its stored inputText is copied into the field with the
		// cursor at the end. For example, "42" gives a cursor position of 2. An empty inputText
		// leaves whatever the field already holds.
		if (items!=null && items.get(position).requiresInput) {
			inputView.setVisibility(View.VISIBLE);
			// 填入之前输入的内容
			String itemHit = items.get(position).inputText;
			if (!TextUtils.isEmpty(itemHit)) {
				inputView.setText(itemHit);
				inputView.setSelection(itemHit.length());
			}
		} else {
			inputView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * For an item that needs input, the result is the typed text; otherwise it is the item's
	 * label. With a null list, inputText stays null while selectedIndex still takes the spinner
	 * position.
	 */
	public SpinnerResult getResult() {
		SpinnerResult result = new SpinnerResult();
		int position = spinner.getSelectedItemPosition();
		if (items!=null && items.get(position).requiresInput) {
			result.inputText = inputView.getEditableText().toString();
		} else if (items!=null){
			result.inputText = items.get(position).label;
		}
		result.selectedIndex = position;
		return result;
	}
	
	/**
	 * Each typed character is kept only if indexOf finds it in allowedChars. For example, 'a' in
	 * mode 1 gives -1 and is dropped.
	 */
	public class AllowedCharsFilter extends LoginFilter.UsernameFilterGeneric {

        private String allowedChars;

        public AllowedCharsFilter(String allowedChars) {
            this.allowedChars = allowedChars;
        }

        @Override
        public boolean isAllowed(char c) {
            return allowedChars.indexOf(c) != -1;
        }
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
			int position = spinner.getSelectedItemPosition();
			// Does nothing when there is no list or the position lies past its end.
			if (items==null || items.size()<=position) {
				return;
			}
			
			SpinnerItem item = items.get(position);
			
			// 获取输入
			String text = inputView.getEditableText().toString();
			// 如果选择项需要输入，且用户没有输入值，不操作
			if (item.requiresInput && TextUtils.isEmpty(text)) {
				return;
			}
			if (callback != null) {
				callback.onEvent();
			}
			
			dismiss();
		}
	};
	
	public static class SpinnerItem {
		String label;
		boolean requiresInput;
		String inputText;
		
		/**
		 * This constructor leaves requiresInput false and inputText null, so the item's label is
		 * used as the result.
		 */
		public SpinnerItem(String label) {
			this.label = label;
		}
		
		public SpinnerItem(String label, boolean requiresInput, String inputText) {
			this.label = label;
			this.requiresInput = requiresInput;
			this.inputText = inputText;
		}
	}
	
	public static class SpinnerResult {
		public int selectedIndex;
		public String inputText;
	}
	
	/**
	 * 取消
	 */
	private DebouncedClickListener cancelClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			dismiss();
		}
	};
	
	private AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			updateInputVisibility();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing	
		}
	};
	
	private class SpinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items!=null? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpinnerItemHolder holder = null;
			// Rows are recycled: a new row is inflated with a holder stored in its tag, while a
			// reused row fetches the holder from its tag.
			if (convertView == null) {
				holder = new SpinnerItemHolder();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(MRes.getId(mContext, "layout", "list_item_spinner"), null);
				holder.textView = convertView.findViewById(MRes.getId(mContext, "id", "tv_line1"));
				convertView.setTag(holder);
			} else {
				holder = (SpinnerItemHolder) convertView.getTag();
			}
			SpinnerItem item = items.get(position);
			holder.textView.setText(item.label);
			
			return convertView;
		}
		
		private class SpinnerItemHolder {
			TextView textView;
		}
		
	}
}
