/*
 * Lets the user set or change three security questions with their answers. Loading is a chain of
 * requests routed by tag: 258 asks whether answers already exist, then 257 loads the full question
 * list, then 261 loads the saved ids and answers if they exist, while otherwise all three rows
 * default to the first question. Tapping a row opens a picker under that row's number (1 to 3),
 * and the picked index is mapped back through questionList. Saving checks the ids and answers,
 * then sends an add (259) or an update (260) depending on passwordExists. It then shows a
 * countdown dialog that finishes the host with that flag.
 */
package com.mellenia.android.user.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserDictAPI;
import com.mellenia.android.api.UserPasswordAPI;
import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.bean.user.UserPwdQuestionResult;
import com.mellenia.android.api.parse.DictParseAPI;
import com.mellenia.android.api.parse.UserPasswordParseAPI;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.listener.EventCallback;
import com.mellenia.android.ui.view.ItemQuestionAnswerView;
import com.mellenia.android.user.ui.activity.UserDictListActivity;

import java.util.ArrayList;

public class PasswordQuestionFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {

	private ItemQuestionAnswerView question1View = null;
	private ItemQuestionAnswerView question2View = null;
	private ItemQuestionAnswerView question3View = null;

	/**
	 * Shared by the loading chain, the picker and onActivityResult. It stays null until the tag
	 * 257 response arrives.
	 */
	private ArrayList<DictBean> questionList = null;

	/**
	 * Created on the first successful save and reused by later ones.
	 */
	private MessageDialog progressDialog = null;

	/**
	 * Chooses between add and update on save. It is set from the server at load time and becomes
	 * true after any successful save.
	 */
	private boolean passwordExists = false;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_pwd_protected_question"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		question1View = (ItemQuestionAnswerView) mView.findViewById(getResId("iqav_ques1"));
		question2View = (ItemQuestionAnswerView) mView.findViewById(getResId("iqav_ques2"));
		question3View = (ItemQuestionAnswerView) mView.findViewById(getResId("iqav_ques3"));

		setNormalBackMiddleTitleView(getRString("user_password_protected_setting"));

		mView.findViewById(getResId("btn_ok")).setOnClickListener(saveClickListener);

		question1View.onCreate(getResString("user_password_protected_question1"), new QuestionPickListener(1));
		question2View.onCreate(getResString("user_password_protected_question2"), new QuestionPickListener(2));
		question3View.onCreate(getResString("user_password_protected_question3"), new QuestionPickListener(3));

		question1View.setAnswerHint(this.getString(getResString("answer")));
		question2View.setAnswerHint(this.getString(getResString("answer")));
		question3View.setAnswerHint(this.getString(getResString("answer")));

