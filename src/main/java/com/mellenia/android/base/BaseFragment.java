/*
 * Base for framework fragments with a fixed setup order and pull-to-refresh paging. onCreateView
 * builds the view once through setupContentView, wires any pull-to-refresh grid or list found by
 * resource name, and injects resources; onActivityCreated injects views, finds the common header
 * views, then calls setupData and setupView. A pull in either direction starts a background task
 * that, when mPage has more pages, posts the next page number to a Handler, which calls
 * onRefreshPage on the Handler's thread. Subclasses fill mPage so that this paging can work.
 */
package com.mellenia.android.base;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.common.MRes;
import com.android.module.bitmap.BitmapCacheMgr;
import com.android.module.bitmap.BitmapCacheWork;
import com.mellenia.android.api.bean.IResultBean;
import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.pulltorefresh.library.PullToRefreshGridView;
import com.mellenia.android.pulltorefresh.library.PullToRefreshListView;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.PullRefreshCountView;
import com.mellenia.android.ui.view.SearchHeaderView;

import java.util.List;

public abstract class BaseFragment extends Fragment
{
	/*************************************************************
	 *
	 * 静态常量
	 *
	 *************************************************************/
	private static final int MSG_REFRESH_PAGE = 0;
	
	/*************************************************************
	 *
	 * 普通变量
	 *
	 *************************************************************/
	protected ListView  		mListView      = null;
	protected GridView  		mGridView      = null;
	/**
	 * True when onCreateView handed back a view kept from an earlier call, so subclasses can skip
	 * rebuilding it.
	 */
	protected boolean			mHasView	   = false;
	protected Context			mContext	   = null;
	protected View				mView		   = null;
	/**
	 * Holds current and total page counts; the refresh tasks use them to decide whether another
	 * page exists.
	 */
	protected PageNumberBean    mPage		   = new PageNumberBean();
	
	protected HeadTitleView      mFragTitleView    = null;
	protected SearchHeaderView   mSearchView	   = null;
	protected LoadingMessageView mLoadView         = null;
	protected PullRefreshCountView mPullView	   = null;
	protected PullToRefreshListView   mPRListView  = null;
	protected PullToRefreshGridView   mPRGridView  = null;
	
	/**
	 * Set in onCreateView from BitmapCacheMgr, so loadFormCache works only after the view has been
	 * created.
	 */
	protected BitmapCacheWork    mImageFetcher     = null;
	
	/*************************************************************
	 *
	 * 接口变量
	 *
	 *************************************************************/
	protected SimpleClickListener mBackListener = new SimpleClickListener()
	{
		public void onClick()
		{
			if(getActivity() != null)
			{
				getActivity().finish();
			}
		}
	};

