package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.common.MRes;

/**
 * BaseResRelativeLayout
 * 
 * Android控件基类
 * 
 */
public class BaseResRelativeLayout extends RelativeLayout {
	public BaseResRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseResRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseResRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * 获取资源ID
	 * 
	 * @param name
	 *            R.id.name
	 * @return
	 */
	protected int getResId(String name) {
		return MRes.getId(getContext(), "id", name);
	}

	/**
	 * 获取字符串资源ID
	 * 
	 * @param name
	 *            R.string.name
	 * @return
	 */
	protected int getResString(String name) {
		return MRes.getId(getContext(), "string", name);
	}

	/**
	 * 获取布局资源ID
	 * 
	 * @param name
	 *            R.layout.name
	 * @return
	 */
	protected int getResLayout(String name) {
		return MRes.getId(getContext(), "layout", name);
	}

	/**
	 * 获取图片资源ID
	 * 
	 * @param name
	 *            R.drawable.name
	 * @return
	 */
	protected int getResDraw(String name) {
		return MRes.getId(getContext(), "drawable", name);
	}

	/**
	 * 获取颜色资源ID
	 * 
	 * @param name
	 *            R.color.name
	 * @return
	 */
	protected int getResColor(String name) {
		return MRes.getId(getContext(), "color", name);
	}

	/**
	 * 获取动画资源ID
	 * 
	 * @param name
	 *            R.anim.name
	 * @return
	 */
	protected int getResAnim(String name) {
		return MRes.getId(getContext(), "anim", name);
	}

	/**
	 * 获取数组资源ID
	 * 
	 * @param name
	 *            R.array.name
	 * @return
	 */
	protected int getResArray(String name) {
		return MRes.getId(getContext(), "array", name);
	}

	/**
	 * getRView
	 * 
	 * @param name
	 * @return
	 */
	protected View getRView(String name) {
		return findViewById(getResId(name));
	}
	
	/**
	 * getRView
	 * 
	 * @param name
	 * @return
	 */
	protected View getRView(View view, String name) {
		return view == null ? null : view.findViewById(getResId(name));
	}

	/**
	 * getRString
	 * 
	 * @return
	 */
	protected String getRString(String name) {
		return getResources().getString(getResString(name));
	}

	/**
	 * getRLayout
	 * 
	 * @param id
	 * @return
	 */
	protected View getRLayout(String id) {
		return LayoutInflater.from(getContext()).inflate(getResLayout(id), null);
	}

	protected Drawable getRDraw(String id) {
		return getResources().getDrawable(getResDraw(id));
	}

	protected int getRColor(String id) {
		return getResources().getColor(getResColor(id));
	}
}
