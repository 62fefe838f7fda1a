/*
 * Shows the local and cloud backup lists as swipeable pages kept in step with two radio tabs.
 * onCreate reads the "index" extra and records the tab ids in page order, local then cloud. It
 * then calls setupViewPager, which attaches the page-change and checked-change listeners and
 * selects the starting tab. Both paths end in selectTab: a tab check passes the button id with
 * pageIndex -1 so the pager moves, while a swipe passes the page number so only the tabs are
 * restyled. The adapter tracks the primary page in mCurrFragment and currentPage.
 */
package com.mellenia.android.backup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mellenia.android.backup.ui.cloud.CloudBackupFragment;
import com.mellenia.android.backup.ui.cloud.LocalBackupFragment;
import com.mellenia.android.base.BaseContextMenuFragActivity;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

public class BackupCloudLocalFragActivity extends BaseContextMenuFragActivity {

	private RadioGroup radioGroup = null;
    private ViewPager viewPager = null;
	private CloudLocalPagerAdapter adapter = null;
	private LoadingMessageView loadingView = null;
    /**
     * Radio button ids in page order; entry i in this list belongs to pager page i.
     */
    private List<Integer> tabButtonIds = null;

	/**
	 * Requested starting page from the intent; setupViewPager resets it to 0 when it is out of
	 * range.
	 */
	private int selectedIndex = 0;
	/**
	 * Stays -1 until the adapter first reports a primary context-menu page.
	 */
	private int currentPage = -1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(getResLayout("activity_backup_cloud_local"));
		radioGroup = (RadioGroup) findViewById(getResId("rp_group"));
		loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
        viewPager = (ViewPager) findViewById(getResId("viewpager"));

		Intent intent = getIntent();
		if (intent != null) {
			selectedIndex = intent.getIntExtra("index", 0);
		}

		tabButtonIds = new ArrayList<Integer>();
		tabButtonIds.add(getResId("rb_tab_local"));
		tabButtonIds.add(getResId("rb_tab_cloud"));

		loadingView.setVisibility(View.GONE);

        View backView = getRView("iv_back");
        // mBackClickListener is inherited from the base activity.
        backView.setOnClickListener(mBackClickListener);

		setupViewPager();
	}

    @Override
    public void onShowNormalTitleRight() {

    }

    @Override
    public void onShowCancelTitleRight() {

    }


    private void setupViewPager() {
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setOnPageChangeListener(pageChangeListener);
		adapter = new CloudLocalPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
        for (Integer tabId : tabButtonIds) {
            RadioButton radio = (RadioButton) findViewById(tabId);
            radio.setOnCheckedChangeListener(checkListener);
        }

        // Out-of-range values fall back to the local tab. With two tabs, 1 stays 1, while 2, -3
        // and 0 all end up as 0.
        if (tabButtonIds.size() <= selectedIndex || selectedIndex <= 0) {
            selectedIndex = 0;
        }
        // Selects by button id with pageIndex -1, so selectTab also moves the pager to the
        // matching page.
        selectTab(tabButtonIds.get(selectedIndex), -1);
	}

	// pageIndex >= 0 时按页码选中标签, 否则按标签 id 选中并切换页面
	private void selectTab(int index, int pageIndex) {
        // A page index that is at least 0 and below count replaces index with that page's button
        // id; for example, pageIndex 1 picks the id of rb_tab_cloud. A page index outside that
        // range leaves the passed index as it is.
        int count = tabButtonIds.size();
        if (pageIndex >= 0 && count > pageIndex) {
			index = tabButtonIds.get(pageIndex);
		}
		// The chosen tab is checked, bolded and set to 21sp; every other tab is unchecked and set
		// to 20sp.
		for (int i = 0;i < count;i ++) {
			View tabView = findViewById(tabButtonIds.get(i));
			if (tabView instanceof RadioButton) {
				RadioButton radio = (RadioButton) tabView;
				boolean selected = tabButtonIds.get(i) == index;
				// setChecked fires checkListener only when the state actually changes. The nested
				// selectTab call made by checking a new tab therefore finds every button already
				// in place and goes no deeper.
				radio.setChecked(selected);
				radio.getPaint().setFakeBoldText(selected);
				if (selected) {
					radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
				} else {
					radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
				// The pager moves only on tab-driven calls, because after a swipe the pager is
				// already on that page.
				if (selected && pageIndex < 0) {
					viewPager.setCurrentItem(i);
				}
			}
		}
	}

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            // Uncheck events are ignored; only the newly checked button drives the selection.
            if (checked) {
                int index = buttonView.getId();
                selectTab(index, -1);
            }
        }
    };

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Passes the page number, so the matching tab is checked without setting the pager's
            // page again.
            selectTab(-1, i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    public static void start(Activity context, int index, int requestCode) {
        Intent intent = new Intent(context, BackupCloudLocalFragActivity.class);
        // A negative index leaves out the extra, so onCreate falls back to 0.
        if (index >= 0) {
            intent.putExtra("index", index);
        }
        context.startActivityForResult(intent, requestCode);
    }

	private class CloudLocalPagerAdapter extends FragmentStatePagerAdapter {
		public CloudLocalPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}

		@Override
		public int getCount() {
			// The page count follows the radio group's child count, not tabButtonIds, so the
			// layout's children and the id list must agree for tabs and pages to line up.
			return radioGroup != null ? radioGroup.getChildCount() : 0;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Only context-menu page fragments update mCurrFragment and currentPage; any other
			// object goes straight to the superclass.
			if (object instanceof BaseV4ContextMenuPageFragment) {
				mCurrFragment = (BaseV4ContextMenuPageFragment) object;
				if (currentPage != position) {
					currentPage = position;
				}
			}

			super.setPrimaryItem(container, position, object);
		}

		public BaseV4Fragment createFragment(int position) {
			BaseV4Fragment fragment = null;
			// Position 0 and any unlisted position give LocalBackupFragment; 1 gives
			// CloudBackupFragment.
			switch (position) {
				case 0:
				default :
					fragment = new LocalBackupFragment();
					break;
				case 1:
					fragment = new CloudBackupFragment();
					break;
			}
			return fragment;
		}
	}
}
