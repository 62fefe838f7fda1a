/*
 * Request callback that adapts HTTP results for a HttpResultListener. It can keep a loading dialog
 * up from start to result. It checks each body with BaseParseAPI and writes successful fresh
 * responses to the local API cache. Unsuccessful bodies are routed to the failure path with code
 * 0. On failure it may toast the error, and for code 2100 it clears the session and asks
 * CoreService to log in again. The two objects given to the constructor go to super and come back
 * to the listener through getParam1 and getParam2.
 */
package com.mellenia.android.base;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.module.log.Logger;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.core.service.CoreService;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.dialog.LoadingDialog;

public class CommonHttpHandler extends RequestCallBack {
	/******************************************************************************************************
	 * Variables
	 ******************************************************************************************************/
	private Context				mContext	= null;
	/**
	 * With a null listener, results are dropped, and so are the failure toast and re-login,
	 * because both sit inside the listener check.
	 */
	private HttpResultListener	mListener	= null;
	/**
	 * Defaults to true, so only the longer constructors can silence the error toast.
	 */
	private boolean				mToast		= true;
	/**
	 * Defaults to false, so the first two constructors never show a dialog.
	 */
	private boolean				mShowDialog	= false;
	private LoadingDialog		mDialog		= null;

	/******************************************************************************************************
	 * Constructors
	 ******************************************************************************************************/
	public CommonHttpHandler(Context context, Object obj1, Object obj2, HttpResultListener listener) {
		super(obj1, obj2);

		mContext	= context;
		mListener	= listener;
	}
	
	public CommonHttpHandler(Context context, boolean toast, Object obj1, Object obj2, HttpResultListener listener) {
		super(obj1, obj2);

		mContext	= context;
		mToast		= toast;
		mListener	= listener;
	}
	
	/**
	 * Shows the dialog right away; onStart later calls show again on the same instance.
	 */
	public CommonHttpHandler(Context context, boolean toast, boolean showDialog, Object obj1, Object obj2, HttpResultListener listener) {
		super(obj1, obj2);

		mContext	= context;
		mToast		= toast;
		mShowDialog	= showDialog;
		mListener	= listener;
		
		onDialogShow();
	}

	/******************************************************************************************************
	 * Custom functions - public
	 ******************************************************************************************************/
	public void setSuccessLinstener(HttpResultListener listener) {
		// Replaces the listener; passing null stops all listener callbacks and failure side
		// effects.
		mListener = listener;
	}

	/******************************************************************************************************
	 * Override functions - public - http Listener
	 ******************************************************************************************************/
	@Override
	public void onStart() {
		onDialogShow();
	}

	@Override
	public void onLoading(long count, long current) {
	}

	@Override
	public void onSuccess(boolean cache, String result) {
		onDialogHide();

		if (BaseParseAPI.isSuccResult(result)) {
			// Only network responses are cached, and results served from cache are not written
			// back.
			if (!cache && isLocalCache()) {
				HttpFileCacheWork.setAPILocalCache(getLocalCacheUrl(), result);
			}

			if (mListener != null) mListener.onHttpSuccess(getParam1(), getParam2(), result);
		} else {
			// A non-success body is reported as code 0 with the whole body as the message, so it
			// triggers neither the toast nor re-login.
			onFailure(null, 0, result);
		}
	}

	@Override
	public void onFailure(Throwable t, int code, String msg) {
		Logger.v(this, String.format("onFailure(), %d, %s", code, msg));
		onDialogHide();

		if (mListener != null) {
			mListener.onHttpFailed(getParam1(), getParam2(), code, msg);

			// Toasts only for codes above 507. For example, 508 shows a toast, while 500 and the 0
			// from onSuccess do not.
			if (mContext != null && mToast && code > 507) {
				CustomToast.showToastDuration(mContext, BaseHttpAPI.getHttpError(mContext, code), Toast.LENGTH_LONG);
			}

			// Session no longer valid: clear it and ask the core service to log in again
			if (mContext != null && code == 2100) {
				MelleniaAPI.setSessionId(null);
				Intent intent = new Intent(mContext, CoreService.class);
				intent.setAction("com.mellenia.android.core.userlogin.action");
				mContext.startService(intent);
			}
		}
	}
	
	/******************************************************************************************************
	 * Custom functions - private
	 ******************************************************************************************************/
	private void onDialogShow() {
		// Any exception while building or showing the dialog is printed and swallowed, so the
		// request callback goes on.
		try {
			if (mContext != null && mShowDialog) {
				if (mDialog == null) {
					mDialog = new LoadingDialog(mContext);
				}

				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reference is cleared even if dismiss throws, so the next show builds a fresh dialog.
	 */
	private void onDialogHide() {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Destory dialog.
		mDialog = null;
	}
	
	/******************************************************************************************************
	 * Inner classes
	 ******************************************************************************************************/
	public interface HttpResultListener {
		/**
		 * obj1 and obj2 are the two objects given to the constructor, returned unchanged.
		 */
		public void onHttpSuccess(Object obj1, Object obj2, String result);
		public void onHttpFailed(Object obj1, Object obj2, int code, String msg);
	}
}
