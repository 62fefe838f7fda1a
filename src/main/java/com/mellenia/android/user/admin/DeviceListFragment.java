/*
 * Lists devices page by page, limited to the day in an optional DateCountBean argument, with a
 * header showing the total device count. setupData reads the argument. When a user is logged in,
 * setupView requests the count, and getDataList requests each page with the same formatted date.
 * parseDataList disables the list while no header exists, and the count listener adds the header
 * once, then re-enables the list on success or failure. Each row shows the app name, its version
 * with a masked device number, and the update time with manufacturer and model.
 */
package com.mellenia.android.user.admin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.mellenia.android.api.UserDeviceAPI;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.bean.user.UserDeviceBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.api.parse.UserDeviceParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BasePageListFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.android.common.DateUtils;

import java.util.List;

public class DeviceListFragment extends BasePageListFragment {
    /**
     * Stays null until a positive count arrives. Once it is set, no second header is added and
     * parseDataList stops disabling the list.
     */
    private LinearLayout headerLayout = null;
    /**
     * Null when the argument is missing, in which case -1L is passed as the date to format.
     */
    private DateCountBean dateBean = null;
    private CommonHttpHandler.HttpResultListener countListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object object, Object object2, String result) {
            switch (((Integer) object).intValue()) {
                case 258:
                    // 258 is the tag setupView gives to the count request.
                    int itemCount = UserCenterParseAPI.getTotalCount(result);
                    // A count of zero adds no header, but the list is still re-enabled below.
                    if (itemCount > 0 && DeviceListFragment.this.headerLayout == null) {
                        String strFormat = DeviceListFragment.this.getRString("admin_device_count_format");
                        DeviceListFragment.this.headerLayout = new LinearLayout(DeviceListFragment.this.mContext);
                        // 17 is Gravity.CENTER.
                        DeviceListFragment.this.headerLayout.setGravity(17);
                        DeviceListFragment.this.headerLayout.setPadding(0, DisplayUtil.dip2px(DeviceListFragment.this.mContext, 4.0f), 0, DisplayUtil.dip2px(DeviceListFragment.this.mContext, 4.0f));
                        TextView textView = new TextView(DeviceListFragment.this.mContext);
                        DeviceListFragment.this.headerLayout.addView(textView);
                        textView.setTextColor(DeviceListFragment.this.getRColor("app_font_color"));
                        textView.setSingleLine();
                        // The total is passed as an Integer into the format string's placeholder;
                        // for example, a count of 5 fills in 5.
                        textView.setText(String.format(strFormat, Integer.valueOf(itemCount)));
                        DeviceListFragment.this.mListView.addHeaderView(DeviceListFragment.this.headerLayout);
                    }
                    // Re-enabled whether or not a header was added, undoing the disable done in
                    // parseDataList.
                    DeviceListFragment.this.mListView.setEnabled(true);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onHttpFailed(Object object, Object object2, int errorCode, String result) {
            // Failure also re-enables the list, so it is not left disabled without a header.
            DeviceListFragment.this.mListView.setEnabled(true);
        }
    };

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        // getArguments() must be non-null here, or this throws a NullPointerException.
        this.dateBean = (DateCountBean) getArguments().getSerializable("object");
    }

    @Override
    protected void setupView() {
        super.setupView();
        // The count is requested only when a user is logged in.
        if (BaseApplication.getApplication().getUserInfo() != null) {
            // Formatted year-month-day, exactly as in getDataList, so the header count and the
            // listed pages cover the same day.
            String dateStr = DateUtils.getStringByFormat(this.dateBean != null ? this.dateBean.date : -1L, DateUtils.dateFormatYMD);
            UserDeviceAPI.getDeviceGroupCount(new CommonHttpHandler(this.mContext, false, 258, null, this.countListener), dateStr);
        }
    }

    @Override
    public void getDataList(int pageIndex) {
        String dateStr = DateUtils.getStringByFormat(this.dateBean != null ? this.dateBean.date : -1L, DateUtils.dateFormatYMD);
        UserDeviceAPI.getDeviceList(getListHandler(pageIndex), dateStr, pageIndex);
    }

    @Override
    public List<BaseBean> parseDataList(String result) {
        // Keep the list disabled until the count header has been added
        if (this.headerLayout == null) {
            this.mListView.setEnabled(false);
        }
        return UserDeviceParseAPI.getDeviceList(result, this.mPage);
    }

    @Override
    public void onItemClickEvent(int selectPos) {
    }

    @Override
    public View onShowItemView(View convertView, int currentPos, BaseBean currentItem) {
        View view;
        BasePageListFragment.ViewHolder viewHolder;
        View view2 = convertView;
        // A new row builds its ViewHolder from list_item_normal and stores it as the tag, and a
        // recycled row reuses that tag.
        if (view2 == null) {
            viewHolder = new BasePageListFragment.ViewHolder();
            view = getRLayout("list_item_normal");
            viewHolder.iv_icon = (ImageView) getRView(view, "iv_icon");
            viewHolder.tv_line1 = (TextView) getRView(view, "tv_line1");
            viewHolder.tv_line1s = (TextView) getRView(view, "tv_line1s");
            viewHolder.tv_line2 = (TextView) getRView(view, "tv_line2");
            viewHolder.tv_right = (TextView) getRView(view, "tv_right");
            view.setTag(viewHolder);
        } else {
            view = view2;
            viewHolder = (BasePageListFragment.ViewHolder) view2.getTag();
        }
        UserDeviceBean item = (UserDeviceBean) currentItem;
        // With a day selected only the time of day is shown, since the date is already fixed;
        // otherwise the full date and time are shown.
        String dateStr = this.dateBean != null ? DateUtils.getStringByFormat(item.update_date, DateUtils.dateFormatHMS) : DateUtils.getStringByFormat(item.update_date, DateUtils.dateFormatYMDHMS);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(item.app_version);
        // Show the device number masked, keeping only its first 4 and last 3 characters
        if (!TextUtils.isEmpty(item.device_number)) {
            int len = item.device_number.length();
            // Numbers shorter than 7 characters are left out entirely; for example, "1234567890"
            // (length 10) becomes "1234***890".
            if (len >= 7) {
                stringBuffer.append("   ");
                stringBuffer.append(item.device_number.substring(0, 4));
                stringBuffer.append("***");
                stringBuffer.append(item.device_number.substring(len - 3, len));
            }
        }
        // String.valueOf and the concatenation print "null" for a missing field; for example,
        // manufacturer "Maker" and model "X1" give "Maker(X1)".
        String deviceModel = String.valueOf(item.manufacturer) + "(" + item.model + ")";
        viewHolder.tv_line1.setText(item.app_name);
        viewHolder.tv_line1s.setText(stringBuffer.toString());
        viewHolder.tv_line2.setText(String.valueOf(dateStr) + "  |  " + deviceModel);
        // 0 is View.VISIBLE and 8 is View.GONE, so this layout shows no icon and no right-hand
        // text.
        viewHolder.tv_line1s.setVisibility(0);
        viewHolder.iv_icon.setVisibility(8);
        viewHolder.tv_right.setVisibility(8);
        viewHolder.tv_line2.setSingleLine();
        return view;
    }
}
