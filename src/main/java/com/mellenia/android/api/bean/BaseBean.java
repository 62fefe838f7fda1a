package com.mellenia.android.api.bean;

import java.io.Serializable;

/**
 * 数据对象基类: 带id, 可序列化(用于Intent/Bundle传递).
 * 
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id.
	 */
	private long id;

	/**
	 * 获取id
	 * @return id
	 */
	public long getId() {
		return id;
	}

	/**
	 * 设置id
	 * @param id id
	 */
	public void setId(long id) {
		this.id = id;
	}

}
