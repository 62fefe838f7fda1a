/*
 * Pages a fixed list of prebuilt views, adding each view to the pager when it is created and
 * removing it when destroyed. The view itself serves as the page key.
 */
package com.mellenia.android.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class PageAdapter extends PagerAdapter
{
	public ArrayList<View>	mListView = null;

	public PageAdapter(ArrayList<View> views)
	{
		mListView = views;
	}

	@Override
	public int getCount()
	{
		return mListView != null ? mListView.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(View view, int position, Object object)
	{
		((ViewPager) view).removeView(mListView.get(position % getCount()));
	}

	@Override
	public Object instantiateItem(View view, int position)
	{
		// The modulo maps positions past the end back onto the list, so position 5 with 3 views
		// shows view 2.
		View page = mListView.get(position % getCount());

		((ViewPager) view).addView(page, 0);

		return page;
	}

	@Override
	public void finishUpdate(View view)
	{
	}
}
