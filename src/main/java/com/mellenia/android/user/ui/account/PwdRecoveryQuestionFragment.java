/*
 * Recovers a password through security questions in three steps tracked by step. A username is
 * sent to fetch the ids of that account's questions. On success a second request fetches the full
 * question dictionary, and the ids are matched against it to fill up to three
 * ItemQuestionAnswerView rows with their ids and text. Submitting sends the username with three id
 * and answer pairs, and a non-empty new password in the reply moves to step 2, where it can be
 * copied. All requests share resultListener, which dispatches on the tags 257, 258 and 259; the
 * dictionary handler depends on the questionIds stored by the 257 reply.
 */
package com.mellenia.android.user.ui.account;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserDictAPI;
import com.mellenia.android.api.UserPasswordAPI;
import com.mellenia.android.api.bean.DictBean;
import com.mellenia.android.api.parse.DictParseAPI;
import com.mellenia.android.api.parse.UserPasswordParseAPI;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.dialog.CustomToast;
import com.mellenia.android.ui.listener.DebouncedClickListener;
import com.mellenia.android.ui.view.ItemQuestionAnswerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码问题找回
 */
public class PwdRecoveryQuestionFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs {
	private EditText nameInput = null;
	private TextView newPwdView = null;
	private View accountLayout = null;
	private View answerLayout = null;
	private View passwordLayout = null;
	private ItemQuestionAnswerView question1View = null;
	private ItemQuestionAnswerView question2View = null;
	private ItemQuestionAnswerView question3View = null;
	/**
	 * Holds every question entry from the 258 reply; it is only used to look up the text for the
	 * ids in questionIds.
	 */
	private ArrayList<DictBean> questionDicts = null;
	/**
	 * Set by the 257 reply and read by the 258 handler; the dictionary request is issued only
	 * after this has been stored.
	 */
	private List<Long> questionIds = null;
	private int step = 0; // 0是用户名，1是问题，2是新密码

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_user_pwd_recovery_method_question"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		nameInput = (EditText) getRView(mView, "user_name");
		newPwdView = (TextView) getRView(mView, "tv_new_pwd");
		question1View = (ItemQuestionAnswerView) getRView(mView, "iqav_ques1");
		question2View = (ItemQuestionAnswerView) getRView(mView, "iqav_ques2");
		question3View = (ItemQuestionAnswerView) getRView(mView, "iqav_ques3");
		accountLayout = getRView(mView, "ll_user_account");
		answerLayout = getRView(mView, "ll_user_answer");
		passwordLayout = getRView(mView, "ll_user_password");

		setNormalBackMiddleTitleView(getRString("user_password_recovery"));

		// Rows start with a generic label; the real question id and text are set later from the
		// dictionary reply.
		question1View.onCreate(getResString("user_password_protected_question1"), 4, null);
		question2View.onCreate(getResString("user_password_protected_question2"), 4, null);
		question3View.onCreate(getResString("user_password_protected_question3"), 4, null);
		question1View.setAnswerHint(getString(getResString("answer")));
		question2View.setAnswerHint(getString(getResString("answer")));
		question3View.setAnswerHint(getString(getResString("answer")));

		getRView(mView, "btn_user_next").setOnClickListener(nextListener);

		getRView(mView, "btn_submit").setOnClickListener(submitListener);

		getRView(mView, "btn_copy_pwd").setOnClickListener(copyListener);

