/*
 * Builds the settings screen with an account row, a cache-size row with a clear action, a photo
 * toggle and rows that open feedback, the app market page and the about screen. The 2G/3G photo
 * flag lives in MelleniaAPIConfig and is copied into HttpFileCacheWork once at setup and on every
 * change. One FileManager handles both the cache size count and the deletion; when a deletion
 * ends, the cache path is reinitialised and counted again so the row shows the new size.
 * refreshSettings reads the signed-in user and the flag again; it runs at setup, after the account
 * screen returns and after each toggle.
 */
package com.mellenia.android.user.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.FileManager;
import com.android.common.FileUtils;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.ui.activity.FeedbackFragActivity;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.fragment.AboutFragment;
import com.mellenia.android.ui.listener.BooleanCallback;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.mgr.SystemHelper;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.ui.view.ItemLeftTextRightOnOffView;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;

/**
 * 系统设置页面
 */
public class UserSettingFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
	private ItemLeftTextRightContentView accountMgrItem = null;
	private ItemLeftTextRightContentView clearCacheItem = null;
	private ItemLeftTextRightOnOffView noWifiPhotoItem = null;
	private ItemLeftTextContentView feedbackItem = null;
	private ItemLeftTextContentView marketScoreItem = null;
	private ItemLeftTextContentView aboutItem = null;
	private FileManager fileManager = null;
	private MessageDialog clearCacheDialog = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_setting"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		// Created first in setup because the statistics call below and onDestroy both use it.
		fileManager = new FileManager();

		accountMgrItem = (ItemLeftTextRightContentView) getRView(mView, "sl_account_mgr");
		clearCacheItem = (ItemLeftTextRightContentView) getRView(mView, "sl_clear_cache");
		noWifiPhotoItem = (ItemLeftTextRightOnOffView) getRView(mView, "sl_no_wifi_photo");
		feedbackItem = (ItemLeftTextContentView) getRView(mView, "sl_feedback");
		marketScoreItem = (ItemLeftTextContentView) getRView(mView, "sl_market_score");
		aboutItem = (ItemLeftTextContentView) getRView(mView, "sl_about");

		// 设置标题栏
		setNormalBackMiddleTitleView(getRString("setting"));

		clearCacheItem.onCreate(getString(getResString("clear_cache")), null);
		feedbackItem.onCreate(getString(getResString("about_feedback")), null);
		marketScoreItem.onCreate(getString(getResString("about_rate")), null);
		aboutItem.onCreate(getString(getResString("about_title")), null);

		accountMgrItem.setOnClickListener(accountListener);
		clearCacheItem.setOnClickListener(clearCacheListener);
		noWifiPhotoItem.setOnClickListener(wifiPhotoListener);
		feedbackItem.setOnClickListener(feedbackListener);
		marketScoreItem.setOnClickListener(marketListener);
		aboutItem.setOnClickListener(aboutListener);

		// Fills the account and toggle rows from the current state before the cache count starts.
		refreshSettings();
		MelleniaAPIConfig config = MelleniaAPIConfig.getInstance();

		// Starts counting the cache folder; results come back through cacheStatisticsListener,
		// which updates the clear-cache row label.
		fileManager.onStartStatisticsFolder(cacheStatisticsListener, BaseApplication.getApplication().getAppCachePath());

		// Copies the stored flag into HttpFileCacheWork, so it holds the configured value even
		// before the toggle is touched.
		HttpFileCacheWork.set2G3GPhoto(config.is2G3GPhoto());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fileManager.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request code 0 is the one accountListener uses, so returning from the account screen
			// reloads the shown user name.
			case 0: // 账户信息
				refreshSettings();
				break;
		}
	}

	private void refreshSettings() {
		UserInfoBean userInfoBean = BaseApplication.getApplication().getUserInfo();
		if (userInfoBean != null) {
			// A signed-in user's name is shown, or a not-filled label when the name is empty; with
			// no user the content is left blank.
			showAccountName(accountMgrItem, getResString("user_account_setting"), userInfoBean.getUserName());
		} else { // 未登录
			accountMgrItem.setText(getRString("user_account_setting"), "");
		}

		// 非WiFi联网不下载图片
		MelleniaAPIConfig config = MelleniaAPIConfig.getInstance();
		boolean isWifi = config.is2G3GPhoto();
		// onCreate is called again on every refresh to set the label, the checked state and the
		// change listener from the config value.
		noWifiPhotoItem.onCreate(getRString("no_wifi_no_photo"), isWifi, wifiPhotoChangeListener);
	}

	/**
	 * 显示账户名称
	 * @param view 视图
	 * @param userType 标题的字符串资源
	 * @param userName 用户名
	 */
	private void showAccountName(ItemLeftTextRightContentView view, int userType, String userName) {
		if (view != null) {
			if (!TextUtils.isEmpty(userName)) {
				view.setText(getString(userType), userName);
			} else {
				view.setText(getString(userType), getRString("user_no_write"));
			}
		}
	}

	/**
	 * 账户管理
	 */
	private View.OnClickListener accountListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, UserAccountFragActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, 0);
		}
	};

	/**
	 * 清除缓存
	 */
	private View.OnClickListener clearCacheListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is built once and reused; its EventCallback starts deleting the cache
			// folder through the shared FileManager.
			if (clearCacheDialog == null) {
				clearCacheDialog = new MessageDialog(mContext, new EventCallback() {
					@Override
					public void onEvent() {
						fileManager.onStartDeleteFolder(cacheDeleteListener, BaseApplication.getApplication().getAppCachePath(), true);
					}
				});
			}
			clearCacheDialog.show();
			clearCacheDialog.setMessageText(getString(getResString("clear_cache_data")));
		}
	};

	/**
	 * 是否Wifi联网才能下载图片
	 */
	private View.OnClickListener wifiPhotoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click callback and the change callback both write the flag to config and to
			// HttpFileCacheWork, then refresh, which rebuilds the toggle from the stored value.
			boolean isWifi = noWifiPhotoItem.isChecked();
			MelleniaAPIConfig.getInstance().setG3GPhoto(isWifi);
			HttpFileCacheWork.set2G3GPhoto(isWifi);
			refreshSettings();
		}
	};
	private BooleanCallback wifiPhotoChangeListener = new BooleanCallback() {
		@Override
		public void onResult(boolean isChecked) {
			MelleniaAPIConfig.getInstance().setG3GPhoto(isChecked);
			HttpFileCacheWork.set2G3GPhoto(isChecked);
			refreshSettings();
		}
	};

	/**
	 * 意见反馈
	 */
	private View.OnClickListener feedbackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, FeedbackFragActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 应用市场评分
	 */
	private View.OnClickListener marketListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemHelper.openMarket(mContext, mContext.getPackageName());
		}
	};

	/**
	 * 关于我们
	 */
	private View.OnClickListener aboutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AboutFragment.launch(getActivity());
		}
	};

	/**
	 * 所有的缓存
	 */
	private FileManager.FolderStatisticsListener cacheStatisticsListener = new FileManager.FolderStatisticsListener() {
		@Override
		public void onResult(int count, int totalCount, final long totalSize) {
			// post queues the label update on the view's thread, so it works from whichever thread
			// FileManager reports; FileUtils.FormetFileSize formats the byte total for display.
			clearCacheItem.post(new Runnable() {
				@Override
				public void run() {
					clearCacheItem.onCreate(getString(getResString("clear_cache")), FileUtils.FormetFileSize(totalSize));
				}
			});
		}

		@Override
		public void onStop() {

		}

		@Override
		public void onFinish() {

		}
	};

	/**
	 * 清除所有的缓存文件
	 */
	private FileManager.FolderDeleteListener cacheDeleteListener = new FileManager.FolderDeleteListener() {
		@Override
		public void onResult(boolean isSuc, String path) {

		}

		@Override
		public void onStop() {
			// A stopped delete and a finished delete both reinitialise the cache path and count it
			// again, so the row shows whatever the delete left.
			BaseApplication.getApplication().initCachePath();

			fileManager.onStartStatisticsFolder(cacheStatisticsListener, BaseApplication.getApplication().getAppCachePath());
		}

		@Override
		public void onFinish() {
			BaseApplication.getApplication().initCachePath();

			fileManager.onStartStatisticsFolder(cacheStatisticsListener, BaseApplication.getApplication().getAppCachePath());
		}
	};
}