		// Starts the loading chain. Each later step is sent from the previous step's success
		// handler.
		UserPasswordAPI.userPwdFindQuesionExist(new CommonHttpHandler(mContext, 258, null, httpResultListener));
	}

	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object tag1, Object tag2, String response) {
			switch((Integer)tag1) {
				case 258:
				{
					passwordExists = UserPasswordParseAPI.userPwdFindQuesionExist(response);

					// The question list is requested only after the existence answer, so
					// passwordExists is already known when tag 257 is handled.
					UserDictAPI.getPasswordProtectedQuestionListAll(new CommonHttpHandler(mContext, 257, null, httpResultListener));
				}
				break;
				case 257:
				{
					questionList = DictParseAPI.getPasswordProtectedQuestionListAll(response);
					// A null or empty list leaves the rows unset and means tag 261 is never
					// requested.
					if (questionList != null && questionList.size() > 0) {

						// 如果原先存在则读取原来的问题
						if (passwordExists) {
							UserPasswordAPI.getPwdQuesionResultAll(new CommonHttpHandler(mContext, 261, null, httpResultListener));
						} else {
							// 默认第一个
							question1View.setQuestionId(questionList.get(0).getId());
							question1View.setQuestion(questionList.get(0).getName());
							question2View.setQuestionId(questionList.get(0).getId());
							question2View.setQuestion(questionList.get(0).getName());
							question3View.setQuestionId(questionList.get(0).getId());
							question3View.setQuestion(questionList.get(0).getName());
						}
					}
				}
				break;
				case 261:
				{
					// The saved ids and answers are applied first. The question texts are then
					// found by matching the ids against questionList, so a saved id missing from
					// the list keeps that row's old text.
					UserPwdQuestionResult result = UserPasswordParseAPI.getPwdQuesionResultAll(response);
					if (result != null) {
						question1View.setQuestionId(result.getQuestionId1());
						question1View.setAnswer(result.getAnswer1());

						question2View.setQuestionId(result.getQuestionId2());
						question2View.setAnswer(result.getAnswer2());

						question3View.setQuestionId(result.getQuestionId3());
						question3View.setAnswer(result.getAnswer3());

						if (questionList != null && questionList.size() > 0) {
							for (DictBean ques : questionList) {
								if (ques.getId() == result.getQuestionId1()) {
									question1View.setQuestion(ques.getName());
								}
								if (ques.getId() == result.getQuestionId2()) {
									question2View.setQuestion(ques.getName());
								}
								if (ques.getId() == result.getQuestionId3()) {
									question3View.setQuestion(ques.getName());
								}
							}
						}
					}
				}
				break;
				case 259:
				case 260:
				{
					if (progressDialog == null) {
						// The callback reads passwordExists when it fires, not when the dialog is
						// built. It returns that flag as the "result" extra.
						progressDialog = new MessageDialog(mContext, new EventCallback() {
							@Override
							public void onEvent() {
								Intent intent = new Intent();
								intent.putExtra("result", passwordExists);
								if (PasswordQuestionFragment.this.getActivity() != null) {
									PasswordQuestionFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
									PasswordQuestionFragment.this.getActivity().finish();
								}
							}
						});
					}
					progressDialog.setCountdown(5, 0);
					progressDialog.show();
					progressDialog.setCustomButton(getRString("user_password_protected_setting"), 1);
					progressDialog.setCancelVisibility(View.GONE);

					// Tag 259 marks a first-time add and tag 260 an update, and each shows its own
					// message.
					if ((Integer)tag1 == 259) {
						progressDialog.setMessageText(getRString("user_password_protected_add_setting"));
					} else {
						progressDialog.setMessageText(getRString("user_password_protected_update_setting"));
					}

					// From now on a second save on this screen sends an update instead of another
					// add.
					passwordExists = true;
				}
				break;
			}
		}

		@Override
		public void onHttpFailed(Object tag1, Object tag2, int errorCode, String errorMessage) {

		}
	};

	private DebouncedClickListener saveClickListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View view) {
			long questionId1 = question1View.getQuestionId();
			long questionId2 = question2View.getQuestionId();
			long questionId3 = question3View.getQuestionId();

			String answer1 = question1View.getAnswer();
			String answer2 = question2View.getAnswer();
			String answer3 = question3View.getAnswer();

			// Checks run in order and stop at the first failure. If any question id is not
			// positive, nothing is sent and no message appears. Otherwise the first empty answer
			// gets a toast and input focus, for example an empty second answer focuses row 2 even
			// when the third is also empty.
			if (questionId1 <= 0 || questionId2 <= 0 || questionId3 <= 0) {
			} else if (TextUtils.isEmpty(answer1)) {
				CustomToast.showToastDuration(mContext, getRString("user_password_protected_question_empty"), 1);
				question1View.requestAnswerFocus();
			} else if (TextUtils.isEmpty(answer2)) {
				CustomToast.showToastDuration(mContext, getRString("user_password_protected_question_empty"), 1);
				question2View.requestAnswerFocus();
			} else if (TextUtils.isEmpty(answer3)) {
				CustomToast.showToastDuration(mContext, getRString("user_password_protected_question_empty"), 1);
				question3View.requestAnswerFocus();
			} else if (!passwordExists) {
				UserPasswordAPI.addPwdQuesionResultAll(new CommonHttpHandler(mContext, 259, null, httpResultListener)
						, questionId1, answer1, questionId2, answer2, questionId3, answer3);
			} else {
				UserPasswordAPI.updatePwdQuesionResultAll(new CommonHttpHandler(mContext, 260, null, httpResultListener)
						, questionId1, answer1, questionId2, answer2, questionId3, answer3);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A missing extra gives index 0, and an index past the end of the list is ignored. The
			// request code picks the row, matching the number each QuestionPickListener was given.
			int index = data.getIntExtra("result", 0);
			if (questionList != null && questionList.size() > index) {
				DictBean ques = questionList.get(index);
				switch (requestCode) {
					case 1:
					{
						question1View.setQuestionId(ques.getId());
						question1View.setQuestion(ques.getName());
					}
					break;
					case 2:
					{
						question2View.setQuestionId(ques.getId());
						question2View.setQuestion(ques.getName());
					}
					break;
					case 3:
					{
						question3View.setQuestionId(ques.getId());
						question3View.setQuestion(ques.getName());
					}
					break;
				}
			}
		}
	}

	/**
	 * 问题选择监听
	 */
	private class QuestionPickListener implements ItemQuestionAnswerView.OnClickListener {
		/**
		 * The row number, from 1 to 3, doubles as the request code, which is how onActivityResult
		 * knows which row to update.
		 */
		private int questionIndex = -1;
		public QuestionPickListener(int index) {
			this.questionIndex = index;
		}
		@Override
		public void onItemQuestion() {
			Intent intent = new Intent(mContext, UserDictListActivity.class);
			intent.putExtra("title", PasswordQuestionFragment.this.getString(getResString("user_password_protected_question")));
			intent.putExtra("dialog", true);
			// The current questionList is handed to the picker, which returns the position of the
			// chosen entry.
			intent.putParcelableArrayListExtra("list", questionList);

			PasswordQuestionFragment.this.startActivityForResult(intent, questionIndex);
		}
	}
}
