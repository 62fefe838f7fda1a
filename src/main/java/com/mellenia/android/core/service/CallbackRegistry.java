package com.mellenia.android.core.service;

import java.util.ArrayList;
import java.util.List;

/**
 * CoreCallBack登记表(类似RemoteCallbackList, 本进程内使用).
 * 
 */
public class CallbackRegistry {

	private final List<CoreCallBack> mCallbacks = new ArrayList<CoreCallBack>();

	/**
	 * 登记回调
	 * @param callback 回调
	 * @return true: 登记成功, false: 已登记过
	 */
	public boolean register(CoreCallBack callback) {
		synchronized (mCallbacks) {
			if (mCallbacks.contains(callback)) {
				return false;
			}
			return mCallbacks.add(callback);
		}
	}

	/**
	 * 注销回调
	 * @param callback 回调
	 * @return true: 注销成功, false: 未登记
	 */
	public boolean unregister(CoreCallBack callback) {
		synchronized (mCallbacks) {
			return mCallbacks.remove(callback);
		}
	}

}
