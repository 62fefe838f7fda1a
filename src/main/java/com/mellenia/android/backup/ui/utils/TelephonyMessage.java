/*
 * Helpers around the system default SMS app, used for backup and restore of messages. onShowDialog
 * shows a MessageDialog with a countdown; when its callback fires on API 19 or later, it asks the
 * system to make this app the default SMS app if it is not already. That request is started for
 * result under REQ_CODE_MESSAGE when the target package is this app's own. sBackupType is a public
 * mutable static that starts at TYPE_UNKNOWN, and no method here reads it.
 */
package com.mellenia.android.backup.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;

public class TelephonyMessage {
	
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_BACKUP = 1;
	public static final int TYPE_RESTORE = 2;
	public static int sBackupType = TYPE_UNKNOWN;
	/**
	 * Request code used when this app asks to become the default, so the calling Activity can
	 * recognize the reply in onActivityResult.
	 */
	public static final int REQ_CODE_MESSAGE = 0xFE;
	
	public static boolean isKitKat() {
		
		// API level 19 (KitKat) is where the default-SMS calls used here exist; onShowDialog
		// checks it before making its request.
		return (Build.VERSION.SDK_INT >= 19);
	}
	
	public static String getDefaultSmsPackage(final Context context) {
		
		return Telephony.Sms.getDefaultSmsPackage(context);
	}
	
	public static boolean isDefaultSmsPackage(final Context context) {
		
		String packageName = context.getPackageName();
		
		String defPackage = Telephony.Sms.getDefaultSmsPackage(context);

		// If no default package is reported (null), equals returns false.
		return packageName.equals(defPackage);
	}
	
	public static void onStartDefaultSmsPackageActivity(final Activity activity) {
		
		// A null or finishing activity is ignored. The change request is made only when this app
		// is not already the default, and it passes this app's own package.
		if (activity != null && !activity.isFinishing()) {
			
			String packageName = activity.getPackageName();
			
			String defPackage = Telephony.Sms.getDefaultSmsPackage(activity);

			if (!packageName.equals(defPackage)) {
				
				onStartDefaultSmsPackageActivity(activity, packageName);
			}
		}
	}
	
	public static void onStartDefaultSmsPackageActivity(final Activity activity, final String packageName) {
		
		if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(packageName)) {
			
			String packageNameTemp = activity.getPackageName();
			
			Intent intent =
					new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
					packageName);
			// For this app's own package the result is awaited under REQ_CODE_MESSAGE; for any
			// other package the change screen is only launched.
			if (packageName.equalsIgnoreCase(packageNameTemp)) {
				
				activity.startActivityForResult(intent, REQ_CODE_MESSAGE);
			} else {
				
				activity.startActivity(intent);
			}
		}
	}
	
	public static void onShowDialog(final Activity activity, final String message) {
		
		if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(message)) {
			
			MessageDialog dialog = new MessageDialog(activity, new EventCallback() {
				
				@Override
				public void onEvent() {
					
					// Below API 19 the dialog callback does nothing.
					if (isKitKat()) {
						
						onStartDefaultSmsPackageActivity(activity);
					}
				}
			});

			dialog.setCountdown(5, 0);
			dialog.show();
			dialog.setMessageText(message);
		}
	}
}
