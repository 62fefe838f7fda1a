/*
 * Base for the browse-only app store lists; key collection is a no-op because these lists have no
 * batch actions.
 */
package com.mellenia.android.backup.ui.fragment.list;

import com.mellenia.android.backup.ui.fragment.backup.CloudAppsBaseFragment;

import java.util.ArrayList;

/**
 * 应用市场列表基类（推荐、最新、排行）：只浏览和安装，没有批量操作。
 */
public abstract class BaseCloudListFragment extends CloudAppsBaseFragment {

	@Override
	public void onKeysCollected(ArrayList<Long> keys) {
	}
}
