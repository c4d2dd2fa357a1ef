package com.solvano.maketheme.bighead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the photo fitted and centred in a screen-sized area; CreatNewPhoto composes the same
 * picture with the frame drawn through TouchIconView's matrix.
 */
public class MTView extends View {

	private Bitmap bitmap;
	private int widthScreen = 480;
	private int heightScreen = 800;

	public MTView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bmp) {
		bitmap = bmp;
		invalidate();
	}

	public void initScreenInfo(int width, int height) {
		widthScreen = width;
		heightScreen = height;
	}

	private Matrix photoMatrix() {
		float scale = Math.min((float) widthScreen / bitmap.getWidth(), (float) heightScreen / bitmap.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((widthScreen - bitmap.getWidth() * scale) / 2, (heightScreen - bitmap.getHeight() * scale) / 2);
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, photoMatrix(), null);
		}
	}

	/**
	 * Returns a screen-sized picture of the photo with the frame over it, or null when there is no
	 * photo or frame or no memory for it.
	 */
	public Bitmap CreatNewPhoto(Bitmap frame, Matrix frameMatrix) {
		if (bitmap == null || bitmap.isRecycled() || frame == null) {
			return null;
		}
		try {
			Bitmap result = Bitmap.createBitmap(widthScreen, heightScreen, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(bitmap, photoMatrix(), null);
			canvas.drawBitmap(frame, frameMatrix, null);
			return result;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
