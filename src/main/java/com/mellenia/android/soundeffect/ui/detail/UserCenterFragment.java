/*
 * Builds a user centre screen: a profile header with login, register and account actions above a
 * pager of six list tabs, each paired with a radio button. setupData fills two parallel lists,
 * fragments and tabIds, where index i of one matches index i of the other. setupView then wires
 * the header, registers a login broadcast receiver and calls setupTabs, which relies on those
 * lists being filled. Radio checks and page changes both go through selectTab to keep the checked
 * button and the shown page together. The header is refreshed on resume, on the login broadcast
 * and when any of the three started screens returns.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.soundeffect.api.SoundEffectAPI;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;
import com.mellenia.android.user.ui.activity.UserLoginActivity;
import com.mellenia.android.user.ui.activity.UserRegisterActivity;
import com.mellenia.android.user.ui.view.UserMyCenterView;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends BaseV4Fragment {

	private UserMyCenterView userCenterView = null;
	private ViewPager viewPager = null;
	private TabPagerAdapter pagerAdapter = null;
	/**
	 * Pager pages in tab order; getItem hands out these same instances by index.
	 */
	private List<BaseV4Fragment> fragments = null;
	/**
	 * Radio button ids in the same order as fragments; its size is the page count.
	 */
	private List<Integer> tabIds = null;
	
	@Override
	protected View setupContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_sound_effect_ucenter"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		fragments = new ArrayList<BaseV4Fragment>();
		tabIds = new ArrayList<Integer>();
		
		// The first tab is the pay list; each of the other five gets a record list fragment for
		// one record type.
		addTab(getResId("rb_tab_pay"));
		addRecordTab(getResId("rb_tab_favority"), SoundEffectAPI.RecordType.FAVORITY);
		addRecordTab(getResId("rb_tab_zhan"), SoundEffectAPI.RecordType.ZHAN);
		addRecordTab(getResId("rb_tab_play"), SoundEffectAPI.RecordType.PLAY);
		addRecordTab(getResId("rb_tab_down"), SoundEffectAPI.RecordType.DOWN);
		addRecordTab(getResId("rb_tab_local"), SoundEffectAPI.RecordType.LOCAL);
		
	}

	@Override
	protected void setupView() {
		userCenterView = (UserMyCenterView) getRView(mView, "user_center");
		viewPager = (ViewPager) getRView(mView, "viewpager");

		mFragTitleView.setVisibility(View.GONE);
		
		userCenterView.setListener(userListener);
		
		// Registered here and unregistered in onDestroyView, so each creation of the view is
		// matched by one unregistration.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mellenia.android.core.userlogin.succ.action");
		mContext.registerReceiver(loginReceiver, filter);
		
		setupTabs();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The header is only refreshed when a user is logged in.
		if (BaseApplication.getApplication().getUserInfo() != null) {
			userCenterView.updateView();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (loginReceiver != null) {
			mContext.unregisterReceiver(loginReceiver);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request codes 0, 1 and 2 are the login, register and account screens started below; the
		// result code is ignored and the header is refreshed after any of them.
		switch (requestCode) {
		case 0:
		case 1:
		case 2:
			userCenterView.updateView();
			break;
		}
	}
	
	private void setupTabs() {
		viewPager.setOnPageChangeListener(pageChangeListener);
    	pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
    	viewPager.setAdapter(pagerAdapter);
    	
    	// Every id in tabIds must exist in the inflated layout, since the lookup result is cast
    	// and used without a check.
    	for (int id : tabIds) {
    		RadioButton rb = (RadioButton) mView.findViewById(id);
    		rb.setOnCheckedChangeListener(checkedListener);
    	}
    	
    	// The adapter shows page 0 without a page-selected callback, so it is called directly to
    	// check the first radio button.
    	pageChangeListener.onPageSelected(0);
	}
	
	private void addTab(int id) {
		Bundle args = new Bundle();
		BaseV4Fragment fragment = new SoundEffectPayListFragment();
		fragment.setArguments(args);
		
		fragments.add(fragment);
		tabIds.add(id);
	}
	
	private void addRecordTab(int id, SoundEffectAPI.RecordType recType) {
		Bundle args = new Bundle();
		// The record type travels as its ordinal, so the receiving fragment has to map it back
		// using the same enum order.
		args.putInt("rec_type", recType.ordinal());
		BaseV4Fragment fragment = new SoundEffectListFragment2();
		fragment.setArguments(args);
		
		fragments.add(fragment);
		tabIds.add(id);
	}
	
	/**
	 * 选中标签
	 */
	private void selectTab(int id, int pos) {
		// Two modes. With pos >= 0 (a page change), the id at that position is checked and the
		// pager is not moved. With pos < 0 (a radio check), the given id is checked and the pager
		// moves to its index. For example, selectTab(-1, 2) checks the third button, while passing
		// the fifth button's id with -1 checks it and shows page 4.
		int size = tabIds.size();
    	if (pos >= 0 && size > pos) {
    		id = tabIds.get(pos);
    	}
    	
    	for (int i = 0; i < size; i++) {
    		View view = mView.findViewById(tabIds.get(i));
    		if (view instanceof RadioButton) {
    			// Every other button is explicitly unchecked, so exactly the matching button ends
    			// up checked even though the buttons are set one by one.
    			boolean bool = tabIds.get(i).intValue() == id;
    			((RadioButton) view).setChecked(bool);
    			
    			if (bool && pos < 0) {
    				viewPager.setCurrentItem(i);
    			}
    		}
    	}
	}
	
	private void openAccount() {
		Intent intent = new Intent(mContext, UserAccountFragActivity.class);
        intent.putExtra("type", 2);
        // Request code 2 marks the account screen for onActivityResult; the avatar and settings
        // actions both open it with type 2.
        startActivityForResult(intent, 2);
	}
	
	private UserMyCenterView.UserListener userListener = new UserMyCenterView.UserListener() {
    	@Override
    	public void onRegister() {
    		Intent intent = new Intent(mContext, UserRegisterActivity.class);
            startActivityForResult(intent, 1);
    	}
    	@Override
    	public void onLogin() {
    		Intent intent = new Intent(mContext, UserLoginActivity.class);
            startActivityForResult(intent, 0);
    	}
    	@Override
    	public void onImage() {
    		openAccount();
    	}
    	@Override
    	public void onUserSetting() {
    		openAccount();
    	}
    };
    
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BaseApplication.getApplication().getUserInfo() != null) {
				userCenterView.updateView();
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Uncheck events are ignored; only the newly checked button drives the selection.
				selectTab(buttonView.getId(), -1);
			}
		}
	};
	
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Page changes use the position mode of selectTab, passing -1 as the id.
			selectTab(-1, position);
		}
		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public BaseV4Fragment getFragment(int index) {
			return (BaseV4Fragment) fragments.get(index);
		}
		@Override
		public int getCount() {
			// The count comes from tabIds while getItem reads fragments, so both lists must keep
			// the same length.
			return tabIds != null ? tabIds.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

}
