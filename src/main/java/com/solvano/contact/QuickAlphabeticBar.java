package com.solvano.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.solvano.R;

import java.util.HashMap;

/**
 * The A-Z strip beside a contact list. Touching or dragging picks the letter at that height, shows
 * it in the fast_position overlay and jumps the list to the first contact of that letter.
 */
public class QuickAlphabeticBar extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private TextView mDialogText;
	private ListView mList;
	private int mHight;
	private HashMap<String, Integer> alphaIndexer;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void init(Activity ctx) {
		mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
		mDialogText.setVisibility(View.INVISIBLE);
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setHight(int mHight) {
		this.mHight = mHight;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			setBackgroundResource(R.drawable.a_z_click);
			// The height given may be 0 when the list loaded before the first layout.
			int idx = (int) (event.getY() / (mHight > 0 ? mHight : getHeight()) * LETTERS.length());
			// Nothing to jump to before init (list not loaded yet) or off the ends of the strip.
			if (mList != null && idx >= 0 && idx < LETTERS.length()) {
				String key = LETTERS.substring(idx, idx + 1);
				mDialogText.setText(key);
				mDialogText.setVisibility(View.VISIBLE);
				if (alphaIndexer != null && alphaIndexer.containsKey(key)) {
					mList.setSelection(alphaIndexer.get(key));
				}
			}
		} else {
			setBackgroundResource(R.drawable.a_z);
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The letters are drawn here so the strip reads A-Z over any background.
		float h = (float) getHeight() / LETTERS.length();
		paint.setTextSize(h * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * (i + 0.8f), paint);
		}
	}
}
