/*
 * Shows and edits the signed-in user's account details: avatar, id, account name, real name,
 * nickname, sex, email, signature and introduction. setupView binds the rows and then asks the
 * server for the user record, and each successful reply is routed by its integer tag through
 * mHttpListener. Most rows are drawn from the application-wide user record, while mUserInfo holds
 * the server copy that the edit screens read from and write to. Edits happen in child screens, and
 * onActivityResult folds their results back in and redraws through updateView.
 */
package com.mellenia.android.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.UserDictAPI;
import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.DictParseAPI;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.activity.TakePhotoCameraActivity;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.user.ui.view.UserIconUpdateView;

import java.util.ArrayList;

/**
 * 	帐号信息
 */
public class UserAccountInfoActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {
	
	/**
	 * Tags passed to CommonHttpHandler; onHttpSuccess switches on the tag to know which reply it
	 * received.
	 */
	private static final int API_USER_INFO = 257;
	private static final int API_SEX_LIST_ALL = 258;
	private static final int API_UPDATE_SEX = 259;
	
	/**
	 * Request codes for the avatar flow: the source menu, then the camera, then the pick or crop
	 * step, which also ends the camera path.
	 */
	private static final int REQ_MENU_IMAGE = 7;
	private static final int REQ_CAMERA = 8;
	private static final int REQ_LOCAL_IMAGE = 9;
	
	/**
	 * Request codes for the text and choice editors; each is matched to its case in
	 * onActivityResult.
	 */
	private static final int REQ_REAL_NAME = 0;
	private static final int REQ_NICK_NAME = 1;
	private static final int REQ_SEX = 2;
	private static final int REQ_EMAIL = 3;
    private static final int REQ_SIGNATURE = 5;
    private static final int REQ_INTRODUCE = 6;
	
	private HeadTitleView mTitleView = null;
	private TextView mUserId = null;
	private UserIconUpdateView mUserView = null;
	private ItemLeftTextRightContentView mUserAccount = null;
	private ItemLeftTextRightContentView mRealName = null;
	private ItemLeftTextRightContentView mUserNick = null;
	private ItemLeftTextRightContentView mUserEmail = null;
	private ItemLeftTextRightContentView mUserSex = null;
	private ItemLeftTextRightContentView mUserSign = null;
	private ItemLeftTextRightContentView mUserIntro = null;
	
	/**
	 * Server copy of the user record; it stays null until the API_USER_INFO reply is parsed, and
	 * the edit listeners do nothing until then.
	 */
	private UserInfoBean mUserInfo = null;
	
	/**
	 * Sex choices loaded lazily on the first tap of the sex row, then reused for later taps.
	 */
	private ArrayList<DictBean> mSexList = null;
	
