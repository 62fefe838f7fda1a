/*
 * Hosts one backup category as a row of swipeable pages whose tabs are radio buttons in the title
 * bar. The "type" extra picks the tab labels and, through TabPagerAdapter.createPage, the fragment
 * built for each position. The "index" extra picks the first page shown. Checking a tab moves the
 * ViewPager through titleRadioListener, and a swipe re-checks the matching tab through
 * pageChangeListener. setPrimaryItem records the visible fragment in the inherited mCurrFragment
 * and its position in currentPage. updateRightButtons, handleEditCheck and handleRightClick read
 * that shared state to decide what the right title button shows and does.
 */
package com.mellenia.android.backup.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.android.common.MRes;
import com.mellenia.android.api.bean.ContextMenuBean;
import com.mellenia.android.backup.ui.list.BaseBackupListFragment;
import com.mellenia.android.backup.ui.list.BaseBackupSummaryFragment;
import com.mellenia.android.backup.ui.fragment.backup.CloudAppsBaseFragment;
import com.mellenia.android.backup.ui.fragment.backup.alarm.AlarmCloudFragment;
import com.mellenia.android.backup.ui.fragment.backup.alarm.AlarmLocalFragment;
import com.mellenia.android.backup.ui.fragment.backup.alarm.AlarmSystemFragment;
import com.mellenia.android.backup.ui.fragment.backup.apps.AppsCloudFragment;
import com.mellenia.android.backup.ui.apps.AppsListFragment;
import com.mellenia.android.backup.ui.fragment.backup.apps.AppsLocalFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkCloudListFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkListFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkLocalListFragment;
import com.mellenia.android.backup.ui.calendar.CalendarBackupFrag;
import com.mellenia.android.backup.ui.calendar.CalendarDeleteFrag;
import com.mellenia.android.backup.ui.calendar.CalendarListFrag;
import com.mellenia.android.backup.ui.calendar.CalendarListFragment;
import com.mellenia.android.backup.ui.calendar.CloudEventListFragment;
import com.mellenia.android.backup.ui.calendar.LocalEventListFragment;
import com.mellenia.android.backup.ui.calllog.CallLogListFragment;
import com.mellenia.android.backup.ui.calllog.CalllogBackupFragment;
import com.mellenia.android.backup.ui.calllog.CalllogSelectFragment;
import com.mellenia.android.backup.ui.cloudapps.GroupCountFragment;
import com.mellenia.android.backup.ui.cloudapps.NewestAppsFragment;
import com.mellenia.android.backup.ui.cloudapps.RankingAppsFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactBackupFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactListFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactListFragment2;
import com.mellenia.android.backup.ui.message.ConversationListFragment;
import com.mellenia.android.backup.ui.message.ConversationListFragment2;
import com.mellenia.android.backup.ui.message.MessageGroupFragment;
import com.mellenia.android.backup.ui.overview.CloudOverviewFragment;
import com.mellenia.android.backup.ui.overview.FileOverviewFragment;
import com.mellenia.android.backup.ui.overview.LocalOverviewFragment;
import com.mellenia.android.backup.ui.cloud.CloudBackupFragment;
import com.mellenia.android.backup.ui.cloud.LocalBackupFragment;
import com.mellenia.android.base.BaseContextMenuFragActivity;
import com.mellenia.android.base.BaseV4ContextMenuPageFragment;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadBaseTitleView;
import com.mellenia.android.ui.view.HeadBaseTitleView.TPos;
import com.mellenia.android.ui.view.HeadRadioTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of one backup type in a ViewPager, switched by the RadioButton titles.
 **/
public class BackupListFragActivity extends BaseContextMenuFragActivity {

    /**
     * title view.
     */
    private HeadRadioTitleView titleView = null;
    /**
     * 隐藏的RadioGroup
     */
    private RadioGroup radioGroup = null;
    /**
     * For slipping pages of classes.
     */
    private ViewPager viewPager = null;
    /**
     * adapter for pager.
     */
    private TabPagerAdapter pagerAdapter = null;
    /**
     * Loading message view, hidden on this page.
     */
    private LoadingMessageView loadingView = null;

    /**
     * Paging title tabs
     */
    private List<String> tabTitles = null;
    /**
     * 默认的列表页卡
     */
    private int startIndex = 0;
    /**
     * 列表类型
     */
    private int type = 1;
    /**
     * The index of the currently shown page.
     */
    private int currentPage = -1;

