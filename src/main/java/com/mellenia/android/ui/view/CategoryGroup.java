/*
 * Turns a list of CategoryBean into a horizontal row of radio buttons, one per category, each
 * inflated from a named layout and labelled with the category title. The buttons are kept in
 * mListView in the order they are added, so list positions match child indexes. getPosition maps a
 * checked id back to that index, and setSelectPosition checks a button by index. Before initView
 * runs, they return -1 and 0.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.common.MRes;
import com.mellenia.android.api.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类选择组
 * 
 */
public class CategoryGroup extends RadioGroup {
	/**
	 * Buttons in category order; null until initView runs with a non-null list.
	 */
	private List<RadioButton>   			mListView 	= null;
	private RadioGroup.OnCheckedChangeListener	mListener	= null;

	public CategoryGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryGroup(Context context) {
		super(context);
	}

	/**
	 * 初始化分类按钮
	 * 
	 * @param category
	 *            分类列表
	 * @param listener
	 *            选中变化监听
	 */
	public void initView(List<CategoryBean> category, OnCheckedChangeListener listener) {
		if (category == null) {
			return;
		}
		setOrientation(LinearLayout.HORIZONTAL);

		mListener = listener;

		mListView = new ArrayList<RadioButton>();

		RadioButton item = null;
		for (CategoryBean cat : category) {
			item = (RadioButton) LayoutInflater.from(getContext()).inflate(getResLayout("category_radio_button"), null);
			item.setText(cat.getTitle());
			addView(item);

			mListView.add(item);
		}

		// Registered only after all buttons are in place.
		setOnCheckedChangeListener(mListener);
	}

	public int getPosition(int id) {
		int all = mListView != null ? mListView.size() : 0;
		for (int i = 0; i < all; i++) {
			if (mListView.get(i).getId() == id) {
				return i;
			}
		}
		// -1 when no button has this id or initView has not run.
		return -1;
	}

	/**
	 * 设置当前选中项
	 * 
	 * @param page
	 */
	public float setSelectPosition(int page) {
		float w = 0;
		// The size check keeps page below the button count. getChildAt(page) relies on the buttons
		// being the group's only children. The result is the button's x position, or 0 when page
		// is out of range.
		if (mListView != null && mListView.size() > page) {
			((RadioButton) getChildAt(page)).setChecked(true);
			w = ((RadioButton) getChildAt(page)).getX();
		}
		return w;
	}

	protected int getResLayout(String name) {
		return MRes.getId(getContext(), "layout", name);
	}
}
