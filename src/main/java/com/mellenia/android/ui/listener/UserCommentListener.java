/*
 * Callback interface that receives a posted user comment bean.
 */
package com.mellenia.android.ui.listener;

import com.mellenia.android.api.bean.user.UserCommentBean;

public interface UserCommentListener {

	/**
	 * 留言事件
	 * @param comment 留言內容
	 */
	void onComment(UserCommentBean comment);
}
