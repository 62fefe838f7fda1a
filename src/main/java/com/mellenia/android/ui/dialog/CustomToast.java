/*
 * Shows a toast built from the dialog_xtoast layout, with the icon hidden and the given text,
 * resolving resource ids by name through MRes. The string-resource entry points resolve the text
 * and pass it to the String overload. That overload converts the duration and uses the two shared
 * static timestamps to skip showing while the previous toast's window is still open. A CustomToast
 * comes back whenever the context and text are present, even if it was not shown; otherwise null.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.MRes;

/**
 * 自定义Toast
 */
public class CustomToast extends Toast {
	
	/**
	 * Shared across all calls: a new toast is shown only once its creation time has reached this
	 * value.
	 */
	public static long expiresAt = 0;
	public static long lastShownAt = 0;
	
	public CustomToast(Context context) {
		super(context);
	}
	
	public static CustomToast showToastRes(Context context, int titleRes, int duration) {
		CustomToast toast = null;
		if (context != null) {
			String title = context.getString(titleRes);
			toast = showToastDuration(context, title, duration);
		}
		return toast;
	}

	/**
	 * 显示字符串资源, 同 showToastRes
	 */
	public static CustomToast showToastDuration(Context context, int titleRes, int duration) {
		return showToastRes(context, titleRes, duration);
	}

	public static CustomToast showToast(Context context, String text) {
		// Passes 2, which matches neither Toast constant, so 2 goes unchanged both to setDuration
		// and to the expiry offset.
		return showToastDuration(context, text, 2);
	}
	
	public static CustomToast showToastDuration(Context context, String text, int duration) {
		CustomToast toast = null;
		if (context != null && !TextUtils.isEmpty(text)) {
			// toastDuration keeps the caller's value for setDuration, while duration is rewritten
			// for the expiry: LENGTH_LONG becomes 4, LENGTH_SHORT becomes 2, and other values pass
			// through.
			int toastDuration = duration;
			if (duration == Toast.LENGTH_LONG) {
				duration = 4;
			} else if(duration == Toast.LENGTH_SHORT) {
				duration = 2;
			}
			
			lastShownAt = System.currentTimeMillis();
			
			toast = new CustomToast(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View content = inflater.inflate(MRes.getId(context, "layout", "dialog_xtoast"), null);
			// Example: a LENGTH_LONG call at time T sets expiresAt to T + 4; a call before that
			// time still builds and returns a toast but never shows it.
			if (lastShownAt >= expiresAt) {
				expiresAt = lastShownAt + duration;
				// 设置图标
				View icon = content.findViewById(MRes.getId(context, "id", "iv_icon"));
				icon.setVisibility(View.GONE);
				// 设置信息
				TextView message = (TextView) content.findViewById(MRes.getId(context, "id", "tv_message"));
				message.setText(text);
				
				toast.setView(content); 
				toast.setDuration(toastDuration);
				toast.show();
			}
		}
		return toast;
	}
}
