/*
 * Hosts one detail fragment chosen by two intent extras: "type" picks a factory method and "index"
 * picks a variant within it. start() and startWithSearch() fill the intent, and startWithSearch()
 * also adds a search key and launches for a result. onCreate copies the extras into fields and
 * then installs a one-page adapter. The adapter's createFragment calls the factory and hands the
 * fragment the "object" extra, plus the search key when present. The adapter records the primary
 * page in currentFragment, and onActivityResult forwards results to it.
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

import com.mellenia.android.backup.ui.bookmark.BookmarkDetailBaseFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailDeleteFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailLocalFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailNoMenuFragment;
import com.mellenia.android.backup.ui.calendar.BaseCalendarEventDetailFragment;
import com.mellenia.android.backup.ui.calendar.CalendarEventDetailFragment;
import com.mellenia.android.backup.ui.calendar.CalendarEventDetailFragment2;
import com.mellenia.android.backup.ui.calendar.LocalCalendarDetailFragment;
import com.mellenia.android.backup.ui.calllog.CalllogDetailFragment;
import com.mellenia.android.backup.ui.calllog.CalllogDetailFragment2;
import com.mellenia.android.backup.ui.calllog.CalllogListFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactDetailFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactEditFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactViewFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactDetailFragment2;
import com.mellenia.android.backup.ui.contact.detail.OnlineContactMergeFragment;
import com.mellenia.android.backup.ui.contact.detail.LocalContactMergeFragment;
import com.mellenia.android.backup.ui.message.ConversationDetailFragment;
import com.mellenia.android.backup.ui.message.MessageDetailFragment;
import com.mellenia.android.backup.ui.message.MessageDetailFragment2;
import com.mellenia.android.backup.ui.message.MessageDetailFragment3;
import com.mellenia.android.backup.ui.message.MmsDetailFragment;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadRadioTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.io.Serializable;

public class BackupDetailFragActivity extends BaseMResFragActivity {

	private HeadRadioTitleView headTitleView = null;
	private RadioGroup radioGroup = null;
    private ViewPager viewPager = null;
	private DetailPagerAdapter adapter = null;
	private LoadingMessageView loadingView = null;
	private BaseV4Fragment currentFragment = null;

	/**
	 * Variant selector passed to the factory. Each factory with a switch maps 1 and 2 to specific
	 * fragments and every other value to its default.
	 */
	private int index = 0;
	/**
	 * Factory selector; it defaults to 1, meaning createBackupFragment, when the extra is absent.
	 */
	private int pageType = 1;
	/**
	 * Passed on to the fragment as its "object" argument; it is null when the extra is absent.
	 */
	private Serializable extraObject = null;
	/**
	 * Set only by startWithSearch; when it is null, no search_key argument is added.
	 */
	private String searchKey = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(getResLayout("activity_backup_list_tab"));
		headTitleView = (HeadRadioTitleView) getRView("head_title_view");
		radioGroup = (RadioGroup) findViewById(getResId("rp_group"));
		loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
        viewPager = (ViewPager) findViewById(getResId("viewpager"));

		// Only the pager is shown on this screen; the shared layout's title, tabs and loading view
		// are hidden.
		headTitleView.setVisibility(View.GONE);
		radioGroup.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

		Intent intent = getIntent();
		if (intent != null) {
			index = intent.getIntExtra("index", 0);
			pageType = intent.getIntExtra("type", 1);
			extraObject = intent.getSerializableExtra("object");
			searchKey = intent.getStringExtra("search_key");
		}


		// Runs after the extras are stored, because createFragment reads index, pageType,
		// extraObject and searchKey.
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
		adapter = new DetailPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		// Results go only to the pager's primary fragment, and nothing happens if none has been
		// set yet. The support FragmentActivity packs a fragment index into the upper 16 bits of
		// request codes started from fragments, so masking restores the fragment's own code:
		// 0x00010007 becomes 7.
		if (currentFragment != null) {
			// 只取请求码的低 16 位
			currentFragment.onActivityResult(requestCode & 0x0000FFFF,
					resultCode, data);
		}
	}

    /**
     * Launches for a result and adds the search key, which the fragment receives as its
     * "search_key" argument.
     */
    public static void startWithSearch(Activity activity, int index, int type, Serializable object, String searchKey, int requestCode) {
        Intent intent = new Intent(activity, BackupDetailFragActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("type", type);
        intent.putExtra("object", object);
        intent.putExtra("search_key", searchKey);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches with plain startActivity, so no result comes back and no search key is passed.
     */
    public static void start(Activity activity, int index, int type, Serializable object) {
        Intent intent = new Intent(activity, BackupDetailFragActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("type", type);
        intent.putExtra("object", object);
        activity.startActivity(intent);
    }

    /**
     * Index 1 gives ContactEditFragment, 2 gives ContactViewFragment, and any other index gives
     * ContactDetailFragment2; all three share the ContactDetailFragment type.
     */
    private BaseV4Fragment createBackupFragment(int index) {
        ContactDetailFragment fragment = null;
        switch (index) {
            case 1:
                fragment = new ContactEditFragment();
                break;
            case 2:
                fragment = new ContactViewFragment();
                break;
            default:
                fragment = new ContactDetailFragment2();
                break;
        }
        return fragment;
    }

	/**
	 * Calllog variants for pageType 2; indexes 0 and 3 both fall to CalllogDetailFragment2.
	 */
	private BaseV4Fragment createDetailFragment(int index) {
		BaseV4ContextMenuPageFragment fragment = null;
		switch (index) {
			case 1:
				fragment = new CalllogDetailFragment();
				break;
			case 2:
				fragment = new CalllogListFragment();
				break;
			default:
				fragment = new CalllogDetailFragment2();
				break;
		}
		return fragment;
	}

	/**
	 * Message variants for pageType 3; for example, index 2 gives MessageDetailFragment2, and
	 * index 0 gives MessageDetailFragment3.
	 */
	private BaseV4Fragment createInfoFragment(int index) {
		BaseV4ContextMenuPageFragment fragment = null;
		switch (index) {
			case 1:
				fragment = new MessageDetailFragment();
				break;
			case 2:
				fragment = new MessageDetailFragment2();
				break;
			default:
				fragment = new MessageDetailFragment3();
				break;
		}
		return fragment;
	}

	/**
	 * Calendar variants for pageType 4, all typed as BaseCalendarEventDetailFragment.
	 */
	private BaseV4Fragment createDataFragment(int index) {
		BaseCalendarEventDetailFragment fragment = null;
		switch (index) {
			case 1:
				fragment = new CalendarEventDetailFragment();
				break;
			case 2:
				fragment = new LocalCalendarDetailFragment();
				break;
			default:
				fragment = new CalendarEventDetailFragment2();
				break;
		}
		return fragment;
	}

	/**
	 * Bookmark variants for pageType 5, all typed as BookmarkDetailBaseFragment.
	 */
	private BaseV4Fragment createCheckFragment(int index) {
		BookmarkDetailBaseFragment fragment = null;
		switch (index) {
			case 1:
				fragment = new BookmarkDetailDeleteFragment();
				break;
			case 2:
				fragment = new BookmarkDetailNoMenuFragment();
				break;
			default:
				fragment = new BookmarkDetailLocalFragment();
				break;
		}
		return fragment;
	}

	private BaseV4Fragment createReservedFragment(int index) {

		return null;
	}

	private BaseV4Fragment createSpareFragment(int index) {

		return null;
	}

	/**
	 * Variants for pageType 104. Index 2 gives ContactViewFragment here too, so type 1 and type
	 * 104 with index 2 produce the same class.
	 */
	private BaseV4Fragment createListFragment(int index) {
		BaseV4ContextMenuFragment fragment = null;
		switch (index) {
			case 1:
				fragment = new OnlineContactMergeFragment();
				break;
			case 2:
				fragment = new ContactViewFragment();
				break;
			default:
				fragment = new LocalContactMergeFragment();
				break;
		}
		return fragment;
	}


	private class DetailPagerAdapter extends FragmentStatePagerAdapter {
		public DetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}

		@Override
		public int getCount() {
			// One page only; its content is fixed by pageType and index, never by position.
			return 1;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Stored before the superclass call, so onActivityResult reaches the fragment now on
			// screen.
			currentFragment = (BaseV4Fragment) object;
			super.setPrimaryItem(container, position, object);
		}

		public BaseV4Fragment createFragment(int position) {
			BaseV4Fragment fragment = null;
			// Types 1 to 7 and 104 delegate to a factory with index. Types 303 and 304 build their
			// fragment directly and ignore index. For example, type 3 with index 2 yields
			// MessageDetailFragment2.
			switch (pageType) {
				case 1:
					fragment = createBackupFragment(index);
					break;
				case 2:
					fragment = createDetailFragment(index);
					break;
				case 3:
					fragment = createInfoFragment(index);
					break;
				case 4:
                    fragment = createDataFragment(index);
					break;
				case 5:
                    fragment = createCheckFragment(index);
					break;
				case 6:
					fragment = createReservedFragment(index);
					break;
				case 7:
					fragment = createSpareFragment(index);
					break;
				case 104:
					fragment = createListFragment(index);
					break;
				case 303:
					fragment = new ConversationDetailFragment();
					break;
				case 304:
					fragment = new MmsDetailFragment();
					break;
			}
			// Each fragment gets a fresh bundle carrying the "object" extra; search_key is added
			// only when a search key was passed in.
			Bundle args = new Bundle();
			args.putSerializable("object", extraObject);
			if (searchKey != null) {
				args.putString("search_key",searchKey);
			}
			fragment.setArguments(args);
			return fragment;
		}
	}
}
