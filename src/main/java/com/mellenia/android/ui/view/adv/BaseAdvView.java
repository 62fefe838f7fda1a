/*
 * Shared engine behind each advert view. It fetches one advert slot's data from the server, caches
 * the raw reply on disk, records the fetch time in SharedPreferences and then calls the subclass's
 * updateView. Subclasses call initView from their constructors, call getCurrentAdv or
 * isConfigureValid from their show methods, and pass their image view to onRefreshAdvImage. That
 * method shows the bitmap from memory or queues a download, then reveals the view, reports the
 * impression and fires the AdvShowListener. Click, close and timed-hide handlers are provided for
 * subclasses to attach.
 */
package com.mellenia.android.ui.view.adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.common.FileUtils;
import com.android.common.MobileUtils;
import com.mellenia.android.api.AdvAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.adv.AdvCurrentBean;
import com.mellenia.android.api.parse.AdvParseAPI;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.http.util.Md5Util;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.fragment.AdvWebFragment;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.storage.StorageManager;
import com.mellenia.android.ui.view.BaseResLinearLayout;

import java.io.File;

/**********************************************************
 * 广告视图基类
 *********************************************************/
public abstract class BaseAdvView extends BaseResLinearLayout implements MelleniaAPIUtils.Defs {

	private static final int DAY 	= 24*60*60*1000;
	/**
	 * Two hours in milliseconds, 7,200,000, the age after which a slot's last fetch counts as
	 * stale.
	 */
	private static final int HOUR_2 = 2 *60*60*1000;

	/**
	 * These codes are passed as the request tag and come back as the tag in mHttpListener, which
	 * switches on them.
	 */
	private static final int API_GET_CURRENT_ADV = 257;	// 获取当前广告信息
	private static final int API_ADD_OR_COUNT_ADV_USER = 258;	// 添加用户信息
	private static final int API_ADD_ADV_USER_CLICK = 259;	// 添加用户点击

