/*
 * Carries three security-question answers for a forgotten password, each answer paired with its
 * question id. Unlike the other beans it extends no base class. Ids default to 0 and answers to
 * null until they are set.
 */
package com.mellenia.android.api.bean.user;

/**
 * 忘记密码.
 * 
 */
public class UserPwdQuestionResult {

    /** 问题ID1 */
	private long questionId1;
	
    /** 答案1 */
	private String answer1;
	
    /** 问题ID2 */
	private long questionId2;
	
    /** 答案2 */
	private String answer2;
	
    /** 问题ID3 */
	private long questionId3;
	
    /** 答案3 */
	private String answer3;

	/**
	 * Each numbered getter and setter pair reads or writes only its own slot, so pair 1 never
	 * affects pairs 2 or 3.
	 */
	public long getQuestionId1() {
		return questionId1;
	}

	public void setQuestionId1(long questionId1) {
		this.questionId1 = questionId1;
	}

	public String getAnswer1() {
		return answer1;
	}

	public void setAnswer1(String answer1) {
		this.answer1 = answer1;
	}

	public long getQuestionId2() {
		return questionId2;
	}

	public void setQuestionId2(long questionId2) {
		this.questionId2 = questionId2;
	}

	public String getAnswer2() {
		return answer2;
	}

	public void setAnswer2(String answer2) {
		this.answer2 = answer2;
	}

	public long getQuestionId3() {
		return questionId3;
	}

	public void setQuestionId3(long questionId3) {
		this.questionId3 = questionId3;
	}

	public String getAnswer3() {
		return answer3;
	}

	public void setAnswer3(String answer3) {
		this.answer3 = answer3;
	}
}
