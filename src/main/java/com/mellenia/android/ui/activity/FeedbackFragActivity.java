/*
 * Hosts two feedback lists in a ViewPager, with a RadioGroup of two tabs kept in step with the
 * pager. Tab checks call selectTab with a view id and move the pager. Page changes call selectTab
 * with an index and only update the radio buttons. The adapter builds UserFeedbackFragment pages
 * and records the primary page, and onActivityResult forwards results to that page. The title
 * bar's left action closes the screen. Its right action opens login when no user is stored, and
 * otherwise opens the feedback editor.
 */
package com.mellenia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.fragment.FeedbackEditFragment;
import com.mellenia.android.ui.fragment.UserFeedbackFragment;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/** Feedback Activity with Fragment */
public class FeedbackFragActivity extends BaseMResFragActivity implements MelleniaAPIUtils.Defs {
	private HeadTitleView headTitleView = null;	// Title View
	private RadioGroup tabGroup = null;	// Fragment选择用的TAB
	private ViewPager viewPager = null;	// {@link ViewPager}
	private FeedbackPagerAdapter pagerAdapter = null;	// {@link FeedbackPagerAdapter}
	private LoadingMessageView loadingView = null;
	/**
	 * Set by the pager adapter's setPrimaryItem; stays null until the pager has shown a page.
	 */
	private BaseV4Fragment currentFragment = null;

	// Tab的IDS
	private List<Integer> tabIds = null;

	// Title View Listener
	private HeadBaseTitleView.OnHeadTitleListener headTitleListener = new HeadBaseTitleView.OnHeadTitleListener() {
		@Override
		public void onClick(HeadBaseTitleView.TPos pos) {
			if (pos == HeadBaseTitleView.TPos.LEFT) {
				// 关闭画面
				finish();
			} else if (pos == HeadBaseTitleView.TPos.RIGHT) {
				// A null user info is taken as not logged in, so the login screen opens instead of
				// the editor.
				if (BaseApplication.getApplication().getUserInfo() == null) {
					// 需要登录
					Intent intent = new Intent(getBaseContext(), UserLoginActivity.class);
					startActivity(intent);
				} else {
					// 立刻编辑新反馈内容
					FeedbackEditFragment.launch(FeedbackFragActivity.this, null);
				}
			}
		}
	};
	
	// Tab点击并选中后的处理
	private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking also fires this listener, so only the newly checked button drives the
			// selection.
			if (isChecked) {
				selectTab(buttonView.getId(), -1);
			}
		}
	};

	// PageChange Listener
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Passing -1 as the view id makes selectTab take the tab id from the page index and
			// leave the pager where it is.
			selectTab(-1, position);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getResLayout("activity_my_list_top_tab"));
		headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
		tabGroup = (RadioGroup) findViewById(getResId("rp_group"));
		loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
		viewPager = (ViewPager) findViewById(getResId("viewpager"));
		
		headTitleView.setTitle(getResString("about_feedback"));
		headTitleView.setLeftImage(null, 0);
		headTitleView.setRightText(getRString("add_new"), 0);
		headTitleView.showTitleStyle(1);
		headTitleView.setListener(headTitleListener);
		
		loadingView.setVisibility(View.GONE);
		
		// Must be filled before initPager, which attaches listeners to these ids and calls
		// selectTab.
		tabIds = new ArrayList<Integer>();
		tabIds.add(getResId("rb_tab_my"));
		tabIds.add(getResId("rb_tab_list"));
		
		initPager();
	}

	@Override
	public void onShowNormalTitleRight() {
	}

	@Override
	public void onShowCancelTitleRight() {
	}
	
	/** PageView 初始化 */
	private void initPager() {
		// Show Pager
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		// PagerAdapter
		pagerAdapter = new FeedbackPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		// Tab选中后的处理
		for (Integer id : tabIds) {
			RadioButton button = (RadioButton)findViewById(id);
			button.setOnCheckedChangeListener(tabCheckListener);
		}
		
		// Syncs the radio buttons to page 0 at startup without waiting for a real page change.
		pageChangeListener.onPageSelected(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (currentFragment != null) {
			// The support fragment host keeps the fragment's own request code in the low 16 bits,
			// so masking gives back the code the fragment used.
			currentFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 
	 * 选中Tab
	 * @param checkViewId 选中的Tab ID
	 * @param index Fragment的Index
	 */
	private void selectTab(int checkViewId, int index) {
		// Exactly one of the two arguments is meaningful: index >= 0 comes from a page change, and
		// checkViewId comes from a tab click with index -1.
		int count = tabIds.size();
		
		// For example, index 1 with two tabs picks tabIds.get(1), the list tab's id.
		if (index >= 0 && count > index) {
			checkViewId = tabIds.get(index);
		}
		
		for (int i = 0; i < count; i++) {
			View view = findViewById(tabIds.get(i));
			if (view instanceof RadioButton) {
				RadioButton button = (RadioButton) view;
				// Both sides unbox to int, so this compares id values rather than Integer objects.
				boolean currentOne = tabIds.get(i) == checkViewId;
				button.setChecked(currentOne);
				
				// The pager is moved only for tab clicks; during a page change it is already on
				// that page.
				if (currentOne && index < 0) {
					viewPager.setCurrentItem(i);
				}
			}
		}
	}
	
	/** 根据指定位置创建Fragment */
	private BaseV4Fragment createFragment(int position) {
		Bundle arguments = new Bundle();
		BaseV4Fragment fragment = null;
		
		// Only positions 0 and 1 produce a fragment; position 0 gets "my_list" set to true and
		// position 1 gets no arguments.
		switch (position) {
			case 0:
				fragment = new UserFeedbackFragment();
				arguments.putBoolean("my_list", true);
				fragment.setArguments(arguments);
				break;
			case 1:
				fragment = new UserFeedbackFragment();
				break;
		}
		return fragment;
	}
	
	/** FragmentPagerAdapter for ViewPager */
	private class FeedbackPagerAdapter extends FragmentStatePagerAdapter {
		public FeedbackPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/** 取得Fragment */
		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}
		
		/**
		 * 根据指定位置取得Pager
		 * @param position Index
		 * @return Fragment
		 */
		public BaseV4Fragment getFragment(int position) {
			return createFragment(position);
		}

		@Override
		public int getCount() {
			// The page count follows the number of views inside the RadioGroup rather than tabIds.
			return tabGroup.getChildCount();
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			currentFragment = (BaseV4Fragment) object;
			super.setPrimaryItem(container, position, object);
		}
	}
}
