/*
 * Plain record of one user feedback item: the user, title, content, an int status, the replying
 * user's id, the reply date and text, the update time, and the app and device details, all held in
 * public fields.
 */
package com.mellenia.android.api.bean.user;

import com.mellenia.android.api.bean.BaseBean;

public class UserFeedbackBean extends BaseBean {

	private static final long serialVersionUID = 88545824370205343L;

	/** 用户 */
	public UserBaseBean user;
	
	/** 标题 */
	public String title;
	
	/** 内容 */
	public String content;
	
	/** 状态 */
	public int status;
	
	/** 回复者ID */
	public long reply_user_id;
	
	/** 回复日期 */
	public long reply_date;
	
	/** 回复的附加内容 */
	public String reply_content;
	
	/** 更新时间 */
	public long update_date;
	
	/** 应用名字 */
	public String app_name;
	
	/** 应用版本号 */
	public String app_version;
	
	/** Android系统版本号 */
	public String android_version;
	
	/** 制造商 */
	public String manufacturer;

	/** 型号 */
	public String model;
	
}
