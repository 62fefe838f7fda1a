/*
 * Supplies the stranger format, read from resource backup_strange_count_format, for the shared
 * count hint.
 */
package com.mellenia.android.backup.ui.fragment.common.count;

import com.android.common.MRes;

/**
 * 陌生人数量显示效果。
 */
public class StrangeCountLabel extends BackupItemMenu {
	@Override
	protected String getCountFormat() {
		return MRes.getRString(activity, "backup_strange_count_format");
	}
}
