/*
 * Holds a single title string on top of BaseBean, with a plain getter and setter.
 */
package com.mellenia.android.api.bean;

/**
 * 铃声标签.
 * 
 */
public class LabelBean extends BaseBean {

	private static final long serialVersionUID = -6618373270581425539L;

	/**
	 * 标签名.
	 */
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
