/*
 * Shows six ranking tabs above a ViewPager whose pages are SoundEffectListFragments. setupData
 * fills the fragments and categories lists together through addCategory, so each tab index matches
 * its page index. setupView binds the tab group and the pager to each other and selects the first
 * tab. Checking a tab moves the pager. Selecting a page selects its tab and scrolls the tab strip
 * so the returned tab position is centered on screen when it lies past the middle.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import com.mellenia.android.api.bean.CategoryBean;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.ui.view.CategoryGroup;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

public class SoundEffectCategoryFragment extends BaseV4Fragment {
	
	private HeadTitleView headTitleView = null;
	private HorizontalScrollView scrollView = null;
	private CategoryGroup categoryGroup = null;
	private ViewPager viewPager = null;
	private LoadingMessageView loadingView = null;
	private RankFragmentAdapter pagerAdapter = null;
	private List<BaseV4Fragment> fragments = null;
	private List<CategoryBean> categories = null;

	@Override
	protected View setupContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_listview_category_list"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		fragments = new ArrayList<BaseV4Fragment>();
		categories = new ArrayList<CategoryBean>();
		// The order of these calls sets both the tab order and the page order.
		this.addCategory(new CategoryBean(-1L, SoundEffectAPI.SOUNDRANK.normal.ordinal(), getRString("ranking_new"), null));
		this.addCategory(new CategoryBean(-1L, SoundEffectAPI.SOUNDRANK.view.ordinal(), getRString("ranking_view"), null));
		this.addCategory(new CategoryBean(-1L, SoundEffectAPI.SOUNDRANK.play.ordinal(), getRString("ranking_play"), null));
		this.addCategory(new CategoryBean(-1L, SoundEffectAPI.SOUNDRANK.down.ordinal(), getRString("ranking_down"), null));
		this.addCategory(new CategoryBean(-1L, SoundEffectAPI.SOUNDRANK.zhan.ordinal(), getRString("ranking_zhan"), null));
		this.addCategory(new CategoryBean(-1L, SoundEffectAPI.SOUNDRANK.cai.ordinal(), getRString("ranking_cai"), null));
	}

	@Override
	protected void setupView() {
		headTitleView = (HeadTitleView)getRView(mView, "head_title_view");
		scrollView = (HorizontalScrollView)getRView(mView, "hScrollView");
		categoryGroup = (CategoryGroup)getRView(mView, "cateListView");
		loadingView = (LoadingMessageView)getRView(mView, "load_msg_view");
		viewPager = (ViewPager)getRView(mView, "viewpager");
		headTitleView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		// The tab group gets the same categories list that indexes fragments, so tab positions and
		// pages match.
		categoryGroup.initView(categories, tabCheckListener);
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new RankFragmentAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// first select
		categoryGroup.setSelectPosition(0);
	}
	
	private void addCategory(CategoryBean category) {
		Bundle data = new Bundle();
		// The category's getId() becomes the fragment's rank_type argument, so each page is set up
		// for its own ranking.
		data.putInt("rank_type", (int)category.getId());
		BaseV4Fragment fragment = new SoundEffectListFragment();
		fragment.setArguments(data);
		// Fragments and categories are appended together to keep their indices aligned.
		fragments.add(fragment);
		categories.add(category);
	}
	
	private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            // Turns the checked radio id into its tab index, which is also the page index.
            int index = ((CategoryGroup) arg0).getPosition(arg1);
            viewPager.setCurrentItem(index);
        }
    };
	
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            Activity act = getActivity();
            if(act != null && act.getWindowManager() != null) {
                WindowManager wm = (WindowManager) act.getWindowManager();
                if(wm != null && wm.getDefaultDisplay() != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(metrics);
                    // x is the position returned for the newly selected tab and is compared to
                    // half the screen width.
                    float x = categoryGroup.setSelectPosition(arg0);
                    if (arg0 == 0) {
                        scrollView.scrollTo(0, 0);
                    } else if (x > (metrics.widthPixels / 2)) {
                        scrollView.scrollTo((int) x - (metrics.widthPixels / 2), 0);
                    }
                } else {
                    // Without a display to measure, the strip falls back to its start.
                    scrollView.scrollTo(0, 0);
                }
            } else {
                scrollView.scrollTo(0, 0);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
	
	/**
	 * Returns the fragments built in setupData instead of creating new ones, and its page count is
	 * the size of that list.
	 */
	private class RankFragmentAdapter extends FragmentPagerAdapter {
        public RankFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	return getFragment(position);
        }

        public BaseV4Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

}
