package com.mellenia.android.pulltorefresh.library;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pulling up at the end of a list asks for the next page, and only again after the refresh is complete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

	private final int[] mCalls = new int[2];

	@Test
	public void pullUpRefreshesOnceUntilComplete() {
		PullToRefreshListView view = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
		view.setMode(PullToRefreshBase.Mode.BOTH);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCalls[0]++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCalls[1]++;
			}
		});
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);

		pullUp(view);
		assertEquals(1, mCalls[1]);
		pullUp(view);
		assertEquals(1, mCalls[1]);

		view.onRefreshComplete();
		pullUp(view);
		assertEquals(2, mCalls[1]);
		assertEquals(0, mCalls[0]);
	}

	private static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 600, 500, 300, 100 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(t, t + i * 10, action, 240, ys[i], 0);
			view.dispatchTouchEvent(ev);
			ev.recycle();
		}
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 100, 0);
		view.dispatchTouchEvent(up);
		up.recycle();
	}
}
