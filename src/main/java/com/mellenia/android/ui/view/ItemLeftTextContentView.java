/*
 * List-row view with an optional icon, a name and a message, inflated from the
 * view_item_left_text_content layout and added at full width. Both setText overloads follow one
 * rule: an empty name shows blank, an empty message is cleared and hidden. onCreate just forwards
 * to them, setIcon hides the icon for null, and setItemPadding changes only the row's vertical
 * padding.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemLeftTextContentView extends BaseResLinearLayout {
	
	private View      mItem    = null;
	private ImageView mIcon    = null;
	private TextView  mName    = null;
	private TextView  mMessage = null;
	
	public ItemLeftTextContentView(Context context) {
		super(context);
		initView();
	}

	public ItemLeftTextContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ItemLeftTextContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * Every field is assigned here, so the setters rely on it; each constructor calls it.
	 */
	public void initView() {
		addView(getRLayout("view_item_left_text_content"),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mItem = getRView("item");
		mIcon = (ImageView) getRView("iv_icon");
		mName = (TextView) getRView("tv_name");
		mMessage = (TextView) getRView("tv_msg");
	}
	
	public void onCreate(String name, String message) {
		setText(name, message);
	}
	
	public void onCreate(String name, CharSequence message) {
		setText(name, message);
	}
	
	// 设置图片
	public void setIcon(Drawable drawable) {
		if(drawable != null) {
			mIcon.setImageDrawable(drawable);
			mIcon.setVisibility(View.VISIBLE);
		} else {
			mIcon.setVisibility(View.GONE);
		}
	}
	
	// 设置文字
	public void setText(String name, String message) {
		if(!TextUtils.isEmpty(name)) {
			mName.setText(name);
		} else {
			mName.setText("");
		}
		// GONE takes the message out of layout, so setText("Phone", null) leaves only the name in
		// the row.
		if(!TextUtils.isEmpty(message)) {
			mMessage.setText(message);
			mMessage.setVisibility(View.VISIBLE);
		} else {
			mMessage.setText("");
			mMessage.setVisibility(View.GONE);
		}
	}
	
	// 设置文字
	public void setText(String name, CharSequence message) {
		// The CharSequence overload lets styled text reach the message unchanged, with the same
		// empty and visibility rules as the String one.
		if(!TextUtils.isEmpty(name)) {
			mName.setText(name);
		} else {
			mName.setText("");
		}
		if(!TextUtils.isEmpty(message)) {
			mMessage.setText(message);
			mMessage.setVisibility(View.VISIBLE);
		} else {
			mMessage.setText("");
			mMessage.setVisibility(View.GONE);
		}
	}
	
	// 设置名称颜色
	public void setNameColor(int color) {
		mName.setTextColor(color);
	}
	
	// 设置内容颜色
	public void setMessageColor(int color) {
		mMessage.setTextColor(color);
	}
	
	// 设置Item的Padding
	public void setItemPadding(int top, int bottom) {
		// Left and right padding are read back and kept, so only top and bottom change.
		int left  = mItem.getPaddingLeft();
		int right = mItem.getPaddingRight();
		mItem.setPadding(left, top, right, bottom);
	}
}
