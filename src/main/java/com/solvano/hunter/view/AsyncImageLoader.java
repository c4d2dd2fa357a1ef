package com.solvano.hunter.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.solvano.hunter.utils.BmpUtils;
import com.solvano.hunter.utils.FileUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads bitmaps off the main thread and keeps them in a soft cache keyed by the first argument.
 * A cache hit is returned at once; otherwise null is returned and the callback later gets the
 * bitmap (or null) with that same key, on the main thread.
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private HashMap<String, ArrayList<ImageCallback>> loading = new HashMap<String, ArrayList<ImageCallback>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/** Icon kept as dirPath+fileName; downloaded from imageUrl into that file when missing. A null or non-http url means local only. */
	public Bitmap loadDrawable_onlineIcon(final String imageUrl, final String dirPath, final String fileName, final ImageCallback imageCallback) {
		final String key = imageUrl != null ? imageUrl : dirPath + fileName;
		Bitmap bmp = getCached(key);
		if (bmp != null) {
			return bmp;
		}
		load(key, imageCallback, new Runnable() {
			public void run() {
				String file = dirPath + fileName;
				if (!FileUtils.fileIsExists(file) && imageUrl != null && imageUrl.startsWith("http")) {
					try {
						FileUtils.sureDirExists(dirPath);
						InputStream in = new URL(imageUrl).openStream();
						try {
							FileUtils.copyInputToFile(in, file + ".tmp");
						} finally {
							in.close();
						}
						FileUtils.renameFile(file + ".tmp", file);
					} catch (Exception e) {
						e.printStackTrace();
						FileUtils.delFile(file + ".tmp");
					}
				}
			}
		}, dirPath + fileName);
		return null;
	}

	/** A local image file. */
	public Bitmap loadDrawable(final String path, String unused, final ImageCallback imageCallback) {
		Bitmap bmp = getCached(path);
		if (bmp != null) {
			return bmp;
		}
		load(path, imageCallback, null, path);
		return null;
	}

	private Bitmap getCached(String key) {
		SoftReference<Bitmap> ref;
		synchronized (imageCache) {
			ref = imageCache.get(key);
		}
		Bitmap bmp = ref == null ? null : ref.get();
		return bmp == null || bmp.isRecycled() ? null : bmp;
	}

	/** One load per key at a time; every callback asked for meanwhile gets its result. */
	private void load(final String key, ImageCallback imageCallback, final Runnable fetch, final String file) {
		synchronized (imageCache) {
			if (loading.containsKey(key)) {
				loading.get(key).add(imageCallback);
				return;
			}
			loading.put(key, new ArrayList<ImageCallback>());
			loading.get(key).add(imageCallback);
		}
		new Thread() {
			public void run() {
				if (fetch != null) {
					fetch.run();
				}
				final Bitmap bmp = BmpUtils.getBmp(file);
				final ArrayList<ImageCallback> callbacks;
				synchronized (imageCache) {
					callbacks = loading.remove(key);
					if (bmp != null) {
						imageCache.put(key, new SoftReference<Bitmap>(bmp));
					}
				}
				handler.post(new Runnable() {
					public void run() {
						for (ImageCallback cb : callbacks) {
							cb.imageLoaded(bmp, key);
						}
					}
				});
			}
		}.start();
	}

	/** Drops and recycles every cached bitmap; for when the screen goes away. */
	public void clearBMP() {
		synchronized (imageCache) {
			for (SoftReference<Bitmap> ref : imageCache.values()) {
				BmpUtils.recycleBmp(ref.get());
			}
			imageCache.clear();
		}
	}

	/** Forgets one bitmap (still shown, so not recycled) so the next load reads the file again. */
	public void clearBMP(String key) {
		synchronized (imageCache) {
			imageCache.remove(key);
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
