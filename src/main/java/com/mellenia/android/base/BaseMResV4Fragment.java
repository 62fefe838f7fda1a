/*
 * Support-library fragment base that looks up resources by name through MRes, using mContext as
 * the lookup context. The getRes* methods return ids for one resource type each, and the getR*
 * methods turn those ids into views, strings, layouts, drawables or colors. Subclasses must set
 * mContext before calling any of them, because every id lookup reads it.
 */
package com.mellenia.android.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.android.common.MRes;

public class BaseMResV4Fragment extends Fragment
{
	/*************************************************************
	 *
	 * 普通变量
	 *
	 *************************************************************/
	protected Context	mContext	   	   = null;
	
	/*************************************************************
	 *
	 * 公共函数
	 *
	 *************************************************************/
	
	/**
	 * 取得资源ID
	 * @param resId
	 */
	protected int getResId(String resId)
	{
		return MRes.getId(mContext, "id", resId);
	}
	
	protected int getResString(String resId)
	{
		return MRes.getId(mContext, "string", resId);
	}
	
	protected int getResLayout(String resId)
	{
		return MRes.getId(mContext, "layout", resId);
	}
	
	protected int getResDraw(String resId)
	{
		return MRes.getId(mContext, "drawable", resId);
	}
	
	protected int getResAnim(String resId)
	{
		return MRes.getId(mContext, "anim", resId);
	}
	
	protected int getResColor(String resId)
	{
		return MRes.getId(mContext, "color", resId);
	}
	
	protected int getResStyle(String resId)
	{
		return MRes.getId(mContext, "style", resId);
	}
	
	protected int getResArray(String resId)
	{
		return MRes.getId(mContext, "array", resId);
	}
	
	protected View getRView(View parent, String resId)
	{
		if(parent == null) {
			return null;
		}
		return parent.findViewById(getResId(resId));
	}
	
	protected String getRString(String resId)
	{
		// Only fetching the value falls back to the fragment's own resources when mContext is
		// null; the id lookup still passes mContext to MRes.
		return mContext != null ? mContext.getString(getResString(resId)) : getResources().getString(getResString(resId));
	}
	
	protected View getRLayout(String resId)
	{
		// Uses the attached activity instead of mContext, so this needs the fragment to be
		// attached; the view is inflated with no parent.
		return LayoutInflater.from(getActivity()).inflate(getResLayout(resId), null);
	}
	
	protected Drawable getRDraw(String resId)
	{
		return mContext != null ? mContext.getResources().getDrawable(getResDraw(resId)) : getResources().getDrawable(getResDraw(resId));
	}

	protected int getRColor(String resId)
	{
		// Returns the resolved color value, not its id, using the same fallback as getRDraw.
		return mContext != null ? mContext.getResources().getColor(getResColor(resId)) : getResources().getColor(getResColor(resId));
	}
	
}
