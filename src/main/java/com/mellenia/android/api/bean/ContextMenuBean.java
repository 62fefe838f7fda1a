package com.mellenia.android.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 上下文菜单(标题栏菜单), 通过Intent传给ContextMenuActivity.
 * 
 */
public class ContextMenuBean implements Serializable {

	private static final long serialVersionUID = -1428563125938271350L;

	/**
	 * 标题.
	 */
	public String title;

	/**
	 * 菜单项.
	 */
	public ArrayList<String> list;

	/**
	 * 显示样式.
	 */
	public int style;

	/**
	 * 选中项, -1 = 无.
	 */
	public int index = -1;

	/**
	 * 是否没有菜单项
	 * @return true: 没有菜单项
	 */
	public boolean isListEmpty() {
		return list == null || list.isEmpty();
	}

}
