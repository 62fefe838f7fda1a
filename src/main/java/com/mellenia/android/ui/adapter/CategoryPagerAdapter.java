/*
 * Base pager adapter that creates one page per category: a subclass supplies the fragment, and
 * this class passes it the matching CategoryBean under "category". It also records the fragment
 * the pager reports as primary.
 */
package com.mellenia.android.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.mellenia.android.api.bean.CategoryBean;
import com.mellenia.android.base.BaseV4Fragment;

import java.util.List;

/** 分类PagerAdapter */
public abstract class CategoryPagerAdapter extends FragmentStatePagerAdapter {
	private List<CategoryBean> categories = null;
	private BaseV4Fragment primaryFragment = null;
	
	public CategoryPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
	
	/** 取得Fragment */
	@Override
	public Fragment getItem(int position) {
		// FragmentStatePagerAdapter calls this only when a page has no saved fragment, so each
		// call builds a new instance.
		return getFragmentAt(position);
	}
	
	/**
	 * 根据分类取得Pager
	 * @param index Index
	 * @return Fragment
	 */
	public BaseV4Fragment getFragmentAt(int index) {
		// The index comes straight from the pager; with categories of size 3, indexes 0 to 2 are
		// valid because getCount returns 3.
		CategoryBean category = categories.get(index);
		BaseV4Fragment fragment = createFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("category", category);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}
	
	/**
	 * 设定分类
	 * @param categories 分类
	 */
	public void setCategories(List<CategoryBean> categories) {
		// The pager sees the new list only after notifyDataSetChanged is called.
		this.categories = categories;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		primaryFragment = (BaseV4Fragment) object;
		super.setPrimaryItem(container, position, object);
	}

	/** 创建Fragment */
	public abstract BaseV4Fragment createFragment();
}
