/*
 * Base fragment for paged grids and lists with pull-to-refresh. onCreateView looks for an optional
 * pull-to-refresh grid and list and attaches listeners to them. A pull starts an AsyncTask whose
 * background step only picks the target page and posts it to mRefreshHandler. On the handler's
 * thread, the handler re-checks server status, marks mPage as pulling and calls the subclass's
 * onRefreshPage. Until mPage's pull flag is cleared again, later pulls post nothing.
 */
package com.mellenia.android.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.mellenia.android.api.bean.IResultBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.pulltorefresh.library.PullToRefreshGridView;
import com.mellenia.android.pulltorefresh.library.PullToRefreshListView;
import com.mellenia.android.ui.view.PullRefreshCountView;

import java.util.List;

public abstract class BaseV4PageFragment extends BaseV4Fragment {
	/******************************************************************************************************
	 * Constants
	 ******************************************************************************************************/
	private static final int MSG_REFRESH_PAGE = 0;

	/******************************************************************************************************
	 * Variables
	 ******************************************************************************************************/
	protected PageNumberBean		mPage			= new PageNumberBean();
	/**
	 * Set only when the layout holds a PullToRefreshGridView under the "gridview" id; otherwise
	 * stays null.
	 */
	protected GridView				mGridView;
	protected ListView				mListView;

	/**
	 * Both pull-to-refresh fields are optional, so subclasses must null-check before use.
	 */
	protected PullToRefreshGridView	mPRGridView;
	protected PullToRefreshListView	mPRListView;
	protected PullRefreshCountView	mPullView		= null;

	/******************************************************************************************************
	 * Override functions
	 ******************************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the lookups below, which read mView.
		super.onCreateView(inflater, container, savedInstanceState);

		View vGrid = mView.findViewById(getResId("gridview"));
		// instanceof is already false for null, so a plain GridView with this id is left unwired
		// and mGridView stays null.
		if (vGrid != null && vGrid instanceof PullToRefreshGridView) {
			mPRGridView = (PullToRefreshGridView)vGrid;
			mPRGridView.setOnRefreshListener(mGridRefreshListener);
			mGridView = mPRGridView.getRefreshableView();
		}

		// Same lookup as the grid, under the "listview" id.
		View vList = mView.findViewById(getResId("listview"));
		if (vList != null && vList instanceof PullToRefreshListView) {
			mPRListView = (PullToRefreshListView)vList;
			mPRListView.setOnRefreshListener(mListRefreshListener);
			mListView = mPRListView.getRefreshableView();
		}

		mPullView = (PullRefreshCountView)getRView(mView, "pull_count_view");

		return mView;
	}

	/******************************************************************************************************
	 * Custom functions - public
	 ******************************************************************************************************/
	public void onCheckRefreshPage(int pageIndex) {
		// Status 1 shows the upgrade view, and a version above 2 shows the version-low view; only
		// otherwise, and only with user info present, is the page loaded. Example: status 0,
		// version 3 gives the version-low view and no load. Unlike the handler path, this neither
		// checks nor sets mPage's pull flag.
		ServerInfoBean serverInfo = BaseApplication.getApplication().getServerInfo();
		if (serverInfo != null && serverInfo.getStatus() == 1) {
			mLoadView.onShowUpgradeMsgView();
		} else if (serverInfo != null && serverInfo.getVersion() > 2) {
			mLoadView.onShowVersionLowMsgView();
		} else if (BaseApplication.getApplication().getUserInfo() != null) {
			onRefreshPage(pageIndex);
		}
	}

	/******************************************************************************************************
	 * Custom functions - protected
	 ******************************************************************************************************/
	@Override
	protected abstract View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	protected abstract void setupData(Bundle savedInstanceState);

	@Override
	protected abstract void setupView();

	/**
	 * Receives the page to load: 1 for a list pull-down, currentPage + 1 for other pulls, or any
	 * index from onCheckRefreshPage.
	 */
	protected abstract void onRefreshPage(int pageIndex);

	/******************************************************************************************************
	 * Inner class
	 ******************************************************************************************************/
	private class GetDataGridRefreshTask extends AsyncTask<Void, Void, List<IResultBean>> {

