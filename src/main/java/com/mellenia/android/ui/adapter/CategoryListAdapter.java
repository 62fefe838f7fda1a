/*
 * Binds a list of CategoryBean objects to single-line rows, showing each title with a configurable
 * text alignment and hiding the right-hand text view. The row id is the category's own id, not its
 * position.
 */
package com.mellenia.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.api.bean.CategoryBean;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
	private Context context = null;			// Context
	private List<CategoryBean> categories = null;	// 数据源
	
	/**
	 * Replaced by the constructor argument, so this default matters only if the field is read
	 * before the constructor sets it.
	 */
	private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	
	/**
	 * 构造函数
	 * @param context 上下文{@link Context}
	 * @param categories 数据源
	 */
	public CategoryListAdapter(Context context, List<CategoryBean> categories, int gravity) {
		this.context = context;
		this.categories = categories;
		setGravity(gravity);
	}
	
	/**
	 * 数据源
	 * @param categories 数据源
	 */
	public void setCategories(List<CategoryBean> categories) {
		// The list is only stored; the ListView shows the change after notifyDataSetChanged is
		// called.
		this.categories = categories;
	}
	
	/**
	 * 文本对齐方式
	 * @param flag {@link Gravity#LEFT}等
	 */
	public void setGravity(int flag) {
		gravity = flag;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, but getItem, getItemId and getView read the list without
		// this check.
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the bean's id, so list selection ids match category ids instead of row positions.
		return categories.get(position).getId();
	}
	
	/** 
	 * 获得指定行置的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout and ids are resolved by name through MRes at run time rather than through
			// the R class.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(MRes.getId(context, "layout", "list_item_single"), null);
			holder.titleView = (TextView)convertView.findViewById(MRes.getId(context, "id", "tv_line1"));
			holder.rightView = (TextView)convertView.findViewById(MRes.getId(context, "id", "tv_right"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CategoryBean category = (CategoryBean)categories.get(position);
		holder.titleView.setText(category.getTitle());
		// Alignment is applied on every bind, so a later setGravity call shows on rows once they
		// are bound again.
		holder.titleView.setGravity(gravity);
		holder.rightView.setVisibility(View.GONE);
		return convertView;
	}
	
	/** view holder */
	private class ViewHolder {
		TextView titleView;
		TextView rightView;
	}
}
