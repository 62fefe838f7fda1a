/*
 * Contact header that shows a photo, a name and a number. Every setter stores its value and calls
 * updateView, which redraws all of them from the fields. The photo is picked by priority. A bitmap
 * this view decodes itself is kept in photoBitmap and recycled when it is replaced. A remote photo
 * comes from BitmapCache or an HttpFileCacheWork download that is matched by the view tag. The
 * number-lookup icon sends a background task that reads MobileXJDao or fetches the page and saves
 * it. It then hands the result to handler, which hides the loading view and shows the HTML in a
 * dialog.
 */
package com.mellenia.android.backup.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.parse.HtmlContentParser;
import com.mellenia.android.backup.provider2.ContactHelper;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.db.MobileXJBean;
import com.mellenia.android.db.MobileXJDao;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

/**
 * 联系人信息头: 头像, 名字, 号码 (短信详情头部, 概览页的联系人).
 * <p>号码信息查询(HtmlContentParser, 缓存在MobileXJDao)在设置了页面和加载视图后显示;
 * 短信图标(打开系统短信)由setMessageView控制.</p>
 */
public class BaseContactInfoView extends UpdateImageLayout {

	protected Activity activity = null;
	protected LoadingMessageView loadingView = null;

	protected ImageView photoView = null;
	protected TextView nameView = null;
	protected TextView numberView = null;
	protected ImageView phoneXjView = null;
	protected ImageView messageView = null;

	protected ContactBean contact = null;
	protected String number = null;
	protected String unknownName = null;

	/** 自己解码的头像(recycle时释放) */
	protected Bitmap photoBitmap = null;

	/**
	 * Non-null while a lookup is running, so further taps are ignored until the task clears it.
	 */
	private MobileQueryTask mobileTask = null;

	public BaseContactInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public BaseContactInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BaseContactInfoView(Context context) {
		super(context);
		initView();
	}

	protected void initView() {
		// The inflated layout is added as a child that fills the width. The child views are then
		// found by resource name.
		View root = getRLayout("view_contact_info");
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		photoView = (ImageView) getRView(root, "iv_photo");
		nameView = (TextView) getRView(root, "tv_name");
		numberView = (TextView) getRView(root, "tv_number");
		phoneXjView = (ImageView) getRView(root, "iv_phone_xj");
		messageView = (ImageView) getRView(root, "iv_message");

		phoneXjView.setOnClickListener(mobileClickListener);
		messageView.setOnClickListener(messageClickListener);
	}

	/**
	 * 设置所在页面和加载视图(号码信息查询时显示加载)
	 * @param activity 页面
	 * @param loadingView 加载视图
	 */
	public void setActivityAndLoadingView(Activity activity, LoadingMessageView loadingView) {
		this.activity = activity;
		this.loadingView = loadingView;
		// The lookup icon depends on loadingView, so the view is redrawn once it is set.
		updateView();
	}

	/**
	 * 显示号码及其联系人
	 * @param number 号码
	 * @param contact 联系人, 陌生号码为null
	 */
	public void setContact(String number, ContactBean contact) {
		this.number = number;
		this.contact = contact;
		updateView();
	}

	/**
	 * 没有联系人时显示的名字(如输入中的号码)
	 * @param name 名字
	 */
	public void setUnknownName(String name) {
		this.unknownName = name;
		updateView();
	}

	/**
	 * 短信图标的可见性
	 * @param visibility View.VISIBLE/GONE
	 */
	public void setMessageView(int visibility) {
		messageView.setVisibility(visibility);
	}

