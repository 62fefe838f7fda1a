/*
 * Click listener that forwards a click to onNoDoubleClick only when it comes at least 800 ms after
 * the last accepted click.
 */
package com.mellenia.android.ui.listener;

import android.view.View;

/**
 * 防止快速重複點擊
 */
public abstract class DebouncedClickListener implements View.OnClickListener{

    private static final int FAST_TIME = 800;
    private long mLastTime = 0;

    @Override
    public void onClick(View v) {
        long tempTime = System.currentTimeMillis();
        // A rejected click does not move mLastTime, so the window counts from the last accepted
        // click.
        if (tempTime - mLastTime < FAST_TIME)
            return;
        mLastTime = tempTime;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);
}
