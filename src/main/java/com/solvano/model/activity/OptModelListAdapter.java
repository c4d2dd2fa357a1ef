/*
 * Binds ModelListData items into grid cells in one of two modes, chosen by which of localPreview
 * and onlineActivity is non-null. Icons come from AsyncImageLoader: a bitmap it returns at once is
 * shown directly, otherwise a default drawable stays until the callback finds the image view by
 * its URL tag. Online rows also show a select button, a download button or a progress bar,
 * depending on the item type, whether the unzipped model exists, and the ModelDMMode download
 * entry. Progress broadcasts reach a row through tags built from tid plus a suffix, so
 * mRegisterReceiver must be paired with mUnRegisterReceiver.
 */
package com.solvano.model.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.solvano.R;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.view.AsyncImageLoader;
import com.solvano.modeldown.manager.ModelDMData;
import com.solvano.modeldown.manager.ModelDMMode;
import com.solvano.theme.previewAndEdit.BipThemePreview;

import java.util.List;

public class OptModelListAdapter extends ArrayAdapter<BaseData> {

	private Context context;
	private GridView gridView;
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * Suffixes appended to an item's tid to make per-row view tags; tid "m1" gives
	 * "m1@ProgressBar", which the receiver looks up with findViewWithTag.
	 */
	private final String DOWNLOAD_BUT_TAG = "@downloadBut";
	private final String SELECT_BUT_TAG = "@SelectBut";
	private final String PROGRESS_BAR_TAG = "@ProgressBar";
	/**
	 * Exactly one of localPreview and onlineActivity being non-null picks the binding mode in
	 * getView; if both are null or both are set, only the default image is shown.
	 */
	private BipThemePreview localPreview;
	private OptModelActivity onlineActivity;
	
	/**
	 * Null until mRegisterReceiver runs; mUnRegisterReceiver relies on null to skip a second
	 * unregister.
	 */
	private ProessBarReceiver proessBarReceiver = null;

	public OptModelListAdapter(Activity context, List<BaseData> imageAndTexts,
			GridView gridView,BipThemePreview localPreview,OptModelActivity onlineActivity) {
		super(context, 0, imageAndTexts);
		this.gridView = gridView;
		asyncImageLoader = new AsyncImageLoader();
		this.context = context;
		this.localPreview= localPreview;
		this.onlineActivity = onlineActivity;

	}

	

