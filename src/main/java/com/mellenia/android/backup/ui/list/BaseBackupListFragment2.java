/*
 * Shows a paged, searchable list of app backup entries with icons, an edit mode with checkboxes
 * and an install button for apps not on the device. setupView wires the search, load-more and pull
 * listeners and then requests the current page through onCheckRefreshPage. createRequestHandler
 * builds a request under code 258 that carries searchKey, and httpListener handles its result: the
 * subclass's parseBeans turns the reply into beans, which replace the list on page 1 and are
 * appended on later pages. Icons come from a shared BitmapCache, and missing ones are queued on
 * HttpFileCacheWork. listLoader lives from setupData until onDestroyView.
 */
package com.mellenia.android.backup.ui.list;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.loader.ListLoader;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下拉列表界面。
 */
public abstract class BaseBackupListFragment2 extends BaseBackupListFragment {
	/**
	 * 图标下载回调。
	 */
	private static HttpFileCacheWork.DownFileCallBack downloadCallback = new HttpFileCacheWork.DownFileCallBack(){
		@Override
		public void onDownload(HttpFileDownProgress progress) {}
		@Override
		public void onFailed(HttpFileCacheParam param) {}
		@Override
		public void onSuccess(HttpFileCacheParam param) {
			// 确认视图仍对应该地址。
			ImageView imgView = (ImageView)param.getParam2();
			// The callback is static and shared by every row, so it can only find the target view
			// through param2 and re-read the bitmap from the cache by URL.
			Bitmap bitmap = BitmapCache.Instance().get(param.getUrl());
			if(imgView != null && bitmap != null && !bitmap.isRecycled()){
				// Rows are recycled, so the view may now belong to another app. For example, if
				// the row was rebound to app B while A's icon was downloading, its tag holds B's
				// URL and A's bitmap is not drawn.
				if(param.getUrl().equals(imgView.getTag())){
					imgView.setImageBitmap(bitmap);
				}
			}
		}
	};
	// 列表加载器。
	private ListLoader listLoader = null;
	// 编辑是否可用。
	protected boolean editEnabled = true;
	// 是否为3G网络.
	private boolean is3G = false;
	
