/*
 * Binds theme download items to gallery rows, each with a thumbnail, a progress bar and a
 * pause/continue button. Each row's views are tagged with the theme URL plus a suffix. Async image
 * callbacks and progress broadcasts use these tags to find the current view through the stored
 * parent, even after rows are recycled. Clicks and ProessBarReceiver look items up by URL in the
 * DMDataMode singleton, after waiting for its getDownloadItemRuning flag to clear.
 */
package com.solvano.ui.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.solvano.R;
import com.solvano.hunter.android.deciveInfo;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.AsyncImageLoader;
import com.solvano.themedown.manager.DMBaseData;
import com.solvano.themedown.manager.DMDataMode;
import com.solvano.themedown.manager.DMViewCache;

import java.util.List;

public class themeDMGalleryAdapter extends ArrayAdapter<DMBaseData> implements
		View.OnClickListener {
	private LayoutInflater mLayoutInflater;
	private ViewGroup parent;
	/**
	 * Static and replaced by each new adapter, so it holds the receiver of the last adapter built;
	 * the constructor does not register it.
	 */
	public static ProessBarReceiver proessBarReceiver;
	private Context context;

	public themeDMGalleryAdapter(Activity activity, List<DMBaseData> downloadItem) {
		super(activity, 0, downloadItem);
		mLayoutInflater = LayoutInflater.from(activity);
		proessBarReceiver = new ProessBarReceiver();
		asyncImageLoader = new AsyncImageLoader();
		context = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Kept for findViewWithTag lookups from the image callback and the receiver; those lookups
		// do nothing until getView has run once.
		this.parent = parent;
		DMViewCache viewCache;
		View rowView = convertView;
		if (rowView == null) {
			rowView = mLayoutInflater.inflate(R.layout.new_ui_dm_gallery_item,
					null);
			viewCache = new DMViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (DMViewCache) rowView.getTag();
		}
		final DMBaseData downloadItem = getItem(position);

		viewCache.getControlButton().setTag(downloadItem.themeURL);
		viewCache.getThemeBg().setTag(downloadItem.themeURL + "bg");
		viewCache.getProgressBar().setTag(
				downloadItem.themeURL + "ProgressBar");
		// A true start flag marks a stopped download, so the button offers continue; false shows
		// the pause icon.
		if (downloadItem.getStartDownloadFlag() == true) {
			viewCache.getControlButton().setImageResource(
					R.drawable.new_ui_td_contiunue);
		} else {
			viewCache.getControlButton().setImageResource(
					R.drawable.new_ui_td_pause);
		}

		ImageView im = viewCache.getThemeBg();
		im.setVisibility(View.VISIBLE);
		
        String themeIconName= downloadItem.themeName;
        String filepath = DataModel.getInstance().sdFilePath + mConfig.PATH_THEME_ICON;
        
        // This call may return a cached bitmap at once. Otherwise the callback later sets the
        // image on whichever view still carries this URL's bg tag, and skips the row if it now
        // shows another item.
        Bitmap cacheImage = asyncImageLoader.loadDrawable_onlineIcon(null, filepath, themeIconName,
                new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                        if (parent != null) {
                            ImageView imageViewByTag = (ImageView) parent.findViewWithTag(downloadItem.themeURL+"bg");

                            if (imageViewByTag != null && imageDrawable != null) {
                                imageViewByTag.setImageBitmap(imageDrawable);

                            }
                        }
                    }
                });
        if(cacheImage == null)
        {
        	cacheImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.s_def);
        }

        // Crops a square as tall as the icon is wide from its vertical middle, trims 5 px from
        // each side, then scales by density. Example: a 100x140 icon gives top 20 and a 90x100
        // clip, scaled to 80x78 at 240 dpi or 160x156 at 480 dpi.
        if(deciveInfo.densityDpi > 0) {
    		int size=cacheImage.getWidth();
    		int top=(int) ((cacheImage.getHeight()-size)/2.0);
    		Bitmap clipBmp=Bitmap.createBitmap(cacheImage, 5, top, size-10, size,null,false);
    		clipBmp = Bitmap.createScaledBitmap(clipBmp, (int)(deciveInfo.densityDpi/240.0*80),(int)(deciveInfo.densityDpi/240.0*78), false); 
    		im.setImageBitmap(clipBmp);
        }
		
		
		viewCache.getProgressBar().setProgress(downloadItem.getProessScale());

		viewCache.getControlButton().setOnClickListener(this);
		return rowView;
	}

	@Override
	public void onClick(View v) {
		// Polls every 15 ms until getDownloadItemRuning is false, then looks the item up by the
		// URL tag set in getView.
		while (DMDataMode.getInstance().getDownloadItemRuning == true) {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		DMBaseData downloadItem = DMDataMode.getInstance().getDownloadItem(
				String.valueOf(v.getTag()));
		if (downloadItem != null) {
			// A stopped item gets continue status and its downloader is started again. A running
			// item is only marked pause here; its start flag stays false until the receiver's
			// pause or error branch sets it true.
			if (downloadItem.getStartDownloadFlag()) {
				downloadItem.setStartDownloadFlag(false);
				downloadItem.setDownloadStatue(DMBaseData.DOWN_STATUE_CONTINUE);
				downloadItem.getDownLoadclass().download();
				notifyDataSetChanged();
			} else {
				downloadItem.setDownloadStatue(DMBaseData.DOWN_STATUE_PAUSE);
			}
		}
	}

	public class ProessBarReceiver extends BroadcastReceiver {

		private ProessBarReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// scale carries finish, error or pause as keywords. Any other value is parsed as an
			// integer progress for the bar tagged with this URL.
			String themeURL = intent.getStringExtra("themeURL");
			String scale = intent.getStringExtra("scale");
			ProgressBar progressBar = null;
			// Retries deleteDownloadItem every 10 ms until it returns true, refreshes this list,
			// then broadcasts changeDmGalleryAdapter through mConfig.solvanoContext.
			if (scale.equals("finish")) {
				while (DMDataMode.getInstance().deleteDownloadItem(themeURL) == false) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				themeDMGalleryAdapter.this.notifyDataSetChanged();
				Intent myIntent = new Intent();
				myIntent.setAction("changeDmGalleryAdapter");
				mConfig.solvanoContext.sendBroadcast(myIntent);
				return;

			} else if (scale.equals("error")) {

				// Error and pause are handled the same way: the item is marked stopped, so the
				// next bind shows the continue icon.
				while (DMDataMode.getInstance().getDownloadItemRuning == true) {
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				DMBaseData downloadItem = DMDataMode.getInstance()
						.getDownloadItem(themeURL);
				if (downloadItem != null) {
					downloadItem.setStartDownloadFlag(true);
					themeDMGalleryAdapter.this.notifyDataSetChanged();
				}
				return;
			} else if (scale.equals("pause")) {
				while (DMDataMode.getInstance().getDownloadItemRuning == true) {
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				DMBaseData downloadItem = DMDataMode.getInstance()
						.getDownloadItem(themeURL);
				if (downloadItem != null) {
					downloadItem.setStartDownloadFlag(true);
					themeDMGalleryAdapter.this.notifyDataSetChanged();
				}
				return;

			}

			// Only the visible bar is updated, not the item's stored scale, so a rebind shows
			// whatever getProessScale returns.
			if (parent != null) {
				progressBar = (ProgressBar) parent.findViewWithTag(themeURL
						+ "ProgressBar");
			}
			if (progressBar != null) {
				progressBar.setProgress(Integer.parseInt(scale));
			}

		}
	}

	/**
	 * Created in the constructor and shared by every getView call of this adapter.
	 */
	private AsyncImageLoader asyncImageLoader;

}