	/**
	 * Reuses convertView and its ModleViewCache holder, stored as the row's own tag, and inflates
	 * a new row only when none is given. The inner image view's tag holds a URL string instead, so
	 * URL lookups never match the row itself.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity)getContext();
		View rowView = convertView;
		ModleViewCache viewCache;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.opt_model_pitem, null);
			// configure view holder
			viewCache = new ModleViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			// get holder back...much faster than inflate
			viewCache = (ModleViewCache) rowView.getTag();
		}

		if(this.localPreview != null && this.onlineActivity == null){
			rowView = localFunc(viewCache,rowView,position);
		}else if(this.localPreview == null && this.onlineActivity != null){
			rowView = onlineFunc(viewCache, rowView, position);
		}else{
			viewCache.getImageView().setVisibility(View.VISIBLE);
			viewCache.getImageView().setImageResource(R.drawable.opt_model_def);
		}
		
		return rowView;
	}

	/**
	 * The tag is cleared so that an earlier async load aimed at this recycled view no longer
	 * matches. A first item with tid "moreOptSrcItem" and tids "22", "def_opt_lr" and "def_opt_ae"
	 * get built-in drawables; every other item loads its icon.
	 */
	private View localFunc(ModleViewCache viewCache, View rowView, int position) {
		ModelListData localOptItem = (ModelListData) this.getItem(position);
		if (localOptItem != null) {
			viewCache.getImageView().setVisibility(View.VISIBLE);
			viewCache.getImageView().setTag(null);
			viewCache.getContrLayout().setVisibility(View.GONE);
			
			if(position == 0 && localOptItem != null && localOptItem.tid.equals("moreOptSrcItem")){
				viewCache.getImageView().setImageResource(R.drawable.opt_more_src_item);
			}else{
				String iconPath = UrlUtils.getModelIconPath(localOptItem.getPart());//图标保存路径
				String resourceUrl;
				// Without iconurl the lookup key is the local icon path with the tid appended.
				if(localOptItem.iconurl == null)
					resourceUrl = iconPath+localOptItem.tid;
				else
					resourceUrl = localOptItem.iconurl;
				if(localOptItem.tid != null && localOptItem.tid.equals("22")){
					viewCache.getImageView().setImageResource(R.drawable.opt_model_def_icon);
				}else if(localOptItem.tid != null && localOptItem.tid.equals("def_opt_lr"))
					viewCache.getImageView().setImageResource(R.drawable.def_opt_lr_icon);
				else if(localOptItem.tid != null && localOptItem.tid.equals("def_opt_ae"))
					viewCache.getImageView().setImageResource(R.drawable.def_opt_ae_icon);
				else{
					// The tag must be set before the load starts, because the callback may run
					// later and finds the view only by this URL. If the row is rebound to another
					// item first, its tag changes and the late bitmap is dropped.
					viewCache.getImageView().setTag(resourceUrl);
					Bitmap cachedImage = asyncImageLoader.loadDrawable_onlineIcon(resourceUrl,
							iconPath,localOptItem.tid, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									
									ImageView imageViewByTag = (ImageView) gridView
											.findViewWithTag(imageUrl);
									
									if (imageViewByTag != null && imageDrawable != null) {
										imageViewByTag
												.setImageBitmap(imageDrawable);
									}
								}
							});
					// A non-null return is a bitmap that is already available; null means the load
					// is pending and the default image stays until the callback replaces it.
					if (cachedImage == null)
						viewCache.getImageView().setImageResource(R.drawable.opt_model_def);
					else
						viewCache.getImageView().setImageBitmap(cachedImage);
					
				}
			}
		}
		return rowView;
	}
	
	/**
	 * Unlike localFunc, the key without iconurl is the bare tid, and only "def_opt_lr" and
	 * "def_opt_ae" use built-in drawables.
	 */
	private View onlineFunc(ModleViewCache viewCache, View rowView, int position) {
		ModelListData onlineOptItem = (ModelListData) this.getItem(position);
		if (onlineOptItem != null) {
			viewCache.getImageView().setVisibility(View.VISIBLE);
			String iconPath = UrlUtils.getModelIconPath(onlineOptItem.getPart());//图标保存路径
			String resourceUrl;
			if(onlineOptItem.iconurl == null)
				resourceUrl = onlineOptItem.tid;
			else
				resourceUrl = onlineOptItem.iconurl;
			if(onlineOptItem.tid != null && onlineOptItem.tid.equals("def_opt_lr"))
				viewCache.getImageView().setImageResource(R.drawable.def_opt_lr_icon);
			else if(onlineOptItem.tid != null && onlineOptItem.tid.equals("def_opt_ae"))
				viewCache.getImageView().setImageResource(R.drawable.def_opt_ae_icon);
			else{
				viewCache.getImageView().setTag(resourceUrl);
				Bitmap cachedImage = asyncImageLoader.loadDrawable_onlineIcon(resourceUrl,
						iconPath,onlineOptItem.tid, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								
								ImageView imageViewByTag = (ImageView) gridView
										.findViewWithTag(imageUrl);
								
								if (imageViewByTag != null && imageDrawable != null) {
									imageViewByTag
											.setImageBitmap(imageDrawable);
								}
							}
						});
				if (cachedImage == null)
					viewCache.getImageView().setImageResource(R.drawable.opt_model_def);
				else
					viewCache.getImageView().setImageBitmap(cachedImage);
				
			}
				
			// Every control is hidden and the progress reset first, because a recycled row may
			// still show another item's state; the branches below then turn on a single control.
			viewCache.getDownloadtButton().setVisibility(View.GONE);
			viewCache.getSelectButton().setVisibility(View.GONE);
			viewCache.getProgressBar().setVisibility(View.GONE);
			viewCache.getProgressBar().setProgress(0);
			
			// Ties each control to this item's tid so progress broadcasts can find this row's bar.
			viewCache.getDownloadtButton().setTag(onlineOptItem.tid+DOWNLOAD_BUT_TAG);
			viewCache.getSelectButton().setTag(onlineOptItem.tid+SELECT_BUT_TAG);
			viewCache.getProgressBar().setTag(onlineOptItem.tid+PROGRESS_BAR_TAG);
			
			// Types 4 and 1 show the select button without checking for a downloaded model.
			if(onlineOptItem.getType() == 4){
				viewCache.getSelectButton().setVisibility(View.VISIBLE);
			}else if(onlineOptItem.getType() == 1){
				viewCache.getSelectButton().setVisibility(View.VISIBLE);
			}else{
				// Other types count as downloaded when a file or directory exists at the unzip
				// path with the tid appended.
				String unZipModelPath = UrlUtils.getModelUnZipPath(onlineOptItem.getPart());//模型保存路径
				if(FileUtils.fileIsExists(unZipModelPath+onlineOptItem.tid)){
					viewCache.getSelectButton().setVisibility(View.VISIBLE);
				}else{
					// 未下载到本地
					ModelDMData baseData;
					//判断下载工具占用不占用
					while (ModelDMMode.getInstance().getDownloadItemRuning) {
						// Polls every 5 ms on the calling thread until the manager's
						// getDownloadItemRuning flag clears, and only then reads the entry.
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					baseData = 	ModelDMMode.getInstance().getDownloadItem(onlineOptItem.tid);
					// An entry means a download is under way, so the bar shows its current scale
					// and the early return keeps the download button hidden.
					if(baseData != null){
						viewCache.getProgressBar().setVisibility(View.VISIBLE);
						viewCache.getProgressBar().setProgress(baseData.getProessScale());
						return rowView;
					}
					viewCache.getDownloadtButton().setVisibility(View.VISIBLE);
					
				}
			}
		}
		return rowView;
	}
	
	/**
	 * Listens for "modelDownloadProReceiver" on the context given to the constructor; each call
	 * creates a new receiver and replaces the field.
	 */
	public void mRegisterReceiver() {
		proessBarReceiver = new ProessBarReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("modelDownloadProReceiver");
		context.registerReceiver(proessBarReceiver, intentFilter);
	}

	/**
	 * The null check and reset make repeated calls harmless.
	 */
	public void mUnRegisterReceiver() {
		if (proessBarReceiver != null) {
			context.unregisterReceiver(proessBarReceiver);
			proessBarReceiver = null;
		}
	}

	/**
	 * Holds a row's child views, each found by id on first use and cached after that.
	 */
	private class ModleViewCache {
		private View baseView;
		private ImageView imageView;
		private LinearLayout optItemContrLayout;
		private ImageView selectBut;
		private ImageView downloadBut;
		private ProgressBar opDownProBar;
		

		public ModleViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.itemImg);
			}
			return imageView;
		}
		
		public LinearLayout getContrLayout(){
			if (optItemContrLayout == null) {
				optItemContrLayout = (LinearLayout) baseView.findViewById(R.id.optItemContrLayout);
			}
			return optItemContrLayout;
		}
		
		public ImageView getSelectButton(){
			if (selectBut == null) {
				selectBut = (ImageView) baseView.findViewById(R.id.SelectBut);
			}
			return selectBut;
		}
		
		public ImageView getDownloadtButton(){
			if (downloadBut == null) {
				downloadBut = (ImageView) baseView.findViewById(R.id.downLoadBut);
			}
			return downloadBut;
		}
		
		public ProgressBar getProgressBar(){
			if(opDownProBar == null){
				opDownProBar = (ProgressBar) baseView.findViewById(R.id.optDownProBar);
			}
			return opDownProBar;
		}

	}



	/**
	 * Expects "modelId" and a "scale" extra that is "finish", "error", or an integer string.
	 */
	private class ProessBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String modelId = intent.getStringExtra("modelId");
			String scale= intent.getStringExtra("scale");	
			// Retries deleteDownloadItem every 10 ms until it succeeds, then rebinds all rows.
			// With the entry gone, onlineFunc decides from the file check alone, showing either
			// select or download.
			if("finish".equals(scale)){
				//下载完成后删除下载管理工具内的对象
				while(!ModelDMMode.getInstance().deleteDownloadItem(modelId)){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				OptModelListAdapter.this.notifyDataSetChanged();
				return;
			}
			if("error".equals(scale)){
				//下载失败后删除下载管理工具内的对象
				while(!ModelDMMode.getInstance().deleteDownloadItem(modelId)){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				OptModelListAdapter.this.notifyDataSetChanged();
				return;
			}
			// For a numeric scale, a broadcast of modelId "m1" and scale "40" sets the bar tagged
			// "m1@ProgressBar" to 40. If that bar is not in the grid the update is skipped, and
			// the next bind reads progress from the manager instead. A non-numeric scale is logged
			// and ignored.
			ProgressBar progressBarByTag =  (ProgressBar) gridView.findViewWithTag(modelId+PROGRESS_BAR_TAG);
			if(progressBarByTag != null){
				try {
					progressBarByTag.setProgress(Integer.parseInt(scale));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
