package com.mellenia.android.api.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典列表及默认选中项.
 * 
 */
public class DictDataListBean {

	/**
	 * 字典项.
	 */
	private List<DictBean> list = new ArrayList<DictBean>();

	/**
	 * 默认选中项的位置.
	 */
	private int posIdx = 0;

	/**
	 * 添加字典项
	 * @param id id
	 * @param name 名称
	 */
	public void addItem(long id, String name) {
		list.add(new DictBean(id, name));
	}

	/**
	 * 设置默认选中项的位置
	 * @param posIdx 位置
	 */
	public void setPosIdx(int posIdx) {
		this.posIdx = posIdx;
	}

}
