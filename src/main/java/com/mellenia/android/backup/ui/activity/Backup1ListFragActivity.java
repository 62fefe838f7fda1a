/*
 * Hosts one full-screen fragment chosen by the integer "type" extra, reusing the tab layout with
 * its title bar, radio group and loading view hidden. start() puts the type into the intent and
 * launches for a result. onCreate reads the type into pageType, then setupViewPager installs a
 * one-page adapter. The adapter builds the fragment from pageType when the pager asks for page 0.
 * As the page becomes primary, the adapter records it in the inherited mCurrFragment field.
 */
package com.mellenia.android.backup.ui.activity;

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

import com.mellenia.android.backup.ui.calllog.CalllogFrag;
import com.mellenia.android.backup.ui.contact.detail.ContactInvalidFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactManagerFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactMergeFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactPhonePickerFragment;
import com.mellenia.android.base.BaseContextMenuFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadRadioTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

public class Backup1ListFragActivity extends BaseContextMenuFragActivity {

	private HeadRadioTitleView headTitleView = null;
	private RadioGroup radioGroup = null;
    private ViewPager viewPager = null;
	private TabPagerAdapter adapter = null;
	private LoadingMessageView loadingView = null;

	/**
	 * Default used when the intent has no "type" extra; 102 yields ContactInvalidFragment.
	 */
	private int pageType = 102;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(getResLayout("activity_backup_list_tab"));
		headTitleView = (HeadRadioTitleView) getRView("head_title_view");
		radioGroup = (RadioGroup) findViewById(getResId("rp_group"));
		loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
        viewPager = (ViewPager) findViewById(getResId("viewpager"));

		// Only the pager is shown on this screen; these views come with the shared layout and are
		// hidden here.
		headTitleView.setVisibility(View.GONE);
		radioGroup.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

		Intent intent = getIntent();
		if (intent != null) {
			pageType = intent.getIntExtra("type", 102);
		}

		// Runs after pageType is read, because the adapter consults pageType when it creates the
		// page.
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
		adapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

    public static void start(Activity context, int backupType, int requestCode) {
        Intent intent = new Intent(context, Backup1ListFragActivity.class);
        intent.putExtra("type", backupType);
        context.startActivityForResult(intent, requestCode);
    }

	private class TabPagerAdapter extends FragmentStatePagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}

		@Override
		public int getCount() {
			// Always exactly one page; position is ignored, and the content depends only on
			// pageType.
			return 1;
		}

		/**
		 * Maps pageType to a fragment for 102, 103, 105, 106 and 201; any other value leaves the
		 * result null. Only 106 and 201 receive the bundle with show_title set to true; the other
		 * fragments get no arguments at all.
		 */
		public BaseV4Fragment createFragment(int position) {
			Bundle args = new Bundle();
			args.putBoolean("show_title", true);
			BaseV4Fragment fragment = null;
			switch (pageType) {
				case 102:
					fragment = new ContactInvalidFragment();
					break;
				case 103:
					fragment = new ContactPhonePickerFragment();
					break;
				case 105:
					fragment = new ContactManagerFragment();
					break;
				case 106:
					fragment = new ContactMergeFragment();
                    fragment.setArguments(args);
					break;
				case 201:
					fragment = new CalllogFrag();
                    fragment.setArguments(args);
					break;
			}
			return fragment;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Keeps mCurrFragment pointing at the page on screen before the superclass updates its
			// own primary item.
			mCurrFragment = (BaseV4Fragment) object;
			super.setPrimaryItem(container, position, object);
		}
	}
}
