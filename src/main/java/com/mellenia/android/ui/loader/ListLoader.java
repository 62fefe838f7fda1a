/*
 * Turns PackageReceiver events into the list's Listener calls: an installed package comes through
 * onLoaded and a removed one through onFailed, each with its package name. start and stop just
 * register and unregister the receiver, which ignores repeated calls, so calling either twice does
 * no harm.
 */
package com.mellenia.android.ui.loader;

import android.content.Context;

import com.mellenia.android.ui.receiver.PackageReceiver;

/**
 * 应用列表的刷新通知
 * 
 * start() 后, 有应用安装完成(PACKAGE_ADDED)时回调 onLoaded(包名), 应用被卸载(PACKAGE_REMOVED)时回调 onFailed(包名);
 * 列表据此更新"安装"按钮. stop() 停止. 监听由 PackageReceiver 完成
 */
public class ListLoader {

	/**
	 * 加载事件
	 */
	public interface Listener {
		void onLoaded(String value);

		void onFailed(String value);
	}

	private PackageReceiver mReceiver = null;

	public ListLoader(Context context, final Listener listener) {
		mReceiver = new PackageReceiver(context, new PackageReceiver.PackageListener() {
			@Override
			public void onPackageAdded(String packageName) {
				listener.onLoaded(packageName);
			}

			@Override
			public void onPackageRemoved(String packageName) {
				listener.onFailed(packageName);
			}
		});
	}

	/**
	 * 开始
	 */
	public void start() {
		mReceiver.register();
	}

	/**
	 * 停止
	 */
	public void stop() {
		mReceiver.unregister();
	}
}
