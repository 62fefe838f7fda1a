/*
 * Supplies the browser format, read from resource backup_browser_count_format, for the shared
 * count hint.
 */
package com.mellenia.android.backup.ui.fragment.common.count;

import com.android.common.MRes;

/**
 * 浏览器数量显示效果。
 */
public class SearchViewHelper extends BackupItemMenu {
	@Override
	protected String getCountFormat() {
		return MRes.getRString(activity, "backup_browser_count_format");
	}
}
