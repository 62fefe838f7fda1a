/*
 * Link movement method that hands touches to the standard one; if that throws, the exception is
 * dropped and the event is still reported as handled.
 */
package com.mellenia.android.ui.view;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class HLinkMovementMethod extends LinkMovementMethod {
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		boolean result = true;
		try {
			result = super.onTouchEvent(widget, buffer, event);
		} catch (Exception exp) {
		}
		return result;
	}
}
