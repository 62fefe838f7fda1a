/*
 * Hosts one account-related screen, chosen by the integer "type" extra and shown as the only page
 * of a ViewPager. onCreate reads the type, hides the views this screen does not use, and installs
 * a FragmentAdapter whose single page is built by createFragment. The adapter's setPrimaryItem
 * records that page in currentFragment, and onActivityResult then uses it as the receiver of
 * returned results.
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
import android.widget.HorizontalScrollView;

import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.user.ui.account.AccountSettingFragment;
import com.mellenia.android.user.ui.account.PasswordQuestionFragment;
import com.mellenia.android.user.ui.account.PasswordRecoveryEmailFragment;
import com.mellenia.android.user.ui.account.PwdRecoveryMethodFragment;
import com.mellenia.android.user.ui.account.PwdRecoveryMobileFragment;
import com.mellenia.android.user.ui.account.PwdRecoveryQuestionFragment;
import com.mellenia.android.user.ui.account.UserAccountSafeFragment;
import com.mellenia.android.user.ui.account.UserAccountInfoFragment;
import com.mellenia.android.user.ui.account.UserSettingFragment;
import com.mellenia.android.user.ui.account.UpdateEmailFragment;
import com.mellenia.android.user.ui.account.UpdateMobileFragment;
import com.mellenia.android.user.ui.account.UpdatePasswordFragment;

/**
 * 显示用户账户管理及其他设置
 */
public class UserAccountFragActivity extends BaseMResFragActivity {

    private HeadTitleView headTitleView = null;
    private HorizontalScrollView scrollView = null;
    private ViewPager viewPager = null;
    private FragmentAdapter adapter = null;
    private LoadingMessageView loadingView = null;

    /** 当前显示页面的Fragment */
    private BaseV4Fragment currentFragment = null;

    /** 当前页面类型 */
    private int fragmentType = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResLayout("activity_main"));
        
        headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
        scrollView = (HorizontalScrollView) findViewById(getResId("hScrollView"));
        loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
        viewPager  = (ViewPager) findViewById(getResId("viewpager"));
        
        // The header, horizontal scroll strip and loading view are not used by this screen, so
        // they are hidden and only the pager shows.
        headTitleView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        
        // A missing intent or a missing "type" extra leaves fragmentType at -1, and createFragment
        // builds no fragment for that value.
        Intent intent = getIntent();
        if (intent != null) {
            fragmentType = intent.getIntExtra("type", -1);
        }

        // The page is built from fragmentType, so the extra has to be read before the adapter is
        // installed.
        setupViewPager();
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
    private void setupViewPager() {
        viewPager.setVisibility(View.VISIBLE);
        adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the page in front instead of through the superclass. Masking with
        // 0xffff keeps only the low 16 bits, so a request code such as 0x10003 arrives as 3. Until
        // the adapter has made a page primary, currentFragment is null and the superclass handles
        // the result.
        if (currentFragment != null) {
            currentFragment.onActivityResult(0xffff & requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 创建分页需要展示的Fragment
     */
    private BaseV4Fragment createFragment() {
        BaseV4Fragment f = null;

        // Each type from 0 to 11 maps to exactly one fragment class. Any other value, including
        // the default -1, matches no case and returns null.
        switch (fragmentType) {
            case 0:
                f = new UserAccountInfoFragment();
                break;
            case 1:
                f = new UserAccountSafeFragment();
                break;
            case 2:
                f = new AccountSettingFragment();
                break;
            case 3:
                f = new UserSettingFragment();
                break;
            case 4:
                f = new PasswordQuestionFragment();
                break;
            case 5:
                f = new PwdRecoveryMethodFragment();
                break;
            case 6:
                f = new PasswordRecoveryEmailFragment();
                break;
            case 7:
                f = new PwdRecoveryMobileFragment();
                break;
            case 8:
                f = new PwdRecoveryQuestionFragment();
                break;
            case 9:
                f = new UpdateEmailFragment();
                break;
            case 10:
                f = new UpdateMobileFragment();
                break;
            case 11:
                f = new UpdatePasswordFragment();
                break;
        }

        return f;
    }
    
    /**
     * Being a FragmentStatePagerAdapter, it may destroy the page and rebuild it later through
     * getItem, which calls createFragment again with the same fragmentType.
     */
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
            BaseV4Fragment f = createFragment();
            // The fragment is given an empty argument Bundle, so no type-specific values reach it
            // this way.
            Bundle bundle = new Bundle();
            f.setArguments(bundle);
            return f;
        }

        @Override
        public int getCount() {
            // There is exactly one page, so the pager has nothing to swipe to.
            return 1;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object) {
            // The pager calls this for the page now in front. Storing it here is what lets
            // onActivityResult deliver results to that fragment.
            currentFragment = (BaseV4Fragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }
    
}
