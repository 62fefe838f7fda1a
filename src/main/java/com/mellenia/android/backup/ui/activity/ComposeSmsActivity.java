/*
 * Shows a single compose-message page whose fields come from the launching intent. onCreate
 * inflates a tabbed list layout, hides its title, radio group and loading view, and gives the
 * ViewPager an adapter with one page. The adapter builds a MessageDetailFragment3 and passes it
 * either the recipient parsed from a SENDTO URI or the body text from a SEND intent.
 * setPrimaryItem stores the page being shown in currentFragment, which onActivityResult uses to
 * forward results.
 */
package com.mellenia.android.backup.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mellenia.android.backup.ui.message.MessageDetailFragment3;
import com.mellenia.android.base.BaseMResFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadRadioTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;

/**
 * Hosts the SMS compose page, filled from SENDTO and SEND intents.
 **/
public class ComposeSmsActivity extends BaseMResFragActivity {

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
    private SmsPagerAdapter pagerAdapter = null;
    /**
     * Loading message view, hidden on this page.
     */
    private LoadingMessageView loadingView = null;
    /**
     * 当前页
     */
    private BaseV4Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized Layout Content
        setContentView(getResLayout("activity_backup_list_tab"));
        titleView = (HeadRadioTitleView) getRView("head_title_view");
        radioGroup = (RadioGroup) findViewById(getResId("rp_group"));
        loadingView = (LoadingMessageView) findViewById(getResId("load_msg_view"));
        viewPager = (ViewPager) findViewById(getResId("viewpager"));

        // The shared tab layout is reused, so its tab controls are hidden to leave only the pager
        // visible.
        titleView.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        setupPager();
    }

    @Override
    public void onShowNormalTitleRight() {
    }

    @Override
    public void onShowCancelTitleRight() {
    }

    /**
     * Set the adapter for the Viewpager displays the page content.
     */
    private void setupPager() {
        // initialize pager
        viewPager.setVisibility(View.VISIBLE);

        // Uses the support fragment manager because FragmentStatePagerAdapter works with support
        // fragments.
        pagerAdapter = new SmsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private class SmsPagerAdapter extends FragmentStatePagerAdapter {
        public SmsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        /**
         * Create a specific page.
         */
        public BaseV4Fragment createFragment(int position) {
            MessageDetailFragment3 frag = new MessageDetailFragment3();

            // Each call reads the activity's current intent, so the arguments reflect whichever
            // intent the activity holds when the page is built.
            Intent intent = getIntent();

            if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
                String number = null;
                // The URI is decoded before the prefix test, so percent-encoded characters in the
                // number arrive as plain text.
                String uriString = Uri.decode(intent.getDataString());
                String prefix = "sms:";
                // For data "sms:12345" the four-character prefix is cut off, storing "12345" under
                // the "sms" key.
                if (!TextUtils.isEmpty(uriString) && uriString.startsWith(prefix)) {
                    number = uriString.substring(prefix.length());

                    Bundle args = new Bundle();
                    args.putString("sms", number);
                    frag.setArguments(args);
                } else {
                    // "smsto:" is tried only when "sms:" did not match, and "smsto:555" yields
                    // "555". A null, empty or other-scheme URI leaves the fragment with no
                    // arguments.
                    prefix = "smsto:";
                    if (!TextUtils.isEmpty(uriString) && uriString.startsWith(prefix)) {
                        number = uriString.substring(prefix.length());

                        Bundle args = new Bundle();
                        args.putString("sms", number);
                        frag.setArguments(args);
                    }
                }
            } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                // The sms_body extra takes priority, and EXTRA_TEXT is used only when sms_body is
                // null or empty.
                String text = intent.getStringExtra("sms_body");
                if (TextUtils.isEmpty(text)) {
                    text = intent.getStringExtra(Intent.EXTRA_TEXT);
                }
                // Arguments are set even when both extras are empty, so the fragment gets an empty
                // bundle rather than none. Intents with any other action get no arguments at all.
                Bundle args = new Bundle();
                if (!TextUtils.isEmpty(text)) {
                    args.putString("sms_body", text);
                }
                frag.setArguments(args);
            }

            return frag;
        }

        /**
         * Return the number of pages to be displayed in the TAB.
         */
        @Override
        public int getCount() {
            // There is only one page, so createFragment is only asked for position 0 and ignores
            // the value.
            return 1;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page the pager is showing so that onActivityResult can route results to
            // it; until this runs, currentFragment stays null.
            currentFragment = (BaseV4Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            // Keeps the low 16 bits of the request code, so a code of 0x10005 reaches the fragment
            // as 5. Nothing is forwarded while no page is current.
            int index = 0xffff & requestCode;
            currentFragment.onActivityResult(index, resultCode, data);
        }
    }
}
