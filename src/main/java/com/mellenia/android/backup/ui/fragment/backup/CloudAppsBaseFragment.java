/*
 * Binds each row of a list of app beans: shows the app's icon from the shared bitmap cache or
 * queues its download, hides the arrow, and shows an install button when the package is not on the
 * phone and the list is not in edit-check mode. The install button holds its bean as the tag, so
 * one listener can open the market page of whichever row was tapped. Icon views are matched to
 * their address by tag, so late downloads only land on rows that still show that app.
 */
package com.mellenia.android.backup.ui.fragment.backup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.CloudBackupListFragment;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;

/**
 * 服务器上的应用列表基类：显示应用图标，未安装的应用显示安装按钮（打开应用市场）。
 */
public abstract class CloudAppsBaseFragment extends CloudBackupListFragment {

	/**
	 * 图标下载回调，视图仍对应该地址时显示图标。
	 */
	private static HttpFileCacheWork.DownFileCallBack iconCallback = new HttpFileCacheWork.DownFileCallBack() {
		// Static and shared by every instance; the target view travels in the param, so the
		// callback keeps no fragment state.
		@Override
		public void onSuccess(HttpFileCacheParam param) {
			ImageView iconView = (ImageView) param.getParam2();
			Bitmap icon = BitmapCache.Instance().get(param.getUrl());
			if (iconView != null && icon != null && !icon.isRecycled()) {
				// Rows are reused while scrolling, so the view may now show another app; the image
				// is set only if the view's tag still equals this download's address.
				if (param.getUrl().equals(iconView.getTag())) {
					iconView.setImageBitmap(icon);
				}
			}
		}

		@Override
		public void onFailed(HttpFileCacheParam param) {
		}

		@Override
		public void onDownload(HttpFileDownProgress progress) {
		}
	};

	// 是否为3G网络。
	private boolean is3G = false;

	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);

		// Read once when the data is set up, so a network change afterwards is not seen by this
		// fragment.
		is3G = MobileUtils.is3G(mContext);
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.fillApp(mContext, holder, bean, searchKey, false);

		// 加载图标，3G网络下按设置不加载。
		AppsBean appsBean = (AppsBean) bean;
		if (TextUtils.isEmpty(appsBean.getIconPath())
				|| (is3G && !MelleniaAPIConfig.getInstance().is2G3GPhoto())) {
			// Clearing the tag makes any download still pending for this reused view fail the tag
			// check, so it cannot replace the placeholder.
			holder.fixIcon.setTag(null);
			holder.fixIcon.setImageResource(getResDraw("ic_app_installer"));
		} else {
			String url = BaseHttpAPI.getFileUrl(appsBean.getIconPath());
			Bitmap icon = BitmapCache.Instance().get(url);
			holder.fixIcon.setTag(url);
			// A cached bitmap that has been recycled cannot be drawn, so it counts as missing and
			// is downloaded again.
			if (icon == null || icon.isRecycled()) {
				holder.fixIcon.setImageResource(getResDraw("ic_app_installer"));

				HttpFileCacheParam param = new HttpFileCacheParam(iconCallback, url, null, holder.fixIcon);
				HttpFileCacheWork.Instance().offer(param, false);
			} else {
				holder.fixIcon.setImageBitmap(icon);
			}
		}

		holder.arrow.setVisibility(View.GONE);
		updateFooterView(holder, position);

		// 不可选择的列表不进入编辑模式。
		if (!selectable) {
			holder.itemLayout.setOnLongClickListener(null);
		}

		// 未安装时显示安装按钮。
		if (!isEditCheck() && !MobileUtils.checkApkExist(mContext, appsBean.getPackages())) {
			holder.button.setText(MRes.getRString(mContext, "install"));
			holder.button.setVisibility(View.VISIBLE);
			// The shared click listener reads the app from this tag.
			holder.button.setTag(appsBean);
			holder.button.setOnClickListener(installClickListener);
		} else {
			holder.button.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSelectContextMenu(int posIndex, int itemIndex) {
	}

	/**
	 * 打开应用在市场中的页面。
	 *
	 * @param bean - 应用。
	 */
	protected void openMarketPage(AppsBean bean) {
		Uri marketUri = Uri.parse("market://details?id=" + bean.getPackages());
		try {
			startActivityForResult(new Intent(Intent.ACTION_VIEW, marketUri), 240);
		} catch (ActivityNotFoundException e) {
			// 没有可处理的应用市场。
		}
	}

	/**
	 * 安装按钮：打开应用市场。
	 */
	private View.OnClickListener installClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openMarketPage((AppsBean) v.getTag());
		}
	};
}
