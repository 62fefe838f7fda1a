/*
 * Shows admin list screens in a ViewPager, with the title, tabs and pages chosen by the integer
 * "type" extra. Type 0 registers four radio-button tabs whose ids go into tabIds and gives four
 * pages. Types 1 and 2 hide the tab group and show one list page that receives the intent's
 * "object" extra. Tab presses and page changes both go through updateTabSelection, which keeps the
 * checked tab and the current page in step. setPrimaryItem records the visible page so that
 * onActivityResult can forward results to it.
 */
package com.mellenia.android.user.ui.activity;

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

import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.admin.AdminCloudCountFragment;
import com.mellenia.android.user.admin.DateGroupListFragment;
import com.mellenia.android.user.admin.DeviceListFragment;
import com.mellenia.android.user.admin.UserDateListFragment;
import com.mellenia.android.user.admin.UserListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户和广告管理
 */
public class UserAdFragActivity extends BaseMResFragActivity {

    private HeadTitleView headTitleView = null;
    private RadioGroup tabGroup = null;
    private ViewPager viewPager = null;
    private FragmentAdapter adapter = null;
    private LoadingMessageView loadingView = null;

    /** 当前显示页面的Fragment */
    private BaseV4Fragment currentFragment = null;

    /** 页签ID列表 */
    private List<Integer> tabIds = null;

    /** 当前页面类型 */
    private int fragmentType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResLayout("activity_admin_top_tab"));
        
        headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
        tabGroup  = (RadioGroup) findViewById(getResId("rp_group"));
        loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
        viewPager  = (ViewPager) findViewById(getResId("viewpager"));

        headTitleView.setLeftImage(null, 0);
        headTitleView.showTitleStyle(1);
        headTitleView.setListener(mBackListener);

        loadingView.setVisibility(View.GONE);
        // tabIds stays empty for every type except 0, so the tab loops in setupPager and
        // updateTabSelection do nothing for those types.
        tabIds = new ArrayList<Integer>();
        
        Intent intent = getIntent();
        if (intent != null) {
            fragmentType = intent.getIntExtra("type", -1);
        }
        
        // An unknown type matches no case: no title is set, the tab group stays visible with no
        // tabs registered, and createPageFragment returns null for the single page.
        switch (fragmentType) {
        case 0:
            headTitleView.setTitle(getRString("admin_user_manager"));
            tabIds.add(getResId("rb_tab_user"));
            tabIds.add(getResId("rb_tab_device"));
            tabIds.add(getResId("rb_tab_adv"));
            tabIds.add(getResId("rb_tab_cloud"));
            break;
        case 1:
            headTitleView.setTitle(getRString("admin_user_list"));
            tabGroup.setVisibility(View.GONE);
            break;
        case 2:
            headTitleView.setTitle(getRString("admin_device_list"));
            tabGroup.setVisibility(View.GONE);
            break;
        }

        setupPager();
    }

    @Override
    public void onShowNormalTitleRight() {
    }

    @Override
    public void onShowCancelTitleRight() {
    }

    /**
     * 设置ViewPager
     */
    private void setupPager() {
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setOnPageChangeListener(pageChangeListener);
        adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        
        // Each registered radio button reports checks to tabCheckListener. The position of an id
        // in tabIds is the page index of that tab.
        for (Integer id : tabIds) {
            RadioButton rb = (RadioButton) findViewById(id);
            rb.setOnCheckedChangeListener(tabCheckListener);
        }
        
        // The pager does not report its initial page through this listener, so page 0 is announced
        // by hand to check the first tab on entry.
        pageChangeListener.onPageSelected(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the page in front, with the request code masked to its low 16 bits
        // (0x20005 becomes 5). The superclass only receives results while no page is primary.
        if (currentFragment != null) {
            currentFragment.onActivityResult(0xffff & requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 设置TAB的选中状态
     */
    private void updateTabSelection(int viewId, int index) {
        // There are two callers. A page change passes (-1, position), and a tab check passes
        // (button id, -1).
        int count = tabIds.size();
        
        // For a page change, the index is turned into that tab's view id. An out-of-range index
        // leaves viewId at -1, so every tab ends up unchecked.
        if (index >= 0 && count > index) {
            viewId = tabIds.get(index);
        }

        for (int i = 0; i < count; i++) {
            View v = findViewById(tabIds.get(i));
            if (!(v instanceof RadioButton)) {
                continue;
            }
            
            RadioButton rb = (RadioButton)v;
            
            // tabIds holds Integer objects, so == here unboxes and compares values, not
            // references.
            boolean check = (tabIds.get(i) == viewId);
            // Unchecking the other buttons also fires tabCheckListener, but with isChecked false,
            // which the listener ignores.
            rb.setChecked(check);

            // Only a tab press (index -1) moves the pager. Example: pressing the tab stored at
            // position 2 calls setCurrentItem(2), whose onPageSelected(2) re-enters here with
            // index 2. That pass re-checks a button that is already checked, which fires no
            // listener, so the recursion stops.
            if (check && index < 0) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * 创建分页需要展示的Fragment
     */
    private BaseV4Fragment createPageFragment(int index) {
        BaseV4Fragment f = null;
        Bundle bundle = new Bundle();
        
        // Type 0 pages come from createTabFragment with no arguments. Types 1 and 2 copy the
        // caller's "object" extra into the fragment's arguments under the same key. Other types
        // return null.
        switch (fragmentType) {
        case 0:
            f = createTabFragment(index);
            break;
        case 1:
            f = new UserListFragment();
            bundle.putSerializable("object", getIntent().getSerializableExtra("object"));
            f.setArguments(bundle);
            break;
        case 2:
            f = new DeviceListFragment();
            bundle.putSerializable("object", getIntent().getSerializableExtra("object"));
            f.setArguments(bundle);
            break;
        }

        return f;
    }

    /**
     * 创建类型为普通页签所需要的界面Fragment
     */
    private BaseV4Fragment createTabFragment(int index) {
        BaseV4Fragment f = null;
        
        // The index follows the tab order in tabIds, and indexes 1 and 2 both build a
        // DateGroupListFragment. Indexes above 3 return null, but getCount's limit of 4 keeps them
        // from being requested.
        switch (index) {
        case 0:
            f = new UserDateListFragment();
            break;
        case 1:
            f = new DateGroupListFragment();
            break;
        case 2:
            f = new DateGroupListFragment();
            break;
        case 3:
            f = new AdminCloudCountFragment();
            break;
        }

        return f;
    }

    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return getFragment(i);
        }

        /** 获取分页显示的Fragment */
        public BaseV4Fragment getFragment(int index) {
            BaseV4Fragment f = createPageFragment(index);
            return f;
        }

        @Override
        public int getCount() {
            // There are four pages only for the tabbed type 0, matching the four ids added in
            // onCreate. Every other type has a single page.
            return fragmentType == 0 ? 4 : 1;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this for the page in front, and this is the only place
            // currentFragment is set.
            currentFragment = (BaseV4Fragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * 页签点中时更新选中状态
     */
    private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            // Only the newly checked button acts. Its id is passed with index -1 so that
            // updateTabSelection also moves the pager to that tab's page.
            if (isChecked) {
                updateTabSelection(btn.getId(), -1);
            }
        }
    };

    /**
     * ViewPager状态改变时更改选中的页签
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // 更新页签选中的状态
            updateTabSelection(-1, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };
}
