/*
 * Builds one pager page per category. getItem asks the subclass for a new fragment through
 * newFragment and attaches that category as a serializable argument. initFragment supplies the
 * list, and until it is called the count is zero.
 */
package com.mellenia.android.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mellenia.android.api.bean.CategoryBean;
import com.mellenia.android.base.BaseV4Fragment;

import java.util.List;

/**
 * 子分类的Fragment适配器
 * 
 */
public abstract class CategoryPageAdapter extends FragmentStatePagerAdapter
{
	/**
	 * Page fragments read their category back from their arguments under this key.
	 */
	public final static String	KEY_CATEGORY	= "category";		// 参数传递的关键字:分类
	private List<CategoryBean>	mCateList		= null;

	public CategoryPageAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public BaseV4Fragment getItem(int position)
	{
		// 获取分类
		CategoryBean item = mCateList.get(position);

		BaseV4Fragment frag = newFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_CATEGORY, item);
		frag.setArguments(args);

		return frag;
	}

	public abstract BaseV4Fragment newFragment();

	@Override
	public int getCount()
	{
		return mCateList == null ? 0 : mCateList.size();
	}

	/**
	 * 初始化Fragment
	 * 
	 * @param item
	 */
	public void initFragment(List<CategoryBean> item)
	{
		mCateList = item;
	}
}