    /**
     * Reads the extras before building anything, because the tab list, the title text and the
     * adapter's pages all depend on type. setupPager runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized Layout Content
        setContentView(getResLayout("activity_backup_list_tab"));
        // Views are resolved by resource name rather than by R constants. The calls that follow
        // assume each lookup found its view.
        titleView = (HeadRadioTitleView) getRView("head_title_view");
        radioGroup = (RadioGroup) findViewById(getResId("rp_group"));
        loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
        viewPager = (ViewPager) findViewById(getResId("viewpager"));

        titleView.setLeftImage(null, View.VISIBLE);
        titleView.showTitleStyle(1);
        // This listener handles clicks on the left and right title areas. setupPager later hands
        // the same view the radio listener as well.
        titleView.setListener(headTitleListener);

        // set up tabs
        Intent intent = getIntent();
        // Without an intent the defaults stand: page 0 and type 1.
        if (intent != null) {
            // launch and launchForResult leave this extra out for a negative index, so such a
            // request falls back to page 0.
            startIndex = intent.getIntExtra("index", 0);
            type = intent.getIntExtra("type", 1);
        }

        // The labels also set the page count, since getCount returns this list's size. Types 8 and
        // 12 get two pages (positions 0 and 1), and every other type gets three.
        tabTitles = new ArrayList<String>();

        if (type == 8) {
            tabTitles.add(getRString("ranking"));
            tabTitles.add(getRString("newest"));
        } else if (type == 12) {
            tabTitles.add(getRString("main_system"));
            tabTitles.add(getRString("main_local"));
        } else {
            tabTitles.add(getRString("main_system"));
            tabTitles.add(getRString("main_cloud"));
            tabTitles.add(getRString("main_local"));
        }
        // Only the heading text depends on type here. A type outside these cases skips setTitle,
        // and createPage returns null for each of its positions.
        switch (type) {
            case 1:
                titleView.setTitle(getRString("backup_contact"), tabTitles);
                break;
            // Type 101 takes the three-tab branch above and gets the overview pages from
            // createFragmentType101.
            case 101:
                titleView.setTitle(getRString("main_contact_title"), tabTitles);
                break;
            case 2:
                titleView.setTitle(getRString("backup_calllog"), tabTitles);
                break;
            case 3:
                titleView.setTitle(getRString("backup_message"), tabTitles);
                break;
            case 4:
                titleView.setTitle(getRString("backup_event"), tabTitles);
                break;
            case 5:
                titleView.setTitle(getRString("backup_browser"), tabTitles);
                break;
            case 6:
                titleView.setTitle(getRString("backup_alarm"), tabTitles);
                break;
            case 7:
                titleView.setTitle(getRString("backup_app"), tabTitles);
                break;
            case 8:
                titleView.setTitle(getRString("backup_app_market"), tabTitles);
                break;
            case 9:
                titleView.setTitle(getRString("backup_calendar_manager"), tabTitles);
                break;
            case 12:
                titleView.setTitle(getRString("app_name_title"), tabTitles);
                break;
        }

        // The tabs live in the title view, so the layout's own RadioGroup and its loading message
        // are hidden.
        radioGroup.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        // Runs after tabTitles and type are set, because the adapter takes its count and pages
        // from them.
        setupPager();
    }

    /**
     * Rebuilds the right title area from the current page's menu and edit state.
     */
    @Override
    public void onShowNormalTitleRight() {
        updateRightButtons(currentPage);
    }

    /**
     * Shows a plain cancel text and hides the icon. onShowNormalTitleRight undoes this through
     * updateRightButtons.
     */
    @Override
    public void onShowCancelTitleRight() {
        String strCancel = MRes.getRString(this, "cancel");
        titleView.setRightText(strCancel, View.VISIBLE);
        titleView.setRightImage(null, View.GONE);
    }

