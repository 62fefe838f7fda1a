/*
 * Supplies the alarm format, read from resource backup_alarm_count_format, for the shared count
 * hint.
 */
package com.mellenia.android.backup.ui.fragment.common.count;

import com.android.common.MRes;

/**
 * 闹钟数量显示效果。
 */
public class AlarmCountLabel extends BackupItemMenu {
	@Override
	protected String getCountFormat() {
		return MRes.getRString(activity, "backup_alarm_count_format");
	}
}
