/*
 * Shows a small advert image in the bottom-right corner with a dismiss icon over its top-right
 * corner. onShowView checks the application's server info and requests the "rb_corner_pop" slot
 * only when adverts are allowed and the last fetch is over two hours old. After the base HTTP
 * callback runs updateView, the base image loader makes this whole view visible once the bitmap is
 * ready. Tapping the image opens the advert, while the icon only hides the view.
 */
package com.mellenia.android.ui.view.adv;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.base.BaseApplication;

/**********************************************************
 * 广告右边--角落弹出
 *********************************************************/
public class AdvRbPopView extends BaseAdvView {

	private static final String ADV = "rb_corner_pop";
	/**
	 * This id is used only for the RelativeLayout rules that anchor the title strip to the image.
	 */
	private static final int RED_ID_ADV = 1000;

	private ImageView mAdvView = null;
	private LinearLayout mLTitleView = null;
	private TextView mTitleView = null;
	private ImageView mCloseView = null;


	/************************************************
	 * 构造函数
	 ***********************************************/
	public AdvRbPopView(Context context) {
		super(context);
		initView();
	}
	public AdvRbPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public AdvRbPopView(Context context, AttributeSet attrs, int defStyle) {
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
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pins the inner RelativeLayout to the bottom-right of this LinearLayout.
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		RelativeLayout layout = new RelativeLayout(getContext());
		addView(layout, params);

		RelativeLayout.LayoutParams rParams;
		rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		// The image sits 5dip in from the top and right, so the 18dip icon placed at the very
		// corner overlaps only the image's top-right edge.
		rParams.setMargins(0, dip2px(getContext(), 5), dip2px(getContext(), 5), 0);
		mAdvView = new ImageView(getContext());
		mAdvView.setMaxWidth(dip2px(getContext(), 40));
		mAdvView.setMaxHeight(dip2px(getContext(), 60));
		layout.addView(mAdvView, rParams);
		mAdvView.setId(RED_ID_ADV);

		rParams = new RelativeLayout.LayoutParams(
				dip2px(getContext(), 18),
				dip2px(getContext(), 18));
		rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		mCloseView = new ImageView(getContext());
		mCloseView.setBackgroundResource(getResDraw("ic_delete"));
		layout.addView(mCloseView, rParams);

		rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_LEFT, mAdvView.getId());
		rParams.addRule(RelativeLayout.ALIGN_BOTTOM, mAdvView.getId());
		mLTitleView = new LinearLayout(getContext());
		mLTitleView.setPadding(dip2px(getContext(), 2), 0, dip2px(getContext(), 2), 0);
		mLTitleView.setBackgroundColor(0x10000000);
		layout.addView(mLTitleView, rParams);

		mTitleView = new TextView(getContext());
		mTitleView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitleView.setTextColor(0xff444444);
		mTitleView.setSingleLine();
		mTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mLTitleView.addView(mTitleView);

		// The icon only hides the whole view; it reports nothing to the server.
		mCloseView.setOnClickListener(mCloseClickListener);
		mLTitleView.setVisibility(GONE);
		// The view stays GONE until the base loader shows a loaded image.
		setVisibility(GONE);
	}

	/************************************************
	 * 函数：更新视图
	 ***********************************************/
	@Override
	protected void updateView() {
		if(mAdsBean != null && !TextUtils.isEmpty(mAdsBean.getImageUrl())) {
			// The title text is filled here, but the strip's visibility is left as initView set
			// it.
			if(!TextUtils.isEmpty(mAdsBean.getTitle())) {
				mTitleView.setText(mAdsBean.getTitle());
			}
			onRefreshAdvImage(mAdvView);
		}
	}

	/************************************************
	 * 函数：显示
	 ***********************************************/
	public void onShowView() {
		ServerInfoBean bean = BaseApplication.getApplication().getServerInfo();
		// Without server info, or with adverts switched off there, nothing is requested and the
		// view stays hidden.
		if(bean == null || !bean.isShowAdv()) {
			return;
		}

		// Inside the two-hour window no request is made, so the view is not shown on this call.
		if(!isConfigureValid(ADV)) {
			getCurrentAdv(ADV, null);
		}

	}

}
