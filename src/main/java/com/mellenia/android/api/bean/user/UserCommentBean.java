/*
 * Represents one comment entry: the detail it belongs to, the commented-on and commenting users,
 * the commenter's name and avatar, a message type, the comment text, a comment count, a like count
 * and a time. Both user ids start at -1 rather than 0. Each accessor simply reads or writes its
 * field.
 */
package com.mellenia.android.api.bean.user;

import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.FileAvatarBean;

/**
 * 多条评论表示
 * 
 */
public class UserCommentBean extends BaseBean {
	
	private static final long serialVersionUID = -2557629554282815814L;

	/**
	 * 详情id.
	 */
	private long detailId;
	
	/**
	 * 被评论用户.
	 */
	private long parentUserId = -1;
	
	/**
	 * 用户ID.
	 */
	private long userId = -1;
	
	/**
	 * 用户名称.
	 */
	private String userName;
	
	/**
	 * 头像.
	 */
	private FileAvatarBean avatar;
	
	/**
	 * 消息类型
	 */
	private int msgType;
	
	/**
	 * 评论.
	 */
	private String comment;
	
	/**
	 * 评论数量.
	 */
	private int commentSize;
	
	/**
	 * 赞的数量.
	 */
	private int zhanCount;
	
	/**
	 * 时间.
	 */
	private long date;
	
	/**
	 * Leaves parentUserId and userId at -1, detailId and date at 0, and every reference field
	 * null.
	 */
	public UserCommentBean() {
	}
	
	/**
	 * Sets every field except detailId and date, which stay 0 until their setters are called.
	 */
	public UserCommentBean(long parentUserId, long userId, String userName, 
			FileAvatarBean avatar, int msgType, String comment, int commentSize,
			int zhanCount) {
		setParentUserId(parentUserId);
		setUserId(userId);
		setUserName(userName);
		setAvatar(avatar);
		setMsgType(msgType);
		setComment(comment);
		setCommentSize(commentSize);
		setZhanCount(zhanCount);
	}
	
	public long getDetailId() {
		return detailId;
	}
	
	public void setDetailId(long detailId) {
		this.detailId = detailId;
	}
	
	public long getParentUserId() {
		return parentUserId;
	}
	
	public void setParentUserId(long parentUserId) {
		this.parentUserId = parentUserId;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public FileAvatarBean getAvatar() {
		return avatar;
	}
	
	public void setAvatar(FileAvatarBean avatar) {
		this.avatar = avatar;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getCommentSize() {
		return commentSize;
	}

	public void setCommentSize(int commentSize) {
		this.commentSize = commentSize;
	}
	
	/**
	 * 添加内容.
	 * @param msgType 消息类型
	 * @param comment 评论
	 * @param commentSize 评论数量
	 */
	public void addContent(int msgType, String comment, int commentSize) {
		// Overwrites the message type, text and count together. The earlier values are replaced,
		// not appended to.
		setMsgType(msgType);
		setComment(comment);
		setCommentSize(commentSize);
	}
	
	public int getZhanCount() {
		return zhanCount;
	}
	
	public void setZhanCount(int zhanCount) {
		this.zhanCount = zhanCount;
	}
	
	public long getDate() {
		return date;
	}
	
	public void setDate(long date) {
		this.date = date;
	}
}