		@Override
		protected List<IResultBean> doInBackground(Void... params) {
			// Posts the next page only while pages remain. Example: current 2 of 5 posts 3, while
			// current 5 of 5 posts nothing. In either case onPostExecute still ends the spinner.
			if (mPage != null && !mPage.isPullPage() && mPage.getCurrentPage() < mPage.getTotalPage()) {
				// The background thread only posts a message, and the page load itself happens on
				// the handler's thread.
				Message msg = mRefreshHandler.obtainMessage(MSG_REFRESH_PAGE);
				msg.arg1 = mPage.getCurrentPage() + 1;
				mRefreshHandler.sendMessage(msg);
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<IResultBean> result) {
			// Stops the grid spinner as soon as the message is posted, not when the page load
			// finishes.
			mPRGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	private class GetDownDataListRefreshTask extends AsyncTask<Void, Void, List<IResultBean>> {

		@Override
		protected List<IResultBean> doInBackground(Void... params) {
			// A pull-down on the list always restarts at page 1, whatever the page counts are.
			if (mPage != null && !mPage.isPullPage()) {
				Message msg = mRefreshHandler.obtainMessage(MSG_REFRESH_PAGE);
				msg.arg1 = 1;
				mRefreshHandler.sendMessage(msg);
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<IResultBean> result) {
			mPRListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	private class GetUpDataListRefreshTask extends AsyncTask<Void, Void, List<IResultBean>> {

		@Override
		protected List<IResultBean> doInBackground(Void... params) {
			// Same next-page rule as the grid task, with the same example numbers.
			if (mPage != null && !mPage.isPullPage() && mPage.getCurrentPage() < mPage.getTotalPage()) {
				Message msg = mRefreshHandler.obtainMessage(MSG_REFRESH_PAGE);
				msg.arg1 = mPage.getCurrentPage() + 1;
				mRefreshHandler.sendMessage(msg);
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<IResultBean> result) {
			mPRListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Both pull directions on the grid run the same next-page task, so pulling down also advances
	 * rather than reloading.
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView>	mGridRefreshListener	= new PullToRefreshBase.OnRefreshListener2<GridView>() {

																						@Override
																						public void onPullDownToRefresh(
																								PullToRefreshBase<GridView> refreshView) {
																							new GetDataGridRefreshTask().execute();
																						}

																						@Override
																						public void onPullUpToRefresh(
																								PullToRefreshBase<GridView> refreshView) {
																							new GetDataGridRefreshTask().execute();
																						}

																					};

	/**
	 * On the list, pull-down reloads page 1 and pull-up loads the next page.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView>	mListRefreshListener	= new PullToRefreshBase.OnRefreshListener2<ListView>() {

																						@Override
																						public void onPullDownToRefresh(
																								PullToRefreshBase<ListView> refreshView) {
																							new GetDownDataListRefreshTask().execute();
																						}

																						@Override
																						public void onPullUpToRefresh(
																								PullToRefreshBase<ListView> refreshView) {
																							new GetUpDataListRefreshTask().execute();
																						}

																					};

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * handleMessage runs there rather than on the AsyncTask worker.
	 */
	private Handler										mRefreshHandler			= new Handler() {

																					@Override
																					public void handleMessage(Message msg) {
																						switch (msg.what) {
																						case MSG_REFRESH_PAGE:
																							// Repeats the status and version checks from
																							// onCheckRefreshPage, but without the user-info
																							// check.
																							ServerInfoBean serverInfo = BaseApplication.getApplication().getServerInfo();
																							if (serverInfo != null
																									&& serverInfo.getStatus() == 1) {
																								mLoadView.onShowUpgradeMsgView();
																							} else if (serverInfo != null
																									&& serverInfo.getVersion() > 2) {
																								mLoadView.onShowVersionLowMsgView();
																							} else {
																								// The pull flag is checked again here and set before
																								// onRefreshPage. If two quick pulls both post, only
																								// the first loads and the second is dropped.
																								if (mPage != null
																										&& !mPage.isPullPage()) {
																									mPage.setPullPage(true);
																									onRefreshPage(msg.arg1);
																								}
																							}
																							break;

																						// Other message codes are ignored.
																						default:
																							break;
																						}
																					}
																				};

}
