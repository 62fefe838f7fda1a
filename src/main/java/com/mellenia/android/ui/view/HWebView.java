/*
 * WebView with JavaScript on and software rendering that copies the logged-in user's session id
 * into a cookie before each load, and retries a load that stalls. Each page start arms an 8-second
 * timer message. A page finish or error cancels that timer and notifies the listener. If the timer
 * fires while progress is below 100, the last request is stopped and sent again, as a GET or a
 * POST to match how it was first made. Call onDestory when finished, to drop pending retries and
 * web storage.
 */
package com.mellenia.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.module.log.Logger;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;

@SuppressLint("SetJavaScriptEnabled")
public class HWebView extends WebView {
	public final static String INTERFACE_DOMAIN = "hchinasoft";
	private WebViewListener mListener = null;
	private String mUrl                 = null;
	/**
	 * Null means the last request was a GET. Otherwise it holds the POST body to send again on
	 * retry.
	 */
	private byte[] mData                = null;

	public interface WebViewListener {
		void onPageFinished();
		void onPageFailed();
	}
	
	private final static String SESSIONID_NAME  = "SESSIONID=";
	/**
	 * Delay in milliseconds from a page start to the retry check.
	 */
	private static final long   TIME_OUT        = 8000;
	private static final int   MSG_RELOAD       = 0;

	public HWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initData();
	}

	public HWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.initData();
	}

	public HWebView(Context context) {
		this(context, null);
		this.initData();
	}

	private void initData() {
		this.getSettings().setJavaScriptEnabled(true);
		this.setWebViewClient(mClient);
		this.setFocusableInTouchMode(true);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void onDestory() {
		// Pending retries are removed first, so the handler cannot reload a destroyed view.
		mHandler.removeMessages(MSG_RELOAD);
		WebStorage.getInstance().deleteAllData();		
		removeAllViews();
		destroy();
	}
	
	public void setListener(WebViewListener listener) {
		this.mListener = listener;
	}

	@Override
	public void loadUrl(String url) {
		Logger.v("MelleniaAPI", "loadUrl:" + url);
		this.syncCookie();
		super.loadUrl(url);
		this.mUrl = url;
		this.mData = null;
	}
	
	@Override
	public void postUrl(String url, byte[] postData) {
		this.syncCookie();
		Logger.v("MelleniaAPI", String.format("postUrl() url: %s, data: %s", url, new String(postData)));
		super.postUrl(url, postData);
		this.mUrl = url;
		this.mData = postData;
	}
	
	private void syncCookie() {
		// Does nothing when no user is logged in.
		UserInfoBean userBean = BaseApplication.getApplication().getUserInfo();
		if(userBean != null) {
			CookieSyncManager   cookieMan = CookieSyncManager.createInstance(this.getContext());
			cookieMan.sync();
			// The cookie is set on the URL that getHttpUrl returns for an empty path, with a sync
			// before and after.
			CookieManager.getInstance().setCookie(BaseHttpAPI.getHttpUrl(""), SESSIONID_NAME + userBean.getSessionId());
			cookieMan.sync();
		}
	} // End syncCookie()

	/**
	 * 页面加载出错或完成时通知监听器，并取消超时重载
	 */
	private WebViewClient mClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(mListener != null) {
				mListener.onPageFailed();
			}
			mHandler.removeMessages(MSG_RELOAD);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mHandler.sendEmptyMessageDelayed(MSG_RELOAD, TIME_OUT);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mListener != null) {
				mListener.onPageFinished();
			} // End if(mListener != null)
			mHandler.removeMessages(MSG_RELOAD);
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RELOAD:
				// Example: a GET still at 60% after 8 s is stopped and loaded again. loadUrl
				// resyncs the cookie, and the new page start arms a fresh timer, so retries repeat
				// until the page finishes or errors.
				if(mUrl != null && getProgress()  < 100) {
					stopLoading();
					if(mData != null) {
						postUrl(mUrl, mData) ;
					} else {
						loadUrl(mUrl);
					}
				} // End if(mUrl != null && getProgress()  < 100)
				break;
			}
		}
	};
}
