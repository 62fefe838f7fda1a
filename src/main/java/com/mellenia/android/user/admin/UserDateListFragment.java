/*
 * Lists, page by page, how many users fall on each date, headed by a row with the total user
 * count. Tapping a date opens UserAdFragActivity with that DateCountBean. When a user is logged
 * in, setupView requests the total. The count listener adds the header once for a positive total
 * and re-enables the list on success or failure, while parseDataList keeps the list disabled as
 * long as no header exists.
 */
package com.mellenia.android.user.admin;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BasePageListFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.android.common.DateUtils;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.user.ui.activity.UserAdFragActivity;

import java.util.List;

public class UserDateListFragment extends BasePageListFragment {
    private LinearLayout headerLayout = null;
    private CommonHttpHandler.HttpResultListener countListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object object, Object object2, String result) {
            switch (((Integer) object).intValue()) {
                case 258:
                    int itemCount = UserCenterParseAPI.getTotalCount(result);
                    // A total of zero adds no header, and a header that already exists is never
                    // added twice.
                    if (itemCount > 0 && UserDateListFragment.this.headerLayout == null) {
                        String strFormat = UserDateListFragment.this.getRString("admin_user_count_format");
                        UserDateListFragment.this.headerLayout = new LinearLayout(UserDateListFragment.this.mContext);
                        // 17 is Gravity.CENTER.
                        UserDateListFragment.this.headerLayout.setGravity(17);
                        UserDateListFragment.this.headerLayout.setPadding(0, DisplayUtil.dip2px(UserDateListFragment.this.mContext, 4.0f), 0, DisplayUtil.dip2px(UserDateListFragment.this.mContext, 4.0f));
                        TextView textView = new TextView(UserDateListFragment.this.mContext);
                        UserDateListFragment.this.headerLayout.addView(textView);
                        textView.setTextColor(UserDateListFragment.this.getRColor("app_font_color"));
                        textView.setSingleLine();
                        textView.setText(String.format(strFormat, Integer.valueOf(itemCount)));
                        UserDateListFragment.this.mListView.addHeaderView(UserDateListFragment.this.headerLayout);
                    }
                    // Re-enabled in every case, undoing the disable done in parseDataList.
                    UserDateListFragment.this.mListView.setEnabled(true);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onHttpFailed(Object object, Object object2, int errorCode, String result) {
            UserDateListFragment.this.mListView.setEnabled(true);
        }
    };

    @Override
    public void getDataList(int pageIndex) {
        UserCenterAPI.getDateGroupList(getListHandler(pageIndex), pageIndex);
    }

    @Override
    public List<BaseBean> parseDataList(String result) {
        // Keep the list disabled until the count header has been added
        if (this.headerLayout == null) {
            this.mListView.setEnabled(false);
        }
        return UserCenterParseAPI.getDateGroupList(result, this.mPage);
    }

    @Override
    public void onItemClickEvent(int selectPos) {
        // Positions are offset by two header rows
        if (this.mDataList != null && selectPos >= 2 && this.mDataList.size() > selectPos - 2) {
            // For example, selectPos 2 maps to the first data item, at index 0.
            BaseBean bean = this.mDataList.get(selectPos - 2);
            Intent intent = new Intent(this.mContext, UserAdFragActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("object", bean);
            startActivity(intent);
        }
    }

    @Override
    public View onShowItemView(View convertView, int currentPos, BaseBean currentItem) {
        View view = convertView;
        // A new row is built only when there is no recycled view to reuse.
        if (view == null) {
            view = new ItemLeftTextRightContentView(this.mContext);
        }
        DateCountBean item = (DateCountBean) currentItem;
        // The date is shown year-month-day on the left and its count on the right.
        String dateStr = DateUtils.getStringByFormat(item.date, DateUtils.dateFormatYMD);
        // The type check skips setText if a recycled view of another type is passed in.
        if (view instanceof ItemLeftTextRightContentView) {
            ((ItemLeftTextRightContentView) view).setText(dateStr, String.valueOf(item.count));
        }
        return view;
    }

    @Override
    protected void setupView() {
        super.setupView();
        if (BaseApplication.getApplication().getUserInfo() != null) {
            // The total is requested only when a user is logged in, with tag 258, the value
            // countListener checks.
            UserCenterAPI.getTotalCount(new CommonHttpHandler(this.mContext, false, 258, null, this.countListener));
        }
    }
}
