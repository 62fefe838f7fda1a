/*
 * Handles uncaught exceptions by logging the crash with the package and thread name, then passing
 * it on. The handler it passes to is whatever default handler existed when the singleton was
 * built. So the first getInstance call must come before this instance is installed as the default.
 */
package com.android.exception;

import android.content.Context;
import android.util.Log;

/**
 * <p>Description: 程序崩溃（未捕获异常）处理：记录异常堆栈后交给系统默认的处理器</p>
 */
public class AppException implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "AppException";

	private static AppException mInstance = null;

	private Context mContext = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	private AppException(Context context) {
		mContext = context.getApplicationContext();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 取得处理器（单例），创建时记下当前系统默认的处理器
	 * @param context 上下文
	 */
	public static synchronized Thread.UncaughtExceptionHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppException(context);
		}
		return mInstance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaughtException() in " + mContext.getPackageName() + ", thread " + thread.getName(), ex);
		if (mDefaultHandler != null && mDefaultHandler != this) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
