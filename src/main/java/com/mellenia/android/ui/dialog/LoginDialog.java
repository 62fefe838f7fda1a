/*
 * Presents the login form inside a dialog. It has a username field with a dropdown of saved logins
 * from LoginDao, a password field with a visibility toggle, and links to password recovery and
 * registration. onCreate wires the views, prefills the last saved account and attaches a
 * cursor-backed history adapter; typing, the dropdown arrow and row deletion each rebuild that
 * adapter, and each new adapter closes the previous cursor and takes over the cursor field. Login
 * sends a request tagged 257 and disables the button until loginResultListener answers; on a
 * parsed user it stores the session, broadcasts success, saves the login and dismisses.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseResDialog;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.CircleImageView;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.user.db.LoginDao;
import com.mellenia.android.user.db.UserDatabaseHelper;
import com.mellenia.android.user.db.UserLoginBean;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;
import com.mellenia.android.user.ui.activity.UserRegisterActivity;

public class LoginDialog extends BaseResDialog implements MelleniaAPIUtils.Defs {

	private HeadTitleView titleView = null;
	
	// 用户名
	private AutoCompleteTextView userNameInput = null;
	// 历史记录适配器
	private LoginHistoryAdapter historyAdapter = null;
	// 密码
	private EditText passwordInput = null;
	// 是否显示密码
	private CheckBox showPasswordCheck = null;
		
	private UserLoginBean currentUser = null;
	
	/**
	 * Cursor behind the current history adapter: set by the LoginHistoryAdapter constructor, read
	 * by itemClickListener to map a dropdown position to a saved login, and closed on dismiss.
	 */
	private Cursor cursor = null;
	
	public LoginDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWindow.setContentView(getResLayout("activity_user_login"));
		
		titleView = (HeadTitleView)mWindow.findViewById(getResId("head_title_view"));
		userNameInput = (AutoCompleteTextView) mWindow.findViewById(getResId("user_name"));
		passwordInput = (EditText) mWindow.findViewById(getResId("password"));
		showPasswordCheck = (CheckBox) mWindow.findViewById(getResId("chb_password"));
		
		findViewById(getResId("tv_forget_pwd")).setOnClickListener(forgetPwdClickListener);
		findViewById(getResId("btn_login")).setOnClickListener(loginClickListener);
		findViewById(getResId("btn_register")).setOnClickListener(registerClickListener);
		showPasswordCheck.setOnClickListener(passwordToggleListener);
		
		findViewById(getResId("iv_user_down")).setOnClickListener(dropDownListener);
		
		UserDatabaseHelper.initialize(getContext());
		
		// Runs after the database helper is initialized above; the last saved login, if any,
		// prefills both inputs.
		currentUser = LoginDao.getLastLogin();
		fillSavedAccount();
		togglePasswordVisibility();
		
		// This local shadows the field; it reaches the cursor field only through the adapter
		// constructor.
		Cursor cursor = LoginDao.findLoginCursor(null);
		historyAdapter = new LoginHistoryAdapter(getContext(), cursor);
		userNameInput.setAdapter(historyAdapter);
		userNameInput.setOnItemClickListener(itemClickListener);
		userNameInput.addTextChangedListener(textWatcher);
		initTitle(getRString("user_login_account"));
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		closeCursor();
	}
	
	/**
	 * Can be called repeatedly: only a non-null cursor is closed, and the field is cleared either
	 * way.
	 */
	private void closeCursor() {
		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
	}
	
	public void initTitle(String leftTitle) {
		titleView.setTitle(leftTitle);
		titleView.setLeftImage(null, View.VISIBLE);
		titleView.showTitleStyle(1);
		titleView.setListener(mBackListener);
	}
	
	/**
	 * A fresh adapter over a new cursor closes the previous cursor through its constructor; the
	 * item listener is attached again alongside it.
	 */
	private void reloadHistory() {
		Cursor cursor = LoginDao.findLoginCursor(null);
		historyAdapter = new LoginHistoryAdapter(getContext(), cursor);
		userNameInput.setAdapter(historyAdapter);
		userNameInput.setOnItemClickListener(itemClickListener);
	}
	
	private void fillSavedAccount() {
		if (currentUser != null) {
			if (currentUser.getUserName() != null) {
				userNameInput.setText(currentUser.getUserName());
				// Puts the caret after the prefilled name.
				userNameInput.setSelection(currentUser.getUserName().length());
			}
			
			if (currentUser.getPassword() != null) {
				passwordInput.setText(currentUser.getPassword());
			}
		}
	}
	
	private void togglePasswordVisibility() {
		// The caret position is read before the input type changes and restored afterwards, so
		// toggling keeps the caret in place; checked shows plain text, unchecked masks it.
		int position = passwordInput.getSelectionStart();
		if (showPasswordCheck.isChecked()) {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		passwordInput.setSelection(position);
	}
	
	/**
	 * 忘记密码
	 */
	private DebouncedClickListener forgetPwdClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			// 跳转到找回密码页面
			Intent intent = new Intent(getContext(), UserAccountFragActivity.class);
			intent.putExtra("type", 5);
			getContext().startActivity(intent);
		}
	};
	
	/**
	 * 登录
	 */
	private DebouncedClickListener loginClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			String userName = userNameInput.getText().toString();
			String password = passwordInput.getText().toString();
			// An empty username or password returns without sending a request and without
			// disabling the button.
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
				return;
			}
			// 进行登录
			CommonHttpHandler httpHandler = new CommonHttpHandler(getContext(), true, true, 257, null, loginResultListener);
			UserCenterAPI.userLogin(httpHandler, userName,  password);
			// 关闭登录按钮
			findViewById(getResId("btn_login")).setEnabled(false);
		}
	};
	
	/**
	 * 注册
	 */
	private DebouncedClickListener registerClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			Intent intent = new Intent(getContext(), UserRegisterActivity.class);
			getContext().startActivity(intent);
		}
	};
	
	/**
	 * 密码可视化切换
	 */
	private DebouncedClickListener passwordToggleListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			togglePasswordVisibility();
		}
	};
	
	/**
	 * 点击下拉
	 */
	private View.OnClickListener dropDownListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			reloadHistory();
			userNameInput.showDropDown();
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Relies on the field cursor belonging to the adapter that produced this position; the
			// row becomes currentUser and refills both inputs.
			if (cursor.moveToPosition(position)) {
				currentUser = LoginDao.readLogin(cursor);
				fillSavedAccount();
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// Skips the rebuild while a dropdown selection is writing its text, so picking an item
        	// does not swap the adapter in the middle of the selection.
        	if (!userNameInput.isPerformingCompletion()) {
        		Cursor cursor = LoginDao.findLoginCursor(null);
        		historyAdapter = new LoginHistoryAdapter(getContext(), cursor);
        		userNameInput.setAdapter(historyAdapter);
        		userNameInput.setOnItemClickListener(itemClickListener);
        	}
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	// do nothing
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        	// do nothing
        }
	};
	
	class LoginHistoryAdapter extends CursorAdapter {

		private Context context = null;
		
		private AvatarUpdateView avatarUpdater = null;
		
		/**
		 * Closing the dialog's previous cursor before storing c there keeps only one history
		 * cursor open at a time.
		 */
		public LoginHistoryAdapter(Context context, Cursor c) {
			super(context, c);
			closeCursor();
			this.context = context;
			cursor = c;
			avatarUpdater = new AvatarUpdateView(this);
		}
		
		@Override
		public CharSequence convertToString(Cursor cursor) {
			// AutoCompleteTextView inserts this user_name value when a row is picked; a null
			// cursor yields an empty string.
			return cursor==null? "" : cursor.getString(cursor.getColumnIndex("user_name"));
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			HistoryItemHolder holder = new HistoryItemHolder();
			View row = getRLayout("list_item_user");
			holder.avatarView = (CircleImageView) getRView(row, "iv_icon");
			holder.nameView = (TextView) getRView(row, "tv_line1");
			
			holder.nicknameView = (TextView) getRView(row, "tv_line2");
			holder.deleteButton = (ImageView) getRView(row, "iv_delete");
			
			row.setTag(holder);
			
			return row;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			HistoryItemHolder holder = (HistoryItemHolder) view.getTag();
			
			UserLoginBean bean = LoginDao.readLogin(cursor);
			
			holder.nameView.setText(bean.getUserName());
			holder.nicknameView.setText(bean.getNickName());
			
			// The row's bean rides on the delete button's tag, so the click handler deletes that
			// login by user id and then reloads the history, which also replaces the cursor.
			holder.deleteButton.setTag(bean);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserLoginBean bean = (UserLoginBean) v.getTag();
					LoginDao.deleteLogin(bean.getUserId());
					reloadHistory();
				}
			});
			
			avatarUpdater.onUserIcon(this.context, holder.avatarView, bean.getSex(), bean.getAvatar());
		}
		
		private class HistoryItemHolder {
			CircleImageView avatarView;
			TextView nameView;
			TextView nicknameView;
			ImageView deleteButton;
		}
	}
	
	/**
	 * 登录监听
	 */
	private CommonHttpHandler.HttpResultListener loginResultListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object what, Object extra, String content) {
			switch ((Integer)what) {
			case 257: {	// 登录
					// Re-enabled before parsing, so a response that parses to null leaves the
					// dialog open with the button usable again.
					findViewById(getResId("btn_login")).setEnabled(true);
					UserInfoBean userInfo = UserCenterParseAPI.userLogin(content);
					if (userInfo == null) {
						break;
					}
					BaseApplication.getApplication().setUserInfo(userInfo);
					
					// 发送广播告知登录成功
					getContext().sendBroadcast(new Intent("com.mellenia.android.core.userlogin.succ.action"));
					
					// 登录记录表
					if (userInfo != null) {
						MelleniaAPI.setSessionId(userInfo.getSessionId());
						UserLoginBean bean = new UserLoginBean();
						// The saved password is read from the input at response time, not taken
						// from the request.
						bean.setPassword(passwordInput.getText().toString());
						bean.setSavePwd(true);
						bean.copy(userInfo);
						bean.setLogout(false);
						LoginDao.saveLogin(null, false, bean);
					}
					dismiss();
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object what, Object extra, int statusCode, String error) {
			switch ((Integer)what) {
				case 257:
					// Failure only re-enables the button; the dialog stays open for another
					// attempt.
					findViewById(getResId("btn_login")).setEnabled(true);
					break;
				default:
					break;
			}
		}
	};
}
