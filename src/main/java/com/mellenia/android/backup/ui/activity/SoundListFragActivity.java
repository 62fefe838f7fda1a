/*
 * Shows three sound lists in a ViewPager under a radio-style title bar. The title's right button
 * either opens the current page's context menu or leaves that page's edit mode. onCreate reads the
 * start page and an optional path from the Intent, builds the tab titles, then initPager wires the
 * adapter and listeners and moves to the start page. The adapter's setPrimaryItem records the
 * visible fragment in mCurrFragment and its position in selectedPage. cancelEditCheck and
 * updateRightButton read both to decide what the right button shows. start() launches the activity
 * for a result.
 */
package com.mellenia.android.backup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.android.common.MRes;
import com.mellenia.android.api.bean.ContextMenuBean;
import com.mellenia.android.backup.ui.media.picker.CloudSoundFragment;
import com.mellenia.android.backup.ui.media.picker.LocalSoundFragment;
import com.mellenia.android.backup.ui.media.picker.SoundEffectListFragment;
import com.mellenia.android.base.BaseContextMenuFragActivity;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.HeadBaseTitleView.OnHeadTitleListener;
import com.mellenia.android.ui.view.HeadBaseTitleView.TPos;
import com.mellenia.android.ui.view.HeadRadioTitleView;
import com.mellenia.android.ui.view.HeadRadioTitleView.OnRadioListener;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************************************
 * Description： 铃声列表，分为系统、云端、本地三页
 **********************************************************************************************/

public class SoundListFragActivity extends BaseContextMenuFragActivity {
	private HeadRadioTitleView titleView = null;
	private RadioGroup radioGroup = null;
	private ViewPager viewPager = null;
	private SoundPagerAdapter pagerAdapter = null;
	private LoadingMessageView loadingView = null;
	/**
	 * Drives the adapter's page count, so the three entries added in onCreate give three pages.
	 */
	private List<String> titles = null;
	/**
	 * Forwarded to every page fragment as its "path" argument, but only when non-empty.
	 */
	private String path = null;
	
	/** 初始化页面索引 */
	private int index = 0;
	/**
	 * -1 means no page has been recorded yet, so the first setPrimaryItem always counts as a
	 * change and refreshes the right button.
	 */
	private int selectedPage = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置布局
		setContentView(getResLayout("activity_backup_list_tab"));
		
		titleView = (HeadRadioTitleView) getRView("head_title_view");
		radioGroup = (RadioGroup) findViewById(getResId("rp_group"));
		loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
		viewPager = (ViewPager) findViewById(getResId("viewpager"));
		
		titleView.setLeftImage(null, View.VISIBLE);
		titleView.showTitleStyle(1);
		titleView.setListener(titleListener);
		
		Intent intent = getIntent();
		if(intent != null){
			// Falls back to page 0 when the extra is absent; start() omits it for a negative
			// index.
			index = intent.getIntExtra("index", 0);
			path = intent.getStringExtra("path");
		}

