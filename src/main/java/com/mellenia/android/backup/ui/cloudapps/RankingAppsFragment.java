/*
 * Loads the app ranking list page by page through AppsApi.getRankingList as a list without
 * selection or scrolling to the end, parses each page with AppsParser.parseApps, and removes the
 * ranking request task when its view is destroyed.
 */
package com.mellenia.android.backup.ui.cloudapps;

import android.os.Bundle;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.fragment.list.BaseCloudListFragment;
import com.mellenia.android.cloud.api.AppsApi;
import com.mellenia.android.cloud.data.parse.AppsParser;

import java.util.List;

public class RankingAppsFragment extends BaseCloudListFragment {
    @Override
    protected void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);

        // These are the same flag values as the group count list, set before setupView builds the
        // view.
        scrollToEnd     = false;
        selectable      = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MelleniaAPI.removeTask("/api/CloudApps/GetRankingList");
    }

    @Override
    protected void onRefreshPage(int pageIndex) {
        AppsApi.getRankingList(createPageHandler(pageIndex), pageIndex);
    }

    @Override
    public void onItemClick(int position, IBackupBean bean) {

    }

    @Override
    public List<IBackupBean> parseItems(String result, String message) {
        return AppsParser.parseApps(result, mPage);
    }
}
