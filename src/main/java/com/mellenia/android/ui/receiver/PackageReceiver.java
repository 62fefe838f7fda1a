/*
 * Broadcast receiver that passes the name of each added or removed package to a PackageListener.
 * register builds a filter for both actions and records the registration in mRegistered. A second
 * register, or an unregister with no register before it, therefore does nothing. Intents with any
 * other action are ignored in onReceive.
 */
package com.mellenia.android.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * 应用安装/卸载监听
 * 
 * register() 后接收系统的 PACKAGE_ADDED / PACKAGE_REMOVED 广播, unregister() 停止
 */
public class PackageReceiver extends BroadcastReceiver {

	/**
	 * 应用安装/卸载回调(参数为包名)
	 */
	public interface PackageListener {
		void onPackageRemoved(String packageName);

		void onPackageAdded(String packageName);
	}

	private Context mContext = null;
	private PackageListener mListener = null;
	private boolean mRegistered = false;

	public PackageReceiver(Context context, PackageListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * 开始监听
	 */
	public void register() {
		if (!mRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// These broadcasts carry a package: Uri as data, and a filter with actions but no data
			// scheme does not match intents that carry data.
			filter.addDataScheme("package");
			mContext.registerReceiver(this, filter);
			mRegistered = true;
		}
	}

	/**
	 * 停止监听
	 */
	public void unregister() {
		if (mRegistered) {
			mContext.unregisterReceiver(this);
			mRegistered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		// For package:com.example.app the scheme-specific part is com.example.app; a broadcast
		// without data passes null to the listener.
		String packageName = data != null ? data.getSchemeSpecificPart() : null;
		if (mListener == null) {
			return;
		}
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			mListener.onPackageAdded(packageName);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			mListener.onPackageRemoved(packageName);
		}
	}
}
