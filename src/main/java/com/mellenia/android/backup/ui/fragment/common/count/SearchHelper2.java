/*
 * Supplies the contact format, read from resource backup_contact_count_format, for the shared
 * count hint.
 */
package com.mellenia.android.backup.ui.fragment.common.count;

import com.android.common.MRes;

/**
 * 联系人数量显示效果。
 */
public class SearchHelper2 extends BackupItemMenu {
	@Override
	protected String getCountFormat() {
		return MRes.getRString(activity, "backup_contact_count_format");
	}
}
