/*
 * Shows a registration form, checks the entered fields in a fixed order, and sends the account,
 * nickname, password and app name to the user center. A successful reply is handled like a login:
 * the user info, session and a saved login record are stored, a login broadcast is sent, and the
 * screen closes with RESULT_OK. At start it also requests the product list, and if the reply has
 * entries they fill a spinner that is then made visible. Both replies come through one listener
 * and are told apart by request id 257 or 258.
 */
package com.mellenia.android.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.common.ValidUtils;
import com.mellenia.android.api.AppProductAPI;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.AppProductParseAPI;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.user.db.LoginDao;
import com.mellenia.android.user.db.UserLoginBean;

import java.util.List;

/**
 * 注册账号界面。
 *
 */
public class UserRegisterActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {
	
	private HeadTitleView headTitleView = null;
	private EditText userNameInput = null;
	private EditText nickNameInput = null;
	private EditText passwordInput = null; //密码
	private EditText confirmPasswordInput = null; //密码确认

	private CheckBox showPasswordCheckBox = null;
	private CheckBox showConfirmCheckBox = null;
	private Spinner appSpinner = null;
	/**
	 * List from the 258 reply, read by DictSpinnerAdapter, whose count is 0 while this is null.
	 */
	private List<DictBean> dictList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(this.getResLayout("activity_user_register"));
		
