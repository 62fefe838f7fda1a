/*
 * Shows the subcategories of one sound effect category as a row of radio tabs above a swipeable
 * pager, and keeps the two in step. setupData reads the parent category and the title flag from
 * the arguments. setupView binds the views and requests the category list with request code 257.
 * The HTTP listener then fills the tab group and the pager adapter from the parsed reply. Tab
 * checks move the pager, and page changes select the matching tab and scroll the tab strip to keep
 * it in view.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.CategoryBean;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.soundeffect.data.parse.SoundEffectParser;
import com.mellenia.android.ui.adapter.CategoryPagerAdapter;
import com.mellenia.android.ui.view.CategoryGroup;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

public class SoundEffectCategoryFragment2 extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
	private HeadTitleView headTitleView = null;
	private HorizontalScrollView tabScrollView = null;
	private CategoryGroup categoryGroup = null;
	private ViewPager viewPager = null;
	private LoadingMessageView loadingView = null;
	private CategoryPagerAdapter pagerAdapter = null;
	/**
	 * Subcategories from the server, shared by the tab group and the pager adapter, so a position
	 * means the same entry in both.
	 */
	private List<CategoryBean> categories = null;
	private boolean showTitle = false;
	private CategoryBean category = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_listview_category_list"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		categories = new ArrayList<CategoryBean>();
		pagerAdapter = new RankPagerAdapter(getChildFragmentManager());
		
		// Arguments are optional; without them the title bar stays hidden and the request is sent
		// for category id 0.
		if (getArguments() != null) {
			showTitle = getArguments().getBoolean("show_title", false);
			category = (CategoryBean) getArguments()
					.getSerializable("category");
		}
	}

	@Override
	protected void setupView() {
		headTitleView = (HeadTitleView) getRView(mView, "head_title_view");
		tabScrollView = (HorizontalScrollView) getRView(mView, "hScrollView");
		categoryGroup = (CategoryGroup) getRView(mView, "cateListView");
		loadingView = (LoadingMessageView) getRView(mView, "load_msg_view");
		viewPager = (ViewPager) getRView(mView, "viewpager");
		viewPager.setOnPageChangeListener(pageChangeListener);

		// The title bar appears only when the caller asked for it and also passed a category to
		// take the title from.
		if (showTitle && category != null) {
			setNormalBackMiddleTitleView(category.getTitle());
		} else {
			headTitleView.setVisibility(View.GONE);
		}
		loadingView.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		
		long category1 = 0;
		if (category != null) {
			category1 = category.getId();
		}
		// The 257 given to the handler comes back as the what value the listener switches on, so
		// the two must match.
		SoundEffectAPI.getCategoryList(
				new CommonHttpHandler(mContext, false, 257,
						null, httpListener), category1);
	}

	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what, Object tag, String result) {
			switch ((Integer) what) {
			case 257:
				List<CategoryBean> temp = SoundEffectParser.parseCategoryList(result, null);
				// A null or empty parse result hides the pager and shows the no-data message
				// instead of an empty tab row.
				if (temp != null && temp.size() > 0) {
					// addAll appends, so a second successful reply would add its entries after the
					// existing ones.
					categories.addAll(temp);
					categoryGroup.initView(categories, checkedListener);
					pagerAdapter.setCategories(categories);
					viewPager.setAdapter(pagerAdapter);
					// Setting the adapter shows page 0 without a page-selected callback, so it is
					// called directly to highlight the first tab and reset the strip.
					pageChangeListener.onPageSelected(0);
				} else {
					viewPager.setVisibility(View.INVISIBLE);
					loadingView.setVisibility(View.VISIBLE);
					loadingView.onShowNotDataMsgView();
				}
				break;
			}
		}

		@Override
		public void onHttpFailed(Object what, Object tag, int showErrMsgType,
				String errMsg) {
		}
	};

	// tab
	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The radio id is mapped to its tab index, which is also the pager page because both
			// are built from the same categories list.
			int index = ((CategoryGroup) group).getPosition(checkedId);
			viewPager.setCurrentItem(index);
		}
	};
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Screen width is needed to centre the selected tab; if the activity, window manager
			// or display is missing, the strip scrolls back to the start.
			Activity act = getActivity();
			if (act != null && act.getWindowManager() != null) {
				WindowManager windowManager = act.getWindowManager();
				if (windowManager != null
						&& windowManager.getDefaultDisplay() != null) {
					DisplayMetrics dm = new DisplayMetrics();
					windowManager.getDefaultDisplay().getMetrics(dm);
					
					// setSelectPosition marks the tab and returns its x position. With widthPixels
					// 1080 and x 800, x exceeds 540 and the strip scrolls to 260. With x 400 on a
					// later page, the strip is left where it is.
					float x = categoryGroup.setSelectPosition(position);
					if (position == 0) {
						tabScrollView.scrollTo(0, 0);
					} else if (x > (dm.widthPixels / 2)) {
						tabScrollView.scrollTo(((int) x) - dm.widthPixels / 2, 0);
					}
				} else {
					tabScrollView.scrollTo(0, 0);
				}
			} else {
				tabScrollView.scrollTo(0, 0);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
}
