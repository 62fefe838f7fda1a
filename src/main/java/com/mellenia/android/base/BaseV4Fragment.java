/*
 * Base fragment that builds its content view once and hands back the same view whenever the view
 * is recreated. onCreateView refreshes the context, detaches a cached view from its old parent and
 * returns it, or asks the subclass's setupContentView for a new one. onActivityCreated then looks
 * up the optional title, search and loading views by resource name and calls setupData followed by
 * setupView. A shared back listener finishes the host activity, and setNormalBackMiddleTitleView
 * wires it into the title bar.
 */
package com.mellenia.android.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.module.log.Logger;
import com.mellenia.android.ui.listener.SimpleClickListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;

public abstract class BaseV4Fragment extends BaseMResV4Fragment {
	/******************************************************************************************************
	 * Variables
	 ******************************************************************************************************/
	private boolean					mHasView			= false;
	
	/**
	 * Root view cached in a field, so it outlives the fragment's view teardown and is reused by
	 * onCreateView.
	 */
	protected View					mView				= null;
	protected HeadTitleView			mFragTitleView		= null;
	protected SearchHeaderView		mSearchView			= null;
	protected LoadingMessageView	mLoadView			= null;
	
	/**
	 * Checks getActivity because the click can arrive after the fragment has been detached, when
	 * it returns null.
	 */
	protected SimpleClickListener	mBackListener		= new SimpleClickListener() {
															@Override
															public void onClick() {
																if (getActivity() != null) getActivity().finish();
															}
														};

	/******************************************************************************************************
	 * Override functions
	 ******************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.d("ActivityManager", "onCreate:" + this.getClass().getName());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The context is refreshed on every view creation, including reuse of the cached view.
		mContext = getActivity();

		// Reuse the existing view after detaching it from its old parent
		if (mView != null) {
			// A view can have only one parent; returning it still attached would make the new
			// container throw IllegalStateException when adding it.
			ViewGroup parent = (ViewGroup)mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
			mHasView = true;
			return mView;
		}
		
		// setupContentView runs only while no view is cached.
		mView = setupContentView(inflater, container, savedInstanceState);

		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs on every onActivityCreated, so with a reused view the lookups, setupData and
		// setupView all run again.
		mFragTitleView	= (HeadTitleView)getRView(mView, "head_title_view");
		mSearchView		= (SearchHeaderView)getRView(mView, "sv_search");
		mLoadView		= (LoadingMessageView)getRView(mView, "load_msg_view");
	
		// Data is set up before views so setupView can use what setupData loaded.
		setupData(savedInstanceState);
		setupView();
	}
	
	/******************************************************************************************************
	 * Abstract functions
	 ******************************************************************************************************/
	protected abstract View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void setupData(Bundle savedInstanceState);

	protected abstract void setupView();
	
	/******************************************************************************************************
	 * Custom functions - public[getter/setter]
	 ******************************************************************************************************/
	public int getShownIndex() {
		// getArguments returns null when no arguments were set, which makes this throw; a missing
		// "index" key gives 0.
		return getArguments().getInt("index", 0);
	}
	
	/******************************************************************************************************
	 * Custom functions - public
	 ******************************************************************************************************/
	public void setNormalBackMiddleTitleView(String title) {
		// A null or empty title keeps the current text; the title view must already be looked up,
		// so call this after onActivityCreated.
		if (title != null && title.length() > 0) {
			mFragTitleView.setTitle(title);
		}
		mFragTitleView.setLeftImage(null, 0);
		mFragTitleView.showTitleStyle(1);
		mFragTitleView.setListener(mBackListener);
		mFragTitleView.setVisibility(View.VISIBLE);
	}
}
