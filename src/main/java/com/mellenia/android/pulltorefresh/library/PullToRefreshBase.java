package com.mellenia.android.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Container that holds a refreshable view (ListView, GridView ...) and lets the user pull it down at its top
 * or up at its bottom, depending on the {@link Mode}, to ask the {@link OnRefreshListener2} for a refresh.
 * While refreshing, a small progress indicator shows above (pull down) or below (pull up) the view until
 * {@link #onRefreshComplete()} is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The pulled distance is divided by this, so the view moves slower than the finger */
	static final float FRICTION = 2.0f;

	/** Pulled distance (dp, after friction) needed to start a refresh when released */
	static final int PULL_THRESHOLD_DP = 48;

	/**
	 * The directions in which the view may be pulled.
	 */
	public static enum Mode {

		/** No pulling, the view acts like the plain refreshable view */
		DISABLED,

		/** Pull down at the top of the view: {@link OnRefreshListener2#onPullDownToRefresh} */
		PULL_FROM_START,

		/** Pull up at the bottom of the view: {@link OnRefreshListener2#onPullUpToRefresh} */
		PULL_FROM_END,

		/** Both directions */
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Listener told when the view has been pulled down (at its top) or up (at its bottom) and released.
	 */
	public static interface OnRefreshListener2<V extends View> {

		/**
		 * Called when the user has pulled down at the top and released
		 *
		 * @param refreshView the view which was pulled
		 */
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * Called when the user has pulled up at the bottom and released
		 *
		 * @param refreshView the view which was pulled
		 */
		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	private final int			mTouchSlop;
	private final int			mPullThreshold;

	private final T				mRefreshableView;
	private final View			mHeaderLayout;
	private final View			mFooterLayout;

	private Mode				mMode			= Mode.PULL_FROM_START;
	private Mode				mCurrentMode	= null;
	private boolean				mRefreshing		= false;
	private boolean				mIsBeingDragged	= false;
	private float				mInitialMotionY;
	private float				mLastMotionY;

	private OnRefreshListener2<T>	mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int)(PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

		mHeaderLayout = createLoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mFooterLayout = createLoadingLayout(context);

		addView(mHeaderLayout, createLoadingLayoutParams());
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, createLoadingLayoutParams());
	}

	/**
	 * Creates the view which is wrapped by this container (the attributes of the XML element are passed on)
	 *
	 * @param context the context
	 * @param attrs the attributes from the layout, may be null
	 * @return the refreshable view
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Get the wrapped refreshable view, to set adapters, listeners and so on
	 *
	 * @return the refreshable view
	 */
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Set the directions in which the view may be pulled
	 *
	 * @param mode the new mode
	 */
	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Set the listener told when the view has been pulled down or up
	 *
	 * @param listener the listener
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * Mark the current refresh as complete: hides the progress indicator and lets the view be pulled again
	 */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mCurrentMode = null;
			mHeaderLayout.setVisibility(View.GONE);
			mFooterLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			mIsBeingDragged = false;
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkDragStart(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkDragStart(event.getY());
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				scrollTo(0, getPullScroll());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				boolean release = event.getAction() == MotionEvent.ACTION_UP
						&& Math.abs(getPullScroll()) >= mPullThreshold;
				scrollTo(0, 0);
				if (release) {
					startRefreshing();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Starts a drag when the finger has moved further than the touch slop in a direction the mode permits
	 * and the refreshable view can not scroll further that way
	 */
	private void checkDragStart(float y) {
		float diff = y - mLastMotionY;
		if (Math.abs(diff) > mTouchSlop) {
			if (diff > 0 && mMode.permitsPullFromStart() && !mRefreshableView.canScrollVertically(-1)) {
				mCurrentMode = Mode.PULL_FROM_START;
				mIsBeingDragged = true;
			} else if (diff < 0 && mMode.permitsPullFromEnd() && !mRefreshableView.canScrollVertically(1)) {
				mCurrentMode = Mode.PULL_FROM_END;
				mIsBeingDragged = true;
			}
			mLastMotionY = y;
		}
	}

	/** Scroll of this container for the current pull: negative when pulled down, positive when pulled up */
	private int getPullScroll() {
		if (mCurrentMode == Mode.PULL_FROM_START) {
			return Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		return Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
	}

	private void startRefreshing() {
		mRefreshing = true;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			mHeaderLayout.setVisibility(View.VISIBLE);
			if (mOnRefreshListener2 != null) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		} else {
			mFooterLayout.setVisibility(View.VISIBLE);
			if (mOnRefreshListener2 != null) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private static View createLoadingLayout(Context context) {
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setIndeterminate(true);
		int padding = (int)(8 * context.getResources().getDisplayMetrics().density);
		progress.setPadding(0, padding, 0, padding);
		progress.setVisibility(View.GONE);
		return progress;
	}

	private static LinearLayout.LayoutParams createLoadingLayoutParams() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		return lp;
	}
}
