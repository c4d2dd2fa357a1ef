/*
 * Extends ScrollView so a single listener hears of every scroll change and where it landed, and so
 * an outside GestureDetector sees the raw touches. onScrollChanged first passes the offsets on,
 * then classifies the new position against the measured height of the cached child view.
 */
package com.solvano.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll (onAutoScroll), reaching the bottom (onBottom), the top
 * (onTop) or anything between (onScroll), and feeds its touches to a gesture detector.
 */
public class LazyScrollView extends ScrollView {
	/**
	 * Set only by getView; until that has been called, onBottom cannot fire.
	 */
	private View view;
	private GestureDetector gestureDetector;
	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getView() {
		view = getChildAt(0);
		return view;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// Its result is ignored, so the detector watches touches but never consumes them.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onAutoScroll(l, t, oldl, oldt);
		// Bottom is tested first. With a child 2000 high, a view 800 high and t=1200, 1200+800 ≥
		// 2000 gives onBottom. Content shorter than the view reports onBottom at t=0, not onTop.
		if (view != null && t + getHeight() >= view.getMeasuredHeight()) {
			onScrollListener.onBottom();
		} else if (t == 0) {
			onScrollListener.onTop();
		} else {
			onScrollListener.onScroll();
		}
	}
}
