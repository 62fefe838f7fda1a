/*
 * Provides a LinearLayout base whose subclasses look up resources by name at run time instead of
 * through generated R constants, and which can play a named show or hide animation on itself. Each
 * getResX helper asks MRes for the id of one resource type by name. The getR* helpers pass that id
 * to findViewById, the view's Resources or a LayoutInflater. setVisibility picks one of six
 * animation names from the requested visibility and AnimType, attaches an
 * AnimationVisibilityListener to it and starts it on this view.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.android.common.MRes;
import com.mellenia.android.ui.listener.AnimationVisibilityListener;

/**
 * BaseResLinearLayout
 * 
 * Android控件基类
 * 
 */
public class BaseResLinearLayout extends LinearLayout {
	/**
     * 动画类型
     *
     */
	public static enum AnimType {
		/**
		 * Each constant selects a pair of animations in setVisibility, one for showing and one for
		 * hiding.
		 */
		alpha,
		slide_top,
		slide_bottom
	}
	
	public BaseResLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseResLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseResLinearLayout(Context context) {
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
		// Passes the resource type "id" plus the name to MRes; the sibling helpers below differ
		// only in the type string they pass.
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
		// A null parent gives null without searching this layout.
		return view == null ? null : view.findViewById(getResId(name));
	}

	/**
	 * getRString
	 * 
	 * @return
	 */
	protected String getRString(String name) {
		// Resolves the name to a string resource id first, then reads the text through this view's
		// Resources.
		return getResources().getString(getResString(name));
	}

	/**
	 * getRLayout
	 * 
	 * @param id
	 * @return
	 */
	protected View getRLayout(String id) {
		// Inflates with a null root, so the new view is not attached, and the layout_ attributes
		// on its XML root are dropped until the caller adds it with its own params.
		return LayoutInflater.from(getContext()).inflate(getResLayout(id), null);
	}

	protected Drawable getRDraw(String id) {
		return getResources().getDrawable(getResDraw(id));
	}

	protected int getRColor(String id) {
		return getResources().getColor(getResColor(id));
	}
	
	public void setVisibility(int visibility, boolean anim, AnimType type) {
		// Work happens only when anim is true and type matches one of the three constants;
		// otherwise no branch runs.
		if (anim && type == AnimType.alpha) {
			// Only View.VISIBLE counts as showing; INVISIBLE and GONE both take the hiding
			// animation, e.g. setVisibility(View.GONE, true, AnimType.alpha) loads
			// alpha_out_1second.
			if (visibility == View.VISIBLE) {
				Animation anima = AnimationUtils.loadAnimation(getContext(), getResAnim("alpha_in_1second"));
				// The listener gets 0 on every showing branch and 1 on every hiding branch,
				// together with this view.
				anima.setAnimationListener(new AnimationVisibilityListener(0, this));
				startAnimation(anima);
			} else {
				Animation anima = AnimationUtils.loadAnimation(getContext(), getResAnim("alpha_out_1second"));
				anima.setAnimationListener(new AnimationVisibilityListener(1, this));
				startAnimation(anima);
			}
		} else if (anim && type == AnimType.slide_top) {
			// Same show/hide split as the alpha case, using the top slide animations.
			if (visibility == View.VISIBLE) {
				Animation anima = AnimationUtils.loadAnimation(getContext(), getResAnim("slide_in_from_top"));
				anima.setAnimationListener(new AnimationVisibilityListener(0, this));
				startAnimation(anima);
			} else {
				Animation anima = AnimationUtils.loadAnimation(getContext(), getResAnim("slide_out_to_top"));
				anima.setAnimationListener(new AnimationVisibilityListener(1, this));
				startAnimation(anima);
			}
		} else if (anim && type == AnimType.slide_bottom) {
			// Same show/hide split again, using the bottom slide animations.
			if (visibility == View.VISIBLE) {
				Animation anima = AnimationUtils.loadAnimation(getContext(), getResAnim("slide_in_from_bottom"));
				anima.setAnimationListener(new AnimationVisibilityListener(0, this));
				startAnimation(anima);
			} else {
				Animation anima = AnimationUtils.loadAnimation(getContext(), getResAnim("slide_out_to_bottom"));
				anima.setAnimationListener(new AnimationVisibilityListener(1, this));
				startAnimation(anima);
			}
		}
	}
}
