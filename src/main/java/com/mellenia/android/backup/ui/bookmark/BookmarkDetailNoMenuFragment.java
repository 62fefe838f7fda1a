/*
 * Shows the same bookmark detail but hides the more button, so the delete menu cannot be opened.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.view.View;

public class BookmarkDetailNoMenuFragment extends BookmarkDetailBaseFragment {

    @Override
    protected void setupView() {
        super.setupView();
        // 设置标题栏
        mFragTitleView.setRightImage(null, View.GONE);
    }
}
