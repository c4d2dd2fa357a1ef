/*
 * A custom View that draws a bitmap the user drags up or down to refuse or accept, with an arrow
 * drawn on top. A press inside a band below the rest position starts a drag, and each move shifts
 * the bitmap and swaps its image. On release, a middle band starts a thread that eases the bitmap
 * back to rest every 50 ms. Above that band the refuse listener fires, and below it the accept
 * listener fires. Sizes are scaled from a 480 by 800 reference to device pixels read from
 * dataTrans. Touch handlers and the animation share state, so they are synchronized.
 */
package com.solvano.hunter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.solvano.R;
import com.solvano.hunter.utils.LogUtils;

public class MyView extends View implements Runnable,
		GestureDetector.OnGestureListener {

	private Bitmap mSlide, mArrow;
	/**
	 * Every y value here is the top edge of the slide bitmap, in view pixels.
	 */
	private int mSlideFirstWhere, moveSpeed, acceptWhere, refuseWhere,
			mSlideToTop, mSlideToBottom, controlAvailMin, controlAvailMax,
			pressDownWhere, movey;
	/**
	 * Reference screen size for the bitmap sizes below. A device size divided by it gives the
	 * scale factor.
	 */
	private int OrigWidthPixels = 480;
	private int OrigHeightPixels = 800;
	private int DeviceWidthPixels, DeviceHeightPixels;
	private int mSlidewidth = 480;// 原图的大小
	private int mSlideHight = 189;
	private int mArrowWidth = 30;
	private int mArrowHight = 86;
	private Thread thread = null;
	private boolean mSlideAutoMove, TouchDown = false, mArrowShow = true;

	// 接听和拒绝
	private OnRefuseListener mOnRefuseListener;
	/**
	 * The m listeners are the active ones and are cleared after an accept. The g copies keep the
	 * values set by the caller, so initMoveWhere can restore them.
	 */
	private OnAcceptListener mOnAcceptListener;
	private OnRefuseListener gOnRefuseListener;
	private OnAcceptListener gOnAcceptListener;

	private Paint mPaint;
	private int myViewHeightPixels;
	private GestureDetector detector;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LogUtils.printWithSystemOut("MyView");
		// These must be read before initVariable and addImageRes, since moveSpeed and all bitmap
		// scaling depend on them.
		DeviceWidthPixels = dataTrans.myWidthPixels;
		DeviceHeightPixels = dataTrans.myHeightPixels;
		initVariable();
		detector = new GestureDetector(this);
		mPaint = new Paint();
		addImageRes();
	}

	/**
	 * Returns the view to its start state: it restores the listeners cleared by answerPhone,
	 * resets positions and images, and redraws. postInvalidate queues the redraw and works from
	 * any thread.
	 */
	public void initMoveWhere() {
		mOnAcceptListener = gOnAcceptListener;
		mOnRefuseListener = gOnRefuseListener;
		Log.i("item_phoneComing", "初始化 mOnAcceptListener=" + mOnAcceptListener);
		Log.i("item_phoneComing", "初始化 mOnRefuseListener=" + mOnRefuseListener);
		mArrowShow = true;
		TouchDown = false;
		initVariable();
		addImageRes();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawImage(canvas, 0, movey);
	}

	// 线程执行，完成自移功能。
	public void run() {
		// controlSlideAutoMove interrupts this same thread once the bitmap is back at rest. That
		// sets the flag checked here and ends the loop.
		while (!Thread.interrupted()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			controlSlideAutoMove();
		}
	}

	// 触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			// Uses the y coordinate relative to the view, not the raw screen y. Only moves redraw
			// here; the other actions change state that is drawn later.
			ActionMoveFunc((int) event.getY());
			invalidate();
		} else if (action == MotionEvent.ACTION_DOWN) {
			ActionDownFun((int) event.getY());
		} else if (action == MotionEvent.ACTION_UP) {
			ActionUpFun();
		}

		// Every gesture callback below is a no-op. Returning true keeps the view receiving the
		// rest of each gesture.
		detector.onTouchEvent(event);
		return true;
	}

	/**
	 * Example with a view height of 600: the rest position is 300 and a press counts between 300
	 * and 500. Refuse applies at 150 or below, accept at 400 or above, and the bottom is 600. With
	 * a device height of 1600, moveSpeed is 10*1600/800.0, which is 20 px per tick.
	 */
	public void initVariable() {
		myViewHeightPixels = dataTrans.myViewHeightPixels;
		mSlideFirstWhere = (int) (myViewHeightPixels * 0.5);
		movey = mSlideFirstWhere;
		controlAvailMin = mSlideFirstWhere;
		controlAvailMax = (int) (mSlideFirstWhere + mSlideFirstWhere / 1.5);
		mSlideToTop = 0;
		mSlideToBottom = myViewHeightPixels;
		refuseWhere = (int) (mSlideFirstWhere * 0.5);
		acceptWhere = (int) (mSlideFirstWhere + mSlideFirstWhere / 3.0);
		mSlideAutoMove = false;
		moveSpeed = (int) (10 * (DeviceHeightPixels) / (OrigHeightPixels * 1.0));
	}

	/**
	 * Example on a 720 by 1280 device: the slide becomes 720 by 302 (189*1.6) and the arrow 45 by
	 * 137 (86*1.6, truncated).
	 */
	public void addImageRes() {
		mSlide = ((BitmapDrawable) getResources().getDrawable(R.drawable.lock))
				.getBitmap();
		mArrow = ((BitmapDrawable) getResources().getDrawable(R.drawable.arrow))
				.getBitmap();

		mSlide = Bitmap
				.createScaledBitmap(mSlide,
						(int) (DeviceWidthPixels / (OrigWidthPixels * 1.0) * mSlidewidth),
						(int) (DeviceHeightPixels / (OrigHeightPixels * 1.0) * mSlideHight),
						false);
		mArrow = Bitmap.createScaledBitmap(mArrow, 
				(int) (DeviceWidthPixels / (OrigWidthPixels * 1.0) * mArrowWidth),
				(int) (DeviceHeightPixels / (OrigHeightPixels * 1.0) * mArrowHight),
				false);
	}

	public void DrawImage(Canvas canvas, int x, int y) {
		canvas.drawBitmap(mSlide, x, y, mPaint);
		if (mArrowShow) {
			// Centres the scaled arrow horizontally and aligns its top with the slide. The slide
			// itself always starts at x 0.
			canvas.drawBitmap(mArrow,
					(int) ((DeviceWidthPixels - (DeviceWidthPixels / (1.0 * OrigWidthPixels))
							* mArrowWidth) / 2.0), y, mPaint);
		}
	}

	/**
	 * Steps movey toward the rest position and snaps once the gap left would be no larger than one
	 * step. Example with rest 300 and speed 20: 230 goes to 250, then 270, then 300. The next tick
	 * sees the rest position, stops the animation, restores the lock image and ends the thread.
	 */
	public synchronized void controlSlideAutoMove() {
		if (mSlideAutoMove) {
			if (movey < (mSlideFirstWhere)) {
				if ((mSlideFirstWhere) - (movey + moveSpeed) > moveSpeed) {
					movey += moveSpeed;
				} else
					movey = mSlideFirstWhere;
				postInvalidate();
			} else if (movey > (mSlideFirstWhere)) {
				if (movey - moveSpeed - mSlideFirstWhere > moveSpeed) {
					movey -= moveSpeed;
				} else
					movey = mSlideFirstWhere;
				postInvalidate();
			} else {
				mSlideAutoMove = false;
				mArrowShow = true;
				mSlide = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.lock)).getBitmap();
				mSlide = Bitmap
						.createScaledBitmap(
								mSlide,
								(int) (DeviceWidthPixels / (OrigWidthPixels * 1.0) * mSlidewidth),
								(int) (DeviceHeightPixels / (OrigHeightPixels * 1.0) * mSlideHight),
								false);
				postInvalidate();
				if (thread != null) {
					thread.interrupt();
					thread = null;
				}
			}
		}
	}

	/**
	 * movey is the rest position plus the finger's travel since the press, and it is clamped only
	 * at the top. Below the rest position it shows the accept image. Reaching the bottom accepts
	 * at once, without waiting for release. Above the rest position it shows the refuse image and
	 * hides the arrow.
	 */
	public synchronized void ActionMoveFunc(int WhereY) {
		if (TouchDown == true) {
			if ((mSlideFirstWhere + WhereY - pressDownWhere) >= mSlideToTop) {
				movey = mSlideFirstWhere + WhereY - pressDownWhere;
			} else {
				movey = mSlideToTop;
			}
			if (movey > (mSlideFirstWhere) && movey < mSlideToBottom) {
				mArrowShow = true;
				mSlide = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.accept)).getBitmap();
				mSlide = Bitmap
						.createScaledBitmap(
								mSlide,
								(int) (DeviceWidthPixels / (OrigWidthPixels * 1.0) * mSlidewidth),
								(int) (DeviceHeightPixels / (OrigHeightPixels * 1.0) * mSlideHight),
								false);
			} else if (movey >= mSlideToBottom) {
				answerPhone();
			} else if (movey < mSlideFirstWhere && movey > mSlideToTop) {
				mArrowShow = false;
				mSlide = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.refuse)).getBitmap();
				mSlide = Bitmap
						.createScaledBitmap(
								mSlide,
								(int) (DeviceWidthPixels / (OrigWidthPixels * 1.0) * mSlidewidth),
								(int) (DeviceHeightPixels / (OrigHeightPixels * 1.0) * mSlideHight),
								false);
			}
		}
	}

	/**
	 * Presses outside the band strictly between controlAvailMin and controlAvailMax are ignored,
	 * so no drag starts. A valid press stops any return animation in progress.
	 */
	public synchronized void ActionDownFun(int WhereY) {
		if (WhereY > controlAvailMin && WhereY < controlAvailMax) {
			pressDownWhere = WhereY;
			mArrowShow = true;
			mSlide = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.accept)).getBitmap();
			mSlide = Bitmap
					.createScaledBitmap(
							mSlide,
							(int) (DeviceWidthPixels / (OrigWidthPixels * 1.0) * mSlidewidth),
							(int) (DeviceHeightPixels / (OrigHeightPixels * 1.0) * mSlideHight),
							false);
			TouchDown = true;
			mSlideAutoMove = false;
		}
	}

	/**
	 * With the example numbers, a release strictly between 150 and 400 animates back; 150 itself
	 * refuses and 400 accepts. A new thread is started only when none is running. TouchDown is
	 * cleared in every case.
	 */
	public synchronized void ActionUpFun() {
		if (TouchDown == true) {
			if (refuseWhere < movey && movey < acceptWhere) {
				mSlideAutoMove = true;
				if (thread == null) {
					thread = new Thread(this);
					thread.start();
				}
			} else if (mSlideToTop <= movey && movey <= refuseWhere) {
				// 拒绝接听监听器
				firePhone();
			} else if (acceptWhere <= movey && movey <= mSlideToBottom) {
				// 接受监听器
				answerPhone();
			}
		}
		TouchDown = false;
	}

	/**
	 * Clearing both listeners stops a second accept, for example from a release after a drag past
	 * the bottom, until initMoveWhere or a setter restores them. firePhone does not clear them.
	 */
	private void answerPhone() {
		if (mOnAcceptListener != null) {
			mOnAcceptListener.onAccept();
			// 接听后消除回调函数，等待新的呼叫进来后重新设置
			mOnAcceptListener = null;
			mOnRefuseListener = null;
		}
	}

	private void firePhone() {
		if (mOnRefuseListener != null) {
			mOnRefuseListener.onRefuse();
		}
	}

	public interface OnAcceptListener {
		public void onAccept();
	}

	public interface OnRefuseListener {
		public void onRefuse();
	}

	/**
	 * Sets both the kept copy and the active listener, so it takes effect without calling
	 * initMoveWhere.
	 */
	public void setOnAcceptListener(OnAcceptListener l) {
		this.gOnAcceptListener = l;
		mOnAcceptListener = gOnAcceptListener;
	}

	public void setOnRefuseListener(OnRefuseListener l) {
		this.gOnRefuseListener = l;
		mOnRefuseListener = gOnRefuseListener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
