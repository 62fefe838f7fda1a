/*
 * List-row view with an icon, a name, a message and a right-hand button, inflated from the
 * view_item_left_text_right_button layout. initView wires the button to an internal click
 * listener. onCreate sets the texts and stores the OnButtonListerner that the click forwards to,
 * so a click before onCreate, or with a null listener, does nothing. An empty message is blanked
 * but stays visible.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemLeftTextRightButtonView extends BaseResLinearLayout {

	public interface OnButtonListerner {
		public void onClick();
	}
	
	private View      mItem    = null;
	private ImageView mIcon    = null;
	private TextView  mName    = null;
	private TextView mMessage  = null;
	private Button   mButton   = null;
	private OnButtonListerner mListener = null;
	
	public ItemLeftTextRightButtonView(Context context) {
		super(context);
		initView();
	}

	public ItemLeftTextRightButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ItemLeftTextRightButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public void initView() {
		addView(getRLayout("view_item_left_text_right_button"),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mItem = getRView("item");
		mIcon = (ImageView) getRView("iv_icon");
		mName = (TextView) getRView("tv_name");
		mMessage = (TextView) getRView("tv_message");
		mButton = (Button) getRView("button");
		mButton.setOnClickListener(mClickListener);
	}
	
	public void onCreate(String title, String text, OnButtonListerner listener) {
		setText(title);
		setMessage(text);
		mListener = listener;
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
	
	// 设置标题
	public void setText(String title) {
		if(!TextUtils.isEmpty(title)) {
			mName.setText(title);
		} else {
			mName.setText("");
		}
	}
	
	// 设置信息
	public void setMessage(String message) {
		if(!TextUtils.isEmpty(message)) {
			mMessage.setText(message);
		} else {
			mMessage.setText("");
		}
	}
	
	// 设置按钮文字
	public void setButtonText(String message, int visible) {
		// visible takes a View visibility constant such as View.VISIBLE or View.GONE and is
		// applied whatever the text is.
		if(!TextUtils.isEmpty(message)) {
			mButton.setText(message);
		} else {
			mButton.setText("");
		}
		mButton.setVisibility(visible);
	}
	
	// 设置Item的Padding
	public void setItemPadding(int top, int bottom) {
		// Horizontal padding is kept; only top and bottom change.
		int left  = mItem.getPaddingLeft();
		int right = mItem.getPaddingRight();
		mItem.setPadding(left, top, right, bottom);
	}
	
	/**
	 * Going through mListener lets onCreate replace the callback at any time without rebinding the
	 * button.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mListener != null) {
				mListener.onClick();
			}
		}
	};
}
