/*
 * Static helpers that decode bitmaps from files, convert between Bitmap and BitmapDrawable, write
 * bitmaps to disk as PNG or JPEG, scale and rotate them, and free their memory with recycle. The
 * methods share no state. matrixBitmap relies on recycleBmp so that the rotated copy replaces its
 * source.
 */
package com.solvano.hunter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BmpUtils {


	/**
	 * 获取Bitmap实例
	 * @param path
	 * @return
	 */
	public static final Bitmap getBmp(String path) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution; any decode failure leaves the result
			// null.
			opt.inSampleSize = 1;
			bitmap = BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError oe) {
			// An out-of-memory error is caught, a collection is requested and null is returned
			// instead of the error propagating.
			System.gc();
			oe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {

		Drawable drawable = null;

		if (bitmap != null) {
			// A null bitmap gives a null drawable rather than an exception.
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;

	}

	public static Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap = null;
		if (drawable != null) {
			// The cast requires a BitmapDrawable; any other Drawable subclass throws
			// ClassCastException here.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		return bitmap;

	}

	public static void recycleBmp(Bitmap bmp) {
		if (bmp != null) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	public static void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = null;
		FileOutputStream fOut = null;
		
		try {
			f = new File(bitName);
			// createNewFile is a no-op when the file exists; the stream opened next truncates it
			// anyway. PNG is lossless, so the quality of 100 has no effect.
			f.createNewFile();
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Flushing and closing happen in finally, so the stream is released even when compress
			// throws; errors are only printed.
			try {
				if (fOut != null) {
					fOut.flush();
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean newBmpFile(String path, Drawable drawable) {
		Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
		FileOutputStream fop = null;
		boolean bSaved = false;
		try {
			fop = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fop);
			// Set once compress returns without throwing, so the boolean compress result is not
			// consulted.
			bSaved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		finally {
			if (fop != null) {
				try {
					fop.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failing close turns an otherwise successful save back into false.
					bSaved = false;
				}
			}
		}
		return bSaved;
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, double ratio) {
		Bitmap bMap = null;
		if (bitmap != null) {
			
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			float scaleWidth = 1, scaleHeight = 1;
			// Both axes use the same ratio, so 0.5 on a 200x100 bitmap yields 100x50, filtered for
			// smoothing.
			scaleWidth *= ratio;
			scaleHeight *= ratio;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bMap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return bMap;
	}

	/**
	 * Rotates by angle degrees and recycles the source unless it is returned as is, so the caller must not use tmpBitmap
	 * afterwards.
	 */
	public static Bitmap matrixBitmap(Bitmap tmpBitmap, int angle) {
				
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		Bitmap bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, false);		
		// With angle 0 the matrix is identity and createBitmap may hand back the source itself,
		// which must then stay alive.
		if (bitmap != tmpBitmap) {
			recycleBmp(tmpBitmap);
		}
		return bitmap;		
	}

}