	/**
	 * 设置数据。
	 * 
	 * @param savedInstanceState
	 */
	@Override
	@SuppressLint("UseSparseArrays")
	protected void setupData(Bundle savedInstanceState){
		// 设置父类数据。
		super.setupData(savedInstanceState);
		
		// Started here and stopped in onDestroyView. Each onLoaded event redraws the whole
		// adapter.
		listLoader = new ListLoader(mContext, adapterListener);
		listLoader.start();
		
		// 网络类型。
		is3G = MobileUtils.is3G(mContext);
	}
	/**
	 * 设置界面布局。
	 */
	@Override
	protected void setupView(){
		super.setupView();
		
		// 搜索界面。
		mSearchView.setListener(searchListener);
		mLoadView.setMsgListener(loadMoreListener);
		// Pull-up stays off until the first successful response decides whether more pages exist.
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// 页面加载。
		onCheckRefreshPage(mPage.getCurrentPage());
	}
	/**
	 * 销毁界面时调用。
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
		listLoader.stop();
	}
	/**
	 * 绑定列表项。
	 * 
	 * @param holder
	 * @param position
	 * @param bean
	 */
	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, final int position, IBackupBean bean){
		// 应用显示。
		BaseBackupItemView.fillApp(mContext, holder, bean, searchKey, false);
		
		// 加载图标。
		AppsBean appsBean = (AppsBean)bean;
		// Clearing the tag first means a recycled view can no longer match a download queued for
		// its previous bean. It is set again only when a new download is queued.
		holder.fixIcon.setTag(null);
		// The placeholder is used when the bean has no icon path, or when on 3G while the config
		// disallows images on 2G/3G networks.
		if((appsBean != null && TextUtils.isEmpty(appsBean.getIconPath()))
			|| (is3G && !MelleniaAPIConfig.getInstance().is2G3GPhoto())){
			holder.fixIcon.setImageResource(getResDraw("ic_app_installer"));
		}else if(appsBean != null){
			String url = BaseHttpAPI.getFileUrl(appsBean.getIconPath());
			Bitmap bitmap = BitmapCache.Instance().get(url);
			if(bitmap == null || bitmap.isRecycled()){
				// The tag must be set before the download is offered so that onSuccess can compare
				// URLs.
				holder.fixIcon.setTag(url);
				holder.fixIcon.setImageResource(getResDraw("ic_app_installer"));
				
				HttpFileCacheParam param = new HttpFileCacheParam(downloadCallback, url, null, holder.fixIcon);
				HttpFileCacheWork.Instance().offer(param, false);
			}else{
				holder.fixIcon.setImageBitmap(bitmap);
			}
		}
		
		// 设置尾布局。
		updateLastItemVisibility(holder, position);
		// 设置箭头。
		holder.arrow.setVisibility(View.GONE);
		
		// 绑定长按。
		holder.itemLayout.setTag(position);
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				if(editEnabled){
					// 切换到编辑模式。
					showEditMode();
					
					// 直接选择。
					int index = (Integer)v.getTag();
					// The index comes from the tag set at bind time. Returning true consumes the
					// long press.
					setItemChecked(index, true);
					return true;
				}
				return false;
			}
		});
		
		holder.checkBox.setTag(position);
		holder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
		// Checked state is looked up by bean id in checkedItems, while setItemChecked is given the
		// row position.
		holder.checkBox.setChecked(checkedItems.containsKey(bean.getId()));
		holder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer)v.getTag();
				setItemChecked(index, ((CheckBox)v).isChecked());
			}
		});
		
		// 未安装时显示安装按钮。
		if(!MobileUtils.checkApkExist(mContext, appsBean.getPackages())){
			// The install button is hidden while checkboxes are shown, so the two never appear
			// together.
			holder.button.setText(MRes.getRString(mContext, "install"));
			if(!isEditCheck()){
				holder.button.setVisibility(View.VISIBLE);
			}else{
				holder.button.setVisibility(View.GONE);
			}
			holder.button.setTag(bean);
			holder.button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AppsBean appBean = (AppsBean)v.getTag();
					openMarketPage(appBean);
				}
			});
		}else{
			holder.button.setVisibility(View.GONE);
		}
	}
	@Override
	public void onKeysCollected(ArrayList<Long> keys) {
		// Do nothing here.
	}
	
	/**
	 * 加载器事件。
	 */
	private ListLoader.Listener adapterListener = new ListLoader.Listener(){
		@Override
		public void onLoaded(String url) {
			// Redraws every visible row whenever the loader reports a load.
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onFailed(String value) {
			// 这个事件没用。
		}
	};
	
	/**
	 * 打开应用市场页。
	 * 
	 * @param bean
	 */
	protected void openMarketPage(IBackupBean bean){
		AppsBean appBean = (AppsBean)bean;
		Uri marketUri = Uri.parse("market://details?id=" + appBean.getPackages()); 
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            // If no app can handle market: links, the exception is swallowed and nothing happens.
            startActivityForResult(marketIntent, 240);
        } catch (ActivityNotFoundException e) {
            // 没有可处理的应用市场。
        }
	}
	/**
	 * 更新云端数量。
	 * 
	 * @param key
	 * @param data
	 */
	protected void updateCloudCount(String key, long data){
		CloudCountStore.setCount(key, data);
		
		// The count is stored before the broadcast, so receivers can read the new value from
		// CloudCountStore.
		mContext.sendBroadcast(new Intent("com.mellenia.android.app.backup.cloud.count.change.action"));
	}
	/**
	 * 选择列表项右侧菜单。
	 * 
	 * @param menuId
	 * @param position
	 */
	@Override
	public void onSelectContextMenu(int menuId, int position){}
	/**
	 * 创建请求处理器。
	 * 
	 * @return
	 */
	protected CommonHttpHandler createRequestHandler(int startAction){
		// Every new request shows the loading view. onHttpSuccess hides it, while onHttpFailed
		// replaces it with a message.
		mLoadView.onShowLoadView();
		
		// Request code 258 is the only case httpListener acts on. searchKey comes back as param1
		// and is passed to parseBeans as its key.
		return new CommonHttpHandler(mContext, false, 258, searchKey, httpListener);
	}
	/**
	 * 分析数据。
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public abstract List<IBackupBean> parseBeans(String data, String key);
	/**
	 * 更新尾布局是否可见。
	 * 
	 * @param holder
	 * @param position
	 */
	private void updateLastItemVisibility(BaseBackupItemView.ViewHolder holder, int position){
		// 最后一页的最后一项显示尾布局。
		if(mPage.getCurrentPage() > 1
			&& mPage.getCurrentPage() == mPage.getTotalPage()
			&& items.size() - 1 == position){
			// The footer shows only under the last row of the last page of a multi-page list. For
			// example, with 3 pages, on page 3 with 45 items, row 44 shows it. A single-page list
			// never shows it.
			holder.endLayout.setVisibility(View.VISIBLE);
		}else{
			holder.endLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 加载更多按钮点击事件监听。
	 */
	private LoadingMessageView.OnClickListener loadMoreListener = new LoadingMessageView.OnClickListener(){
		@Override
		public void onClick() {
			// 有数据时加载下一页。
			if(items.size() > 0){
				// With items loaded it asks for the next page, for example 2 → 3. An empty list
				// retries the current page instead.
				onCheckRefreshPage(mPage.getCurrentPage() + 1);
			}else{
				onCheckRefreshPage(mPage.getCurrentPage());
			}
		}
		@Override
		public void onLogin() {
		}
	};
	/**
	 * 搜索回调。
	 */
	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener(){
		@Override
		public void onSearch(String key) {
			searchKey = key;
			// Resetting to page 1 makes the success handler clear the old results instead of
			// appending to them.
			mPage.setCurrentPage(1);
			onCheckRefreshPage(mPage.getCurrentPage());
		}
	};
	/**
	 * 请求回调。
	 */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener(){
		@Override
		public void onHttpSuccess(Object requestCode, Object param1, String value) {
			switch ((Integer)requestCode) {
			case 258:
				// 用于列表加载。
				List<IBackupBean> beans = parseBeans(value, (String)param1);
				// A null parse result leaves items unchanged, but the loading view is still hidden
				// and a count of 0 is shown.
				if(beans != null){
					// Page 1 (or lower) replaces the list, and any later page is appended to it.
					if(mPage.getCurrentPage() <= 1){
						items.clear();
					}
					items.addAll(beans);
					adapter.notifyDataSetChanged();
				}
				
				// 加载小画面显示。
				mLoadView.onHideView();
				mListView.setVisibility(View.VISIBLE);
				// 显示数量。
				mPullView.showCount(beans != null ? beans.size() : 0);
				// 无数据时显示提示。
				if(items == null || items.size() <= 0){
					mListView.setVisibility(View.INVISIBLE);
					mLoadView.onShowNotDataMsgView();
				}
				// Pulling up loads more only while pages remain. For example, current 2 of total 3
				// enables PULL_FROM_END, and 3 of 3 disables it.
				if(mPage.getCurrentPage() >= mPage.getTotalPage()){
					mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}else{
					mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				break;
			default:
				break;
			}
		}
		@Override
		public void onHttpFailed(Object requestCode, Object param1, int resultCode, String errorText) {
			switch ((Integer)requestCode) {
			case 258:
				// With no logged-in user the login prompt is shown. Otherwise a network error is
				// shown and the list is hidden.
				if(BaseApplication.getApplication().getUserInfo() == null){
					mLoadView.onCheckNoLoginMsgView();
				}else{
					mLoadView.onShowNetErrorMsgView();
					mListView.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
}
