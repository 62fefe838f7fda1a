/*
 * List-row view showing a name, an optional message and a right arrow, inflated from the
 * view_item_left_text_right_content layout at full width. setText blanks an empty name and clears
 * and hides an empty message. setArrowVisible passes a View visibility constant to the arrow.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemLeftTextRightContentView extends BaseResLinearLayout {

	private TextView  mName      = null;
	private TextView  mMessage   = null;
	private ImageView mArrow     = null;
	
	public ItemLeftTextRightContentView(Context context) {
		super(context);
		initView();
	}

	public ItemLeftTextRightContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ItemLeftTextRightContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public void initView() {
		addView(getRLayout("view_item_left_text_right_content"),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mName = (TextView) getRView("tv_name");
		mMessage = (TextView) getRView("tv_msg");
		mArrow = (ImageView) getRView("iv_right");
	}
	
	public void onCreate(String name, String message) {
		setText(name, message);
	}
	
	// 设置文字
	public void setText(String name, String message) {
		if(!TextUtils.isEmpty(name)) {
			mName.setText(name);
		} else {
			mName.setText("");
		}
		// An empty or null message is hidden with GONE, so it takes no space and the name stands
		// alone in the row.
		if(!TextUtils.isEmpty(message)) {
			mMessage.setText(message);
			mMessage.setVisibility(View.VISIBLE);
		} else {
			mMessage.setText("");
			mMessage.setVisibility(View.GONE);
		}
	}
	
	// 设置箭头
	public void setArrowVisible(int visible) {
		mArrow.setVisibility(visible);
	}
}
