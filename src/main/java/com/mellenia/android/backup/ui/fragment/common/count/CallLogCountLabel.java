/*
 * Supplies the call-log format, read from resource backup_calllog_count_format, for the shared
 * count hint.
 */
package com.mellenia.android.backup.ui.fragment.common.count;

import com.android.common.MRes;

/**
 * 通话记录数量显示效果。
 */
public class CallLogCountLabel extends BackupItemMenu {
	@Override
	protected String getCountFormat() {
		return MRes.getRString(activity, "backup_calllog_count_format");
	}
}
