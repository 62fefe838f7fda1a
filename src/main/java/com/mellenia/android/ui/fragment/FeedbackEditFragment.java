/*
 * Shows one feedback item, or a blank form for a new one, depending on whether a serialized
 * feedback arrives under "object" in the fragment arguments. setupData reads it before setupView,
 * which finds the views and picks which of the edit, info and reply layouts to show; bindFeedback
 * then fills the header and the buttons for user id 10000. The title bar and the reply, solve and
 * delete buttons start requests through UserFeedbackAPI, each tagged with an integer request code.
 * The shared httpListener switches on that code to update the in-memory feedback, rebind the views
 * and broadcast the change. The feedback field is the shared state, and null means the item has
 * not been created yet.
 */
package com.mellenia.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.MobileUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.UserFeedbackAPI;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.bean.user.UserBaseBean;
import com.mellenia.android.api.bean.user.UserFeedbackBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.android.common.DateUtils;
import com.mellenia.android.ui.activity.UserFragActivity;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.CircleImageView;
import com.mellenia.android.ui.view.HeadBaseTitleView;

/**
 * 提交意见反馈
 * 
 *
 */
public class FeedbackEditFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
	
	private ImageView solvedIcon = null;
	private CircleImageView userIcon = null;
	private TextView userNameView = null;
	private TextView userIdView = null;
	private TextView updateDateView = null;
	
	/**
	 * Editor widgets, visible when composing a new item or after the author taps Edit on an item
	 * with no reply.
	 */
	private View editLayout = null;
	private EditText titleEdit = null;
	private EditText contentEdit = null;
	
	/**
	 * Read-only view of the item's title, content, app version and device details.
	 */
	private View infoLayout = null;
	private TextView titleText = null;
	private TextView contentText = null;
	private TextView appVersionText = null;
	private TextView manufacturerText = null;
	
	/**
	 * Reply area; it shows either a read-only reply or an editable box, depending on bindReply.
	 */
	private View replyLayout = null;
	private CircleImageView replyUserIcon = null;
	private TextView replyUserNameText = null;
	private TextView replyDateText = null;
	
	private Button replyButton = null;
	private Button solvedButton = null;
	private Button deleteButton = null;
	
	private TextView replyContentText = null;
	private EditText replyEdit = null;
	
	/**
	 * Replier's profile, filled only by the response to request code 261.
	 */
	private UserBaseBean userBase = null;
	
	/**
	 * Logged-in user, read in setupView; it may be null, and every permission check tests it
	 * first.
	 */
	private UserInfoBean userInfo = null;
	/**
	 * Null while composing a new item; set from the arguments, or built locally after a successful
	 * add.
	 */
	private UserFeedbackBean feedback = null;
	
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is looked up by resource name, not through a generated R constant.
		return inflater.inflate(this.getResLayout("activity_feedback_addedit"), container, false);
	}
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		// The key "object" matches the extra that launch adds; when it is absent, feedback stays
		// null and the fragment runs in add mode.
		Bundle bundle = this.getArguments();
		feedback = (UserFeedbackBean)bundle.getSerializable("object");
	}

	@Override
	protected void setupView() {
		
		solvedIcon = (ImageView)getRView(mView, "iv_solved");
		
		userIcon = (CircleImageView)getRView(mView, "iv_icon");
		userNameView = (TextView)getRView(mView, "tv_user_name");
		userIdView = (TextView)getRView(mView, "tv_user_id");
		updateDateView = (TextView)getRView(mView, "tv_update_date");
		
		editLayout = getRView(mView, "ll_edit");
		titleEdit = (EditText)getRView(mView, "et_title");
		contentEdit = (EditText)getRView(mView, "et_content");
		
		infoLayout = getRView(mView, "ll_info");
		titleText = (TextView)getRView(mView, "title");
		contentText = (TextView)getRView(mView, "content");
		appVersionText = (TextView)getRView(mView, "app_version");
		manufacturerText = (TextView)getRView(mView, "manufacturer");
		
		replyLayout = getRView(mView, "ll_reply");
		replyUserIcon = (CircleImageView)getRView(mView, "iv_reply_user");
		replyUserNameText = (TextView)getRView(mView, "tv_reply_name");
		replyDateText = (TextView)getRView(mView, "tv_reply_date");
		replyButton = (Button)getRView(mView, "btn_reply");
		solvedButton = (Button)getRView(mView, "btn_solved");
		deleteButton = (Button)getRView(mView, "btn_delete");
		replyContentText = (TextView)getRView(mView, "reply_content");
		replyEdit = (EditText)getRView(mView, "et_reply_content");
			
		// Must be read before the branches below and before bindFeedback, because all of them test
		// userInfo.
		userInfo = BaseApplication.getApplication().getUserInfo();
		if (feedback == null) {
			// 添加反馈
			mFragTitleView.setTitle(getResString("feedback_add"));
			mFragTitleView.setRightText(getRString("submit"), 0);
			
			editLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
			replyLayout.setVisibility(View.GONE);
			solvedIcon.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else {
			// defaultEdit fills the editor first, so switching to edit mode later shows the
			// current text; bindInfo then hides the editor and shows the read-only layout.
			defaultEdit();
			bindInfo();
			bindReply();
		}
		// 显示反馈信息
		bindFeedback();
		
		// The listener set below handles a LEFT tap by finishing the activity and a RIGHT tap by
		// submitting or switching to edit.
		mFragTitleView.setLeftImage(null, 0);
		mFragTitleView.showTitleStyle(1);
		mFragTitleView.setListener(titleListener);
		
		replyButton.setOnClickListener(replyClickListener);
		solvedButton.setOnClickListener(solveClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		
	}
	
	private void bindFeedback() {
		
		// Defaults to the current time, which is what a new, unsaved item shows as its date.
		String time = DateUtils.getCurrentDate(DateUtils.dateFormatYMDHMS);
		if (feedback == null) {
			if (userInfo != null) {
				userNameView.setText(userInfo.getUserName());
				updateDateView.setText(time);
				this.showAvatar(userIcon, userInfo.getSex(), userInfo.getAvatar());
			}
		} else {
			// 意见反馈更新时间
			time = DateUtils.getStringByFormat(feedback.update_date, DateUtils.dateFormatYMDHMS);
			
			userNameView.setText(feedback.user.getNickName());
			updateDateView.setText(time);
			this.showAvatar(userIcon, feedback.user.getSex(), feedback.user.getAvatar());
			// Status 2 is the solved state; the same value is sent by the solve button and
			// excluded when offering that button.
			if (feedback.status == 2) {
				solvedIcon.setVisibility(View.VISIBLE);
			} else {
				solvedIcon.setVisibility(View.GONE);
			}
		}

		// Both buttons start hidden, and only the branch for user id 10000 below shows them again.
		replyButton.setVisibility(View.GONE);
		solvedButton.setVisibility(View.GONE);
		
		// 管理员可显示
		if (userInfo != null && userInfo.getUserId() == 10000) {
			// For user id 10000 viewing an existing item: shows the author's id and the delete
			// button, and fills the reply header with the current user's own profile. Here time
			// already holds the update date; if there is no reply it stays that way and the reply
			// button appears, otherwise it becomes the reply date.
			if (feedback != null) {
				userIdView.setText(String.valueOf(feedback.user.getUserId()));
				userIdView.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				
				if (feedback.reply_user_id <= 0) {
					// 还没有回复
					replyButton.setVisibility(View.VISIBLE);
				} else {
					// 回复日期
					time = DateUtils.getStringByFormat(feedback.reply_date, DateUtils.dateFormatYMDHMS);
				}

				replyUserNameText.setText(userInfo.getNickName());
				replyDateText.setText(time);
				this.showAvatar(replyUserIcon, userInfo.getSex(), userInfo.getAvatar());
				
				if(feedback.status != 2) {//只有未解决状态才能标记为已解决
					solvedButton.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Other viewers of a replied item get the reply date at once; the replier's name and
			// avatar come later, when request 261 succeeds in httpListener.
			if (feedback != null && feedback.reply_user_id > 0) {
				time = DateUtils.getStringByFormat(feedback.reply_date, DateUtils.dateFormatYMDHMS);
				replyDateText.setText(time);
				
				UserCenterAPI.getUserBaseInfo(new CommonHttpHandler(mContext, 
						Integer.valueOf(261), null, httpListener), feedback.reply_user_id);
			}
		}
	}
	
	/**
	 * Switches to read-only mode; it is called when an item is opened and again after a successful
	 * add or update.
	 */
	private void bindInfo() {
		if (feedback != null) {
			titleText.setText(feedback.title);
			contentText.setText(feedback.content);
			
			// For example, app_name "App" with version "1.2" gives "App(1.2)", and the next
			// builder gives "maker(model) - 13"; String.valueOf writes a null first part as
			// "null".
			String app_version = new StringBuilder(String.valueOf(feedback.app_name))
				.append("(").append(feedback.app_version).append(")").toString();
			String manufacturer = new StringBuilder(String.valueOf(feedback.manufacturer))
				.append("(").append(feedback.model).append(")")
				.append(" - ").append(feedback.android_version).toString();
			appVersionText.setText(app_version);
			manufacturerText.setText(manufacturer);
			
			mFragTitleView.setTitle(getResString("feedback_info"));
			editLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			
			// The right-hand Edit action is offered only to the item's author, and only while
			// nobody has replied.
			if (userInfo != null && userInfo.getUserId() == feedback.user.getUserId()) {
				if (feedback.reply_user_id <= 0) {
					// 还没有回复，才可以修改
					mFragTitleView.setRightText(getRString("edit"), 0);
				}
			}
		}
	}
	
	private void bindReply() {
		if (feedback != null) {
			// A replied item shows its reply read-only; the hidden editor is also given the text,
			// with the caret at the end.
			if (feedback.reply_user_id > 0) {// 回复过的意见反馈，回复只能一次
				replyLayout.setVisibility(View.VISIBLE);
				String time = DateUtils.getStringByFormat(feedback.reply_date, DateUtils.dateFormatYMDHMS);
				replyDateText.setText(time);
				replyContentText.setText(feedback.reply_content);
				replyEdit.setText(feedback.reply_content);
				replyEdit.setSelection(feedback.reply_content.length());
				
				replyContentText.setVisibility(View.VISIBLE);
				replyEdit.setVisibility(View.GONE);
			} else {
				// User id 10000 gets an editable reply box only for an unreplied item written by
				// another account; everyone else sees no reply area.
				if (userInfo != null && userInfo.getUserId() == 10000 && feedback.user.getUserId() != 10000) {
					replyLayout.setVisibility(View.VISIBLE);
					
					replyContentText.setVisibility(View.GONE);
					replyEdit.setVisibility(View.VISIBLE);
				} else {
					replyLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Only called when feedback is non-null; it puts the caret at the end of the title.
	 */
	private void defaultEdit() {
		titleEdit.setText(feedback.title);
		contentEdit.setText(feedback.content);
		titleEdit.setSelection(feedback.title.length());
	}
	
	/**
	 * Passes the user's sex along with the avatar, so AvatarUpdateView can choose the image.
	 */
	private void showAvatar(ImageView icon, int sex, FileAvatarBean fileUrl) {
		AvatarUpdateView.onShowUser(mContext, icon, sex, fileUrl);
	}
	
	/**
	 * An empty title or empty content only moves focus to that field, and nothing is sent. A new
	 * item is sent with device data from Build, the app name and the version name under code 257.
	 * An existing item is resent under code 258 only if its text changed and it has no reply; with
	 * a reply nothing happens.
	 */
	private void submit() {
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();

		if (TextUtils.isEmpty(title)) {
			titleEdit.requestFocus();
		} else if (TextUtils.isEmpty(content)) {
			contentEdit.requestFocus();
		} else {
			if (feedback == null) {// 添加
				UserFeedbackAPI.add(new CommonHttpHandler(mContext, 
						Integer.valueOf(257), null, httpListener),
							Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, 
							getRString("app_name"), MobileUtils.getVersionName(mContext), 
							title, content);
			} else {
				if (feedback.title.equals(title)
						&& feedback.content.equals(content)) {
					CustomToast.showToastDuration(mContext, getRString("input_content_no_change"), 0);
					return;
				}
				if (feedback.reply_user_id <= 0) {
					// 修改
					UserFeedbackAPI.update(new CommonHttpHandler(mContext,
							Integer.valueOf(258), null,	httpListener), feedback.getId(), title, content);
				}
				
			}
		}
	}
	
	/**
	 * HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
	 */
	private void hideKeyboard(View view) {
		((InputMethodManager)mContext.getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * type is "add", "edit" or "delete", so a receiver of this action can update its copy of the
	 * item.
	 */
	private void broadcastChange(String type, UserFeedbackBean object) {
		Intent intent = new Intent("com.mellenia.android.ui.feedback.action");
		intent.putExtra("type", type);
		intent.putExtra("object", object);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Reply from user id 10000: the request carries the item's current status, so replying does
	 * not change it.
	 */
	private DebouncedClickListener replyClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(final View v) {
			// 仅管理员可见
			// 回复意见反馈
			if (feedback != null && userInfo != null && userInfo.getUserId() == 10000) {
				String text = replyEdit.getText().toString();
				if (TextUtils.isEmpty(text)) {
					replyEdit.requestFocus();
				} else {
					// The Integer status given to the handler comes back as object in
					// onHttpSuccess, where case 259 copies it back into feedback.status.
					UserFeedbackAPI.updateReply(new CommonHttpHandler(mContext, true, true,
						Integer.valueOf(259), Integer.valueOf(feedback.status), httpListener), feedback.getId(), text, feedback.status);// 保持原有状态
				}
			}
		}
	};
	
	private DebouncedClickListener solveClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(final View v) {
			// 仅管理员可见
			// 标记为已解决，顺便把回复也传上去！
			if (feedback != null && userInfo != null && userInfo.getUserId() == 10000) {
				String text = replyEdit.getText().toString();
				if (TextUtils.isEmpty(text)) {
					replyEdit.requestFocus();
				} else {
					// Marks the item solved and sends the reply text at the same time; the null
					// object makes case 259 fall back to status 2.
					UserFeedbackAPI.updateReply(new CommonHttpHandler(mContext, true, true,
						Integer.valueOf(259), null, httpListener), feedback.getId(), text, 2);
				}
			}
		}
	};
	
	private DebouncedClickListener deleteClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(final View v) {
			// 仅管理员可见
			// 删除反馈
			if (feedback != null && userInfo != null && userInfo.getUserId() == 10000) {
				// On success, case 260 broadcasts the deletion and closes the activity with
				// RESULT_OK.
				UserFeedbackAPI.delete(new CommonHttpHandler(mContext, true, true,
					Integer.valueOf(260), null, httpListener), feedback.getId());
			}
		}
	};
	
	/**
	 * On RIGHT, a new item is submitted. For the author, the first tap switches from info to edit
	 * mode and the next tap submits; other users get no action.
	 */
	private HeadBaseTitleView.OnHeadTitleListener titleListener = new HeadBaseTitleView.OnHeadTitleListener() {
		@Override
		public void onClick(HeadBaseTitleView.TPos pos) {
			if (pos == HeadBaseTitleView.TPos.LEFT) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else if (pos == HeadBaseTitleView.TPos.RIGHT) {
				if (userInfo != null) {
					if (feedback == null) {// 添加反馈
						submit();
					} else if (userInfo.getUserId() == feedback.user.getUserId()) {
						// 自己也可编辑
						int vis = infoLayout.getVisibility();
						if (feedback != null && vis == View.VISIBLE) {
							editLayout.setVisibility(View.VISIBLE);
							infoLayout.setVisibility(View.GONE);
							mFragTitleView.setTitle(getResString("feedback_edit"));
							mFragTitleView.setRightText(getRString("submit"), 0);
						} else {
							submit();// 修改反馈
						}
					}
				}
			}
		}
	};
	
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object requestCode, Object object, String result) {
			// The request code is the Integer given to each CommonHttpHandler in this class.
			switch ((Integer)requestCode) {
			case 257:
				// Builds the local copy from the same values that were sent, plus the id parsed
				// from the response, so later taps on the right button take the author edit path.
				feedback = new UserFeedbackBean();
				feedback.setId(BaseParseAPI.getLong("id", result));
				
				feedback.manufacturer = android.os.Build.MANUFACTURER;
				feedback.model = android.os.Build.MODEL;
				feedback.android_version = android.os.Build.VERSION.RELEASE;
				feedback.app_name = getRString("app_name");
				feedback.app_version = MobileUtils.getVersionName(mContext);
				
				feedback.title = titleEdit.getText().toString();
				feedback.content = contentEdit.getText().toString();
				// The date is local device time, not a value parsed from the response.
				feedback.update_date = System.currentTimeMillis();
				
				feedback.user = new UserBaseBean();
				if (userInfo != null) {
					// 发送者
					feedback.user.setUserId(userInfo.getUserId());
					feedback.user.setNickName(userInfo.getNickName());
					feedback.user.setAvatar(userInfo.getAvatar());
					feedback.user.setSex(userInfo.getSex());
				}
				
				hideKeyboard(contentEdit);
				broadcastChange("add", feedback);
				
				// bindInfo now shows the new item read-only and, since the author matches and
				// there is no reply, offers Edit.
				bindInfo();
				
				CustomToast.showToastDuration(mContext, getRString("submit_succ"), 0);
				break;
			case 258:
				if (feedback != null) {
					// 标题/内容
					feedback.title = titleEdit.getText().toString();
					feedback.content = contentEdit.getText().toString();
				}
				
				hideKeyboard(contentEdit);
				broadcastChange("edit", feedback);
				
				bindInfo();
				
				CustomToast.showToastDuration(mContext, getRString("submit_succ"), 0);
				break;
			case 259:
				if (feedback != null && userInfo != null) {
					// Replying is allowed once, so the reply button goes away after success.
					replyButton.setVisibility(View.GONE);
					
					feedback.reply_user_id = userInfo.getUserId();
					feedback.reply_date = System.currentTimeMillis();
					feedback.reply_content = replyEdit.getText().toString();
					
					// Example: the reply button passes status 1, which is kept; the solve button
					// passes null, which gives 2.
					feedback.status = (object instanceof Integer) ? (Integer)object : 2;
					
					hideKeyboard(replyEdit);
					broadcastChange("edit", feedback);
					
					// reply_user_id is now positive, so bindReply switches to the read-only reply
					// text.
					bindReply();
					
					CustomToast.showToastDuration(mContext, getRString("submit_succ"), 0);
				}
				break;
			case 260:
				// Broadcasts before finishing, while feedback still holds the deleted item.
				broadcastChange("delete", feedback);
				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
				break;
				
			case 261:
				
				// Fills only the replier's name and avatar; the reply date was already set in
				// bindFeedback.
				userBase = UserCenterParseAPI.getUserBaseInfo(result);
				if (userBase != null) {
					replyUserNameText.setText(userBase.getNickName());
					showAvatar(replyUserIcon, userBase.getSex(), userBase.getAvatar());
				}
				
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object requestCode, Object object, int statusCode, String result) {
			
		}
		
	};
	
	/**
	 * Opens UserFragActivity with type 4; leaving out feedback opens the empty add form.
	 */
	public static void launch(Context context, UserFeedbackBean feedback) {
		if (context != null) {
			Intent intent = new Intent(context, UserFragActivity.class);
			intent.putExtra("type", 4);
			if (feedback != null) {
				intent.putExtra("object", feedback);
			}
			context.startActivity(intent);
		}
	}
	
}