	/**
	 * 重写父类的onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(getResLayout("activity_user_account_info"));
        setupView();
    }
	
	/**
	 * 初始化UI
	 */
	private void setupView() {
		mTitleView = (HeadTitleView)findViewById(getResId("head_title_view"));
		mUserId = (TextView)findViewById(getResId("tv_user_id"));
		mUserView = (UserIconUpdateView)findViewById(getResId("user_icon"));
		mUserAccount = (ItemLeftTextRightContentView)findViewById(getResId("sl_user_account"));
		mRealName = (ItemLeftTextRightContentView)findViewById(getResId("sl_real_name"));
		mUserNick = (ItemLeftTextRightContentView)findViewById(getResId("sl_user_nick"));
		mUserEmail = (ItemLeftTextRightContentView)findViewById(getResId("sl_user_email"));
		mUserSex = (ItemLeftTextRightContentView)findViewById(getResId("sl_user_sex"));
		mUserSign = (ItemLeftTextRightContentView)findViewById(getResId("sl_user_sign"));
		mUserIntro = (ItemLeftTextRightContentView)findViewById(getResId("sl_user_intro"));
		
		mTitleView.setTitle(getResString("user_info"));
		mTitleView.setButtonLeft(null, 0);
		mTitleView.showTitleStyle(1);
		mTitleView.setListener(mBackListener);
		
		mRealName.setOnClickListener(mUserRealListener);
		mUserNick.setOnClickListener(mUserNickListener);
		mUserEmail.setOnClickListener(mUserEmailListener);
		mUserSex.setOnClickListener(mUserSexListener);
		mUserSign.setOnClickListener(mUserSignListener);
		mUserIntro.setOnClickListener(mUserIntroListener);
		
		mUserView.onCreate(getString(getResString("user_update_photo")), mUserIconListener);
		
		// The account row has no click listener, so its arrow is hidden to show it cannot be
		// edited.
		mUserAccount.setArrowVisible(View.GONE);
		
		// Draws from the application record at once, so the screen is filled before the server
		// reply arrives.
		updateView();
		
		// The fetch is only sent when a user is signed in; otherwise the rows keep the blank
		// values set by updateView.
		if(BaseApplication.getApplication().getUserInfo() != null) {
			CommonHttpHandler httpHandler = new CommonHttpHandler(UserAccountInfoActivity.this, Integer.valueOf(API_USER_INFO), null, mHttpListener);
			UserCenterAPI.getUserInfo(httpHandler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQ_REAL_NAME:{
			if(resultCode == RESULT_OK) {
				// The editor returns its text under "content"; it is stored in mUserInfo, and the
				// later redraw reads the application record for this row.
				String name = data.getStringExtra("content");
				mUserInfo.setRealName(name);
				updateView();
			}
			}break;
		case REQ_NICK_NAME:{
			if(resultCode == RESULT_OK) {
				String name = data.getStringExtra("content");
				mUserInfo.setNickName(name);
				updateView();
				// Reports success to whatever opened this screen; the nickname and signature cases
				// do this, the others do not.
				setResult(RESULT_OK);
			}
			}break;
		case REQ_SEX:{
			if(resultCode == RESULT_OK) {
				// The chooser returns the index of the picked entry. For example, with two sexes,
				// index 1 passes the size check (2 > 1), while index 5 is dropped without a
				// request.
				int position = data.getIntExtra("result", 0);
				if(mSexList != null && mSexList.size() > position) {
					DictBean sex = mSexList.get(position);
					UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
					// The request is skipped when the pick equals the current sex, so choosing the
					// same value costs no round trip.
					if(userInfo.getSex() != sex.getId()) {
						// The list position rides along as the handler's second value and comes
						// back as the url argument in onHttpSuccess, which uses it to find the
						// chosen entry again.
						CommonHttpHandler httpHandler = new CommonHttpHandler(UserAccountInfoActivity.this, Integer.valueOf(API_UPDATE_SEX), Integer.valueOf(position), mHttpListener);
						UserCenterAPI.updateSex(httpHandler, sex.getId(), sex.getName());
					}
				}
			}
			}break;
		case REQ_EMAIL:{
			// Redraws whatever the result code, because the email screen may have changed the
			// application record without returning data.
			updateView();
			}break;
		case REQ_SIGNATURE: {
		    if (resultCode == RESULT_OK) {
		        String name = data.getStringExtra("content");
		        mUserInfo.setSignature(name);
		        updateView();
		        setResult(RESULT_OK);
		    }
		    }break;
        case REQ_INTRODUCE: {
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("content");
                mUserInfo.setIntroduce(name);
                updateView();
            }
        }break;
        case REQ_MENU_IMAGE:{
        	if(resultCode == RESULT_OK) {
       	        // The menu's raw result is turned into a choice by getMenuSelType: 0 opens the
       	        // camera and 1 opens the local image picker; other values do nothing.
       	        int vals = data.getIntExtra("result", 0);
       	        int sel = mUserView.getMenuSelType(vals);
       	        switch(sel) {
       	        case 0:{
       	        	// 拍照
       	        	Intent cameraIntent = new Intent(UserAccountInfoActivity.this, TakePhotoCameraActivity.class);
       	        	startActivityForResult(cameraIntent, REQ_CAMERA);
       	        	}break;
				case 1:{
					// 本地图片
					mUserView.onLocalImagePickIntent(UserAccountInfoActivity.this, REQ_LOCAL_IMAGE);
					}break;
       	        }
        	}
        }break;
        case REQ_CAMERA:{
        	if(resultCode == RESULT_OK) {
        		// The camera screen returns the photo as a Uri, and its path is handed on to
        		// cropping under REQ_LOCAL_IMAGE, so both paths finish in the same case.
        		String filePath = data.getData().getPath();
				mUserView.onLocalImageCropIntent(filePath, UserAccountInfoActivity.this, REQ_LOCAL_IMAGE);
        	}
        }break;
        case REQ_LOCAL_IMAGE:{
        	// Success uploads the prepared image; cancelling or failing removes the temporary file
        	// the view made.
        	if(resultCode == RESULT_OK) {
        		mUserView.onUploadUserImage();
        	} else {
        		mUserView.onDeleteTempFile();
        	}
        }break;
        }
	}
	