	/**
	 * Message code that mHandler handles by hiding the view; subclasses post it with a delay.
	 */
	protected static final int MSG_HIDE_VIEW = 0;
	// 动画
	protected Animation mAnimation = null;
	// 当前广告信息
	protected AdvCurrentBean mAdsBean = null;
	// 广告位
	private String mAdvPos = null;
	// 保存
	private SharedPreferences mPrefs = null;
	// 监听器
	private AdvShowListener mListener = null;
	// 关闭（隐藏）
	protected DebouncedClickListener mCloseClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			setVisibility(GONE);
		}
	};

	// 广告是否点击事件
	protected DebouncedClickListener mAdvClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			// The click is reported only when mAdsBean is set, but the advert page is launched
			// either way.
			onAddUserClickCount();
			onStartAdvActivity();
			// Views with an animation, such as the splash, stay on screen after a tap; the others
			// hide.
			if(mAnimation == null) {
				setVisibility(GONE);
			}
		}
	};


	/************************************************
	 * 构造函数
	 ***********************************************/
	public BaseAdvView(Context context) {
		super(context);
	}
	public BaseAdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BaseAdvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/************************************************
	 * 函数：初始化
	 ***********************************************/
	protected void initView() {
		// Until this runs mPrefs is null; in that state isConfigureValid returns true and
		// writeConfigure stores nothing.
		mPrefs = getContext().getSharedPreferences("adv", Context.MODE_PRIVATE);
	}

	/************************************************
	 * 函数：添加视图
	 ***********************************************/
	protected void addView(String res) {
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View layout = getRLayout(res);
		addView(layout, params);
	}

	/************************************************
	 * 静态函数：计算Px
	 ***********************************************/
	protected static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dip at
		// density 2.75 is 27.5 + 0.5 = 28.0, giving 28px; without the 0.5 the cast would give 27.
		return (int) (dipValue * scale + 0.5f);
	}
	protected static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// This applies the same rounding in reverse: 30px at density 2.0 is 15.0 + 0.5, which
		// casts to 15dip.
		return (int) (pxValue / scale + 0.5f);
	}

	/************************************************
	 * 函数：获取当前广告
	 ***********************************************/
	protected void getCurrentAdv(String pos, AdvShowListener l) {
		// The slot name is kept for the reply's cache path and the fetch timestamp, and the
		// listener is kept for onRefreshAdvImage; a later call overwrites both.
		mAdvPos = pos;
		mListener = l;
		AdvAPI.getCurrentAdv(new CommonHttpHandler(getContext(),
						false,
						API_GET_CURRENT_ADV,
						null,
						mHttpListener),
				pos);
	}

	/************************************************
	 * 函数：添加统计用户
	 ***********************************************/
	protected void onAddOrCountUser() {
		// Sends the advert id together with the device maker, model, OS release, app name, app
		// version and device id; does nothing when no advert is loaded.
		if(mAdsBean != null) {
			AdvAPI.addOrCountUserInfo(new CommonHttpHandler(getContext(),
							false,
							API_ADD_OR_COUNT_ADV_USER,
							null,
							mHttpListener),
					mAdsBean.getId(),
					Build.MANUFACTURER,
					Build.MODEL,
					Build.VERSION.RELEASE,
					getRString("app_name"),
					MobileUtils.getVersionName(getContext()),
					MobileUtils.getDeviceId(getContext()));
		}
	}

	/************************************************
	 * 函数：添加用户点击数
	 ***********************************************/
	protected void onAddUserClickCount() {
		if(mAdsBean != null) {
			AdvAPI.addUserClickCount(new CommonHttpHandler(getContext(),
							false,
							API_ADD_ADV_USER_CLICK,
							null,
							mHttpListener),
					mAdsBean.getId(),
					getContext().getString(getResString("app_name")),
					MobileUtils.getVersionName(getContext()),
					MobileUtils.getDeviceId(getContext()));
		}
	}

	/************************************************
	 * 函数：广告内容跳转
	 ***********************************************/
	protected void onStartAdvActivity() {
		AdvWebFragment.launch(getContext().getApplicationContext(), mAdsBean);
	}

	/************************************************
	 * 函数：刷新广告图片
	 ***********************************************/
	protected void onRefreshAdvImage(ImageView advView) {
		
		// 图片控件和数据是否存在
		if(advView == null || mAdsBean == null || TextUtils.isEmpty(mAdsBean.getImageUrl())) {
			return;
		}

		// 显示图片控件
		advView.setVisibility(View.VISIBLE);

		// 从缓存中拿
		Bitmap bitmap = BitmapCache.Instance().get(mAdsBean.getImageUrl());
		// A cached bitmap that has been recycled cannot be drawn, so it is treated as a miss and
		// fetched again.
		if(bitmap != null && !bitmap.isRecycled()) {
			// Making this whole view visible here is what reveals views that start GONE, such as
			// the corner pop.
			setVisibility(VISIBLE);
			advView.setImageBitmap(bitmap);
			advView.setOnClickListener(mAdvClickListener);
			// 添加统计用户
			onAddOrCountUser();
			if(mListener != null) {
				mListener.onShow();
			}
			return;
		}

		// 从局部取，如果没有，再从网络上获取
		String url = mAdsBean.getImageUrl();
		// The local file name is the MD5 of the image URL, so each distinct image gets its own
		// file in the advert directory.
		String path = StorageManager.joinPath(StorageManager.getInstance().getAdvPath(false),
				Md5Util.md5CodeCommon(url));
		// The ImageView travels with the request as its second parameter, so mImageCB knows which
		// view to fill.
		HttpFileCacheParam info = new HttpFileCacheParam(mImageCB,
				url,
				null,
				advView);
		info.setLocal(path);
		HttpFileCacheWork.Instance().offer(info, true);
	}

	/************************************************
	 * 函数：记录广告位的获取时间
	 ***********************************************/
	protected void writeConfigure() {
		if(mPrefs != null && !TextUtils.isEmpty(mAdvPos)) {
			SharedPreferences.Editor editor = mPrefs.edit();
			// The key is the slot name, so each slot keeps its own last-fetch time.
			editor.putLong(mAdvPos, System.currentTimeMillis());
			editor.commit();
		}
	}

	/************************************************
	 * 函数：判断广告位的缓存是否仍有效（2小时内）
	 ***********************************************/
	protected boolean isConfigureValid(String adv) {
		if(mPrefs != null && !TextUtils.isEmpty(adv)) {
			long lTime = mPrefs.getLong(adv, 0);

			// A missing entry reads as 0 and counts as stale. For example, a fetch 2h01m ago gives
			// 7,260,000 > 7,200,000, which returns false.
			if(lTime == 0 || System.currentTimeMillis() - lTime > HOUR_2) {
				return false;
			}
		}

		// This line is also reached when the preferences are absent or the slot name is empty, so
		// those cases count as fresh.
		return true;
	}

	/************************************************
	 * 函数：跟新广告
	 ***********************************************/
	protected abstract void updateView();

	/************************************************
	 * 函数：广告图片下载的回调
	 ***********************************************/
	private HttpFileCacheWork.DownFileCallBack mImageCB = new HttpFileCacheWork.DownFileCallBack() {
		@Override
		public void onDownload(HttpFileDownProgress prgs) {
		}

		@Override
		public void onSuccess(HttpFileCacheParam prm) {
			ImageView iView = (ImageView) prm.getParam2();
			// The bitmap is read back from BitmapCache by URL; if it is absent or recycled, the
			// view is left unchanged.
			Bitmap bitmap = BitmapCache.Instance().get(prm.getUrl());

			if(iView != null && bitmap != null && !bitmap.isRecycled()) {
					// 显示
					setVisibility(VISIBLE);
					iView.setImageBitmap(bitmap);
					iView.setOnClickListener(mAdvClickListener);
					// 添加统计用户
					onAddOrCountUser();
					if(mListener != null) {
						mListener.onShow();
					}
			}
		}

		@Override
		public void onFailed(HttpFileCacheParam prm) {
			ImageView iView = (ImageView) prm.getParam2();
			if(iView != null) {
				iView.setVisibility(INVISIBLE);
			}
		}
	};

	/************************************************
	 * 函数：HTTP的回调
	 ***********************************************/
	protected CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object tag,
								  Object data,
								  String ret) {
			switch((Integer)tag) {
				case API_GET_CURRENT_ADV:
					AdvCurrentBean bean = AdvParseAPI.getCurrentAdv(ret);
					// This is the same path scheme AdvSplashView reads from: the MD5 of the
					// request path for this slot.
					String url = "/api/Adv/GetCurrentAdv/" + mAdvPos;
					String cPath = StorageManager.joinPath(StorageManager.getInstance().getAdvPath(false),
							Md5Util.md5CodeCommon(url));

					// 缓存结果
					if(bean != null) {
						FileUtils.writeFile(cPath, ret);
					} else {
						// A reply that yields no bean removes the earlier cached copy instead of
						// keeping it.
						new File(cPath).delete();
					}

					// 判断是否需要刷新显示
					if(mAdsBean == null) {
						mAdsBean = bean;
						updateView();
					} else {
						mAdsBean = bean;
					}
					// The timestamp is written even when the reply yielded no bean, so no new
					// request is made for two hours.
					writeConfigure();

					break;
				default :
					break;
			}
		}

		@Override
		public void onHttpFailed(Object tag,
								 Object data,
								 int err,
								 String msg) {
			switch((Integer)tag) {
				case API_GET_CURRENT_ADV:
					// On failure updateView runs with the current bean, which lets views like the
					// splash show their fallback. No timestamp is written, so the next show
					// retries.
					updateView();
					break;
				default :
					break;
			}
		}
	};

	/************************************************
	 * 函数：Handler
	 ***********************************************/
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler was built without a Looper, so messages run on the looper of the thread
			// that constructed this view.
			super.handleMessage(msg);

			switch(msg.what) {
				case MSG_HIDE_VIEW:
					setVisibility(GONE);
					break;
				default:
					break;
			}
		}
	};

	/************************************************
	 * 回调
	 ***********************************************/
	public interface AdvShowListener {
		/**
		 * Called once the advert image is on screen, from either the memory-cache path or the
		 * download callback.
		 */
		void onShow();
	}

}