	/*************************************************************
	 *
	 * 私有变量
	 *
	 *************************************************************/
	//刷新数据变量
	private PullToRefreshBase.OnRefreshListener2<GridView> mGridRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>()
	{

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
        {
            // Pulling down and pulling up behave the same: both try to load the next page.
            new GetDataGridRefreshTask().execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
        {
            new GetDataGridRefreshTask().execute();
        }

	};
	
	//刷新数据变量
	private PullToRefreshBase.OnRefreshListener2<ListView> mListRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            new GetDataListRefreshTask().execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            new GetDataListRefreshTask().execute();
        }

	};

	/**
	 * 处理Handler
	 */
	private Handler mRefreshHandler = new Handler()
	{
    	// Created as a field, so it posts to the thread that builds the fragment; onRefreshPage
    	// therefore runs there and not on the task's worker thread.
    	public void handleMessage(android.os.Message msg)
    	{
    		switch(msg.what)
    		{
    		case MSG_REFRESH_PAGE:
    			onRefreshPage(msg.arg1);
    			break;
    		}
    	};
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		Log.d("ActivityManager", "onCreate:" + getClass().getName());
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mContext = getActivity();
		mImageFetcher = BitmapCacheMgr.Instance().getBitmapCache();
		
		// A view kept from an earlier call is returned as it is, without wiring listeners or
		// injecting again; onActivityCreated still runs setupData and setupView again.
		if (mView != null)
		{
			mHasView = true;
			return mView;
		}
		
		mView = setupContentView(inflater, container, savedInstanceState);
		
		//找控件ID
		View pView = mView.findViewById(MRes.getId(mContext, "id", "gridview"));
		if(pView != null && pView instanceof PullToRefreshGridView)
		{
			mPRGridView = (PullToRefreshGridView)pView;
			mPRGridView.setOnRefreshListener(mGridRefreshListener);
			mGridView = mPRGridView.getRefreshableView();
		}
		
		pView = mView.findViewById(MRes.getId(mContext, "id", "listview"));
		if(pView != null && pView instanceof PullToRefreshListView)
		{
			mPRListView = (PullToRefreshListView)pView;
			mPRListView.setOnRefreshListener(mListRefreshListener);
			mListView = mPRListView.getRefreshableView();
		}
		
		//注入资源ID
		initInjector(this);
		
		return mView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
		
		//注入VIEW
		initViewInjector(this);
		
		//找控件ID
		mFragTitleView = (HeadTitleView)mView.findViewById(MRes.getId(mContext, "id", "head_title_view"));
		// These lookups return null when the layout lacks the id, so subclasses must check before
		// use.
		mSearchView    = (SearchHeaderView)mView.findViewById(MRes.getId(mContext, "id", "sv_search"));
		mLoadView      = (LoadingMessageView)mView.findViewById(MRes.getId(mContext, "id", "load_msg_view"));
		mPullView      = (PullRefreshCountView)mView.findViewById(MRes.getId(mContext, "id", "pull_count_view"));

		// Data is set up before the views, so setupView can read what setupData loaded.
		setupData(savedInstanceState);
		setupView();
    }

    /**
     * 取得Argument INT
     */
	public int getShownIndex()
	{
		// Falls back to 0 when the arguments hold no "index" entry.
		return getArguments().getInt("index", 0);
	}

	/**
	 * 刷新页面
	 */
	public void onRefreshPage()
	{
		// Reloads the page mPage currently points at, instead of the next one.
		onRefreshPage(mPage.getCurrentPage());
	}
    
	/*************************************************************
	 *
	 * 受保护抽象函数
	 *
	 *************************************************************/
	
	/**
	 * 设定内容View
	 */
	protected abstract View setupContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState);
	
	/**
	 * 设定/加载数据
	 */
	protected abstract void setupData(Bundle savedInstanceState);
	
	/**
	 * 初始化控件
	 */
	protected abstract void setupView();
	
	/**
	 * 刷新页面
	 */
	protected abstract void onRefreshPage(int page);
	
	/*************************************************************
	 *
	 * 私有函数
	 *
	 *************************************************************/
	private void initInjector(Fragment fragment)
	{
		((BaseApplication) fragment.getActivity().getApplication())
				.getInjector().injectResource(fragment);
	}
	
	/**
	 * Runs from onActivityCreated, after the view exists, while resource injection runs earlier in
	 * onCreateView.
	 */
	private void initViewInjector(Fragment fragment)
	{
		((BaseApplication) fragment.getActivity().getApplication())
			.getInjector().injectView(fragment);
	}
	
	/**
	 * 执行替换内容
	 * @param fragment
	 * @param arguments
	 * @param mainContent
	 * @param backStack
	 */
	protected void replaceFragment(Fragment fragment, Bundle arguments, int mainContent, boolean backStack)
	{
		// A null fragment does nothing; arguments are attached before the transaction is
		// committed.
		if(fragment != null)
		{
			FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
			if(arguments != null)
			{
				fragment.setArguments(arguments);
			}
			if(backStack)
			{
				// Adds an unnamed back-stack entry so the Back key returns to the replaced
				// content.
				fragmentTransaction.addToBackStack(null);
			}
			fragmentTransaction.replace(mainContent, fragment);
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * 根据缓存键，从缓存中加载
	 * @param cacheKey
	 * @param image
	 */
	protected void loadFormCache(String cacheKey, ImageView image)
	{
		// Empty or null keys are skipped, so no image is requested for them.
		if(!TextUtils.isEmpty(cacheKey))
		{
			mImageFetcher.loadFormCache(cacheKey, image);
		}
	}
	
	/**
	 * 函数功能说明 : 取得图片显示队列对象
	 */
	protected BitmapCacheWork getImageFetcher()
	{
		// Fetched lazily, so this also works before onCreateView has set the field.
		if (mImageFetcher == null)
		{
			mImageFetcher = BitmapCacheMgr.Instance().getBitmapCache();
		}
		
		return mImageFetcher;
	}

	/*************************************************************
	 *
	 * 私有类
	 *
	 *************************************************************/
	private class GetDataGridRefreshTask extends AsyncTask<Void, Void, List<IResultBean>>
	{
        @Override
        protected List<IResultBean> doInBackground(Void... params)
        {
        	// Example: with current page 2 of 5 it posts page 3; on page 5 of 5 nothing is posted
        	// and only the spinner stops.
        	if (mPage != null && mPage.getCurrentPage() < mPage.getTotalPage())
        	{
        		Message pMsg = mRefreshHandler.obtainMessage(MSG_REFRESH_PAGE);
        		pMsg.arg1 = mPage.getCurrentPage() + 1;
        		mRefreshHandler.sendMessage(pMsg);
        	}
            return null;
        }

        @Override
        protected void onPostExecute(List<IResultBean> result)
        {
        	// Runs on the main thread and always ends the pull animation, whether or not a page
        	// was requested.
        	mPRGridView.onRefreshComplete();
            super.onPostExecute(result);
        }
	}
	
	private class GetDataListRefreshTask extends AsyncTask<Void, Void, List<IResultBean>>
	{
        @Override
        protected List<IResultBean> doInBackground(Void... params)
        {
        	if (mPage != null && mPage.getCurrentPage() < mPage.getTotalPage())
        	{
        		Message pMsg = mRefreshHandler.obtainMessage(MSG_REFRESH_PAGE);
        		pMsg.arg1 = mPage.getCurrentPage() + 1;
        		mRefreshHandler.sendMessage(pMsg);
        	}
            return null;
        }

        @Override
        protected void onPostExecute(List<IResultBean> result)
        {
        	mPRListView.onRefreshComplete();
            super.onPostExecute(result);
        }
	}
}
