/*
 * Pages through the app recommend list as a read-only cloud list, and once per view fetches a
 * count and shows it in a header above the rows. setupData turns off scrolling to the end and item
 * selection, then setupView starts the count request with tag 274. httpListener reads that
 * response. When the count is positive it builds a centered one-line header and adds it to
 * mListView. Page requests go through onRefreshPage, and their responses come back as text to
 * parseItems.
 */
package com.mellenia.android.backup.ui.cloudapps;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.fragment.list.BaseCloudListFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.AppsApi;
import com.mellenia.android.cloud.data.parse.AppsParser;

import java.util.List;

public class GroupCountFragment extends BaseCloudListFragment {
    private LinearLayout            countHeader             = null;

    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);

        // These base-class flags are set here, before setupView runs, so the list is built with
        // both already off.
        scrollToEnd     = false;
        selectable      = false;
    }

    @Override
    protected void setupView() {
        super.setupView();

        // Load count
        AppsApi.getGroupCount(new CommonHttpHandler(mContext, false, 274, null, httpListener));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The count request is registered under this path, so removing it when the view is
        // destroyed keeps its listener from building a header for a destroyed list.
        MelleniaAPI.removeTask("/api/CloudApps/GetGroupCount");
    }

    @Override
    protected void onRefreshPage(int pageIndex) {
        // createPageHandler ties each response to its page index, and the base class then hands
        // the text to parseItems.
        AppsApi.getRecommendList(createPageHandler(pageIndex), pageIndex);
    }

    @Override
    public void onItemClick(int position, IBackupBean bean) {

    }

    @Override
    public List<IBackupBean> parseItems(String result, String message) {
        // mPage comes from the base class and is passed on to the parser with the response text.
        return AppsParser.parseApps(result, mPage);
    }

    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
        @Override
        public void onHttpSuccess(Object tag, Object obj, String data) {
            // Only tag 274, the one given to the count request in setupView, does anything; any
            // other tag falls through.
            switch ((Integer) tag) {
                case 274:
                    int count = BaseParseAPI.getInteger("count", data);
                    // A count of 0 or less adds nothing, and the null check keeps a second
                    // response from adding a second header; for count 12 the format string is
                    // filled with 12.
                    if (count > 0 && null == countHeader) {
                        String appCountFormat = getRString("app_count_format");

                        countHeader = new LinearLayout(mContext);
                        countHeader.setGravity(Gravity.CENTER);
                        // The 4dp top and bottom padding is converted to pixels for the current
                        // screen density.
                        countHeader.setPadding(
                                0,
                                DisplayUtil.dip2px(mContext, 4f),
                                0,
                                DisplayUtil.dip2px(mContext, 4f));

                        TextView    countView   = new TextView(mContext);
                        countHeader.addView(countView);
                        countView.setTextColor(mContext.getResources().getColor(getResColor("app_font_color")));
                        countView.setSingleLine();
                        countView.setText(String.format(appCountFormat, count));

                        // The header sits above the list rows, not among the parsed items.
                        mListView.addHeaderView(countHeader);
                    }
                    break;

                default:
                    break;
            }
        }

        // On failure no header is shown and the list works as before.
        @Override
        public void onHttpFailed(Object tag, Object obj, int code, String msg) {

        }
    };
}
