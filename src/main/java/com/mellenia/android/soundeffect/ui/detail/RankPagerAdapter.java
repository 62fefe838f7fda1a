/*
 * Pager adapter for category pages; createFragment supplies a new SoundEffectListFragment for each
 * page.
 */
package com.mellenia.android.soundeffect.ui.detail;

import android.support.v4.app.FragmentManager;

import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.adapter.CategoryPagerAdapter;

public class RankPagerAdapter extends CategoryPagerAdapter {

	public RankPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public BaseV4Fragment createFragment() {
		return new SoundEffectListFragment();
	}

}