		initViews();
	}

	private void initViews() {
		headTitleView = (HeadTitleView)findViewById(getResId("head_title_view"));

		userNameInput = (EditText)findViewById(getResId("user_name"));
		nickNameInput = (EditText)findViewById(getResId("nick_name"));//nickname
		passwordInput = (EditText)findViewById(getResId("password")); //密码
		confirmPasswordInput = (EditText)findViewById(getResId("enter_pwd")); //确认密码
		showPasswordCheckBox = (CheckBox)findViewById(getResId("chb_password"));//密码可见
		showConfirmCheckBox = (CheckBox)findViewById(getResId("chb_enter_pwd"));
		appSpinner = (Spinner)findViewById(getResId("sp_app"));
		
		headTitleView.setTitle(this.getResString("user_register_account"));
		headTitleView.setLeftImage(null, 0);
		headTitleView.showTitleStyle(1);
		headTitleView.setListener(mBackListener);
		
		findViewById(getResId("btn_register")).setOnClickListener(registerClickListener);
		
		showPasswordCheckBox.setOnClickListener(showPwdClickListener);
		showConfirmCheckBox.setOnClickListener(showConfirmClickListener);
		
		// Applies both checkboxes' starting states.
		togglePasswordVisibility();
		
		// If this reply returns items, the spinner is filled and shown.
		AppProductAPI.getListAll(new CommonHttpHandler(this, Integer.valueOf(258), null, this.httpResultListener));
	}
	
	/**
	 * Updates both password fields from their own checkboxes each time, so either checkbox's
	 * listener can call it. Changing the input type can move the caret, so each field's position
	 * is read before and restored after.
	 */
	private void togglePasswordVisibility() {
		int selectionStart = passwordInput.getSelectionStart();
		
		if (showPasswordCheckBox.isChecked()) {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		passwordInput.setSelection(selectionStart);
		
		selectionStart = confirmPasswordInput.getSelectionStart();
		
		if( showConfirmCheckBox.isChecked() ) {
			confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		confirmPasswordInput.setSelection(selectionStart);
	}
	
	/**
	 * Returns true with no server info, or when status is not 1 and version is at most 2.
	 * Otherwise it shows a message with cancel hidden and returns false. Status 1 is tested first
	 * and takes the server_upgrade text.
	 */
	private boolean checkServerStatus() {
		boolean result = false;
		
		MessageDialog messageDialog = new MessageDialog(UserRegisterActivity.this, new EventCallback() {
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

	private View.OnClickListener showPwdClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			togglePasswordVisibility();
		}
	};
	
	private View.OnClickListener showConfirmClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			togglePasswordVisibility();
		}
	};
	
	private DebouncedClickListener registerClickListener = new DebouncedClickListener() {
		//用户名 昵称 密码 确认密码
		@Override
		public void onNoDoubleClick(View v) {
			
			if( checkServerStatus() ) {
				String account = userNameInput.getText().toString();//用户名账号
				String nickName = nickNameInput.getText().toString(); // 昵称
				String password = passwordInput.getText().toString(); //密码
				String confirmPassword = confirmPasswordInput.getText().toString(); //确认密码
				
				// Checks run in order and stop at the first failure, which shows a toast and
				// focuses the field to fix. Nothing is sent in that case.
				if( TextUtils.isEmpty(account) ) {
					//用户名为空
					CustomToast.showToastDuration(getApplicationContext(), getResString("user_account_no_input"), 0);
					userNameInput.requestFocus();
				} else if( TextUtils.isEmpty(nickName) ) {
					//昵称为空
					CustomToast.showToastDuration(getApplicationContext(), getResString("user_nickname_no_input"), 0);
					nickNameInput.requestFocus();
				} else if( TextUtils.isEmpty(password) ) {
					//密码为空
					CustomToast.showToastDuration(getApplicationContext(), getResString("user_password_no_input"), 0);
					passwordInput.requestFocus();
				} else if( TextUtils.isEmpty(confirmPassword) ) {
					//确认密码为空
					CustomToast.showToastDuration(getApplicationContext(), getResString("user_password_no_input"), 0);
					confirmPasswordInput.requestFocus();
				}
				//检查用户名是否合法
				else if (!ValidUtils.checkAccount(account)) {
					CustomToast.showToastDuration(getApplicationContext(), getResString("user_account_format_error"), 0);
					userNameInput.requestFocus();
				}
				// 检查密码长度是否合适
				else if( password.length() < 6 || password.length() > 32 ) {
					CustomToast.showToastDuration(getApplicationContext(), getResString("user_password_format_length_message"), 0);
					passwordInput.requestFocus();
				}
				// 密码不能全部仅由:数字 字符组成
				else if ( ValidUtils.isNumeric (password) || ValidUtils.isCharacter(password) ) {
					CustomToast.showToastDuration(getApplicationContext(), getResString("user_password_format_include_message"), 0);
					passwordInput.requestFocus();
				}
				// 密码格式错误。
				else if (!ValidUtils.checkPassword(password)) {
					CustomToast.showToastDuration(getApplicationContext(), getResString("user_password_format_error"), 0);
					passwordInput.requestFocus();
				}
				// 两次输入的密码不一致。
				else if (!password.equals(confirmPassword)) {
					CustomToast.showToastDuration(getApplicationContext(), getResString("user_two_password_not_same"), 0);
					confirmPasswordInput.requestFocus();
				}
				else {
					
					String appName = null;
					// getResString returns a resource id here. A positive id means app_name was
					// found; otherwise appName stays null and createUser receives null.
					if( getResString("app_name") > 0 ) {
						appName = getString(getResString("app_name"));
					}
					
					CommonHttpHandler handler = new CommonHttpHandler(UserRegisterActivity.this, true, true, Integer.valueOf(257), null, httpResultListener);
					UserCenterAPI.createUser(handler, account, nickName, password, appName);
					// Stays disabled until the 257 reply, which blocks a second request.
					findViewById(getResId("btn_register")).setEnabled(false);
				}
			}
		}
	};
	
	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object requestId, Object requestParams, String result) {
			
			switch ((Integer)requestId) {
			case 257:
			{
				// Re-enabled first, so a reply that parses to null leaves the form usable.
				findViewById(getResId("btn_register")).setEnabled(true);
				
				// The registration reply is parsed with the login parser, and success logs the
				// user in directly.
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
					MelleniaAPI.setSessionId(bean.getSessionId());
					UserLoginBean loginBean = new UserLoginBean();
					
					// The saved record keeps the password typed in the form and copies the
					// remaining fields from bean.
					loginBean.setPassword(passwordInput.getText().toString());
		            loginBean.setSavePwd(true);
		            
		            loginBean.copy(bean);
					
					LoginDao.saveLogin(null, false, loginBean);
				}
				
				setResult(RESULT_OK);
				finish();
				
				break;
			}
			
			case 258:
				
				dictList = AppProductParseAPI.getList(result, null);
				// With a null or empty list, the spinner's visibility is left unchanged.
				if( dictList != null && dictList.size() > 0 ) {
					appSpinner.setAdapter(new DictSpinnerAdapter());
					appSpinner.setVisibility(View.VISIBLE);
				}
				
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object requestId, Object requestParams, int errCode, String msg) {
			
			switch ((Integer)requestId) {
			case 257:
				
				findViewById(getResId("btn_register")).setEnabled(true);
				
				break;
			}
		}
	};
	
    private class DictSpinnerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dictList != null ? dictList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dictList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Used for the selected view and, through BaseAdapter's default getDropDownView, for the
         * drop-down rows. A given convertView is reused together with its holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DictViewHolder viewHolder = null;

            if(convertView == null){
                viewHolder = new DictViewHolder();

                convertView = getRLayout("list_item_spinner");
                viewHolder.nameView = (TextView)getRView(convertView, "tv_line1");

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (DictViewHolder)convertView.getTag();
            }

            DictBean bean = dictList.get(position);
            viewHolder.nameView.setText(bean.getName());

            return convertView;
        }

        class DictViewHolder{
            TextView nameView;
        }
    }
}