    /**
     * Set the adapter for the Viewpager displays the page content.
     */
    private void setupPager() {
        // A checked tab calls setCurrentItem on titleRadioListener, which moves the pager.
        titleView.setListener(titleRadioListener);

        // initialize pager
        viewPager.setVisibility(View.VISIBLE);
        // Set before the adapter, so every selection re-checks the matching tab and ends edit mode
        // on the fragment recorded in mCurrFragment.
        viewPager.setOnPageChangeListener(pageChangeListener);

        // FragmentStatePagerAdapter builds pages on demand through getItem and keeps saved state
        // for the pages it drops.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // ViewPager clamps a start index outside 0 to count-1. The explicit onPageSelected call
        // after this checks the tab even when no page change is reported, for example when
        // startIndex is 0 and the pager is already there.
        titleRadioListener.setCurrentItem(startIndex);

        // Paging configuration is complete, the pageChangeListener to load the target page, and loads the target tabs
        pageChangeListener.onPageSelected(startIndex);
    }

    /**
     * Maps each pager position to a fragment chosen by the activity's type, and keeps track of
     * which page is in front.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call. The adapter decides when a position needs one.
            return createPage(position);
        }

        /**
         * Create a specific page.
         */
        public BaseV4Fragment createPage(int position) {
            // Stays null for a type outside the listed cases.
            BaseV4Fragment frag = null;

            // Uses the type field read once in onCreate, so all pages of this pager come from a
            // single factory method.
            switch (type) {
                case 1:
                    frag = createFragmentType1(position);
                    break;
                case 2:
                    frag = createFragmentType2(position);
                    break;
                case 3:
                    frag = createFragmentType3(position);
                    break;
                case 4:
                    frag = createFragmentType4(position);
                    break;
                case 5:
                    frag = createFragmentType5(position);
                    break;
                case 6:
                    frag = createFragmentType6(position);
                    break;
                case 7:
                    frag = createFragmentType7(position);
                    break;
                case 8:
                    frag = createFragmentType8(position);
                    break;
                case 9:
                    frag = createFragmentType9(position);
                    break;
                case 12:
                    frag = createFragmentType12(position);
                    break;
                case 101:
                    frag = createFragmentType101(position);
                    break;
            }

            return frag;
        }

        /**
         * Return the number of pages to be displayed in the TAB.
         */
        @Override
        public int getCount() {
            // Tied to tabTitles so that pages and tabs match in number. The null check covers a
            // call made before onCreate builds the list.
            return (tabTitles != null) ? tabTitles.size() : 0;
        }

        /**
         * ViewPager calls this for the page in front, often several times for the same page. Only
         * fragments of the context-menu page type are recorded.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (object instanceof BaseV4ContextMenuPageFragment) {
                // Shared with handleEditCheck, updateRightButtons and handleRightClick, which read
                // it back as a context-menu page.
                mCurrFragment = (BaseV4ContextMenuPageFragment) object;

                // currentPage starts at -1, so the first recorded page always refreshes the right
                // buttons. Repeated calls for the same position refresh nothing.
                if (currentPage != position) {
                    currentPage = position;
                    updateRightButtons(currentPage);
                }
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Position 0, and any position not listed, falls to the default case. The same rule holds in
     * every createFragmentType method below.
     */
    private BaseV4Fragment createFragmentType1(int position) {
        BaseV4ContextMenuPageFragment frag;
        switch (position) {
            case 1:
                frag = new ContactBackupFragment();
                break;
            case 2:
                frag = new ContactListFragment();
                break;
            default:
                frag = new ContactListFragment2();
                break;
        }
        return frag;
    }

    private BaseV4Fragment createFragmentType2(int position) {
        BaseBackupListFragment frag;
        switch (position) {
            case 1:
                frag = new CalllogSelectFragment();
                break;
            case 2:
                frag = new CalllogBackupFragment();
                break;
            default:
                frag = new CallLogListFragment();
                break;
        }
        return frag;
    }

    private BaseV4Fragment createFragmentType3(int position) {
        BaseV4ContextMenuPageFragment frag;
        switch (position) {
            case 1:
                frag = new MessageGroupFragment();
                break;
            case 2:
                frag = new ConversationListFragment();
                break;
            default:
                frag = new ConversationListFragment2();
                break;
        }
        return frag;
    }

    private BaseV4Fragment createFragmentType4(int position) {
        BaseV4ContextMenuPageFragment frag;
        switch (position) {
            case 1:
                frag = new CloudEventListFragment();
                break;
            case 2:
                frag = new CalendarListFragment();
                break;
            default:
                frag = new LocalEventListFragment();
                break;
        }
        return frag;
    }

