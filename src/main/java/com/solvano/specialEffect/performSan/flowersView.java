/*
 * Keeps a list of falling flowers. Each addRandomFlower call moves every flower down by its speed,
 * drops those past the bottom, and adds one at the top. onDraw draws the list with the snow
 * bitmap, so LoadFlowerImage and SetView must be called first, and the caller has to trigger
 * redraws.
 */
package com.solvano.specialEffect.performSan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.android.solvano.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 花朵效果的画面：每次刷新时已有花朵下落一步，并在顶部随机位置加一朵
 */
public class flowersView extends View {

	private Bitmap flower = null;
	private int height;
	private int width;
	// {x, y, 下落速度}
	private List<int[]> flowers = new ArrayList<int[]>();
	private Random random = new Random();

	public flowersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void LoadFlowerImage() {
		flower = BitmapFactory.decodeResource(getResources(), R.drawable.snow);
	}

	/**
	 * Takes height first and width second.
	 */
	public void SetView(int height, int width) {
		this.height = height;
		this.width = width;
	}

	public void addRandomFlower() {
		for (Iterator<int[]> it = flowers.iterator(); it.hasNext();) {
			int[] f = it.next();
			f[1] += f[2];
			// With height 900 the speed is 30 plus 0..30, so a flower falls 30 to 60 px per step
			// and is removed once y passes 900.
			if (f[1] > height) {
				it.remove();
			}
		}
		// Math.max keeps nextInt valid while width is still 0.
		flowers.add(new int[] { random.nextInt(Math.max(width, 1)), 0,
				height / 30 + random.nextInt(height / 30 + 1) });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until LoadFlowerImage has run.
		if (flower == null) {
			return;
		}
		for (int[] f : flowers) {
			canvas.drawBitmap(flower, f[0], f[1], null);
		}
	}
}
