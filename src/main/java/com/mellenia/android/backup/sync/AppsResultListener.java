/*
 * Callback that hands over a loaded apps bean together with its sid.
 */
package com.mellenia.android.backup.sync;

import com.mellenia.android.backup.bean.IBAppsBean;

public interface AppsResultListener {
    void onAppsLoaded(String sid, IBAppsBean bean);
}
