/*
 * Shows a user or contact avatar in an ImageView. A bitmap already in BitmapCache for the resolved
 * URL is set at once; otherwise a download is queued through HttpFileCacheWork into a local cache
 * file, and a callback sets the bitmap when it succeeds. The URL is stored as the view's tag
 * before queueing, and the callback only sets the image if the tag still equals that URL, so a
 * view reused for another user keeps its newer request. The instance method also refreshes the
 * adapter it was built with; the static methods do not.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.common.MRes;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.http.util.Md5Util;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileCacheWork.DownFileCallBack;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.storage.StorageManager;

/**
 * 头像更新类
 * 
 */
public class AvatarUpdateView {
	/**
	 * May be null, in which case a finished download only updates the ImageView and no list
	 * refresh happens.
	 */
	private BaseAdapter					mAdapter		= null;

	public AvatarUpdateView(BaseAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * 显示用户头像
	 * 
	 * @param view
	 *            ImageView
	 * @param sex
	 *            性别
	 * @param avatar
	 *            头像地址(除了头地址外，其他地址为空)
	 */
	public void onUserIcon(Context context, ImageView view, int sex, FileAvatarBean avatar) {
		// 默认图片
		Drawable df = MRes.getResDraw(context, "ic_user_woman");
		// Sex values 1 and 4 pick the man placeholder; every other value, including 0, keeps the
		// woman placeholder.
		if (sex == 1 || sex == 4) {
			df = MRes.getResDraw(context, "ic_user_man");
		}

		// With no avatar or an empty fit URL, the placeholder is shown and the tag is cleared, so
		// any download still running for this view will not overwrite it.
		if (avatar != null && !TextUtils.isEmpty(avatar.getFitUrl(context))) {
			// 下载图片
			String url = BaseHttpAPI.getFileUrl(avatar.getFitUrl(context));
			// 从内存获取
			Bitmap bmp = BitmapCache.Instance().get(url);
			// A cached bitmap that has been recycled cannot be drawn, so it is treated as a cache
			// miss and downloaded again.
			if (bmp != null && !bmp.isRecycled()) {
				view.setTag(url);
				view.setImageBitmap(bmp);
			} else {
				// The placeholder stays visible until mImageCB sets the bitmap, and the tag marks
				// which URL this view is now waiting for.
				view.setTag(url);
				view.setImageDrawable(df);
				// 开始下载
				String cache = StorageManager.joinPath(StorageManager.getInstance().getImageCachePath(false), Md5Util.md5CodeCommon(url));
				// The view travels as the param's second value so the callback can find it by
				// casting getParam2 back to ImageView.
				HttpFileCacheParam param = new HttpFileCacheParam(mImageCB, url, null, view);
				// The local file name is the MD5 of the full URL inside the image cache directory,
				// so each URL maps to one cache file.
				param.setLocal(cache);
				HttpFileCacheWork.Instance().offer(param, false);
			}
		} else {
			view.setTag(null);
			view.setImageDrawable(df);
		}
	}

	/**
	 * Expects the downloaded bitmap to be in BitmapCache under param.getUrl(); if it is missing or
	 * recycled, nothing changes, not even the adapter.
	 */
	private DownFileCallBack	mImageCB	= new DownFileCallBack() {
												@Override
												public void onSuccess(HttpFileCacheParam param) {
													ImageView image = (ImageView) param.getParam2();
													Bitmap bmp = BitmapCache.Instance().get(param.getUrl());
													if (image != null && bmp != null && !bmp.isRecycled()) {
														// Skips the view if its tag has since moved to
														// another URL or to null, e.g. a list row reused for
														// a different user.
														if (param.getUrl().equals(image.getTag())) {
															image.setImageBitmap(bmp);
														}
														// Refreshes the list even when the tag check failed,
														// so rows bound to this URL are rebound and pick up
														// the cached bitmap.
														if (mAdapter != null) {
															mAdapter.notifyDataSetChanged();
														}
													}
												}

												@Override
												public void onFailed(HttpFileCacheParam param) {
												}

												@Override
												public void onDownload(HttpFileDownProgress down) {
												}
											};

	/**
	 * 显示用户头像
	 * 
	 * @param view
	 *            ImageView
	 * @param bean
	 *            用户信息
	 */
	public static void onShowUser(Context context, ImageView view, UserInfoBean bean) {
		if (context == null || view == null) {
			return;
		}
		
		// A null bean shows the woman placeholder, the same fallback as an unknown sex value.
		if (bean == null) {
			view.setTag(null);
			view.setImageDrawable(MRes.getResDraw(context, "ic_user_woman"));
		} else {
			onShowUser(context, view, bean.getSex(), bean.getAvatar());
		}
	}

	/**
	 * 显示用户头像
	 * 
	 * @param view
	 *            ImageView
	 * @param sex
	 *            性别
	 * @param avatar
	 *            头像地址(除了头地址外，其他地址为空)
	 */
	public static void onShowUser(Context context, ImageView view, int sex, FileAvatarBean avatar) {
		if (context == null || view == null) {
			return;
		}

		// 默认图片
		Drawable df = MRes.getResDraw(context, "ic_user_woman");
		if (sex == 1 || sex == 4) {
			df = MRes.getResDraw(context, "ic_user_man");
		}
		// The placeholder is set and the tag cleared before the lookup, so a null avatar or empty
		// URL leaves the placeholder with no pending download.
		view.setTag(null);
		view.setImageDrawable(df);
		
		onShowIcon(context, view, avatar);
	}
	
	private static void onShowIcon(Context context, ImageView view, FileAvatarBean avatar) {
		// A null avatar returns here, keeping the placeholder set by the caller.
		if (context == null || view == null || avatar == null) {
			return;
		}
		onShowIcon(view, avatar.getFitUrl(context));
	}

	public static void onShowContact(ImageView view, String avatar) {
		// Unlike onShowUser, no placeholder is set, so on a cache miss the view keeps its current
		// image until the download finishes.
		if (view == null || TextUtils.isEmpty(avatar)) {
			return;
		}
		onShowIcon(view, avatar);
	}
	
	private static void onShowIcon(ImageView view, String avatar) {
		if (TextUtils.isEmpty(avatar)) {
			return;
		}
		// 下载图片
		String url = BaseHttpAPI.getFileUrl(avatar);
		// 从内存获取
		Bitmap bmp = BitmapCache.Instance().get(url);
		// As in onUserIcon, a recycled bitmap counts as missing.
		if (bmp != null && !bmp.isRecycled()) {
			view.setTag(url);
			view.setImageBitmap(bmp);
		} else {
			// The tag is set on both branches so mSImageCB can tell whether this view still wants
			// the URL when the download completes.
			view.setTag(url);
			// 开始下载
			String cache = StorageManager.joinPath(StorageManager.getInstance().getImageCachePath(false), Md5Util.md5CodeCommon(url));
			// Unlike the instance path, the URL is also passed as the first extra value and the
			// param is marked as an image.
			HttpFileCacheParam param = new HttpFileCacheParam(mSImageCB, url, url, view);
			param.setLocal(cache);
			param.setImage(true);
			HttpFileCacheWork.Instance().offer(param);
		}
	}

	/**
	 * Shared by every static caller; it keeps no adapter, so only the tagged ImageView is updated.
	 */
	private static DownFileCallBack	mSImageCB	= new DownFileCallBack() {
													@Override
													public void onSuccess(HttpFileCacheParam param) {
														ImageView image = (ImageView) param.getParam2();
														Bitmap bmp = BitmapCache.Instance().get(param.getUrl());
														if (image != null && bmp != null && !bmp.isRecycled()) {
															if (param.getUrl().equals(image.getTag())) {
																image.setImageBitmap(bmp);
															}
														}
													}

													@Override
													public void onFailed(HttpFileCacheParam param) {
													}

													@Override
													public void onDownload(HttpFileDownProgress down) {
													}
												};
}
