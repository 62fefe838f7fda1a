/*
 * Shows a small popup above a message view with a copy action. show measures the popup and places
 * it over the anchor. It then wires the copy view to put that message's body on the clipboard as
 * plain text and close. One PopupWindow, built in the constructor, is reused across calls.
 */
package com.mellenia.android.backup.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.MessageBean;

public class MessageCopyPopup {
	
	private Context mContext = null;
	
	private PopupWindow mPopupWindow = null;
	private View mContentView = null;
	
	private View mCopyView = null;
	
	private int mLastPosition = -1;
	
	public MessageCopyPopup(Context context) {
		this.mContext = context;

		int layoutId = MRes.getId(context, "layout", "pop_window_message");
		
		mContentView = LayoutInflater.from(context).inflate(layoutId, null);
		
		int contentViewId = MRes.getId(context, "id", "ll_copy");
		mCopyView = mContentView.findViewById(contentViewId);
		
		// The popup is not focusable; show makes it outside-touchable.
		mPopupWindow = new PopupWindow(mContentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
	}
	
	public void show(View anchor, int position, MessageBean message) {  
		int[] location = new int[2];  
		
		anchor.getLocationOnScreen(location);
		
		// An already-open popup is dismissed first when the position differs from mLastPosition.
		if (mLastPosition != position) {
			dismiss();
		}
		
        // Measuring with unspecified specs gives the popup's natural size before it is laid out,
        // which the placement below needs.
        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);  
        int popupWidth = mContentView.getMeasuredWidth();  
        int popupHeight = mContentView.getMeasuredHeight();  
        
        mPopupWindow.setOutsideTouchable(true);
        
        int initColPos = anchor.getWidth() / 4;
          
        // The popup is horizontally centred a quarter of the way across the anchor and sits just
        // above it. For example, with the anchor at (100, 500), width 400, and a 120x60 popup, x
        // is 100+100-60=140 and y is 500-60=440.
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, (location[0] + initColPos - popupWidth / 2), location[1] - popupHeight);
        
        // The message travels by tag, and the click listener is replaced on each show, so a copy
        // always reads the message from the latest show.
        mCopyView.setTag(message);
        mCopyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageBean bean = (MessageBean) v.getTag();
				
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setPrimaryClip(ClipData.newPlainText("text", bean.getBody()));
				
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
	}
	
	public void dismiss() {
		// Only dismisses when showing, so calling this repeatedly is harmless.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
