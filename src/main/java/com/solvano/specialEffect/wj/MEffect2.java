/*
 * Singleton that shows the candle effect. showEffect replaces any view it is already showing,
 * creates an EffectView, sizes it so type 2 can place the candle relative to the screen, and adds
 * it full screen.
 */
package com.solvano.specialEffect.wj;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;

public class MEffect2 {

	private EffectView effectView;
	private AbsoluteLayout bgLayout;

	private static MEffect2 instance;

	private boolean isShowFlag;

	public static MEffect2 getInstance() {
		if (instance == null) {
			instance = new MEffect2();
			instance.isShowFlag = false;
		}
		return instance;
	}

	/**
	 * 烛光效果
	 * 
	 * @param context
	 * @param bgLayout
	 * @param decivewidth
	 * @param deciveHeight
	 */
	public void showEffect(Context context, AbsoluteLayout bgLayout,
			int decivewidth, int deciveHeight) {
		// Replacing the old view first stops its thread, so a repeated call leaves only the new
		// view refreshing from this instance.
		if (isShowFlag) {
			unShowEffect();
		}
		isShowFlag = true;
		effectView = new EffectView(context);
		this.bgLayout = bgLayout;
		effectView.InitDeviceSize(decivewidth, deciveHeight);
		effectView.SetType(2);
		bgLayout.addView(effectView, new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
	}

	public void unShowEffect() {
		if (effectView != null) {
			isShowFlag = false;
			bgLayout.removeView(effectView);
			effectView.EndRefThread();
		}
	}

	public boolean getShowFlag() {
		return isShowFlag;
	}

	/**
	 * Unlike unShowEffect, this does not remove the view from bgLayout; it stops the thread and
	 * forgets the instance.
	 */
	public void endEffect() {
		if (effectView != null) {
			effectView.EndRefThread();
			effectView = null;
		}
		instance = null;
	}
}