	/**
	 * 开启性别列表
	 */
	private void startSexListActivity() {
		// Does nothing while the list is still null, which covers a tap before the sex list has
		// loaded.
		if(mSexList != null) {
			Intent intent = new Intent(getApplicationContext(), UserDictListActivity.class);
			intent.putExtra("title", getString(getResString("user_sex")));
			// The chooser gets a title, the dialog flag and the parcelable list, and it answers
			// with an index into that same list.
			intent.putExtra("dialog", true);
			intent.putParcelableArrayListExtra("list", mSexList);
			startActivityForResult(intent, REQ_SEX);
		}
	}
	
	/**
	 * 更新UI的显示
	 */
	private void updateView() {
		// A null application record means no user is signed in, and every editable row is then
		// blanked.
		UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
		if(userInfo != null) {
			mUserView.updateView();
			String id = getString(getResString("user_id_format"));
			// The resource string is a format pattern, and the user id is put into it.
			mUserId.setText(String.format(id, userInfo.getUserId()));
			mUserAccount.setText(getString(getResString("user_user_account")), userInfo.getUserName());
			updateWriteView(mRealName,  getResString("user_real_name"), userInfo.getRealName());
			updateWriteView(mUserNick,  getResString("user_nick"),      userInfo.getNickName());
			updateWriteView(mUserSex,   getResString("user_sex"),       userInfo.getSexName());
	        updateWriteView(mUserSign,  getResString("user_sign"),      userInfo.getSignature());
	        // The introduction row is the only one read from the server copy, so it shows the
	        // not-filled text until API_USER_INFO has been parsed.
	        if(mUserInfo != null) {
	            updateWriteView(mUserIntro, getResString("user_intro"),     mUserInfo.getIntroduce());
	        } else {
	            mUserIntro.setText(getString(getResString("user_intro")),      getString(getResString("user_no_write")));
	        }
		} else {
			mRealName.setText(getString(getResString("user_real_name")), "");
			mUserNick.setText(getString(getResString("user_nick")), "");
			mUserSex.setText(getString(getResString("user_sex")), "");
	        mUserSign.setText(getString(getResString("user_sign")), "");
            mUserIntro.setText(getString(getResString("user_intro")), "");
		}
		
		ServerInfoBean serverInfo = BaseApplication.getApplication().getServerInfo();
		// The email row depends on the server settings: when email is not enabled it shows the
		// not-supported text whether or not a user is signed in.
		if(serverInfo != null && serverInfo.isEmail()) {
			if(userInfo != null) {
				mUserEmail.setText(getString(getResString("user_email")), userInfo.getEmail());
			} else {
				mUserEmail.setText(getString(getResString("user_email")), "");
			}
		} else {
			mUserEmail.setText(getString(getResString("user_email")), getString(getResString("user_email_not_supported")));
		}
	}
	
	/**
	 * 更新显示的内容
	 * @param item
	 * @param titleResId
	 * @param content
	 */
	private void updateWriteView(ItemLeftTextRightContentView item, int titleResId, String content) {
		if(item != null) {
			// Empty or null content shows the shared not-filled text instead of a blank, so "" and
			// null look the same.
			if(!TextUtils.isEmpty(content)) {
				item.setText(getString(titleResId), content);
			} else {
				item.setText(getString(titleResId), getString(getResString("user_no_write")));
			}
		}
	}
	
