/*
 * Abstract title bar that inflates a header layout into itself. It has setters for a left and a
 * right image, text and button, plus a center logo and an app-name area. Taps on the left widgets,
 * the right widgets and the center area become a TPos value for one OnHeadTitleListener, and left
 * taps also reach an optional back listener. onInitView must run before any setter, because the
 * setters use the views it looks up. Subclasses implement onShowSubStyle, which showTitleStyle
 * calls after applying left or centered alignment.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.ui.listener.SimpleClickListener;

public abstract class HeadBaseTitleView extends BaseResLinearLayout {

	// 按钮位置定义
	public static enum  TPos { LEFT, MIDDLE, RIGHT }

	// 样式定义
	public static final int TITLE_STYLE_LEFT    = 0;
	/**
	 * showTitleStyle treats any value other than TITLE_STYLE_LEFT as TITLE_STYLE_MIDDLE.
	 */
	public static final int TITLE_STYLE_MIDDLE  = 1;

	protected View mView                 = null;
	private LinearLayout mLAppTitleView  = null;
	private View         mLMainLeftView  = null;
	private View         mLMainRightView = null;
	private ImageView    mMainLeftView   = null;
	private ImageView    mMainRightView  = null;
	private TextView     mTextLeftView   = null;
	private TextView     mTextRightView  = null;
	private Button       mBtnLeftView    = null;
	private Button       mBtnRightView   = null;
	private ImageView    mLogoView       = null;
	private LinearLayout mAppLayout      = null;

	private OnHeadTitleListener mListener = null;
	private SimpleClickListener mBackListener = null;
	/**
	 * Starts as TITLE_STYLE_LEFT, but no gravity is applied until showTitleStyle runs.
	 */
	protected int               mStyle     = TITLE_STYLE_LEFT;

	// 定义一个接口
	public static interface OnHeadTitleListener {
		void onClick(TPos tpos);
	}

	/**
	 * Shared by the logo and the app-name layout; both report MIDDLE.
	 */
	protected View.OnClickListener mTitleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mListener != null) {
				mListener.onClick(TPos.MIDDLE);
			}
		}
	};

	/**
	 * Reports LEFT and then calls the back listener. Both fire on one tap only if the back
	 * listener was set after the title listener, because setting the title listener clears it.
	 */
	private View.OnClickListener mLeftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClick(TPos.LEFT);
			}
			if(mBackListener != null) {
				mBackListener.onClick();
			}
		}
	};

	private View.OnClickListener mRightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClick(TPos.RIGHT);
			}
		}
	};

	public HeadBaseTitleView(Context context) {
		super(context);
	}

	public HeadBaseTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadBaseTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onInitView() {
		// Inflated with a null parent, so the XML root's layout attributes are ignored. The params
		// below make it full width and wrap its height.
		mView = LayoutInflater.from(this.getContext()).inflate(this.getResLayout("view_header_title"), null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(mView, params);

		// Looked up by resource name in the inflated header. The setters and listeners below rely
		// on each of these views existing.
		mLAppTitleView  = (LinearLayout) getRView(mView, "ll_app_title");
		mLMainLeftView  = getRView(mView, "main_left");
		mLMainRightView = getRView(mView, "main_right");
		mMainLeftView   = (ImageView) getRView(mView, "main_left_imgbtn");
		mMainRightView  = (ImageView) getRView(mView, "main_right_imgbtn");
		mTextLeftView   = (TextView) getRView(mView, "main_left_text");
		mTextRightView  = (TextView) getRView(mView, "main_right_text");
		mBtnLeftView    = (Button) getRView(mView, "main_left_btn");
		mBtnRightView   = (Button) getRView(mView, "main_right_btn");
		mLogoView       = (ImageView) getRView(mView, "main_center_logo");
		mAppLayout      = (LinearLayout) getRView(mView, "ll_app_name_all");

		// Side images and buttons start hidden. The text views and logo keep the visibility set in
		// the layout.
		this.setLeftImage(null, View.GONE);
		this.setRightImage(null, View.GONE);
		this.setLeftButton(null, null, View.GONE);
		this.setRightButton(null, null, View.GONE);

		mLogoView.setOnClickListener(mTitleListener);
		mAppLayout.setOnClickListener(mTitleListener);
		// Each side's container, image and button share one listener, so callers get one LEFT or
		// RIGHT event whichever of them is tapped.
		mLMainLeftView.setOnClickListener(mLeftListener);
		mMainLeftView.setOnClickListener(mLeftListener);
		mBtnLeftView.setOnClickListener(mLeftListener);
		mLMainRightView.setOnClickListener(mRightListener);
		mMainRightView.setOnClickListener(mRightListener);
		mBtnRightView.setOnClickListener(mRightListener);
	}

	/**
	 * Replacing the title listener also clears the back listener, so set the back listener
	 * afterwards if both are needed.
	 */
	public void setListener(OnHeadTitleListener listener) {
		mListener = listener;
		mBackListener = null;
	}

	// 监听左侧图片
	public void setListener(SimpleClickListener listener) {
		mBackListener = listener;
	}

	public void setLogo(int drawableId, int visible) {
		setLogo(this.getContext().getResources().getDrawable(drawableId), visible);
	}

	/**
	 * A null drawable keeps the current image and changes only the visibility. The other setters
	 * follow the same pattern.
	 */
	public void setLogo(Drawable drawable, int visible) {
		if (drawable != null) {
			mLogoView.setImageDrawable(drawable);
		}
		mLogoView.setVisibility(visible);
	}

	/**
	 * Unlike setRightText, empty or null text clears the label instead of keeping the old one.
	 */
	public void setLeftText(String title, int visible) {
		if (!TextUtils.isEmpty(title)) {
			mTextLeftView.setText(title);
		} else {
			mTextLeftView.setText("");
		}
		mTextLeftView.setVisibility(visible);
	}

	/**
	 * Ids of zero or below are skipped, so passing 0 changes only the visibility.
	 */
	public void setLeftImage(int drawable, int visible) {
		if (drawable > 0) {
			mMainLeftView.setImageResource(drawable);
		}
		mMainLeftView.setVisibility(visible);
	}

	public void setLeftImage(Drawable drawable, int visible) {
		if (drawable != null) {
			mMainLeftView.setImageDrawable(drawable);
		}
		mMainLeftView.setVisibility(visible);
	}

	/**
	 * The drawable becomes the button background, not an icon. Empty text keeps the current label.
	 */
	public void setLeftButton(int drawable, String msg, int visible) {
		if (drawable > 0) {
			mBtnLeftView.setBackgroundResource(drawable);
		}
		if (!TextUtils.isEmpty(msg)) {
			mBtnLeftView.setText(msg);
		}
		mBtnLeftView.setVisibility(visible);
	}

	public void setLeftButton(Drawable drawable, String msg, int visible) {
		if (drawable != null) {
			mBtnLeftView.setBackgroundDrawable(drawable);
		}
		if (!TextUtils.isEmpty(msg)) {
			mBtnLeftView.setText(msg);
		}
		mBtnLeftView.setVisibility(visible);
	}

	/**
	 * Empty or null text leaves the previous label in place.
	 */
	public void setRightText(String title, int visible) {
		if (!TextUtils.isEmpty(title)) {
			mTextRightView.setText(title);
		}
		mTextRightView.setVisibility(visible);
	}

	public void setRightImage(int drawable, int visible) {
		if (drawable > 0) {
			mMainRightView.setImageResource(drawable);
		}
		mMainRightView.setVisibility(visible);
	}

	public void setRightImage(Drawable drawable, int visible) {
		if (drawable != null) {
			mMainRightView.setImageDrawable(drawable);
		}
		mMainRightView.setVisibility(visible);
	}

	public void setRightButton(int drawable, String title, int visible) {
		if (drawable > 0) {
			mBtnRightView.setBackgroundResource(drawable);
		}
		if (!TextUtils.isEmpty(title)) {
			mBtnRightView.setText(title);
		}
		mBtnRightView.setVisibility(visible);
	}

	public void setRightButton(Drawable drawable, String title, int visible) {
		if (drawable != null) {
			mBtnRightView.setBackgroundDrawable(drawable);
		}
		if (!TextUtils.isEmpty(title)) {
			mBtnRightView.setText(title);
		}
		mBtnRightView.setVisibility(visible);
	}

	// 是否居左显示
	public void showTitleStyle(int style) {
		mStyle = style;
		// Example: style 1 or 5 centers the title and hides the logo, while style 0 aligns it left
		// and shows the logo.
		switch (mStyle) {
		case TITLE_STYLE_LEFT:
			mLAppTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mLogoView.setVisibility(View.VISIBLE);
			mAppLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		default:
		case TITLE_STYLE_MIDDLE:
			mLAppTitleView.setGravity(Gravity.CENTER);
			mLogoView.setVisibility(View.GONE);
			mAppLayout.setGravity(Gravity.CENTER);
			break;
		}
		// Runs after the base alignment, so subclasses can adjust their own views for the chosen
		// style.
		this.onShowSubStyle(mStyle);
	}

	protected abstract void onShowSubStyle(int style);

	/**
	 * The view must already have layout params. Because the copy goes through the
	 * ViewGroup.LayoutParams constructor, only width and height carry over, so margins and weight
	 * are reset. The gravity takes effect only inside a LinearLayout.
	 */
	protected void setParam(View v, int gravity) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(v.getLayoutParams());
		params.gravity = gravity;
		v.setLayoutParams(params);
	}
}