		titles = new ArrayList<String>();
		titles.add(getRString("main_system"));
		titles.add(getRString("main_cloud"));
		titles.add(getRString("main_local"));
		titleView.setTitle(getRString("backup_ringtone_incall"), titles);
		// The separate radio group stays hidden because the tab titles are shown inside titleView.
		radioGroup.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		
		initPager();
	}

	@Override
	public void onShowNormalTitleRight() {
		// Recomputes the right button from the current page: the more icon, or nothing.
		updateRightButton(selectedPage);
	}
	
	@Override
	public void onShowCancelTitleRight() {
		// While a page is editing, the right side shows cancel text, and a click on it goes
		// through cancelEditCheck instead of opening the menu.
		String value = MRes.getRString(this, "cancel");
		titleView.setRightText(value, View.VISIBLE);
		titleView.setRightImage(null, View.GONE);
	}

	/** 初始化Pager列表 */
	private void initPager() {
		titleView.setListener(radioListener);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new SoundPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		// Moving the pager and then calling onPageSelected by hand makes the radio check and edit
		// reset run for the start page even if the pager raises no selection event for it.
		radioListener.setCurrentItem(index);
		pageChangeListener.onPageSelected(index);
	}
	
	/** 取消当前页面的编辑状态 */
	private boolean cancelEditCheck() {
		// mCurrFragment is only set by the adapter's setPrimaryItem, so before any page is
		// attached this finds null and returns false.
		BaseV4ContextMenuPageFragment fragment = (BaseV4ContextMenuPageFragment) mCurrFragment;
		if(fragment != null && fragment.isEditCheck()) {
			fragment.setEditCheck(false);
			updateRightButton(selectedPage);
			// True only when an edit mode was actually left, which tells onTitleRightClicked not
			// to open the menu as well.
			return true;
		}
		return false;
	}
	
	/** 根据当前页面更新标题右侧按钮 */
	private void updateRightButton(int page) {
		ContextMenuBean menu = null;
		// Both are cleared first, so the button ends hidden unless the menu check below passes.
		titleView.setRightText(null, View.GONE);
		titleView.setRightImage(null, View.GONE);
		BaseV4ContextMenuPageFragment fragment = (BaseV4ContextMenuPageFragment) mCurrFragment;
		if(fragment != null) {
			// Menu id 1 is the same id that onStartContextMenu(1) opens from the right button.
			menu = fragment.getContextMenu(1);
		}
		// The more icon appears only when the page has menu items and is not editing.
		if(menu != null && !menu.isListEmpty() && !fragment.isEditCheck()) {
			titleView.setRightImage(getRDraw("ic_more"), View.VISIBLE);
		}
	}

	/** 标题右侧点击事件, 显示当前的右侧菜单项 */
	private void onTitleRightClicked() {
		// 编辑状态时先取消编辑，否则显示菜单
		if (!cancelEditCheck()) {
			// Reached only when no edit mode was cancelled, so one click never does both.
			onStartContextMenu(1);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// TITLE 
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private HeadBaseTitleView.OnHeadTitleListener titleListener = new OnHeadTitleListener() {
		
		@Override
		public void onClick(TPos position) {
			// The left title button closes the activity; a middle click does nothing.
			if(position == TPos.LEFT){
				finish();
			} else if(position == TPos.MIDDLE){
				
			} else if(position == TPos.RIGHT){
				onTitleRightClicked();
			}
		}
	};
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// RADIO GROUP ITEM CLICKED AND PAGE CHANGED
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private HeadRadioTitleView.OnRadioListener radioListener = new OnRadioListener(){
		@Override
		public void setCurrentItem(int item) {
			// A radio tap only moves the pager; the pager's selection callback then syncs the
			// title and edit state.
			viewPager.setCurrentItem(item);
		}
	};
	
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// Checks the radio button for the new page, then leaves edit mode on the fragment
			// currently recorded as primary.
			titleView.onCheckRadioButton(-1, arg0);
			cancelEditCheck();
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	/** 页面适配器，与标题单选按钮联动 */
	private class SoundPagerAdapter extends FragmentStatePagerAdapter {
		public SoundPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Yields 0 pages if titles were never built.
			return titles != null ? titles.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// Only context-menu page fragments are recorded. setPrimaryItem is called repeatedly,
			// so comparing positions limits right-button refreshes to real page changes.
			if (object instanceof BaseV4ContextMenuPageFragment) {
				mCurrFragment = (BaseV4ContextMenuPageFragment) object;
				if (selectedPage != position) {
					selectedPage = position;
					updateRightButton(selectedPage);
				}
			}
			// The super call still runs for every object so the base adapter can update its own
			// primary-item state.
			super.setPrimaryItem(container, position, object);
		}
		
		public BaseV4Fragment createFragment(int position){
			BaseV4Fragment fragment = null;
			switch(position){
			// Position 0 builds LocalSoundFragment, 1 SoundEffectListFragment and 2
			// CloudSoundFragment; any other position falls back to LocalSoundFragment.
			case 0: fragment = new LocalSoundFragment(); break;
			case 1: fragment = new SoundEffectListFragment(); break;
			case 2: fragment = new CloudSoundFragment(); break;
			default: fragment = new LocalSoundFragment(); break;
			}
			
			// With no path, the fragment gets no arguments bundle at all.
			if(fragment != null && !TextUtils.isEmpty(path)){
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				fragment.setArguments(bundle);
			}
			return fragment;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// STATIC FUNCTION 
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void start(Activity activity, int index, int requestCode, String path){
		Intent intent = new Intent(activity, SoundListFragActivity.class);
		// A negative index or an empty path is simply left out, so onCreate uses page 0 and no
		// path.
		if(index >= 0) intent.putExtra("index", index);
		if(!TextUtils.isEmpty(path)) intent.putExtra("path", path);
		// The result comes back to the caller's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}
}
