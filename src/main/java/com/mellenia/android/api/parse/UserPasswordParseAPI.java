/*
 * Reads password-protection results from JSON text. It can report whether questions are set, the
 * three question ids with their answers, the ids alone, and the new password that comes back after
 * the answers are verified.
 */
package com.mellenia.android.api.parse;

import android.text.TextUtils;

import com.mellenia.android.api.bean.user.UserPwdQuestionResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码保护与找回密码
 *
 */
public class UserPasswordParseAPI extends BaseParseAPI {

	/**
	 * 是否已设置密码保护问题
	 * @param content
	 * @return
	 */
	public static boolean userPwdFindQuesionExist(String content) {
		boolean exist = false;

		if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
			try {
				JSONObject root = new JSONObject(content);
				// getBoolean throws when exist is missing or not a boolean (org.json also accepts
				// the strings "true" and "false"), and the catch leaves the result false.
				exist = root.getBoolean("exist");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return exist;
	}

	/**
	 * 获取密码保护问题与答案
	 * @param content
	 * @return
	 */
	public static UserPwdQuestionResult getPwdQuesionResultAll(String content) {
		UserPwdQuestionResult info = null;

		if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
			try {
				JSONObject root = new JSONObject(content);
				info = new UserPwdQuestionResult();
				info.setQuestionId1(root.getLong("question_id1"));
				info.setAnswer1(BaseParseAPI.getString("answer1", root));
				info.setQuestionId2(root.getLong("question_id2"));
				info.setAnswer2(BaseParseAPI.getString("answer2", root));
				info.setQuestionId3(root.getLong("question_id3"));
				info.setAnswer3(BaseParseAPI.getString("answer3", root));
			} catch (JSONException e) {
				e.printStackTrace();
				// Discards the half-filled result, so a missing question id in any slot returns
				// null instead of partial answers.
				info = null;
			}
		}

		return info;
	}

	/**
	 * 获取用户设置的密码保护问题ID列表
	 * @param content
	 * @return
	 */
	public static List<Long> getPasswordQuestionIdAll(String content) {
		List<Long> list = null;

		if ( !TextUtils.isEmpty(content) && content.trim().length() > 0 ) {
			try {
				JSONObject root = new JSONObject(content);
				// The list is created only after the root parses. Unparseable text therefore
				// returns null, while valid JSON with no positive ids returns an empty list.
				list = new ArrayList<Long>();
				String[] keys = new String[]{"question_id1", "question_id2", "question_id3"};
				long id = 0;
				for (String key : keys) {
					id = BaseParseAPI.getLong(key, root);
					// Only positive ids are kept, in slot order: question ids 5, 0 and 7 give [5,
					// 7].
					if (id > 0) {
						list.add(id);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 验证成功后，获取新密码
	 * @param content
	 * @return
	 */
	public static String validatePwdQuesionResultAll(String content) {
		return BaseParseAPI.getString("password", content);
	}

}
