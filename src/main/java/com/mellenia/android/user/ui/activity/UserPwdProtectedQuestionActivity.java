/*
 * Lets the user choose three password-protection questions and enter answers. Loading is a chain
 * of server calls: setupView asks whether questions already exist, that reply fetches the full
 * question list, and if questions exist the list reply then fetches the user's saved ids and
 * answers; every reply goes through mHttpListener and is keyed by its API_ tag. Tapping a question
 * opens a list picker whose request code is the row number 1 to 3. Submit checks the input and
 * sends an add or an update depending on mPwdQuestionExist; a dialog then confirms and finishes
 * the screen with that flag as the "result" extra.
 */
package com.mellenia.android.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserDictAPI;
import com.mellenia.android.api.UserPasswordAPI;
import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.bean.user.UserPwdQuestionResult;
import com.mellenia.android.api.parse.DictParseAPI;
import com.mellenia.android.api.parse.UserPasswordParseAPI;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.XAlertDialog;
import com.mellenia.android.ui.dialog.XToast;
import com.mellenia.android.ui.listener.OnXClickListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemQuestionAnswerView;

import java.util.ArrayList;

public class UserPwdProtectedQuestionActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {
	/**
	 * Tags given to CommonHttpHandler and returned as requestCode in mHttpListener.
	 */
	private static final int API_USER_PWD_QUESTION_LIST = 0x0101;
	private static final int API_USER_PWD_QUESTION_EXIST = 0x0102;
	private static final int API_USER_PWD_QUESTION_ADD = 0x0103;
	private static final int API_USER_PWD_QUESTION_UPDATE = 0x0104;
	private static final int API_USER_PWD_QUESTION_RESULT_ALL = 0x0105;

	/**
	 * Base for the picker request codes: rows use IDX_QUESTION + 1, + 2 and + 3, which are the
	 * values QuestionAnswerListener passes to startActivityForResult.
	 */
	private static final int IDX_QUESTION = 0;

	private HeadTitleView mTitleView = null;
	private ItemQuestionAnswerView mQuestion1 = null;
	private ItemQuestionAnswerView mQuestion2 = null;
	private ItemQuestionAnswerView mQuestion3 = null;

	/**
	 * All selectable questions, filled by the list reply and null until it arrives; it is passed
	 * to the picker, and picked indexes are looked up in it.
	 */
	private ArrayList<DictBean> mDataList = null;
	
	private XAlertDialog mAlertDlg = null;
	