    private BaseV4Fragment createFragmentType5(int position) {
        BaseV4ContextMenuPageFragment frag;
        switch (position) {
            case 1:
                frag = new BookmarkCloudListFragment();
                break;
            case 2:
                frag = new BookmarkLocalListFragment();
                break;
            default:
                frag = new BookmarkListFragment();
                break;
        }
        return frag;
    }

    private BaseV4Fragment createFragmentType6(int position) {
        BaseV4ContextMenuPageFragment frag;
        switch (position) {
            case 1:
                frag = new AlarmCloudFragment();
                break;
            case 2:
                frag = new AlarmLocalFragment();
                break;
            default:
                frag = new AlarmSystemFragment();
                break;
        }
        return frag;
    }

    private BaseV4Fragment createFragmentType7(int position) {
        BaseBackupListFragment frag;
        switch (position) {
            case 1:
                frag = new AppsCloudFragment();
                break;
            case 2:
                frag = new AppsLocalFragment();
                break;
            default:
                frag = new AppsListFragment();
                break;
        }
        return frag;
    }

    /**
     * Type 8 has only two tabs, so only positions 0 and 1 are reached: GroupCountFragment, then
     * NewestAppsFragment.
     */
    private BaseV4Fragment createFragmentType8(int position) {
        CloudAppsBaseFragment frag;
        switch (position) {
            case 1:
                frag = new NewestAppsFragment();
                break;
            case 2:
                frag = new RankingAppsFragment();
                break;
            default:
                frag = new GroupCountFragment();
                break;
        }
        return frag;
    }

    private BaseV4Fragment createFragmentType9(int position) {
        BaseV4ContextMenuPageFragment frag;
        switch (position) {
            case 1:
                frag = new CalendarDeleteFrag();
                break;
            case 2:
                frag = new CalendarBackupFrag();
                break;
            default:
                frag = new CalendarListFrag();
                break;
        }
        return frag;
    }

    /**
     * Type 12 has two tabs: position 0 builds CloudBackupFragment and position 1 builds
     * LocalBackupFragment.
     */
    private BaseV4Fragment createFragmentType12(int position) {
        BaseV4Fragment frag;
        switch (position) {
            case 1:
                frag = new LocalBackupFragment();
                break;
            default:
                frag = new CloudBackupFragment();
                break;
        }
        return frag;
    }

    /**
     * Type 101 uses three tabs of overview pages, in the order local, cloud, then file.
     */
    private BaseV4Fragment createFragmentType101(int position) {
        BaseBackupSummaryFragment frag;
        switch (position) {
            case 1:
                frag = new CloudOverviewFragment();
                break;
            case 2:
                frag = new FileOverviewFragment();
                break;
            default:
                frag = new LocalOverviewFragment();
                break;
        }
        return frag;
    }

    /**
     * Ends edit mode on the recorded page if it is on, and returns whether it did. Callers can
     * then treat that as the whole response to the event.
     */
    private boolean handleEditCheck() {
        boolean handled = false;

        BaseV4ContextMenuPageFragment frag;

        // 编辑状态时进行状态的退出处理
        frag = (BaseV4ContextMenuPageFragment) mCurrFragment;
        // With no recorded page, or a page not in edit mode, nothing changes and false is
        // returned.
        if (frag != null && frag.isEditCheck()) {
            frag.setEditCheck(false);
            // Refreshes the right area so it no longer shows the edit-mode cancel text.
            updateRightButtons(currentPage);
            handled = true;
        }

        return handled;

    }

