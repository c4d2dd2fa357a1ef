/*
 * Inflates the slide layout into this frame and handles the whole gesture itself. The down point
 * picks one tab, moves drag that tab along one direction only, and up or cancel snaps it back.
 * Only a release past half the width calls the listener. Side, tab, offset and downX carry the
 * state of one gesture from the down event to the up event.
 */
package com.solvano.hunter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.solvano.R;
import com.solvano.hunter.utils.OnDialogClickListener;

/**
 * Left-right slide control: the left tab dragged right past half the width answers (doThing(99999, 1)),
 * the right tab dragged left past half the width declines (doThing(99999, 2)).
 */
public class InCallTouchUi extends FrameLayout {
	private OnDialogClickListener listener;
	private View tab;
	private int side, offset;
	private float downX;

	public InCallTouchUi(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.incall_touch_ui, this);
	}

	public void setOnDialogClickListener(OnDialogClickListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewGroup bar = (ViewGroup) findViewById(R.id.incomingCallWidget);
		float dx = event.getX() - downX;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// The half of the view that is touched picks the tab, as child side-1 of
			// incomingCallWidget: with width 480, a touch at x 100 gives side 1, child 0.
			side = downX < getWidth() / 2 ? 1 : 2;
			tab = bar.getChildAt(side - 1);
			offset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// offsetLeftAndRight moves the tab relative to where it is, so only the change from
			// the last offset is applied; a left tab pulled 30 px left stays at 0.
			int o = (int) (side == 1 ? Math.max(0, dx) : Math.min(0, dx));
			tab.offsetLeftAndRight(o - offset);
			offset = o;
			break;
		case MotionEvent.ACTION_UP:
			tab.offsetLeftAndRight(-offset);
			offset = 0;
			// With width 480, a left tab dragged 250 px gives 250 > 240 and calls doThing(99999,
			// 1, null); a drag of 200 px only snaps back.
			if ((side == 1 ? dx : -dx) > getWidth() / 2 && listener != null) {
				listener.doThing(99999, side, null);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tab.offsetLeftAndRight(-offset);
			offset = 0;
			break;
		}
		// Returning true for ACTION_DOWN is what makes the view receive the later move and up
		// events of the same gesture.
		return true;
	}
}
