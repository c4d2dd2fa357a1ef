/*
 * Runs a flower animation as a singleton overlay. showEffect inflates a layout, prepares its
 * flowersView and adds it full screen to the given AbsoluteLayout, and update then starts a
 * main-thread tick that calls addRandomFlower and invalidates every 300 ms. unShowEffect removes
 * the view and sets isEnd, so the tick stops rescheduling after its next run. endEffect sets isEnd
 * and drops the shared instance but leaves the view in place.
 */
package com.solvano.specialEffect.performSan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;

import com.android.solvano.R;
import com.solvano.hunter.view.ViewFactory;

public class MEeffct3 {

	// flowersView
	private flowersView flowers = null;
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			MEeffct3.this.flowers.addRandomFlower();
			MEeffct3.this.flowers.invalidate();
			if (!isEnd) {
				sleep(300);
			}
		}

		public void sleep(long delayMillis) {
			// Dropping any pending tick first keeps a single chain of messages, so calling
			// showEffect while already showing does not double the rate.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	private AbsoluteLayout bgLayout;

	private LayoutInflater inflater;

	private View view;

	private static MEeffct3 instance;

	private boolean isShowFlag;
	
	private boolean isEnd;

	public static MEeffct3 getInstance() {
		if (instance == null) {
			instance = new MEeffct3();
			instance.isShowFlag = false;
		}
		return instance;
	}
	/**
	 * 花朵效果
	 * 
	 * @param context
	 * @param bgLayout
	 * @param decivewidth
	 * @param deciveHeight
	 */
	public void showEffect(Context context, AbsoluteLayout bgLayout,
			int decivewidth, int deciveHeight) {
		if (isShowFlag) {
			unShowEffect();
		}
		// Cleared again after unShowEffect set it, so the new tick chain keeps rescheduling.
		isEnd = false;
		isShowFlag = true;
		this.bgLayout = bgLayout;
		inflater = LayoutInflater.from(context);
		view = ViewFactory.getView(inflater, R.layout.bip_perform_san);
		flowers = (flowersView) view.findViewById(R.id.flower);
		flowers.LoadFlowerImage();
		flowers.SetView(deciveHeight, decivewidth);
		update();
		bgLayout.addView(view, new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
	}

	public void update() {
		// 线程刷新主界面显示
		flowers.addRandomFlower();
		mRedrawHandler.sleep(300);
	}

	public void unShowEffect() {
		if (view != null) {
			isShowFlag = false;
			bgLayout.removeView(view);
			isEnd = true;
		}
	}

	public boolean getShowFlag() {
		return isShowFlag;
	}

	public void endEffect() {
		instance = null;
		isEnd = true;
	}
}
