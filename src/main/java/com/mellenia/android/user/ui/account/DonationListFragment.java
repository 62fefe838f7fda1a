/*
 * Lists this device's donations on top of the paging list base class, preferring a local database
 * copy over the server. getDataList reads the stored donations first and asks the server for a
 * page only when none are stored. Each donation parsed from the server is flagged and saved, so
 * later loads come from the database. Once any donation is shown, a header row is added above the
 * list, and tapping it hands off to the base class's donation listener. openDonationList starts
 * the host activity with type 5 to show this screen.
 */
package com.mellenia.android.user.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.android.common.MobileUtils;
import com.android.common.TimestampUtils;
import com.mellenia.android.api.UserDonationAPI;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.user.UserDonationBean;
import com.mellenia.android.api.parse.UserDonationParseAPI;
import com.mellenia.android.base.BasePageListFragment;
import com.mellenia.android.ui.activity.UserFragActivity;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.user.db.DonationDao;

import java.util.List;

public class DonationListFragment extends BasePageListFragment {

    private LinearLayout headerLayout = null;
    private TextView headerText = null;


    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);

        // These base-class flags are set after super.setupData, so they replace whatever the base
        // class assigned.
        mUserLogin = false;
        mDonation = true;
    }

    @Override
    protected void setupView() {
        super.setupView();

        setNormalBackMiddleTitleView(getRString("dotation_my"));
    }

    //=============================================================================
    // PAGE LIST VIEW
    //=============================================================================
    @Override
    public void getDataList(int page) {
        // Until a header has been added, that is until donations have first been shown, the list
        // view is disabled.
        if (headerLayout == null) {
            mListView.setEnabled(false);
        }

        // Stored donations are looked up by the app name. When any exist, the server is not asked
        // and the page argument is not used.
        List<BaseBean> list = DonationDao.listDonations(null, getRString("app_name"));
        if (list != null && list.size() > 0) {
            onUpdateList(list);
            addHeader();
        } else {
            // The device id picks whose donations are returned. The response goes through
            // getListHandler(page) into parseDataList.
            UserDonationAPI.getMyList(getListHandler(page), page,
                    MobileUtils.getDeviceId(mContext));
        }
    }

    @Override
    public List<BaseBean> parseDataList(String response) {
        // mPage is passed on so the parser knows which page the response belongs to.
        List<BaseBean> list = UserDonationParseAPI.getList(response, mPage);
        if (list != null && list.size() > 0) {
            addHeader();

            for (BaseBean base : list) {
                UserDonationBean donation = (UserDonationBean)base;
                // Every donation from the server gets flag 1 before it is written to the database,
                // so the next getDataList finds it locally.
                donation.flag = 1;
                DonationDao.saveDonation(null, donation);
            }

            return list;
        }

        return list;
    }

    @Override
    public void onItemClickEvent(int position) {

    }

    @Override
    public View onShowItemView(View convertView, int position, BaseBean base) {
        // Rows are recycled: a new view and holder are built only when convertView is null, and
        // otherwise the holder stored in its tag is reused.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getRLayout("list_item_single");

            viewHolder.tv_line1 = (TextView) getRView(convertView, "tv_line1");
            viewHolder.tv_right = (TextView) getRView(convertView, "tv_right");

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UserDonationBean donation = (UserDonationBean)base;
        String dateString = TimestampUtils.getTimeState(mContext, donation.date, null);
        viewHolder.tv_line1.setText(dateString);
        // The price is shown with two decimals in the default locale, for example 5.5 becomes
        // "5.50".
        viewHolder.tv_right.setText(String.format("%.02f", donation.price));
        viewHolder.tv_right.setVisibility(View.VISIBLE);

        return convertView;
    }


    /**
     * The header is built and attached only once, even though both getDataList and parseDataList
     * call this. Later calls just reset its text and click listener.
     */
    private void addHeader() {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(mContext);
            headerLayout.setGravity(Gravity.CENTER);
            headerLayout.setPadding(0, DisplayUtil.dip2px(mContext, 10), 0, DisplayUtil.dip2px(mContext, 10));

            headerText = new TextView(mContext);
            headerLayout.addView(headerText);

            headerText.setTextColor(getRColor("app_font_color"));
            headerText.setSingleLine();
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            mListView.addHeaderView(headerLayout);

            headerLayout.setBackgroundDrawable(getRDraw("list_item"));
        }

        headerText.setText(getRString("dotation_readd"));
        headerLayout.setOnClickListener(headerClickListener);
    }

    private DebouncedClickListener headerClickListener = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            // The tap is forwarded to the listener kept by the base class.
            mDonationListener.onClick(false);
        }
    };

    /**
     * A null activity is ignored. The result comes back to that activity under requestCode.
     */
    public static void openDonationList(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, UserFragActivity.class);
            intent.putExtra("type", 5);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