		updateStepView();
	}

	/**
	 * 下一步：获取密码保护问题
	 */
	private DebouncedClickListener nextListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			String username = nameInput.getText().toString();
			// An empty username only returns focus to the field, with no message and no request.
			if (TextUtils.isEmpty(username)) {
				nameInput.requestFocus();
				return;
			}
			UserPasswordAPI.getPasswordQuestionIdAll(new CommonHttpHandler(mContext, 257, null, resultListener), username);
		}
	};

	/**
	 * 提交
	 */
	private DebouncedClickListener submitListener = new DebouncedClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			String username = nameInput.getText().toString();

			long question1Id = question1View.getQuestionId();
			long question2Id = question2View.getQuestionId();
			long question3Id = question3View.getQuestionId();

			String answer1 = question1View.getAnswer();
			String answer2 = question2View.getAnswer();
			String answer3 = question3View.getAnswer();

			// All three ids must be positive and all three answers non-empty; otherwise the click
			// does nothing and shows no message.
			if (question1Id <= 0 || question2Id <= 0 || question3Id <= 0 ||
					TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2) || TextUtils.isEmpty(answer3)) {
				return;
			}

			UserPasswordAPI.validatePwdQuesionResultAll(new CommonHttpHandler(mContext, 259, null, resultListener),
					username, question1Id, answer1, question2Id, answer2, question3Id, answer3);
		}
	};

	/**
	 * 复制密码
	 */
	private View.OnClickListener copyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String newPwd = newPwdView.getText().toString();
			if (!TextUtils.isEmpty(newPwd)) {
				ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(newPwd);
				CustomToast.showToastRes(mContext, getResString("user_password_copy_to_clipboard_succ"), 1);
			}
		}
	};

	private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object melleniaAV, Object msg, String result) {
			switch ((Integer) melleniaAV) {
				case 257: // 获取密码保护问题
				{
					questionIds = UserPasswordParseAPI.getPasswordQuestionIdAll(result);
					// A null or empty id list shows the no-setting-method toast and leaves the
					// screen on step 0.
					if (questionIds != null && questionIds.size() > 0) {
						// The dictionary request starts before the step change, so the rows show
						// their generic labels until the 258 reply fills them in.
						UserDictAPI.getPasswordProtectedQuestionListAll(new CommonHttpHandler(mContext, 258, null, resultListener));
						step = 1;
						updateStepView();
						// Visibility follows the id count: with two ids, rows 1 and 2 are shown
						// and row 3 is hidden.
						if (questionIds.size() > 0) {
							question1View.setVisibility(View.VISIBLE);
						} else {
							question1View.setVisibility(View.GONE);
						}
						if (questionIds.size() > 1) {
							question2View.setVisibility(View.VISIBLE);
						} else {
							question2View.setVisibility(View.GONE);
						}
						if (questionIds.size() > 2) {
							question3View.setVisibility(View.VISIBLE);
						} else {
							question3View.setVisibility(View.GONE);
						}
					} else {
						CustomToast.showToastRes(mContext, getResString("user_password_no_setting_method"), 1);
					}
					break;
				}
				case 258: // 密码保护列表
				{
					questionDicts = DictParseAPI.getPasswordProtectedQuestionListAll(result);
					if (questionDicts != null && questionDicts.size() > 0 && questionIds != null && questionIds.size() > 0) {
						int size = questionIds.size();
						// Slots beyond the id count get -1. For ids [5, 9], the loop fills row 1
						// from the entry whose id is 5 and row 2 from the entry with id 9, and it
						// changes row 3 only if some entry has id -1.
						long question1Id = size > 0 ? questionIds.get(0) : -1;
						long question2Id = size > 1 ? questionIds.get(1) : -1;
						long question3Id = size > 2 ? questionIds.get(2) : -1;

						// Each entry is tested against all three slots on its own, so a repeated
						// id fills every row that holds it.
						for (DictBean dict : questionDicts) {
							if (dict.getId() == question1Id) {
								question1View.setQuestionId(dict.getId());
								question1View.setQuestion(dict.getName());
							}
							if (dict.getId() == question2Id) {
								question2View.setQuestionId(dict.getId());
								question2View.setQuestion(dict.getName());
							}
							if (dict.getId() == question3Id) {
								question3View.setQuestionId(dict.getId());
								question3View.setQuestion(dict.getName());
							}
						}
					}
					break;
				}
				case 259: // 验证密码保护问题答案
				{
					String newPwd = UserPasswordParseAPI.validatePwdQuesionResultAll(result);
					// An empty parsed password keeps the answer rows on screen for another try.
					if (!TextUtils.isEmpty(newPwd)) {
						newPwdView.setText(newPwd);
						step = 2;
						updateStepView();
					}
					break;
				}
			}
		}

		@Override
		public void onHttpFailed(Object melleniaAV, Object msg, int responseCode, String result) {

		}
	};

	/**
	 * Each step value shows exactly one of the three layouts; any other value changes nothing.
	 */
	private void updateStepView() {
		switch (step) {
			case 0:
				accountLayout.setVisibility(View.VISIBLE);
				answerLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.GONE);
				break;
			case 1:
				accountLayout.setVisibility(View.GONE);
				answerLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.GONE);
				break;
			case 2:
				accountLayout.setVisibility(View.GONE);
				answerLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.VISIBLE);
				break;
		}
	}
}
