package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.MRes;

/**
 * Toast whose text is shown through the dialog_xtoast layout with its icon hidden; repeat calls
 * close together are throttled through the shared mOldTime.
 */
public class XToast extends Toast {
	
	public static final int SEC_1 		= 1;
	public static final int SEC_2 		= 2;
	public static final int SEC_3 		= 3;
	public static final int SEC_4 		= 4;
	public static final int SEC_5 		= 5;
	
	private static final int SHOW_SECOND = 1;
	
	public static long mOldTime = 0;
	public static long mNewTime = 0;
	
	/**
	 * Constructs an empty Toast object.
	 * @param context The context to use.  Usually your {@link android.app.Application}
	 *                or {@link android.app.Activity} object.
	 */
	public XToast(Context context) {
		super(context);
	}
	
	/**
	 * Make a toast that contains a text view.
	 *
	 * @param context  The context to use.  Usually your {@link android.app.Application}
	 *                 or {@link android.app.Activity} object.
	 * @param resId    The resource id of the string resource to use.  Can be formatted text.
	 * @param duration How long to display the message.
	 * @return
	 */
	public static XToast show(Context context, int resId,
			int duration) {
		
		XToast toast = null;
		
		// A null context yields null rather than a toast.
		if (context != null) {
			
			String text = context.getString(resId);
			
			toast = XToast.show(context, text, duration);
		}
		
		return toast;
	}
	
	/**
	 * Make a toast that contains a text view.
	 *
	 * @param context  The context to use.  Usually your {@link android.app.Application}
	 *                 or {@link android.app.Activity} object.
	 * @param text     The text to show.  Can be formatted text.
	 * @param duration How long to display the message.
	 * @return
	 */
	public static XToast show(Context context, String text,
			int duration) {
		
		XToast toast = null;
		
		// Returns null for a null context or empty text.
		if (context != null && !TextUtils.isEmpty(text)) {
			
			// The caller's value goes to setDuration; the remapped one only sets the throttle
			// window.
			final int toastDuration = duration;
			
			// 1 becomes 4 and 0 becomes 2; any other value is kept.
			if (duration == SHOW_SECOND) {
				duration = SEC_4;
			} else if (duration == 0) {
				duration = SEC_2;
			}
			
			mNewTime = System.currentTimeMillis();
			
			toast = new XToast(context);
			
			LayoutInflater inflater = (LayoutInflater) 
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View toastView = inflater.inflate(MRes.getId(context, "layout", "dialog_xtoast"), null);
			
			// At 1000 with duration 1, mOldTime becomes 1004; an earlier call returns a toast with
			// no view and never shown.
			if (mNewTime >= mOldTime) {
				
				mOldTime = mNewTime + duration;
				
				View ivIcon = toastView.findViewById(MRes.getId(context, "id", "iv_icon"));
				ivIcon.setVisibility(View.GONE);
				
				TextView tvMessage = (TextView) toastView.findViewById(MRes.getId(context, "id", "tv_message"));

				tvMessage.setText(text);
				
				toast.setView(toastView);
				
				toast.setDuration(toastDuration);
				
				toast.show();
			}
		}
		
		return toast;
	}
}
