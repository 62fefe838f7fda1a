/*
 * Search box that runs a search from the search icon, the keyboard search action, or on its own
 * once typing pauses. Each text change restarts a countdown run by mHandler, one message per
 * second. The countdown shows the remaining seconds in a colored badge and, at zero, calls the
 * same search click handler. mContent holds the last text the watcher saw, so only real changes
 * restart the countdown. The search and close handlers hide the badge and drop pending messages.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchHeaderView extends BaseResLinearLayout {
	
	public interface SearchListener {
		public void onSearch(String content);
	}
	
	/**
	 * Badge colors by seconds left: index 0 for 1, index 1 for 2, and index 2 for 3 or more.
	 */
	private static int[] COLOR	= new int[]{Color.RED, 0xFFFFFF00, 0xFF22BD7A};
	
	private EditText mContentView	= null;
	private ImageView mSearchView	= null;
	private ImageView mCloseView	= null;
	private View mNumberLayout		= null;
	private TextView mNumberView		= null;
	
	private String mContent			= "";
	
	private SearchListener mListener	= null;
	
	private TextView.OnEditorActionListener mActionListener	= new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEARCH) {
				mSearchListener.onClick(v);
			}
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs.
			return false;
		}
	};
	
	private OnClickListener mSearchListener	= new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mListener != null) {
				String content	= mContentView.getText().toString();
				if(!TextUtils.isEmpty(content)) {
					content	= content.trim();
					// Written back only when trimming changed it, with the cursor at the end. That
					// write fires the watcher and starts a countdown, which the removeMessages
					// below cancels.
					if(!content.equals(mContentView.getText().toString())) {
						mContentView.setText(content);
						mContentView.setSelection(content.length());
					}
				}
				// With no listener the text is not trimmed, but the badge and countdown are still
				// cleared.
				mListener.onSearch(content);
			}
			mContent	= getSearchText();
			mNumberLayout.setVisibility(View.GONE);
			mHandler.removeMessages(MSG_SEARCH);
		}
	};

	private OnClickListener mCloseListener	= new OnClickListener() {
		@Override
		public void onClick(View v) {
			String keyword	= mContentView.getText().toString();
			if(!TextUtils.isEmpty(keyword)) {
				mContentView.setText("");
				if(mListener != null) {
					// Null tells the listener the query was cleared; nothing is sent if the box
					// was already empty.
					mListener.onSearch(null);
				}
			}
			mContent		= keyword;
			mNumberLayout.setVisibility(View.GONE);
			mHandler.removeMessages(MSG_SEARCH);
		}
	};
	
	private TextWatcher mInputWatcher	= new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(!mContent.equals(s.toString())) {
				mContent			= s.toString();
				// Starts at 5: the handler shows 5, 4 and 3 in COLOR[2], 2 in COLOR[1] and 1 in
				// COLOR[0], then searches about six seconds after the last edit.
				sendMessageDelay(MAX_WAIT_SECOND);
			}
		}
	};
	
	private static final int MAX_WAIT_SECOND	= 5;
	
	private static final int MSG_SEARCH	= 0;
	
	/**
	 * Bound to the looper of the thread that builds the view, so the countdown messages run on
	 * that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_SEARCH:
				int times	= (Integer)msg.obj;
				if(times > 0) {
					mNumberLayout.setVisibility(View.VISIBLE);
					mNumberView.setText(String.valueOf(times));
					if(times >= 3) {
						mNumberView.setTextColor(COLOR[2]);
					} else {
						mNumberView.setTextColor(COLOR[times - 1]);
					}
					sendMessageDelay(times - 1);
				} else {
					if(mSearchListener != null) {
						mSearchListener.onClick(mSearchView);
					}
				}
				break;
			}
		};
	};
	
	private void sendMessageDelay(int secs) {
		// Removing first keeps only one countdown pending, so each edit restarts it rather than
		// adding a second one.
		mHandler.removeMessages(MSG_SEARCH);
		Message msg = mHandler.obtainMessage(MSG_SEARCH);
		msg.obj		= secs;
		mHandler.sendMessageDelayed(msg, 1000);
	}
	
	public SearchHeaderView(Context context) {
		super(context);
		initView();
	}
	
	public SearchHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public SearchHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
    public void initView(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(getResLayout("view_search_header"), null);
        LinearLayout.LayoutParams lp	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(view, lp);
        
        mContentView	= (EditText) getRView(view, "et_search");
        mSearchView		= (ImageView) getRView(view, "iv_search");
        mCloseView		= (ImageView) getRView(view, "iv_close");
        mNumberLayout	= getRView(view, "ll_number");
        mNumberView		= (TextView) getRView(view, "tv_number");
        
        mContentView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
        
        mContentView.addTextChangedListener(mInputWatcher);
        mSearchView.setOnClickListener(mSearchListener);
        mCloseView.setOnClickListener(mCloseListener);
        mContentView.setOnEditorActionListener(mActionListener);
    }

    public void destoryView() {
    	mContentView.setText("");
    	// Clearing the text fires the watcher and schedules a countdown, so messages are removed
    	// after the clear, not before.
    	mHandler.removeMessages(MSG_SEARCH);
    }
    
    public void setListener(SearchListener listener){
    	mListener	= listener;
    }
    
    public String getSearchText() {
    	return mContentView.getText().toString();
    }
    
    public void setHintText(String text) {
    	// Null is ignored, and the current hint is kept.
    	if(text != null) {
    		mContentView.setHint(text);
    	}
    }
    
    public void setHintText(SpannableString text) {
    	if(text != null) {
    		mContentView.setHint(text);
    	}
    }
}
