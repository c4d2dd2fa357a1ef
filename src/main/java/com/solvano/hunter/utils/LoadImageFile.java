package com.solvano.hunter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class LoadImageFile {

	/** Number of long pictures on the current waterfall page; reset per page. */
	public static int longpiccount = 0;

	/**
	 * Decodes the image at a power-of-two sample size that still covers the screen, or returns
	 * null when it cannot be decoded.
	 */
	public static Bitmap loadimage_EX(String path, DisplayMetrics metric) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int w = Math.max(1, metric.widthPixels);
		int h = Math.max(1, metric.heightPixels);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}
}
