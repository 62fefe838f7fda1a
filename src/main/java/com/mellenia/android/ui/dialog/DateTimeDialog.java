/*
 * Shows a full-screen date picker dialog with a title bar and OK and Cancel buttons, and converts
 * between separator-delimited date text and the picker. onCreate binds the views, so setTitle,
 * setDate and getDate need it to have run first. OK calls the EventCallback and then dismisses,
 * while Cancel and the title's back action only dismiss. The callback gets no arguments, so the
 * picked value has to be read through getDate.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.Calendar;

public class DateTimeDialog extends BaseResDialog {
	
	/**
	 * member
	 */
	private HeadTitleView mTitleView = null;
	private DatePicker mDatePcker = null;
	private Button     mOK = null;
	private Button     mCancel = null;
	private EventCallback mListener = null;
	
	/**
	 * 
	 * @param context
	 * @param listener
	 */
	public DateTimeDialog(Context context, EventCallback listener) {
		// constructor
		super(context);

		mListener = listener;
	}
	
	// to create the instance of my dialog
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// this code will make the dialog covering full screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// attach dialog points to layout which is customized.		
		Window dialogWindow = getWindow();
		dialogWindow.setContentView(getResLayout("dialog_datetime"));

		// Views are looked up by resource name through the base class; every later method uses
		// these fields, which stay null until here.
		mTitleView = (HeadTitleView)dialogWindow.findViewById(getResId("head_title_view"));
		mDatePcker = (DatePicker)dialogWindow.findViewById(getResId("date_picker"));
		mOK = (Button)dialogWindow.findViewById(getResId("btnOK"));
		mCancel = (Button)dialogWindow.findViewById(getResId("btnCancel"));
		
		// set listener
		mOK.setOnClickListener(mOkListener);
		mCancel.setOnClickListener(mCancelListener);
		
		/** title */
		setTitle(getRString("app_name"));
	}
	public void setTitle(String title) {
		mTitleView.setTitle(title);
		mTitleView.setButtonLeft(null, View.GONE);
		mTitleView.showTitleStyle(1);
		mTitleView.setListener(mBackListener);
	}
	
	public void setBtnOK(int vis) {
		if(mOK != null) {
			// The wrapping container and the button get the same visibility, so View.GONE removes
			// the whole slot; before onCreate mOK is null and nothing happens.
			findViewById(getResId("ll_ok")).setVisibility(vis);
			mOK.setVisibility(vis);
		}
	}
	
	public void setBtnCancel(int vis) {
		if(mCancel != null) {
			findViewById(getResId("ll_cancel")).setVisibility(vis);
			mCancel.setVisibility(vis);
		}
	}
	
	/**
	 * Falls back to the current date when the value can't be split into three parts.
	 * @param date
	 * @param chars separator, "-" when empty
	 */
	public void setDate(String date, String chars) {
		int nYear = -1;
    	int nMonth = -1;
    	int nDay = -1;
    	
    	if(!TextUtils.isEmpty(date)) {
        	chars = (TextUtils.isEmpty(chars)) ? "-" : chars;
        	// split treats the separator as a regular expression; a non-numeric part makes
        	// Integer.valueOf throw NumberFormatException, and parts past the third are ignored.
        	String[] times = date.split(chars);
        	
        	if(times != null && times.length >= 3) {
        		nYear = Integer.valueOf(times[0]);
        		nMonth = Integer.valueOf(times[1]);
        		// The text month is one-based but DatePicker's is zero-based, so 3 becomes 2; a
        		// text month of 0 becomes -1 and triggers the fallback below.
        		nMonth --;
        		nDay = Integer.valueOf(times[2]);
        	}
		}
		
		// -1 marks an unset field; if any one is -1, all three are replaced with the current date,
		// so parsed and current values are never mixed.
		if(nYear == -1 || nMonth == -1 || nDay == -1) {
			Calendar c = Calendar.getInstance();
		    c.setTimeInMillis(System.currentTimeMillis());
		    int nCurrYear = c.get(Calendar.YEAR);
		    int nCurrMonth = c.get(Calendar.MONTH);
		    int nCurrDay = c.get(Calendar.DAY_OF_MONTH);
		    
		    nYear = nCurrYear;
		    nMonth = nCurrMonth;
		    nDay = nCurrDay;
		}
		
		mDatePcker.updateDate(nYear, nMonth, nDay);
	}
	
	/**
	 * 
	 * @param chars separator
	 * @return the picked date
	 */
	public String getDate(String chars) {
		if(chars == null) {
			chars = "";
		}
		// Adds 1 to make the month one-based again and pads to 4, 2 and 2 digits; with "/" a year
		// of 987, month index 0 and day 5 give "0987/01/05", and a null separator packs the digits
		// together.
		String date = String.format("%04d%s%02d%s%02d", 
				mDatePcker.getYear(), chars, mDatePcker.getMonth() + 1, chars, 
				mDatePcker.getDayOfMonth());
		
		return date;
	}
	
	/**
	 * back
	 */
	private SimpleClickListener mBackListener = new SimpleClickListener() {
		@Override
		public void onClick() {
			dismiss();
		}
	};
	
	/**
	 * ok
	 */
	private View.OnClickListener mOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			
			if(mListener != null) {
				mListener.onEvent();
			}
			
			dismiss();
		}
	};
	
	/**
	 * cancel
	 */
	private View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismiss();
		}
	};
}
