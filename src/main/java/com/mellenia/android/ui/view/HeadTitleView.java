/*
 * Header bar whose title area shows either one title line or a title with a message line under it.
 * onInitView pulls the header's child views from mView, replaces the contents of the second title
 * row with a message view built in code, then applies the current style. setTitle chooses between
 * the two layouts, and setTitleVisible switches which views show.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeadTitleView extends HeadBaseTitleView {

	private LinearLayout mTitleLayout    = null;
	private LinearLayout mTitle2Layout   = null;
	private TextView     mTitleSingleView   = null;
	private TextView     mTitleTwo1View = null ;
	private TextView     mTitleTwo2View = null;
	private ImageView    mDownView      = null;
	
	public HeadTitleView(Context context) {
		super(context);
		onInitView();
	}

	public HeadTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInitView();
	}

	public HeadTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInitView();
	}
	
	protected void onInitView() {
		super.onInitView();
		mTitleLayout = (LinearLayout) getRView(mView, "ll_app_name");
		mTitle2Layout = (LinearLayout) getRView(mView, "ll_app_name2");
		mTitleSingleView = (TextView) getRView(mView, "main_app_name");
		mTitleTwo1View = (TextView) getRView(mView, "app_name1");
		mDownView = (ImageView) getRView(mView, "ic_arrow_down");
		mDownView.setOnClickListener(mTitleListener);
		
		addMessageView();
		showTitleStyle(mStyle);
	}

	@Override
	protected void onShowSubStyle(int style) {
		// Style 0 left-aligns the single title; any other value centers the title row and both
		// lines of the two-line layout.
		switch(style) {
			case 0: // 居左
				mTitleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				setParam(mTitleSingleView, Gravity.LEFT | Gravity.CENTER_VERTICAL);
				break;
			default:
				mTitleLayout.setGravity(Gravity.CENTER);
				setParam(mTitleTwo1View, Gravity.CENTER);
				setParam(mTitleTwo2View, Gravity.CENTER);
				break;
		}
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
	public void setTitle(String title, String message) {
		// An empty title with no message does nothing, a title alone takes the single-line path,
		// and a title with a message fills both lines; a message without a title matches no
		// branch, so the view stays as it was.
		if(TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
			
		} else if(!TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
			setTitle(title);
		} else if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
			mTitleTwo1View.setText(title);
			mTitleTwo2View.setText(message);
			setTitleVisible(false);
		}
	}
	
	/**
	 * true shows only the single title; false hides it and shows the title and message lines.
	 */
	private void setTitleVisible(boolean isSingle) {
		mTitleSingleView.setVisibility(isSingle ? View.VISIBLE : View.GONE);
		mTitleTwo1View.setVisibility(isSingle ? View.GONE : View.VISIBLE);
		mTitleTwo2View.setVisibility(isSingle ? View.GONE : View.VISIBLE);
	}
	
	// 左侧按钮(返回图片), 同 setLeftImage
	public void setButtonLeft(Drawable drawable, int visible) {
		setLeftImage(drawable, visible);
	}
	
	// 显示向下图片
	public void showArrowDownView() {
		mDownView.setVisibility(View.VISIBLE);
	}
	
	// 添加信息
	private void addMessageView() {
		// mTitleTwo2View is null until this runs, and onShowSubStyle passes it to setParam, which
		// is why onInitView calls this before showTitleStyle; removing the row's children leaves
		// the new message view as its only child.
		mTitle2Layout.removeAllViews();
		mTitleTwo2View = new TextView(getContext());
		mTitleTwo2View.setSingleLine();
		// 如果想要跑马灯必须要setSingleLine()
		mTitleTwo2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mTitleTwo2View.setTextColor(Color.WHITE);
		// Long messages are truncated by marquee ellipsizing on the single line set above instead
		// of wrapping.
		mTitleTwo2View.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		mTitle2Layout.addView(mTitleTwo2View, params);
	}
}