	/**
	 * Set from the existence reply and set to true after a successful add or update; it decides
	 * between add and update on submit and whether saved answers are loaded.
	 */
	private boolean mPwdQuestionExist = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_user_pwd_protected_question"));
		setupView();
	}
	
	/**
	 * Binds the three question rows, each with a listener that knows its row number, then starts
	 * the loading chain with the existence request.
	 */
	private void setupView() {
		mTitleView = (HeadTitleView)findViewById(getResId( "head_title_view"));
		mQuestion1 = (ItemQuestionAnswerView)findViewById(getResId( "iqav_ques1"));
		mQuestion2 = (ItemQuestionAnswerView)findViewById(getResId( "iqav_ques2"));
		mQuestion3 = (ItemQuestionAnswerView)findViewById(getResId( "iqav_ques3"));
		mTitleView.setTitle(getResString("user_password_protected_setting"));		
		mTitleView.setButtonLeft(null, 0);
		mTitleView.showTitleStyle(1);
		mTitleView.setListener(mBackListener);
		findViewById(getResId( "btn_ok")).setOnClickListener(mSubmitListener);
		mQuestion1.onCreate(getResString("user_password_protected_question1"), new QuestionAnswerListener(1));
		mQuestion2.onCreate(getResString("user_password_protected_question2"), new QuestionAnswerListener(2));
		mQuestion3.onCreate(getResString("user_password_protected_question3"), new QuestionAnswerListener(3));
		mQuestion1.setAnswerHint(getString(getResString("answer")));
		mQuestion2.setAnswerHint(getString(getResString("answer")));
		mQuestion3.setAnswerHint(getString(getResString("answer")));
		
		/*获取密保问题是否存在*/
		UserPasswordAPI.userPwdFindQuesionExist(new CommonHttpHandler(this, API_USER_PWD_QUESTION_EXIST, null, mHttpListener));
	}
	
	/**
	 * mResId is the row number 1 to 3 and is used as the request code, so onActivityResult knows
	 * which row the picked question belongs to; the list passed to the picker may still be null if
	 * the list reply has not arrived.
	 */
	private class QuestionAnswerListener implements ItemQuestionAnswerView.OnClickListener {
		private int mResId = -1;
		
		public QuestionAnswerListener(int resId) {
			mResId = resId;
		}
		
		@Override
		public void onItemQuestion() {
			Intent i = new Intent(UserPwdProtectedQuestionActivity.this.getApplicationContext(), UserDictListActivity.class);
			i.putExtra( "title", getString(getResString("user_password_protected_question")));
			i.putExtra( "dialog", true);
			i.putParcelableArrayListExtra( "list", mDataList );
			startActivityForResult(i, mResId);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode RESULT_OK is handled; the index defaults to 0 and is bounds-checked
		// against mDataList. For example, picking index 2 from row 3 returns requestCode 3, so
		// mQuestion3 takes the id and name of mDataList.get(2).
		switch (resultCode) {
		case RESULT_OK:
			int idx = data.getIntExtra("result", 0);
			if ( mDataList != null && mDataList.size() > idx ) {
				DictBean bean = mDataList.get(idx);
				switch (requestCode) {
				case IDX_QUESTION + 1:
					mQuestion1.setQuestionId(bean.getId());
					mQuestion1.setQuestion(bean.getName());
					break;
				case IDX_QUESTION + 2:
					mQuestion2.setQuestionId(bean.getId());
					mQuestion2.setQuestion(bean.getName());
					break;
				case IDX_QUESTION + 3:
					mQuestion3.setQuestionId(bean.getId());
					mQuestion3.setQuestion(bean.getName());
					break;
				}
			}
			break;
		}
	}
	
	private CommonHttpHandler.HttpResultListener mHttpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object requestCode, Object obj, String result) {
			switch ((Integer) requestCode) {
			case API_USER_PWD_QUESTION_LIST:	/*所有的密保问题*/
				// With no saved questions, all three rows default to the first list entry.
				// Otherwise the saved results are requested only now, so their ids can be matched
				// to names from this list; a null or empty list stops the chain here.
				mDataList = DictParseAPI.getPasswordProtectedQuestionListAll( result );
				if ( mDataList != null && mDataList.size() > 0 ) {
					if ( !mPwdQuestionExist ) {
						mQuestion1.setQuestionId(mDataList.get(0).getId());
						mQuestion1.setQuestion(mDataList.get(0).getName());
						mQuestion2.setQuestionId(mDataList.get(0).getId());
						mQuestion2.setQuestion(mDataList.get(0).getName());
						mQuestion3.setQuestionId(mDataList.get(0).getId());
						mQuestion3.setQuestion(mDataList.get(0).getName());
					} else {
						/*获取用户的已有密保问题*/
						UserPasswordAPI.getPwdQuesionResultAll( new CommonHttpHandler(UserPwdProtectedQuestionActivity.this.getApplicationContext(), API_USER_PWD_QUESTION_RESULT_ALL, null, mHttpListener) );
					}
				}
				break;
			case API_USER_PWD_QUESTION_EXIST:	/*获取密保问题是否存在*/
				// The list is fetched whatever the answer; the flag is stored first because the
				// list reply reads it.
				boolean bExist = UserPasswordParseAPI.userPwdFindQuesionExist(result);
				mPwdQuestionExist = bExist;
				UserDictAPI.getPasswordProtectedQuestionListAll( new CommonHttpHandler( UserPwdProtectedQuestionActivity.this.getApplicationContext(), API_USER_PWD_QUESTION_LIST, null, mHttpListener ) );
				break;
			case API_USER_PWD_QUESTION_ADD:		/*增加密保问题*/
			case API_USER_PWD_QUESTION_UPDATE:	/*更改密保问题*/
				// The dialog is built once and reused; its OK button returns mPwdQuestionExist,
				// which is already true by then because it is set below before the user can tap.
				if ( mAlertDlg == null ) {
					mAlertDlg = new XAlertDialog(UserPwdProtectedQuestionActivity.this, new OnXClickListener() {
						@Override
						public void onOK() {
							Intent i = new Intent();
							i.putExtra("result", mPwdQuestionExist);
							setResult(Activity.RESULT_OK, i);
							finish();
						}
					});
				}
				mAlertDlg.show();
				mAlertDlg.setTitle(getResString("user_password_protected_setting"), 1);
				mAlertDlg.setBtnCancel(View.GONE);
				if ( (Integer) requestCode == API_USER_PWD_QUESTION_ADD ) {
					mAlertDlg.setMessage(getString(getResString("user_password_protected_add_setting")));
				} else {
					mAlertDlg.setMessage(getString(getResString("user_password_protected_update_setting")));
				}
				// After a successful add, any later submit on this screen sends an update.
				mPwdQuestionExist = true;
				break;
			case API_USER_PWD_QUESTION_RESULT_ALL:
				// Ids and answers come from the saved result, and each question text is found by
				// matching ids in mDataList; a row whose id is not in the list keeps its previous
				// text.
				UserPwdQuestionResult bean = UserPasswordParseAPI.getPwdQuesionResultAll(result);
				if ( bean != null ) {
					mQuestion1.setQuestionId(bean.getQuestionId1());
					mQuestion1.setAnswer(bean.getAnswer1());
					mQuestion2.setQuestionId(bean.getQuestionId2());
					mQuestion2.setAnswer(bean.getAnswer2());
					mQuestion3.setQuestionId(bean.getQuestionId3());
					mQuestion3.setAnswer(bean.getAnswer3());
					if ( mDataList != null && mDataList.size() > 0 ) {
						for ( DictBean b : mDataList ) {
							if ( b.getId() == bean.getQuestionId1() ) {
								mQuestion1.setQuestion(b.getName());
							}
							if ( b.getId() == bean.getQuestionId2() ) {
								mQuestion2.setQuestion(b.getName());
							}
							if ( b.getId() == bean.getQuestionId3() ) {
								mQuestion3.setQuestion(b.getName());
							}
						}
					}
				}
				break;
			}
		}
		// Failures are ignored, so if any call in the loading chain fails, none of the later steps
		// run.
		@Override
		public void onHttpFailed(Object requestCode, Object obj, int httpErrCode, String result) {
		}
	};
	
	private View.OnClickListener mSubmitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long pwdQuestion1 = mQuestion1.getQuestionId();
			long pwdQuestion2 = mQuestion2.getQuestionId();
			long pwdQuestion3 = mQuestion3.getQuestionId();
			String answer1 = mQuestion1.getAnswer();
			String answer2 = mQuestion2.getAnswer();
			String answer3 = mQuestion3.getAnswer();
			
			// If any question id is not positive, submit returns silently with no message.
			if ( pwdQuestion1 <= 0 || pwdQuestion2 <= 0 || pwdQuestion3 <= 0 ) {
				return;
			}
			// Answers are checked in order, and only the first empty one shows a toast and takes
			// focus.
			if ( TextUtils.isEmpty(answer1) ) {
				XToast.show(UserPwdProtectedQuestionActivity.this.getApplicationContext(), getString(getResString("user_password_protected_question_empty")), 1 );
				mQuestion1.requestAnswerFocus();
				return;
			}
			if ( TextUtils.isEmpty(answer2) ) {
				XToast.show(UserPwdProtectedQuestionActivity.this.getApplicationContext(), getString(getResString("user_password_protected_question_empty")), 1 );
				mQuestion2.requestAnswerFocus();
				return;
			}
			if ( TextUtils.isEmpty(answer3) ) {
				XToast.show(UserPwdProtectedQuestionActivity.this.getApplicationContext(), getString(getResString("user_password_protected_question_empty")), 1 );
				mQuestion3.requestAnswerFocus();
				return;
			}
			
			// Add is sent when the user had no saved questions, and update otherwise; both replies
			// lead to the same confirmation dialog.
			if ( !mPwdQuestionExist ) {
				/*增加密保问题答案*/
				UserPasswordAPI.addPwdQuesionResultAll(new CommonHttpHandler(
						UserPwdProtectedQuestionActivity.this.getApplicationContext(), API_USER_PWD_QUESTION_ADD, null, mHttpListener), pwdQuestion1, answer1, pwdQuestion2, answer2, pwdQuestion3, answer3);
			} else {
				/*更改密保问题答案*/
				UserPasswordAPI.updatePwdQuesionResultAll(new CommonHttpHandler(
						UserPwdProtectedQuestionActivity.this.getApplicationContext(), API_USER_PWD_QUESTION_UPDATE, null, mHttpListener), pwdQuestion1, answer1, pwdQuestion2, answer2, pwdQuestion3, answer3);
			}
		}
	};
}
