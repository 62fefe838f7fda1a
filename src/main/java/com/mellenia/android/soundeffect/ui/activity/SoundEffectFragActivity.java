/*
 * Shows one content screen inside a ViewPager, picking the fragment from the "type" int and
 * "object" Serializable carried by the launching Intent. start() packs those extras and launches
 * the screen for a result. onCreate copies them into contentType and contentObject, hides the
 * header, radio group and loading views, and then calls initPager. The pager's adapter builds its
 * only page from those stored fields and records whichever fragment becomes primary in
 * mCurrFragment.
 */
package com.mellenia.android.soundeffect.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.base.BaseContextMenuFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.soundeffect.ui.detail.SoundEffectDetailFragment;
import com.mellenia.android.soundeffect.ui.detail.SoundEffectListFragment;
import com.mellenia.android.soundeffect.ui.detail.SoundEffectCategoryFragment2;
import com.mellenia.android.soundeffect.ui.detail.PayDetailFragment;
import com.mellenia.android.ui.view.HeadRadioTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.io.Serializable;

public class SoundEffectFragActivity extends BaseContextMenuFragActivity {
	
	private HeadRadioTitleView headTitleView = null;
	private RadioGroup radioGroup = null;
	private ViewPager viewPager = null;
	private SoundEffectPagerAdapter pagerAdapter = null;
	private LoadingMessageView loadingView = null;
	/**
	 * -1 is kept when the Intent has no "type" extra, and it matches no case in createFragment.
	 */
	private int contentType = -1;
	private Serializable contentObject = null;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(getResLayout("activity_backup_list_tab"));
		
		headTitleView = (HeadRadioTitleView) findViewById(getResId("head_title_view"));
		radioGroup = (RadioGroup) findViewById(getResId("rp_group"));
		loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
		viewPager = (ViewPager) findViewById(getResId("viewpager"));
		// The shared layout also carries a header, a radio group and a loading view, and this
		// single-page screen hides all three.
		headTitleView.setVisibility(View.GONE);
		radioGroup.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		// The fields must be filled before initPager, because the adapter reads them when it
		// builds the page; without an Intent they stay -1 and null.
		if (intent != null) {
			contentType = intent.getIntExtra("type", -1);
			contentObject = intent.getSerializableExtra("object");
		}
		initPager();
	}

	@Override
	public void onShowCancelTitleRight() {
		
	}

	@Override
	public void onShowNormalTitleRight() {
		
	}

	// ---------------view Pager begin --------------------
	private void initPager() {
		viewPager.setVisibility(View.VISIBLE);
		pagerAdapter = new SoundEffectPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
	}
	
	private class SoundEffectPagerAdapter extends FragmentStatePagerAdapter {

		public SoundEffectPagerAdapter(FragmentManager aFM) {
			super(aFM);
		}

		@Override
		public int getCount() {
			// There is exactly one page, so the position passed to getItem is always 0.
			return 1;
		}
		
		@Override
		public Fragment getItem(int aPosition) {
			return createFragment(aPosition);
		}

		@Override
		public void setPrimaryItem(ViewGroup aContainer, int aPosition, Object aObject) {
			// The cast holds for every page this adapter makes, since createFragment only returns
			// BaseV4Fragment subclasses.
			mCurrFragment = (BaseV4Fragment)aObject;
			super.setPrimaryItem(aContainer, aPosition, aObject);
		}

		/**
		 * aType is ignored and the page is chosen from contentType. Every fragment gets
		 * show_title=true, but the key for the passed object differs: types 0 and 3 use "object",
		 * 1 uses "category" and 2 uses "label". For example, type 2 with a bean gives a
		 * SoundEffectListFragment whose arguments are show_title=true and label=bean.
		 */
		public BaseV4Fragment createFragment(int aType) {
			Bundle args = new Bundle();
			args.putBoolean("show_title", true);
			BaseV4Fragment fragment = null;
			switch (contentType) {
			case 0:
				fragment = new SoundEffectDetailFragment();
				// The key is added only for a non-null object, so the fragment sees it absent
				// rather than mapped to null.
				if (contentObject != null) {
					args.putSerializable("object", contentObject);
				}
				fragment.setArguments(args);
				break;
			case 1:
				fragment = new SoundEffectCategoryFragment2();
				if (contentObject != null) {
					args.putSerializable("category", contentObject);
				}
				fragment.setArguments(args);
				break;
			case 2:
				fragment = new SoundEffectListFragment();
				if (contentObject != null) {
					args.putSerializable("label", contentObject);
				}
				fragment.setArguments(args);
				break;
			case 3:
				fragment = new PayDetailFragment();
				if (contentObject != null) {
					args.putSerializable("object", contentObject);
				}
				fragment.setArguments(args);
				break;
			// For any type other than 0 to 3, no fragment is built and null is returned.
			default:
				break;
			}
			return fragment;
		}
	}
	
	// ---------------view Pager end ----------------------
	
	public static void start(Activity act, int type, BaseBean bean, int requestCode) {
		Intent intent = new Intent(act, SoundEffectFragActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("object", bean);
		act.startActivityForResult(intent, requestCode);
	}

}
