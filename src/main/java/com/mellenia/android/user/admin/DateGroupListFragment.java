/*
 * Shows a paged list of dates, each with a count, and opens a detail screen for the date the user
 * taps. A page request goes out through UserDeviceAPI with the handler for that page index, and
 * the raw response is turned into beans against the current mPage. Each row shows the bean's date
 * as year-month-day next to its count.
 */
package com.mellenia.android.user.admin;

import android.content.Intent;
import android.view.View;

import com.mellenia.android.api.UserDeviceAPI;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.parse.UserDeviceParseAPI;
import com.mellenia.android.base.BasePageListFragment;
import com.android.common.DateUtils;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.user.ui.activity.UserAdFragActivity;

import java.util.List;

public class DateGroupListFragment extends BasePageListFragment {
    @Override
    public void getDataList(int pageIndex) {
        UserDeviceAPI.getDateGroupList(getListHandler(pageIndex), pageIndex);
    }

    @Override
    public List<BaseBean> parseDataList(String result) {
        return UserDeviceParseAPI.getDateGroupList(result, this.mPage);
    }

    @Override
    public void onItemClickEvent(int selectPos) {
        // selectPos is one ahead of the list index, so tapping position 1 opens mDataList element
        // 0.
        BaseBean bean = this.mDataList.get(selectPos - 1);
        Intent intent = new Intent(this.mContext, UserAdFragActivity.class);
        intent.putExtra("type", 2);
        // The tapped bean travels under the "object" key, the same key UserListFragment reads its
        // DateCountBean from.
        intent.putExtra("object", bean);
        startActivity(intent);
    }

    @Override
    public View onShowItemView(View convertView, int currentPos, BaseBean currentItem) {
        View view = convertView;
        // A recycled row is reused as is, and a new row view is built only when none is offered.
        if (view == null) {
            view = new ItemLeftTextRightContentView(this.mContext);
        }
        DateCountBean item = (DateCountBean) currentItem;
        String dateStr = DateUtils.getStringByFormat(item.date, DateUtils.dateFormatYMD);
        // The text is set only when the row really is an ItemLeftTextRightContentView, so a
        // recycled view of another type is returned unfilled.
        if (view instanceof ItemLeftTextRightContentView) {
            ((ItemLeftTextRightContentView) view).setText(dateStr, String.valueOf(item.count));
        }
        return view;
    }
}
