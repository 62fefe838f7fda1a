/*
 * Shows an advert's title as a single-line text bar that stays hidden until a title arrives.
 * onShowView asks the base class for the "notice" slot only when that slot's last fetch is over
 * two hours old. The base HTTP callback then calls updateView, which fills the text, reports the
 * impression, shows the bar and queues MSG_HIDE_VIEW so the base handler hides it again 3.5
 * seconds later. A tap on the bar goes to the base advert click handler.
 */
package com.mellenia.android.ui.view.adv;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**********************************************************
 * 广告内容（滚动）
 *********************************************************/
public class AdvNoticeView extends BaseAdvView {

	private static final String ADV = "notice";

	private LinearLayout mLTitleView = null;
	private TextView mTitleView = null;


	/************************************************
	 * 构造函数
	 ***********************************************/
	public AdvNoticeView(Context context) {
		super(context);
		// initView runs here, after super() returns, so base-class fields such as the click
		// listeners, HTTP listener and handler already exist when it uses them.
		initView();
	}
	public AdvNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public AdvNoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/************************************************
	 * 函数：初始化
	 ***********************************************/
	@Override
	protected void initView() {
		super.initView();
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mLTitleView = new LinearLayout(getContext());
		mLTitleView.setPadding(dip2px(getContext(), 10), 0, dip2px(getContext(), 10), 0);
		mLTitleView.setBackgroundColor(0x10000000);
		mLTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(mLTitleView, params);

		mTitleView = new TextView(getContext());
		mTitleView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitleView.setTextColor(0xff444444);
		mTitleView.setSingleLine();
		mTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mLTitleView.addView(mTitleView);

		mLTitleView.setOnClickListener(mAdvClickListener);
		setVisibility(GONE);
	}

	/************************************************
	 * 函数：更新视图
	 ***********************************************/
	@Override
	protected void updateView() {
		// With no bean or an empty title nothing changes, so the view stays GONE.
		if(mAdsBean != null && !TextUtils.isEmpty(mAdsBean.getTitle())) {
			mTitleView.setText(mAdsBean.getTitle());
			onAddOrCountUser();
			setVisibility(VISIBLE);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_VIEW, 3500);
		}
	}

	/************************************************
	 * 函数：显示
	 ***********************************************/
	public void onShowView() {
		// Within two hours of the last fetch nothing is requested and no cached reply is read, so
		// the bar is not refilled on this call.
		if(!isConfigureValid(ADV)) {
			getCurrentAdv(ADV, null);
		}
	}

	/************************************************
	 * 函数：设置文字左右边距（dip）
	 ***********************************************/
	public void setTextPaddingLeftRightDip(int left) {
		// The one argument sets both the left and the right padding; for example, 10 gives 10dip
		// on each side.
		mLTitleView.setPadding(dip2px(getContext(), left), 0, dip2px(getContext(), left), 0);
	}

}