	@Override
	public void updateView() {
		// Passes no new photo, so only the contact's own photo data, its photo URL or the default
		// image can appear.
		showPhoto(contact, null, null);

		String name = contact != null ? contact.getDisplayName() : null;
		// An empty display name counts as missing. The fallback order is the contact name, then
		// unknownName, then the "unknown contact" string.
		if (TextUtils.isEmpty(name)) {
			name = !TextUtils.isEmpty(unknownName) ? unknownName : getRString("backup_contact_unknown");
		}
		nameView.setText(name);
		numberView.setText(number != null ? number : "");

		ServerInfoBean serverInfo = BaseApplication.getApplication().getServerInfo();
		// The icon appears only if there is a loading view, a non-empty number, server info, and
		// the server reports contact type 1.
		boolean lookup = loadingView != null && !TextUtils.isEmpty(number)
				&& serverInfo != null && serverInfo.isContactType(1);
		phoneXjView.setVisibility(lookup ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示头像: 新头像数据, 新头像文件, 联系人头像数据, 联系人头像地址, 默认头像(依次)
	 */
	protected void showPhoto(ContactBean bean, byte[] newBytes, String newPath) {
		Bitmap bitmap = null;
		// The sources are tried in order. A source that is present but cannot be decoded gives
		// null and drops to the default or URL path, not to the next source.
		if (newBytes != null && newBytes.length > 0) {
			bitmap = BitmapFactory.decodeByteArray(newBytes, 0, newBytes.length);
		} else if (!TextUtils.isEmpty(newPath)) {
			bitmap = BitmapFactory.decodeFile(newPath);
		} else if (bean != null && bean.getPhoto() != null && bean.getPhoto().length > 0) {
			bitmap = BitmapFactory.decodeByteArray(bean.getPhoto(), 0, bean.getPhoto().length);
		}

		if (bitmap != null) {
			// Clears the tag so that a download still pending for an earlier URL fails the tag
			// check in photoCallback and cannot overwrite this photo.
			photoView.setTag(null);
			photoView.setImageBitmap(bitmap);
			// The old bitmap is recycled only after the new one is set, so the view never draws a
			// recycled bitmap.
			releasePhoto();
			photoBitmap = bitmap;
			return;
		}

		// The default image is shown at once, and a remote photo replaces it when one is
		// available.
		photoView.setImageDrawable(getRDraw("ic_contact_unknown"));
		releasePhoto();
		if (bean != null && !TextUtils.isEmpty(bean.getPhotoUrl())) {
			String httpUrl = BaseHttpAPI.getFileUrl(bean.getPhotoUrl());
			// A cached bitmap belongs to BitmapCache, so it is not stored in photoBitmap and is
			// never recycled here.
			Bitmap cached = BitmapCache.Instance().get(httpUrl);
			if (cached != null && !cached.isRecycled()) {
				photoView.setImageBitmap(cached);
			} else {
				// The tag records which URL this view now waits for.
				photoView.setTag(httpUrl);
				HttpFileCacheWork.Instance().offer(new HttpFileCacheParam(photoCallback, httpUrl, null, photoView), false);
			}
		}
	}

	/**
	 * 释放自己解码的头像
	 */
	protected void releasePhoto() {
		if (photoBitmap != null) {
			if (!photoBitmap.isRecycled()) {
				photoBitmap.recycle();
			}
			photoBitmap = null;
		}
	}

	/**
	 * Shared by every instance, so the target view travels in param2. The bitmap is applied only
	 * if the view's tag still equals the URL, because the view may have been given another contact
	 * while the download ran.
	 */
	private static HttpFileCacheWork.DownFileCallBack photoCallback = new HttpFileCacheWork.DownFileCallBack() {
		@Override
		public void onSuccess(HttpFileCacheParam param) {
			ImageView imageView = (ImageView) param.getParam2();
			Bitmap bitmap = BitmapCache.Instance().get(param.getUrl());
			if (imageView != null && bitmap != null && !bitmap.isRecycled() && param.getUrl().equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onFailed(HttpFileCacheParam param) {
		}

		@Override
		public void onDownload(HttpFileDownProgress downProgress) {
		}
	};

	private View.OnClickListener messageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the number held at the moment of the tap.
			ContactHelper.sendSms(getContext(), number);
		}
	};

	private View.OnClickListener mobileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Does nothing while a lookup is already running or when there is no number.
			if (mobileTask == null && !TextUtils.isEmpty(number)) {
				if (loadingView != null) {
					loadingView.onShowLoadView();
				}
				mobileTask = new MobileQueryTask(number);
				MelleniaAPI.runTask(mobileTask);
			}
		}
	};

	/**
	 * A no-argument Handler uses the looper of the thread that builds the view, so the dialog is
	 * shown there and not on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the loading view whether or not a result came back.
			if (loadingView != null) {
				loadingView.onHideView();
			}
			MobileXJBean bean = (MobileXJBean) msg.obj;
			// A null or empty result shows no dialog.
			if (bean != null && !TextUtils.isEmpty(bean.result)) {
				MessageDialog dialog = new MessageDialog(activity != null ? activity : getContext(), new EventCallback() {
					@Override
					public void onEvent() {
					}
				});
				dialog.show();
				dialog.setTitleText(getRString("mobile_test_ji_ent"));
				dialog.setMessageHtml(bean.result);
			}
		}
	};

	/**
	 * 号码信息查询: 先查缓存, 没有时读网页并缓存
	 */
	private class MobileQueryTask implements Runnable {
		private String mobile = null;

		private MobileQueryTask(String mobile) {
			this.mobile = mobile;
		}

		@Override
		public void run() {
			// The DAO is the cache. A cached row with an empty result counts as a miss and is
			// fetched again.
			MobileXJBean bean = MobileXJDao.findByMobile(mobile);
			if (bean == null || TextUtils.isEmpty(bean.result)) {
				String html = HtmlContentParser.fetchDetailPage(mobile);
				// Only a non-blank page is saved. Otherwise bean stays as the DAO returned it, and
				// the handler shows nothing.
				if (html != null && html.trim().length() > 0) {
					bean = new MobileXJBean(mobile, html);
					MobileXJDao.save(null, bean);
				}
			}
			// Hands the result to the handler thread, then clears mobileTask so the icon can start
			// another lookup.
			Message msg = handler.obtainMessage(0, bean);
			handler.sendMessage(msg);
			mobileTask = null;
		}
	}
}
