/*
 * Callbacks that take a UserCommentBean: onAddComment, and onAddZhan with a list position.
 */
package com.mellenia.android.ui.listener;

import com.mellenia.android.api.bean.user.UserCommentBean;

public interface CommentListener {

	public void onAddComment(UserCommentBean bean);

	public void onAddZhan(int position, UserCommentBean bean);
}
