/*
 * Main tabbed screen of the sound effect app, built on a base activity that supplies the tab list,
 * title view, message view and pager. onCreate labels five tabs, starts MediaPlayerService and
 * opens the local database. It then either shows the pager at once or launches SplashActivity for
 * a result, depending on mMainApp. onDestroy closes the database and stops the service, and
 * getItemFragment maps each tab position to its fragment.
 */
package com.mellenia.android.soundeffect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellenia.android.base.BaseMainFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.core.service.MediaPlayerService;
import com.mellenia.android.soundeffect.db.SoundEffectDbManager;
import com.mellenia.android.soundeffect.ui.detail.SoundEffectCategoryFragment;
import com.mellenia.android.soundeffect.ui.detail.SoundEffectCategoryFragment2;
import com.mellenia.android.soundeffect.ui.detail.SoundEffectCategoryGridFragment;
import com.mellenia.android.soundeffect.ui.detail.LabelSearchFragment;
import com.mellenia.android.soundeffect.ui.detail.UserCenterFragment;
import com.mellenia.android.ui.activity.SplashActivity;

public class SoundMainFragActivity extends BaseMainFragActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This adds the fifth tab id. The get(4) calls below need four ids already in the list
		// after super.onCreate, or they throw IndexOutOfBoundsException.
		mTabResList.add(Integer.valueOf(getResId("rb_main_tab5")));
		setRadioButton(mTabResList.get(0).intValue(), getRDraw("ic_tab_main"), getRString("main_main"));
		setRadioButton(mTabResList.get(1).intValue(), getRDraw("ic_tab_banking"), getRString("main_rank"));
		setRadioButton(mTabResList.get(2).intValue(), getRDraw("ic_tab_sort"), getRString("main_sort"));
		setRadioButton(mTabResList.get(3).intValue(), getRDraw("ic_tab_label"), getRString("main_label"));
		setRadioButton(mTabResList.get(4).intValue(), getRDraw("ic_tab_mcenter"), getRString("main_mcenter"));
		mTitleView.setTitle(getResString("app_name_sound_effect"));
		
		// The service and database are started here and released in onDestroy, so both last as
		// long as this activity.
		startService(new Intent(this, MediaPlayerService.class));
		// 初始化本地数据库
		SoundEffectDbManager.initialize(this);
		// With mMainApp false the pager is built right away. Otherwise the splash screen opens
		// with request code 61682, and onInitPager is not called here.
		if (!mMainApp) {
			mMsgView.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			onInitPager();
		} else {
			startActivityForResult(new Intent(getApplicationContext(), SplashActivity.class), 61682);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// getInstance relies on the initialize call made in onCreate.
		SoundEffectDbManager.getInstance().close();
		stopService(new Intent(this, MediaPlayerService.class));
	}
	
	@Override
	public BaseV4Fragment getItemFragment(int aPosition) {
		BaseV4Fragment fragment = null;
		switch (aPosition) {
		case 0:
			fragment = new SoundEffectCategoryFragment2();
			break;
		case 1:
			fragment = new SoundEffectCategoryFragment();
			break;
		case 2:
			fragment = new SoundEffectCategoryGridFragment();
			break;
		case 3:
			fragment = new LabelSearchFragment();
			break;
		default:
			// 个人中心
			fragment = new UserCenterFragment();
			break;
		}
		return fragment;
	}

	@Override
	public void onShowNormalTitleRight() {
		// In the normal title state, both the right-side text and the right-side image are hidden.
		mTitleView.setRightText(null, View.GONE);
		mTitleView.setRightImage(null, View.GONE);
	}

	@Override
	public void onShowCancelTitleRight() {
		
	}
}
