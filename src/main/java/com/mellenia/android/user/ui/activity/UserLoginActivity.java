/*
 * Shows a login form whose account field suggests earlier logins read from a local database. It
 * sends the typed account and password to the user center, and on success stores the session and a
 * login record and closes with RESULT_OK. Each list adapter takes over the cursor it is given and
 * closes the one held in accountCursor, so the item-click handler reads the rows the current
 * drop-down shows. The adapter is rebuilt on any text change not caused by a completion, on the
 * drop-down button, and after a row is deleted.
 */
package com.mellenia.android.user.ui.activity;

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
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.CircleImageView;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.user.db.LoginDao;
import com.mellenia.android.user.db.UserDatabaseHelper;
import com.mellenia.android.user.db.UserLoginBean;

/**
 * 登录界面。
 *
 */
public class UserLoginActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {
	
	private HeadTitleView headTitleView = null;
	private AutoCompleteTextView userNameInput = null;
	private LoginAccountAdapter accountAdapter = null;
	private EditText passwordInput = null;
	private CheckBox showPasswordCheckBox = null;
	/**
	 * Login record shown in the fields: the last login at start, then replaced by the record of a
	 * picked suggestion.
	 */
	private UserLoginBean savedLogin = null;
	
	// 从数据库中读取的登录记录。
	private Cursor accountCursor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(this.getResLayout("activity_user_login"));
		
