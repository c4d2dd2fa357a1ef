package com.solvano.theme.previewAndEdit;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Shows and hides panels with an animation. The visibility is set at once (In: VISIBLE, Out:
 * INVISIBLE); the parent keeps drawing the panel while its animation runs.
 */
public class MyAnimation {

	/** Fades the panel in. */
	public static void startAnimationsIn_four(RelativeLayout layout, int durationMillis) {
		start(layout, new AlphaAnimation(0, 1), durationMillis, 0, true);
	}

	public static void startAnimationsOut_four(RelativeLayout layout, int durationMillis) {
		start(layout, new AlphaAnimation(1, 0), durationMillis, 0, false);
	}

	/** Slides the panel down from above its place. */
	public static void startAnimationsIn_three(RelativeLayout layout, int durationMillis) {
		start(layout, slide(0, 0, -1, 0), durationMillis, 0, true);
	}

	public static void startAnimationsOut_three(RelativeLayout layout, int durationMillis) {
		start(layout, slide(0, 0, 0, -1), durationMillis, 0, false);
	}

	public static void AnimationsRightIn(RelativeLayout layout, int durationMillis, int startOffset) {
		start(layout, slide(1, 0, 0, 0), durationMillis, startOffset, true);
	}

	public static void AnimationsRightOut(RelativeLayout layout, int durationMillis, int startOffset) {
		start(layout, slide(0, 1, 0, 0), durationMillis, startOffset, false);
	}

	public static void AnimationsLeftIn(RelativeLayout layout, int durationMillis, int startOffset) {
		start(layout, slide(-1, 0, 0, 0), durationMillis, startOffset, true);
	}

	public static void AnimationsLeftOut(RelativeLayout layout, int durationMillis, int startOffset) {
		start(layout, slide(0, -1, 0, 0), durationMillis, startOffset, false);
	}

	private static Animation slide(float fromX, float toX, float fromY, float toY) {
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
	}

	private static void start(View view, Animation animation, int durationMillis, int startOffset,
			boolean in) {
		animation.setDuration(durationMillis);
		animation.setStartOffset(startOffset);
		// A delayed animation follows the one still running (e.g. In then Out 2 s later).
		Animation running = view.getAnimation();
		if (startOffset > 0 && running != null && !running.hasEnded()) {
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(running);
			set.addAnimation(animation);
			animation = set;
		}
		view.setVisibility(in ? View.VISIBLE : View.INVISIBLE);
		view.startAnimation(animation);
	}
}
