/*
 * Supplies the app format, read from resource backup_app_count_format, for the shared count hint.
 */
package com.mellenia.android.backup.ui.fragment.common.count;

import com.android.common.MRes;

/**
 * 应用数量显示效果。
 */
public class SearchHelper extends BackupItemMenu {
	@Override
	protected String getCountFormat() {
		return MRes.getRString(activity, "backup_app_count_format");
	}
}
