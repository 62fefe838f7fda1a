package com.mellenia.android.ui.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * 应用列表的刷新通知
 * 
 * start() 后, 有应用安装完成(PACKAGE_ADDED)时回调 onLoaded(包名), 应用被卸载(PACKAGE_REMOVED)时回调 onFailed(包名);
 * 列表据此更新"安装"按钮. stop() 停止
 */
public class ListLoader {

	/**
	 * 加载事件
	 */
	public interface Listener {
		void onLoaded(String value);

		void onFailed(String value);
	}

	private Context mContext = null;
	private Listener mListener = null;
	private boolean mStarted = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Uri data = intent.getData();
			String packageName = data != null ? data.getSchemeSpecificPart() : null;
			if (mListener == null) {
				return;
			}
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				mListener.onLoaded(packageName);
			} else {
				mListener.onFailed(packageName);
			}
		}
	};

	public ListLoader(Context context, Listener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * 开始
	 */
	public void start() {
		if (!mStarted) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			mContext.registerReceiver(mReceiver, filter);
			mStarted = true;
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		if (mStarted) {
			mContext.unregisterReceiver(mReceiver);
			mStarted = false;
		}
	}
}
