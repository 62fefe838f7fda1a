/*
 * Base activity that locks the screen to portrait and looks up resources by name instead of by
 * generated constant. Each getRes* method asks MRes for the id of a named entry of one resource
 * type through the application context. The getR* methods use those ids to return the actual view,
 * string, inflated layout or drawable.
 */
package com.mellenia.android.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.common.MRes;
import com.mellenia.android.ui.listener.SimpleClickListener;

public class BaseMResActivity extends Activity
{

	/*************************************************************
	 *
	 * 接口变量
	 *
	 *************************************************************/
	protected SimpleClickListener mBackListener = new SimpleClickListener()
	{
		public void onClick()
		{
			// Closes this activity; subclasses attach it to their back buttons.
			finish();
		}
		
	};
	
    /** Activity 被创建时调用方法 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

        // 设置屏幕为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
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
		// Uses the application context, so the lookup does not depend on this activity's own
		// state.
		return MRes.getId(getApplication(), "id", resId);
	}
	
	protected int getResString(String resId)
	{
		return MRes.getId(getApplication(), "string", resId);
	}
	
	protected int getResLayout(String resId)
	{
		return MRes.getId(getApplication(), "layout", resId);
	}
	
	protected int getResDraw(String resId)
	{
		return MRes.getId(getApplication(), "drawable", resId);
	}
	
	protected int getResAnim(String resId)
	{
		return MRes.getId(getApplication(), "anim", resId);
	}
	
	protected int getResColor(String resId)
	{
		return MRes.getId(getApplication(), "color", resId);
	}
	
	protected int getResStyle(String resId)
	{
		return MRes.getId(getApplication(), "style", resId);
	}
	
	protected int getResArray(String resId)
	{
		return MRes.getId(getApplication(), "array", resId);
	}
	
	protected View getRView(View parent, String resId)
	{
		if(parent == null) {
			// A null parent gives null rather than failing on the lookup.
			return null;
		}
		return parent.findViewById(getResId(resId));
	}
	
	protected String getRString(String resId)
	{
		// The id comes from a lookup by name, so a missing name fails here when resolved.
		return getResources().getString(getResString(resId));
	}
	
	protected View getRLayout(String resId)
	{
		// Inflated with no parent, so the returned view is not attached to any layout.
		return LayoutInflater.from(getBaseContext()).inflate(getResLayout(resId), null);
	}
	
	protected Drawable getRDraw(String resId)
	{
		return getResources().getDrawable(getResDraw(resId));
	}
}
