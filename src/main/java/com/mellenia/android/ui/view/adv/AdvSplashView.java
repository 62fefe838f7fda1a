/*
 * Fills the splash screen with an advert image and an optional title in the bottom-left corner,
 * and falls back to a bundled drawable when no advert is available. onShowView picks the source.
 * When online and the last fetch is over two hours old, it makes a fresh server request; when
 * online and the fetch is newer, it reads the cached reply file; when offline, it uses nothing.
 * Each path ends in updateView. onStartAnimation then runs the loaded animation on the image and
 * reports its end through AnimListener.
 */
package com.mellenia.android.ui.view.adv;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.FileUtils;
import com.android.common.MobileUtils;
import com.mellenia.android.api.parse.AdvParseAPI;
import com.mellenia.android.http.util.Md5Util;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;

/**********************************************************
 * 广告弹出框--启动图（图片+文字]
 *********************************************************/
public class AdvSplashView extends BaseAdvView {

	private static final String ADV = "splash";

	private ImageView mAdvView = null;
	private LinearLayout mLTitleView = null;
	private TextView mTitleView = null;

	private AnimListener mListener = null;
	/**
	 * Read at the end of onShowView to decide whether the title text is shown.
	 */
	private boolean mShowTilte = true;


	/************************************************
	 * 构造函数
	 ***********************************************/
	public AdvSplashView(Context context) {
		super(context);
		initView();
	}
	public AdvSplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public AdvSplashView(Context context, AttributeSet attrs, int defStyle) {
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
				LinearLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout layout = new RelativeLayout(getContext());
		addView(layout, params);

		RelativeLayout.LayoutParams rParams;
		rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		rParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		mAdvView = new ImageView(getContext());
		layout.addView(mAdvView, rParams);

		rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		mLTitleView = new LinearLayout(getContext());
		mLTitleView.setPadding(dip2px(getContext(), 4), 0, dip2px(getContext(), 4), 0);
		mLTitleView.setBackgroundColor(0x10000000);
		mLTitleView.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mLTitleView, rParams);

		mTitleView = new TextView(getContext());
		mTitleView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitleView.setTextColor(0xff444444);
		mTitleView.setSingleLine();
		mTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mLTitleView.addView(mTitleView);

		Animation an = AnimationUtils.loadAnimation(getContext(), getResAnim("anim_splash"));
		an.setFillEnabled(true);
		// Fill-after keeps the image in the animation's end state instead of snapping back when
		// the animation finishes.
		an.setFillAfter(true);
		an.setAnimationListener(mAnimListener);
		// A non-null mAnimation also tells the base click handler not to hide this view after a
		// tap.
		mAnimation = an;

		// INVISIBLE rather than GONE keeps the image's space in the layout. It becomes visible
		// through the base loader or through the fallback branch of updateView.
		mAdvView.setVisibility(INVISIBLE);
	}

	/************************************************
	 * 函数：更新视图
	 ***********************************************/
	@Override
	protected void updateView() {
		if(mAdsBean != null && !TextUtils.isEmpty(mAdsBean.getImageUrl())) {
			if(!TextUtils.isEmpty(mAdsBean.getTitle())) {
				mTitleView.setText(mAdsBean.getTitle());
				mLTitleView.setVisibility(View.VISIBLE);
			}
			onRefreshAdvImage(mAdvView);
		} else {
			mAdvView.setVisibility(VISIBLE);
			mAdvView.setImageDrawable(getRDraw("guide_contact_group"));
		}
	}

	/************************************************
	 * 函数：显示
	 ***********************************************/
	public void onShowView() {
		if(MobileUtils.isNetworkAvailable(getContext())) {
			// This path matches the one the base HTTP callback writes the raw reply to, so the
			// file read below is the last reply stored for this slot.
			String url = "/api/Adv/GetCurrentAdv/" + ADV;
			String path = StorageManager.joinPath(StorageManager.getInstance().getAdvPath(false),
					Md5Util.md5CodeCommon(url));
			File file = new File(path);

			if(!isConfigureValid(ADV)) {
				// If the slot is stale or was never fetched, the base callback calls updateView
				// when the reply arrives or when the request fails.
				getCurrentAdv(ADV, null);
			} else {
				// 如果缓存有, 那么采用缓存的
				if(file.isFile()) {
					// A stored reply whose bean has no image URL leads updateView to the bundled
					// drawable.
					mAdsBean = AdvParseAPI.getCurrentAdv(FileUtils.readFile(path));
					updateView();
				} else {
					updateView();
				}
			}
		} else {
			updateView();
		}

		// Only the text view is toggled; the strip behind it keeps whatever visibility updateView
		// gave it.
		mTitleView.setVisibility(mShowTilte ? View.VISIBLE : View.GONE);
	}

	/************************************************
	 * 函数：启动动画
	 ***********************************************/
	public void onStartAnimation(AnimListener l) {
		mListener = l;
		// The listener is stored before the animation starts so onAnimationEnd can reach it; a
		// later call replaces it.
		mAdvView.startAnimation(mAnimation);
	}

	/************************************************
	 * 函数：动画监听器
	 ***********************************************/
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// A null listener passed to onStartAnimation is allowed; the end of the animation is
			// then ignored.
			if(mListener != null) {
				mListener.onEnd();
			}
		}

	};

	public interface AnimListener {
		void onEnd();
	}

}
