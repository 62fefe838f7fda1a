/*
 * Supplies the conversation format, read from resource backup_conv_count_format, for the shared
 * count hint.
 */
package com.mellenia.android.backup.ui.fragment.common.count;

import com.android.common.MRes;

/**
 * 会话数量显示效果。
 */
public class ConversationAdapter extends BackupItemMenu {
	@Override
	protected String getCountFormat() {
		return MRes.getRString(activity, "backup_conv_count_format");
	}
}