	/**
	 * 真实姓名
	 */
	private View.OnClickListener mUserRealListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), UserUpdateEditActivity.class);
			// The intent is built first but only started once the server copy exists, so taps
			// before the user reply arrives are ignored.
			if(mUserInfo == null) return;
			intent.putExtra("content", mUserInfo.getRealName());
			// The type value tells the shared edit screen which field it edits: 0 real name, 1
			// nickname, 2 introduction, 3 signature.
			intent.putExtra("type", 0);
			startActivityForResult(intent, REQ_REAL_NAME);
		}
	};
	
	/**
	 * 昵称
	 */
	private View.OnClickListener mUserNickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), UserUpdateEditActivity.class);
			if(mUserInfo == null) return;
			intent.putExtra("content", mUserInfo.getNickName());
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQ_NICK_NAME);
		}
	};
	
	/**
	 * 邮箱
	 */
	private View.OnClickListener mUserEmailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    // The email is changed on the account safety screen; this screen only redraws when
		    // that one closes.
		    Intent intent = new Intent(getApplicationContext(), UserAccountSafeActivity.class);
		    startActivityForResult(intent, REQ_EMAIL);
		}
	};
	
	/**
	 * 性别
	 */
	private View.OnClickListener mUserSexListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The first tap fetches the list and the chooser opens from the success callback;
			// later taps open it straight away from the cached list.
			if(mSexList != null && mSexList.size() > 0) {
				startSexListActivity();
			} else {
				CommonHttpHandler httpHandler = new CommonHttpHandler(getApplicationContext(), Integer.valueOf(API_SEX_LIST_ALL), null, mHttpListener);
				httpHandler.setSuccessLinstener(mHttpListener);
				UserDictAPI.getSexListAll(httpHandler);
			}
		}
	};
	
	/**
	 * 个性签名
	 */
	private View.OnClickListener mUserSignListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), UserUpdateEditActivity.class);
            if(mUserInfo == null) return;
            intent.putExtra("content", mUserInfo.getSignature());
            intent.putExtra("type", 3);
            startActivityForResult(intent, REQ_SIGNATURE);
        }
    };
	
    /**
     * 个人简介
     */
    private View.OnClickListener mUserIntroListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), UserUpdateEditActivity.class);
            if(mUserInfo == null) return;
            intent.putExtra("content", mUserInfo.getIntroduce());
            intent.putExtra("type", 2);
            startActivityForResult(intent, REQ_INTRODUCE);
        }
    };
    
	/**
	 * 用户头像
	 */
	private View.OnClickListener mUserIconListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the photo source menu, whose result comes back under REQ_MENU_IMAGE.
			mUserView.onMenuImageActivity(UserAccountInfoActivity.this, REQ_MENU_IMAGE);
		}
	};
	
	/**
	 * 网络回调监听
	 */
	private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object object, Object url, String data) {
			// The first argument is the tag given when the handler was built, one of the API_
			// constants.
			switch((Integer)object) {
			case API_SEX_LIST_ALL:{
				// Replaces the cached list and opens the chooser right away, finishing the tap
				// that started the fetch.
				mSexList = DictParseAPI.getSexList(data);
				startSexListActivity();
				}break;
			case API_USER_INFO:{
				mUserInfo = UserCenterParseAPI.getUserInfo(data);
				updateView();
				}break;
			case API_UPDATE_SEX:{
				UserInfoBean userInfo = BaseApplication.getApplication().getUserInfo();
				// The second argument is the list position stored when the update was sent, used
				// again here to look up the chosen entry.
				int position = ((Integer)url).intValue();
				if(mSexList != null && mSexList.size() > position) {
					DictBean sex = mSexList.get(position);
					// The confirmed choice is written to the application record and, when it has
					// loaded, to the server copy, so both stay the same.
					userInfo.setSex((int)sex.getId());
					userInfo.setSexName(sex.getName());
					if(mUserInfo != null) {
						mUserInfo.setSex((int)sex.getId());
				        mUserInfo.setSexName(sex.getName());
					}
					
					// Stores the changed record back on the application so other screens see the
					// new sex.
					BaseApplication.getApplication().setUserInfo(userInfo);
					updateView();
				}
				}break;
			}
		}

		// Failures are ignored; the screen keeps showing what it had before the request.
		@Override
		public void onHttpFailed(Object object, Object url, int code, String failed) {
			
		}
	};
}