		initViews();
	}

	private void initViews() {
		headTitleView = (HeadTitleView)findViewById(getResId("head_title_view"));

		userNameInput = (AutoCompleteTextView)findViewById(getResId("user_name"));
		passwordInput = (EditText)findViewById(getResId("password"));
		showPasswordCheckBox = (CheckBox)findViewById(getResId("chb_password"));
		
		headTitleView.setTitle(this.getResString("user_login_account"));
		headTitleView.setLeftImage(null, 0);
		headTitleView.showTitleStyle(1);
		headTitleView.setListener(mBackListener);
		
		findViewById(getResId("tv_forget_pwd")).setOnClickListener(forgetPwdClickListener);
		findViewById(getResId("btn_login")).setOnClickListener(loginClickListener);
		findViewById(getResId("btn_register")).setOnClickListener(registerClickListener);
		
		showPasswordCheckBox.setOnClickListener(showPwdClickListener);
		
		findViewById(getResId("iv_user_down")).setOnClickListener(dropDownClickListener);
		
		// Set up before the LoginDao reads below. The saved account is filled in before the text
		// watcher is attached, so that first setText does not rebuild the adapter.
		UserDatabaseHelper.initialize(this);
		
		savedLogin = LoginDao.getLastLogin();
		fillSavedAccount();
		// Applies the checkbox's starting state to the password field's input type.
		togglePasswordVisibility();
		
		// The adapter constructor stores this cursor in accountCursor, which the item-click
		// listener reads by position.
		Cursor cursor = LoginDao.findLoginCursor(null);
		accountAdapter = new LoginAccountAdapter(this.getBaseContext(), cursor);
		userNameInput.setAdapter(accountAdapter);
		userNameInput.setOnItemClickListener(itemClickListener);
		
		userNameInput.addTextChangedListener(textWatcher);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		closeCursor();
	}
	
	/**
	 * Closes the cursor last handed to an adapter, if any, and clears the field. It is called by
	 * each new adapter and on destroy, so at most one cursor from this screen stays open.
	 */
	private void closeCursor() {
		if( accountCursor != null ) {
			accountCursor.close();
		}
		
		accountCursor = null;
	}
	
	/**
	 * Returns true when the form may go on: when there is no server info, or when status is not 1
	 * and version is at most 2. Otherwise it shows a message with the cancel button hidden and
	 * returns false. Status is checked first, so status 1 with version 3 shows server_upgrade.
	 */
	private boolean checkServerStatus() {
		boolean result = false;
		
		MessageDialog messageDialog = new MessageDialog(UserLoginActivity.this, new EventCallback() {
			@Override
			public void onEvent() {
			}
		});
		
		ServerInfoBean serverInfo = BaseApplication.getApplication().getServerInfo();
		if( serverInfo != null && serverInfo.getStatus() == 1 ) {
			messageDialog.show();
			messageDialog.setMessageText(this.getRString("server_upgrade"));
			messageDialog.setCancelVisibility(View.GONE);
		} else if( serverInfo != null && serverInfo.getVersion() > 2 ) {
			messageDialog.show();
			messageDialog.setMessageText(this.getRString("server_version_low"));
			messageDialog.setCancelVisibility(View.GONE);
		} else {
			result = true;
		}
		
		return result;
	}
	
	private DebouncedClickListener loginClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			
			if( checkServerStatus() ) {
				String account = userNameInput.getText().toString();
				String password = passwordInput.getText().toString();
				
				// If either field is empty, nothing is sent and no message is shown. The login
				// button stays disabled until the 257 reply arrives, which blocks a second
				// request.
				if( !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) ) {
					CommonHttpHandler handler = new CommonHttpHandler(UserLoginActivity.this, true, true, Integer.valueOf(257), null, httpResultListener);
					UserCenterAPI.userLogin(handler, account, password);
					findViewById(getResId("btn_login")).setEnabled(false);
				}
			}
		}
	};
	
	private DebouncedClickListener forgetPwdClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			
			if( checkServerStatus() ) {
				// 忘记密码。
				Intent intent = new Intent(getApplicationContext(), UserAccountFragActivity.class);
				intent.putExtra("type", 5);
				startActivityForResult(intent, 0);
			}
		}
	};
	
	private DebouncedClickListener registerClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			
	         Intent intent = new Intent(getApplicationContext(), UserRegisterActivity.class);  
	         startActivityForResult(intent, 0); 
		}
	};
	
	private DebouncedClickListener showPwdClickListener = new DebouncedClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			
			togglePasswordVisibility();
		}
	};
	
	private View.OnClickListener dropDownClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Requeries first so the list reflects rows saved or deleted since the last rebuild.
			refreshAccountAdapter();
			userNameInput.showDropDown();
		}
	};

	private void refreshAccountAdapter() {
		Cursor cursor = LoginDao.findLoginCursor(null);
		accountAdapter = new LoginAccountAdapter(this.getBaseContext(), cursor);
		userNameInput.setAdapter(accountAdapter);
		userNameInput.setOnItemClickListener(itemClickListener);
	}
	
	private void fillSavedAccount() {
		
		if( savedLogin != null ) {
			if( savedLogin.getUserName() != null ) {
				userNameInput.setText(savedLogin.getUserName());
				// Places the caret after the name.
				userNameInput.setSelection(savedLogin.getUserName().length());
			}
			
			// The password is filled only when the record has one; otherwise the field keeps its
			// current text.
			if( savedLogin.getPassword() != null ) {
				passwordInput.setText(savedLogin.getPassword());
			}
		}
	}

	private void togglePasswordVisibility() {
		// Changing the input type can move the caret, so its position is read first and restored
		// afterwards.
		int selectionStart = passwordInput.getSelectionStart();
		
		if( showPasswordCheckBox.isChecked() ) {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		passwordInput.setSelection(selectionStart);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			// The forgot-password and register screens both use request code 0. An OK result from
			// either, such as a finished registration, passes RESULT_OK up and closes this screen
			// too.
			if( resultCode == RESULT_OK ) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
	
	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object requestId, Object requestParams, String result) {
			
			switch ((Integer)requestId) {
			case 257:
			{
				// Re-enabled before parsing, so a reply that parses to null leaves the user on
				// this screen able to retry.
				findViewById(getResId("btn_login")).setEnabled(true);
				
				UserInfoBean bean = UserCenterParseAPI.userLogin(result);
				if (bean == null) {
					break;
				}
				
				// 设置为用户已登录成功。
				BaseApplication.getApplication().setUserInfo(bean);

				// 发送用户登录成功的广播。
		        sendBroadcast(new Intent("com.mellenia.android.core.userlogin.succ.action"));
				
				// 保存到数据库中。
				if( bean != null ) {
					// The stored record takes the password as typed in the field, not from the
					// reply. It copies the rest from bean and is marked as not logged out.
					MelleniaAPI.setSessionId(bean.getSessionId());
		            
					UserLoginBean loginBean = new UserLoginBean();
					
		            loginBean.setPassword(passwordInput.getText().toString());
		            loginBean.setSavePwd(true);
		            
		            loginBean.copy(bean);
		            loginBean.setLogout(false);
					
				    LoginDao.saveLogin(null, false, loginBean);
				}
				
				setResult(RESULT_OK);
				finish();
				
				break;
			}
			}
		}
		
		@Override
		public void onHttpFailed(Object requestId, Object requestParams, int errCode, String msg) {
			
			switch ((Integer)requestId) {
			case 257:
				
				// Only the button is restored on failure; the fields keep what was typed.
				findViewById(getResId("btn_login")).setEnabled(true);
				
				break;
			}
		}
	};
	
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
			// position indexes the cursor of the adapter currently set, which is the one
			// accountCursor holds. Picking a row reloads savedLogin from it and fills both fields.
			if( accountCursor.moveToPosition(position) ) {
				savedLogin = LoginDao.readLogin(accountCursor);
		        fillSavedAccount();
			}
        }
    };
    
    private TextWatcher textWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            // Skipped while the view itself writes a completion into the field. Any other edit,
            // typing included, replaces the adapter with a fresh query.
            if( !userNameInput.isPerformingCompletion() ) {
                Cursor cursor = LoginDao.findLoginCursor(null);
                accountAdapter = new LoginAccountAdapter(getBaseContext(), cursor);
                userNameInput.setAdapter(accountAdapter);
                userNameInput.setOnItemClickListener(itemClickListener);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };
	
	/**
	 * 用户历史登录的用户列表。
	 *
	 */
	class LoginAccountAdapter extends CursorAdapter {
		
	    private Context context = null;
	    private AvatarUpdateView avatarView = null;

        /**
         * Closes the cursor held by the previous adapter before taking this one.
         */
        public LoginAccountAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            
            closeCursor();
            
            this.context = context;
            
            accountCursor = cursor;
            
            avatarView = new AvatarUpdateView(this);
        }

		@Override
		public CharSequence convertToString(Cursor cursor) {
			if( cursor == null ) {
				return "";
			} else {
				return cursor.getString(cursor.getColumnIndex("user_name"));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			AccountViewHolder holder = new AccountViewHolder();
			// Rows are inflated from list_item_user. The holder kept in the tag lets bindView skip
			// view lookups.
			View view = getRLayout("list_item_user");
			
			holder.iconView = (CircleImageView) getRView(view, "iv_icon");
			holder.line1View = (TextView)getRView(view, "tv_line1");
			holder.line2View = (TextView)getRView(view, "tv_line2");
			holder.deleteView = (ImageView) getRView(view, "iv_delete");
			
			view.setTag(holder);
			
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			AccountViewHolder viewHolder = (AccountViewHolder)view.getTag();
			
			UserLoginBean bean = LoginDao.readLogin(cursor);
			viewHolder.line1View.setText(bean.getUserName());
			viewHolder.line2View.setText(bean.getNickName());
			// The row's record rides on the delete icon's tag, so the click handler knows which
			// userId to delete. The list is then requeried, which also closes this adapter's
			// cursor.
			viewHolder.deleteView.setTag(bean);
			viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					LoginDao.deleteLogin(((UserLoginBean)v.getTag()).getUserId());
					refreshAccountAdapter();
				}
			});
			
            // Hands the row's icon view, with the record's sex and avatar, to avatarView.
            avatarView.onUserIcon(this.context, viewHolder.iconView, bean.getSex(), bean.getAvatar());
		}
		
		private class AccountViewHolder {
			CircleImageView iconView;
			TextView line1View;
			TextView line2View;
			ImageView deleteView;
		}
	}
}