    /**
     * Update the right side of the title bar for the current page.
     */
    private void updateRightButtons(int position) {
        // Both right slots are cleared first, so each branch below only shows what applies. A case
        // with nothing to show leaves the area empty.
        titleView.setRightText(null, View.GONE);
        titleView.setRightImage(null, View.GONE);

        ContextMenuBean menu = null;

        BaseV4ContextMenuPageFragment frag;

        frag = (BaseV4ContextMenuPageFragment) mCurrFragment;
        if (frag != null) {
            // Menu 1 is the same menu that handleRightClick opens through onStartContextMenu(1)
            // for types without a case of their own.
            menu = frag.getContextMenu(1);
        }

        // The overflow icon is shown whenever the page has menu entries and is not editing; only
        // otherwise do the type-specific buttons appear. For example, a type 9 page in edit mode
        // skips the icon and shows the cancel text.
        if (menu != null && !menu.isListEmpty() && !frag.isEditCheck()) {
            titleView.setRightImage(getRDraw("ic_more"),
                    View.VISIBLE);
        } else {
            switch (type) {
                // Type 7 shows a market icon, and handleRightClick answers it by opening this
                // activity again as type 8.
                case 7:
                    Drawable icon = getRDraw("ic_discover_market");
                    titleView.setRightImage(icon, View.VISIBLE);
                    break;
                case 3:
                    // 信息列表页增加按钮
                    if (mCurrFragment instanceof ConversationListFragment2) {
                        titleView.setRightImage(getRDraw("ic_add_white_message"), View.VISIBLE);
                    }
                    break;
                case 9:
                    // Position 2 of type 9 gets no text. Other positions switch between edit and
                    // cancel according to the page's edit flag.
                    if (position != 2) {
                        String strText = getRString("edit");
                        if (frag.isEditCheck()) {
                            strText = getRString("cancel");
                        }
                        titleView.setRightText(strText, View.VISIBLE);
                    }
                    break;
            }
        }
    }


    /**
     * Order matters here: an open edit mode is closed first and that consumes the click. For type
     * 9, a second tap therefore cancels editing rather than entering it again.
     */
    private void handleRightClick() {
        if (handleEditCheck()) {
            return;
        }

        switch (type) {
            case 3:
                if (mCurrFragment instanceof ConversationListFragment2) {
                    BackupDetailFragActivity.startWithSearch(this, 0, 3,
                            null, null, 65280);
                }
                break;
            case 7:
                // getBaseContext is not an Activity, so this uses launch, which adds
                // FLAG_ACTIVITY_NEW_TASK. It opens the type 8 pages at index 1.
                launch(getBaseContext(), 1, 8);
                break;
            case 9:
                ((BaseV4ContextMenuPageFragment) mCurrFragment).setEditCheck(true);
                titleView.setRightText(getRString("cancel"), View.VISIBLE);
                break;
            default:
                // Types without a case of their own open context menu 1, whose entries also
                // decided whether the overflow icon appeared.
                onStartContextMenu(1);
        }
    }

    /**
     * Switches the pager when a title radio button is checked.
     */
    private HeadRadioTitleView.OnRadioListener titleRadioListener = new HeadRadioTitleView.OnRadioListener() {

        @Override
        public void setCurrentItem(int item) {
            // Called by the title view when a tab is checked, and by setupPager for the start
            // page.
            viewPager.setCurrentItem(item);
        }
    };

    /**
     * Handle the timing of the pages into the Viewpager switch
     */
    public OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Checks the tab of the newly selected page, so swipes and tab checks stay in step.
            titleView.onCheckRadioButton(-1, arg0);

            // Changing pages ends any edit mode on the recorded fragment. Whether that happened is
            // ignored here.
            handleEditCheck();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Head title events handler
     */
    private HeadBaseTitleView.OnHeadTitleListener headTitleListener = new HeadBaseTitleView.OnHeadTitleListener() {

        // Left closes the activity, the middle does nothing, and right runs handleRightClick.
        @Override
        public void onClick(TPos pos) {
            if (pos == TPos.LEFT) {
                finish();
            } else if (pos == TPos.MIDDLE) {
            } else if (pos == TPos.RIGHT) {
                handleRightClick();
            }
        }
    };

    /**
     * Start the pager.
     *
     * @param activity
     * @param index
     * @param maintype
     * @param requestCode
     */
    public static void launchForResult(final Activity activity,
                                       final int index, int maintype, final int requestCode) {
        // Works like launch but returns a result to the calling Activity, so no task flag is
        // needed.
        Intent intent = new Intent(activity, BackupListFragActivity.class);
        // A negative index is left out, so onCreate falls back to page 0.
        if (index >= 0) {
            intent.putExtra("index", index);
        }
        intent.putExtra("type", maintype);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Accepts any Context. FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
     * non-Activity context, such as the base context used by handleRightClick.
     */
    public static void launch(final Context activity, final int index, int maintype) {
        Intent intent = new Intent(activity, BackupListFragActivity.class);
        if (index >= 0) {
            intent.putExtra("index", index);
        }
        intent.putExtra("type", maintype);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
