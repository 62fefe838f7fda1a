/*
 * Header bar whose title area shows either one title line or a title with a row of tab-like radio
 * buttons under it. onInitView pulls the header's child views from mView, builds a horizontal
 * RadioGroup inside the second title row and applies the current style. setTitle(String, List)
 * then fills that group through addRadioView. Checking a button, by touch or through
 * onCheckRadioButton, restyles every button so only the chosen one is bold and larger. Only a
 * touch reports the chosen position to the registered OnRadioListener.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.common.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class HeadRadioTitleView extends HeadBaseTitleView {

	private static final int RADIO_BUTTON_FONT_SIZE = 12;
	/**
	 * Base id for generated buttons: button i gets this base plus i, so an id maps back to its
	 * position in the label list.
	 */
	private static final int RADIO_BUTTON_START_ID  = 0x00ffff00;
	
	/**
	 * Receives the zero-based position of the button the user checked; it is not called when
	 * onCheckRadioButton is given a non-negative index.
	 */
	public interface OnRadioListener {
		public void setCurrentItem(int index);
	}
	
	private LinearLayout mTitleLayout    = null;
	private LinearLayout mTitle2Layout   = null;
	private TextView     mTitleSingleView   = null;
	private TextView     mTitleTwo1View = null ;
	private RadioGroup   mGroupView     = null;
	private ImageView    mDownView      = null;
	private List<RadioButton> mRadioList = null;
	private OnRadioListener   mRadioListener = null;
	
	public HeadRadioTitleView(Context context) {
		super(context);
		onInitView();
	}

	public HeadRadioTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitView();
	}

	public HeadRadioTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInitView();
	}
	
	/**
	 * mGroupView and mRadioList are created only here, so setTitle, addRadioView and
	 * onCheckRadioButton depend on this having run; every constructor calls it after the
	 * superclass constructor.
	 */
	protected void onInitView() {
		super.onInitView();
		mTitleLayout = (LinearLayout) getRView(mView, "ll_app_name");
		mTitle2Layout = (LinearLayout) getRView(mView, "ll_app_name2");
		mTitleSingleView = (TextView) getRView(mView, "main_app_name");
		mTitleTwo1View = (TextView) getRView(mView, "app_name1");
		mDownView = (ImageView) getRView(mView, "ic_arrow_down");
		mDownView.setOnClickListener(mTitleListener);
		
		mGroupView = new RadioGroup(getContext());
		mGroupView.setGravity(Gravity.CENTER);
		mGroupView.setOrientation(RadioGroup.HORIZONTAL);
		mTitle2Layout.addView(mGroupView);
		
		mRadioList = new ArrayList<RadioButton>();
		showTitleStyle(mStyle);
	}

	@Override
	protected void onShowSubStyle(int style) {
		// Style 0 left-aligns the single-line title; every other value centers the title row, the
		// upper title of the two-line layout and the radio group.
		switch(style) {
			case 0: // 居左
				mTitleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				setParam(mTitleSingleView, Gravity.LEFT | Gravity.CENTER_VERTICAL);
				break;
			default:
				mTitleLayout.setGravity(Gravity.CENTER);
				setParam(mTitleTwo1View, Gravity.CENTER);
				setParam(mGroupView, Gravity.CENTER);
				break;
		}
	}
	
	public void setListener(OnRadioListener listener) {
		mRadioListener = listener;
	}
	
	// 设置提示
	public void setTitle(int title) {
		if(mTitleSingleView != null && title > 0) {
			mTitleSingleView.setText(title);
			setTitleVisible(true);
		}
	}
	
	// 设置提示
	public void setTitle(String title) {
		if(mTitleSingleView != null && title != null) {
			mTitleSingleView.setText(title);
			setTitleVisible(true);
		}
	}
	
	// 设置提示
	public void setTitle(String title, List<String> labelList) {
		// An empty title with no labels changes nothing, a title alone takes the single-line path,
		// and a title with at least one label shows the two-line layout and rebuilds the buttons;
		// labels with an empty title match no branch, so the view stays as it was.
		if(TextUtils.isEmpty(title) && ( labelList == null || labelList.size()<=0)) {
			
		} else if(!TextUtils.isEmpty(title) && ( labelList == null || labelList.size()<=0)) {
			setTitle(title);
		} else if(!TextUtils.isEmpty(title) && ( labelList != null && labelList.size()>0)) {
			mTitleTwo1View.setText(title);
			setTitleVisible(false);
			addRadioView(labelList);
		}
	}
	
	/**
	 * true shows only the single title; false hides it and shows the upper title together with the
	 * radio group.
	 */
	private void setTitleVisible(boolean isSingle) {
		mTitleSingleView.setVisibility(isSingle ? View.VISIBLE : View.GONE);
		mTitleTwo1View.setVisibility(isSingle ? View.GONE : View.VISIBLE);
		mGroupView.setVisibility(isSingle ? View.GONE : View.VISIBLE);
	}
	
	// 显示向下图片
	public void showArrowDownView() {
		mDownView.setVisibility(View.VISIBLE);
	}
	
	// 添加RadioView
	private void addRadioView(List<String> labelList) {
		// Clearing first makes repeated calls replace the buttons instead of appending, which
		// keeps mRadioList positions aligned with the group's children and with the id offsets.
		mRadioList.clear();
		mGroupView.removeAllViews();
		int size = labelList != null ? labelList.size() : 0 ;
		for(int i=0; i<size; i++) {
			RadioButton radio = new RadioButton(getContext());
			radio.setId(RADIO_BUTTON_START_ID + i);
			radio.setButtonDrawable(getRDraw("transparent"));
			radio.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			radio.setGravity(Gravity.CENTER);
			radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, RADIO_BUTTON_FONT_SIZE);
			radio.setTextColor(Color.WHITE);
			if(!TextUtils.isEmpty(labelList.get(i))) {
				radio.setText(labelList.get(i));
			}
			// Outer edges get no padding and inner edges get 5dp, so neighbours sit 10dp apart;
			// with a single label both sides are 0.
			int left=0, right=0;
			if(i == 0) left = 0;
			else left = DisplayUtil.dip2px(getContext(), 5);
			if(i == (size-1)) right = 0;
			else right = DisplayUtil.dip2px(getContext(), 5);
			radio.setPadding(left, 0, right, 0);
			mGroupView.addView(radio);
			mRadioList.add(radio);
			// No button starts checked; nothing reaches the listener until a touch or a call to
			// onCheckRadioButton selects one.
			radio.setOnCheckedChangeListener(mCheckChangeListener);
		}
	}
	
	/**
	 * Reacts only when a button becomes checked and passes its id with index -1, which marks the
	 * change as user-driven so onCheckRadioButton notifies mRadioListener.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				int id = buttonView.getId();
				onCheckRadioButton(id, -1);
			}
		};
	};
	
	// 选择按键
	public void onCheckRadioButton(int id, int index) {
		int count = mRadioList.size();
		if(index >= 0 && count > index) {
			id = mRadioList.get(index).getId();
		}
		for(int i=0; i<count; i++) {
			RadioButton radio = mRadioList.get(i);
			boolean isCheck = mRadioList.get(i).getId() == id;
			// Re-entry from mCheckChangeListener stays bounded: unchecking is ignored there, and
			// setting an already-checked button checked raises no new event.
			radio.setChecked(isCheck);
			radio.getPaint().setFakeBoldText(isCheck);
			if(isCheck) {
				radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else {
				radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
			if(isCheck && index < 0) {
				if(mRadioListener != null) {
					mRadioListener.setCurrentItem(i);
				}
			}
		}
	}
}
