/*
 * Feeds a list view with one single-line text row per category, showing the category title. Rows
 * come from a layout looked up by name at runtime, and a holder kept in each row's tag lets
 * recycled rows be reused. setList and setGravity only replace fields and do not notify the view,
 * so changes show on the next redraw.
 */
package com.mellenia.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.api.bean.CategoryBean;

import java.util.List;

/**
 * 分类列表适配器
 * 
 */
public class CategoryAdapter extends BaseAdapter
{

	private Context						mContext			= null;
	private List<CategoryBean>	mDataList			= null;

	/**
	 * Left alignment is only the starting value, since the constructor always sets the gravity
	 * passed in.
	 */
	private int								mGravity			= Gravity.LEFT;

	public CategoryAdapter(Context context, List<CategoryBean> list, int gravity)
	{
		mContext = context;
		mDataList = list;

		setGravity(gravity);
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setList(List<CategoryBean> list)
	{
		mDataList = list;
	}

	/**
	 * 设置对齐方式
	 * 
	 * @param gravity
	 */
	public void setGravity(int gravity)
	{
		mGravity = gravity;
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows, so the adapter can be built before data arrives.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the category's own id, not its position.
		return mDataList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(MRes.getId(mContext, "layout", "list_item_single"), null);

			holder.line1 = (TextView) convertView.findViewById(MRes.getId(mContext, "id", "tv_line1"));

			// Storing the holder means a recycled row can skip the findViewById lookup.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// 根据position获取分类
		CategoryBean category = mDataList.get(position);
		holder.line1.setText(category.getTitle());

		// New params are set on every bind, so a reused row takes the current gravity. This is
		// layout gravity inside a LinearLayout parent: with Gravity.RIGHT, the wrap-content text
		// moves to the right edge instead of aligning its text.
		LinearLayout.LayoutParams parma = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parma.gravity = mGravity;
		holder.line1.setLayoutParams(parma);

		return convertView;
	}

	private class ViewHolder
	{
		TextView line1;
	}
}
