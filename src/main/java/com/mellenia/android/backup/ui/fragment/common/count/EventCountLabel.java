/*
 * Supplies the event format, read from resource backup_event_count_format, for the shared count
 * hint.
 */
package com.mellenia.android.backup.ui.fragment.common.count;

import com.android.common.MRes;

/**
 * 日程数量显示效果。
 */
public class EventCountLabel extends BackupItemMenu {
	@Override
	protected String getCountFormat() {
		return MRes.getRString(activity, "backup_event_count_format");
	}
}
