/*
 * Shows a paged list of users, filtered by the date in the DateCountBean that the fragment
 * receives under the "object" argument. setupData stores that bean and setupView builds the
 * AvatarUpdateView over the adapter. After that, each page request sends the date as a
 * year-month-day string, and each row shows name, user id, update time and avatar. onShowItemView
 * calls avatarView on every row, so rows must not be drawn before setupView has run.
 */
package com.mellenia.android.user.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BasePageListFragment;
import com.android.common.DateUtils;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.CircleImageView;

import java.util.List;

public class UserListFragment extends BasePageListFragment {
    /**
     * Stays null when the arguments carry no "object" entry, and the list then requests users with
     * no chosen date.
     */
    private DateCountBean dateBean = null;
    private AvatarUpdateView avatarView = null;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the getRView lookups.
     */
    class ViewHolder {
        public CircleImageView icon;
        public TextView idText;
        public TextView nameText;
        public ImageView deleteIcon;
        public TextView timeText;

        ViewHolder() {
        }
    }

    @Override
    public void getDataList(int pageIndex) {
        // With no date bean, -1L is handed to the formatter in place of a date, and whatever
        // string comes back is sent as the filter.
        String dateStr = DateUtils.getStringByFormat(this.dateBean != null ? this.dateBean.date : -1L, DateUtils.dateFormatYMD);
        UserCenterAPI.getUserList(getListHandler(pageIndex), dateStr, pageIndex);
    }

    @Override
    public List<BaseBean> parseDataList(String result) {
        return UserCenterParseAPI.getUserList(result, this.mPage);
    }

    @Override
    public void onItemClickEvent(int selectPos) {
    }

    @Override
    public View onShowItemView(View convertView, int currentPos, BaseBean currentItem) {
        View view;
        ViewHolder viewHolder;
        View view2 = convertView;
        if (view2 == null) {
            viewHolder = new ViewHolder();
            view = getRLayout("list_item_user");
            viewHolder.icon = (CircleImageView) getRView(view, "iv_icon");
            viewHolder.nameText = (TextView) getRView(view, "tv_line1");
            viewHolder.timeText = (TextView) getRView(view, "tv_line2");
            viewHolder.idText = (TextView) getRView(view, "tv_right");
            viewHolder.deleteIcon = (ImageView) getRView(view, "iv_delete");
            view.setTag(viewHolder);
        } else {
            view = view2;
            viewHolder = (ViewHolder) view2.getTag();
        }
        UserInfoBean item = (UserInfoBean) currentItem;
        // With a date filter, only hours, minutes and seconds are shown, since the day is already
        // known. Without one, the full date and time are shown.
        String dateStr = this.dateBean != null ? DateUtils.getStringByFormat(item.getUpdateDate(), DateUtils.dateFormatHMS) : DateUtils.getStringByFormat(item.getUpdateDate(), DateUtils.dateFormatYMDHMS);
        viewHolder.nameText.setText(item.getUserName());
        viewHolder.idText.setText(String.valueOf(item.getUserId()));
        viewHolder.timeText.setText(dateStr);
        // Sets 8 (View.GONE) to hide the delete icon and 0 (View.VISIBLE) to show the id. Both are
        // reset on every call because a recycled row keeps its old state.
        viewHolder.deleteIcon.setVisibility(8);
        viewHolder.idText.setVisibility(0);
        viewHolder.timeText.setSingleLine();
        this.avatarView.onUserIcon(this.mContext, viewHolder.icon, item.getSex(), item.getAvatar());
        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // and this line throws.
        this.dateBean = (DateCountBean) getArguments().getSerializable("object");
    }

    @Override
    protected void setupView() {
        super.setupView();
        // Built after super.setupView(), so it gets mAdapter as the base class leaves it.
        this.avatarView = new AvatarUpdateView(this.mAdapter);
    }
}
