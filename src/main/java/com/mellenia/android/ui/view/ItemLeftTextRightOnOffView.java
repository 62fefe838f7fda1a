/*
 * List-row view with a name, an optional message, an optional hand image and an on/off checkbox,
 * inflated from the view_item_left_text_right_onoff layout. initView sizes the checkbox to the
 * intrinsic width of the ic_checkbox_open drawable. It also routes the box's clicks to a listener
 * that reports the new state to the BooleanCallback given to onCreate. setText sets the state
 * directly, and onInitView applies padding, message and hand visibility in one call.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.ui.listener.BooleanCallback;

public class ItemLeftTextRightOnOffView extends BaseResLinearLayout {

	private View      mItem    = null;
	private TextView  mName    = null;
	private TextView  mMessage = null;
	private ImageView mHandView = null;
	private CheckBox  mOnOff   = null;
	private BooleanCallback mListener = null;
	
	public ItemLeftTextRightOnOffView(Context context) {
		super(context);
		initView();
	}

	public ItemLeftTextRightOnOffView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ItemLeftTextRightOnOffView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public void initView() {
		addView(getRLayout("view_item_left_text_right_onoff"),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mItem = getRView("item");
		mName = (TextView) getRView("tv_name");
		mMessage = (TextView) getRView("tv_message");
		mHandView = (ImageView) getRView("iv_hand_click");
		mOnOff = (CheckBox) getRView("chb_onoff");
		mOnOff.setOnClickListener(mCheckClickListener);
		// The box width is pinned to the drawable's intrinsic width; a drawable 96px wide gives a
		// 96px wide box, whatever the layout declared.
		Drawable checkbg = getRDraw("ic_checkbox_open");
		int width = checkbg.getIntrinsicWidth();
		ViewGroup.LayoutParams params = mOnOff.getLayoutParams();
		params.width = width;
		mOnOff.setLayoutParams(params);
	}
	
	public void onCreate(String name, boolean check) {
		setText(name, check);
	}
	
	public void onCreate(String name, boolean check, BooleanCallback listener) {
		setText(name, check);
		mListener = listener;
	}
	
	public boolean isChecked() {
		return mOnOff.isChecked();
	}
	
	public void setText(String name, boolean check) {
		setText(name, false, check);
	}
	
	/**
	 * isBolder only ever sets bold; passing false leaves an earlier bold typeface in place.
	 * setChecked here does not reach mListener, which is tied to clicks, not to state changes.
	 */
	public void setText(String name, boolean isBolder, boolean check) {
		if(!TextUtils.isEmpty(name)) {
			mName.setText(name);
		} else {
			mName.setText("");
		}
		if(isBolder) {
			mName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		mOnOff.setChecked(check);
		mOnOff.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both visibility arguments are View visibility constants; padding keeps the row's left and
	 * right values.
	 */
	public void onInitView(int top, int bottom, String message, int messageVisible, int handVisible) {
		setItemPadding(top, bottom);
		setMessage(message, messageVisible);
		setHandVisible(handVisible);
	}
	
	// 设置信息
	public void setMessage(String message, int visible) {
		if(!TextUtils.isEmpty(message)) {
			mMessage.setText(message);
			mMessage.setVisibility(visible);
		} else {
			mMessage.setText("");
		}
		mMessage.setVisibility(visible);
	}
	
	// 设置是否显示手
	public void setHandVisible(int visible) {
		if(mHandView != null) {
			mHandView.setVisibility(visible);
		}
	}
	
	// 设置Item的Padding
	public void setItemPadding(int top, int bottom) {
		int left  = mItem.getPaddingLeft();
		int right = mItem.getPaddingRight();
		mItem.setPadding(left, top, right, bottom);
	}
	
	/**
	 * A click listener rather than a check-change listener means only user taps are reported; the
	 * box has already toggled when onClick runs, so isChecked gives the new state.
	 */
	private OnClickListener mCheckClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mListener != null) {
				if(v instanceof CheckBox) {
					CheckBox box = (CheckBox) v;
					mListener.onResult(box.isChecked());
				}
			}
		}
	};
}
