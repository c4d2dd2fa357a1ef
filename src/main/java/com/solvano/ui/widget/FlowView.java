/*
 * Shows one picture in a waterfall column. LoadImage and Reload run decode on a new thread, then
 * post to viewHandler to set the bitmap. LoadImage also sizes the view to the picture's aspect
 * ratio and reports that height in a message. decode fetches an http picture into a local file
 * once, then decodes it sampled down to the column width from the FlowTag. setFlowTag and
 * setViewHandler must be called before either load, since both threads read them.
 */
package com.solvano.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.solvano.R;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.model.activity.SelectPicPopupWindow;

import java.io.InputStream;
import java.net.URL;

/**
 * One waterfall picture. LoadImage decodes it at the column width off the main thread and then sends
 * the view handler exactly one message (what 1, obj this, arg2 height), also on failure. A click
 * makes a theme from the picture.
 */
public class FlowView extends ImageView implements View.OnClickListener {
	public static DisplayMetrics metric;
	private int rowIndex, columnIndex;
	private Handler viewHandler;
	private FlowTag flowTag;
	private Bitmap bitmap;

	public FlowView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
		setOnClickListener(this);
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	public void LoadImage() {
		new Thread() {
			public void run() {
				final Bitmap bmp = decode();
				int w = flowTag.getItemWidth();
				// Keeps the aspect ratio at column width in integer math: width 160 with an 80×120
				// bitmap gives 160*120/80 = 240. A failed decode gives a square of side w.
				final int h = bmp == null ? w : w * bmp.getHeight() / bmp.getWidth();
				viewHandler.post(new Runnable() {
					public void run() {
						show(bmp);
						setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h));
						// Sent after the layout params are set, with what from flowTag.what, arg1
						// 0, arg2 h and obj this view, so the receiver sees the final height.
						viewHandler.sendMessage(viewHandler.obtainMessage(flowTag.what, 0, h, FlowView.this));
					}
				});
			}
		}.start();
	}

	/** Brings the picture back after recycle; sends no message. */
	public void Reload() {
		// A held bitmap means there is nothing to restore; the field is null before loading, after
		// a failed decode or after recycle.
		if (bitmap != null) {
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bmp = decode();
				viewHandler.post(new Runnable() {
					public void run() {
						show(bmp);
					}
				});
			}
		}.start();
	}

	public void recycle() {
		// The field is cleared and the default drawable set before recycling, so the view never
		// draws a recycled bitmap and Reload sees it as empty.
		Bitmap b = bitmap;
		bitmap = null;
		setImageResource(R.drawable.s_def);
		if (b != null) {
			b.recycle();
		}
	}

	public void onClick(View v) {
		Activity a = (Activity) getContext();
		SelectPicPopupWindow.usePhoto(a, file(), a.getIntent().getBooleanExtra("iscartoon", false));
	}

	private void show(Bitmap bmp) {
		bitmap = bmp;
		if (bmp == null) {
			setImageResource(R.drawable.s_def);
		} else {
			setImageBitmap(bmp);
		}
	}

	/** The picture file: the path itself, or for a URL its copy in the background model wficon folder. */
	private String file() {
		String url = flowTag.getModelData().wfIconurl;
		if (url == null || !url.startsWith("http")) {
			return url;
		}
		return DataModel.getInstance().sdFilePath + mConfig.PATH_BG_MODEL + mConfig.MODEL_WF_ICON
				+ flowTag.getModelData().tid;
	}

	/**
	 * Synchronized on this view so a LoadImage thread and a Reload thread never download or decode
	 * the same file at once.
	 */
	private synchronized Bitmap decode() {
		String url = flowTag.getModelData().wfIconurl;
		String path = file();
		try {
			// Downloads only for http sources whose local copy is missing; for a local path, path
			// equals url and the file is read in place.
			if (path != null && !path.equals(url) && !FileUtils.fileIsExists(path)) {
				InputStream in = new URL(url).openStream();
				try {
					// Written under .tmp and renamed afterwards, so a broken download never sits
					// at the final path, where fileIsExists would stop it from being fetched
					// again.
					FileUtils.copyInputToFile(in, path + ".tmp");
				} finally {
					in.close();
				}
				FileUtils.renameFile(path + ".tmp", path);
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inJustDecodeBounds = false;
			// The first pass read only the size. The sample divides the width by the column width
			// and never goes below 1, so 640 wide at a 160 column gives 4. A column width of 0 is
			// treated as 1.
			opts.inSampleSize = Math.max(1, opts.outWidth / Math.max(1, flowTag.getItemWidth()));
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
