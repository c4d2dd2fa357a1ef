/*
 * Fills a grid with online background models, one cell per ModelListData item. Each cell loads its
 * icon asynchronously and shows exactly one control. That control is a select button when the
 * model's unzipped files exist, a progress bar when ModelDMMode already has a download queued for
 * its tid, or a download button otherwise. Tapping download queues a ModelDMData in that
 * singleton, and tapping select passes the model's bg image to SelectPicPopupWindow.usePhoto.
 * Progress arrives by broadcast through the receiver that mRegisterReceiver installs, which the
 * host removes with mUnRegisterReceiver.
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
import android.widget.ProgressBar;

import com.android.solvano.R;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ModelListData;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.view.AsyncImageLoader;
import com.solvano.modeldown.manager.ModelDMData;
import com.solvano.modeldown.manager.ModelDMMode;

import java.util.List;

public class BgOnlineAdapter extends ArrayAdapter<BaseData> implements View.OnClickListener{
	private Context context;
	
	/**
	 * Suffixes appended to a model tid to tag each cell's buttons and progress bar so
	 * findViewWithTag can find them later; getMidByTag strips them back off.
	 */
	private final String DOWNLOAD_BUT_TAG="@downloadBut";
	private final String SELECT_BUT_TAG="@SelectBut";
	private final String PROGRESS_BAR_TAG="@ProgressBar";
	
	
	/**
	 * Activity passed to usePhoto and read for its iscartoon extra.
	 */
	private BgModelActivity object ;
	private GridView gridView;
	private AsyncImageLoader asyncImageLoader;
	private ProessBarReceiver proessBarReceiver=null;
	
	
	
	
	public BgOnlineAdapter(Activity context, List<BaseData> imageAndTexts,GridView gview,BgModelActivity object) {
		super(context, 0, imageAndTexts);
		gridView = gview;
		asyncImageLoader = new AsyncImageLoader();
		this.context=context;
		this.object = object;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModleViewCache viewCache;
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		if (rowView == null) {
			
			LayoutInflater inflator = activity.getLayoutInflater();
			rowView = inflator.inflate(R.layout.op_model_pitem, null);		
			// configure view holder
			viewCache = new ModleViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ModleViewCache) rowView.getTag();
		}
		

		ModelListData imageAndText = (ModelListData)getItem(position);
		
				
		ImageView imageView = viewCache.getImageView();
		imageView.setVisibility(View.VISIBLE);
		
		String icon_path = UrlUtils.getModelIconPath(imageAndText.getPart());
		// The icon URL, or the tid if there is none, tags the image view so the async callback
		// only paints a cell still showing that item; a recycled cell gets a new tag, and the late
		// result is dropped.
		String urlPath =(imageAndText.iconurl==null?imageAndText.tid:imageAndText.iconurl);	
		imageView.setTag(urlPath);
		
		Bitmap cacheimg= asyncImageLoader.loadDrawable_onlineIcon(urlPath,icon_path,imageAndText.tid, new AsyncImageLoader.ImageCallback() {
			
			public void imageLoaded(Bitmap imageDrawable,  String imageUrl) {
				ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					
					imageViewByTag.setImageBitmap(imageDrawable);
				}
			 
			}	
 
		});
		

		// A null return means the icon is not cached yet; the default image shows until the
		// callback fires.
		if (cacheimg == null) {
			imageView.setImageResource(R.drawable.s_def);
		} else {
			imageView.setImageBitmap(cacheimg);
		}
		
		// All three controls are reset because the row may be recycled from another item.
		viewCache.getDownloadtButton().setVisibility(View.GONE);
		viewCache.getSelectButton().setVisibility(View.GONE);
		viewCache.getProgressBar().setVisibility(View.GONE);
		viewCache.getProgressBar().setProgress(0);
		
		viewCache.getDownloadtButton().setTag(imageAndText.tid+this.DOWNLOAD_BUT_TAG);
		viewCache.getSelectButton().setTag(imageAndText.tid+this.SELECT_BUT_TAG);
		viewCache.getProgressBar().setTag(imageAndText.tid+this.PROGRESS_BAR_TAG);
		
		String modelPath =UrlUtils.getModelUnZipPath(imageAndText.getPart());
		//先检查下载路径下是否有模型文件
		boolean isExists = FileUtils.fileIsExists(modelPath+imageAndText.tid);
		// If the model is missing, a queued download shows its progress bar at the stored scale;
		// otherwise the download button shows.
		if(!isExists){
			//检查下载项中现在有没有相同id的下载项
			while(ModelDMMode.getInstance().getDownloadItemRuning){
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {e.printStackTrace();}
			}
			ModelDMData dmdata = ModelDMMode.getInstance().getDownloadItem(imageAndText.tid);
			if(dmdata != null){
				viewCache.getProgressBar().setVisibility(View.VISIBLE);
				viewCache.getProgressBar().setProgress(dmdata.getProessScale());
			}
			else{
				viewCache.getDownloadtButton().setVisibility(View.VISIBLE);
				viewCache.getDownloadtButton().setOnClickListener(this);
			}
			
		}
		else{
			viewCache.getSelectButton().setVisibility(View.VISIBLE);
			viewCache.getSelectButton().setOnClickListener(this);
		}
		
		return rowView;
	}
	
	
	/**
	 * Linear scan for the first item whose tid equals mid; returns null when none matches or mid
	 * is null.
	 */
	private ModelListData getItemById(String mid){
		ModelListData item = null;
		for(int i=0;i<this.getCount();i++){
			item = (ModelListData)this.getItem(i);
			if(item != null && item.tid != null && item.tid.equals(mid)){
				break;
			}
			item =null;
		}
		return item;
	}
	
	
	public void onClick(View v) {
		// 模型点击
		Object tagObject = v.getTag();
		if(tagObject != null){
			// A tag such as "abc@downloadBut" gives mid "abc", the text before the last @.
			String mid = this.getMidByTag(tagObject.toString());
			switch (v.getId()) {
				case R.id.downLoadBut:
					// The bar is shown and the button hidden before queuing, and a new item is
					// added only if none exists for that tid, so the same model is not queued
					// twice.
					ProgressBar proBar = (ProgressBar)gridView.findViewWithTag(mid+this.PROGRESS_BAR_TAG);
					ModelListData item = this.getItemById(mid);
					if(proBar != null && item != null){
						proBar.setVisibility(View.VISIBLE);
						v.setVisibility(View.GONE);
						while(ModelDMMode.getInstance().getDownloadItemRuning){
							try {
								Thread.sleep(15);
							} catch (InterruptedException e) {e.printStackTrace();}
						}
						ModelDMData dmdata = ModelDMMode.getInstance().getDownloadItem(item.tid);
						if(dmdata==null){
							ModelDMData d_data = new ModelDMData(item.tid,item.tname,item.getPart(),item.downurl,item.iconurl,item.wfIconurl);
							ModelDMMode.getInstance().addDownloadItem(d_data);
						}
						
					}
					break;
				case R.id.SelectBut:
					// The downloaded picture goes on to make a theme, as a tap on it in the local
					// waterfall does.
					SelectPicPopupWindow.usePhoto(object, UrlUtils.getModelUnZipPath(1) + mid + "/bg/bg",
							object.getIntent().getBooleanExtra("iscartoon", false));
					break;
			}
		}
		
		
	}
	/**
	 * Pair this with mUnRegisterReceiver on the same context; a second unregister call does
	 * nothing because the field is cleared.
	 */
	public void mRegisterReceiver() {
		proessBarReceiver = new ProessBarReceiver(); 
        IntentFilter filter = new IntentFilter(); 
        filter.addAction("modelDownloadProReceiver"); 
        context.registerReceiver(proessBarReceiver, filter); 
	}  
	public void mUnRegisterReceiver() {
		if(proessBarReceiver != null){
			context.unregisterReceiver(proessBarReceiver); 
			proessBarReceiver = null;
		}
	}  
	
	private String getMidByTag (String tag){
		String mid = null;
		try{
			// A tag without @ makes lastIndexOf return -1, so substring throws and null is
			// returned.
			mid = tag ==null?null:tag.substring(0,tag.lastIndexOf("@"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mid;
	}
	/**
	 * Handles modelDownloadProReceiver broadcasts carrying modelId and scale: "finish" or "error"
	 * removes the queued item, retrying every 10 ms until the manager accepts, then rebinds the
	 * grid so each cell shows select or download again. Any other value is parsed as the progress
	 * for that model's bar.
	 */
	private class ProessBarReceiver  extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) { 
	    	
	    	String modelId = intent.getStringExtra("modelId");
	    	String scale = intent.getStringExtra("scale");
	    	if(modelId == null || scale == null){
	    		return;
	    	}
	    	if(scale.equals("finish")){
	    		while(!ModelDMMode.getInstance().deleteDownloadItem(modelId)){
	    			try {
	    				Thread.sleep(10);
					} catch (InterruptedException e) {e.printStackTrace();}
	    		}
	    		BgOnlineAdapter.this.notifyDataSetChanged();
	    	}
	    	else if(scale.equals("error")){
	    		while(!ModelDMMode.getInstance().deleteDownloadItem(modelId)){
	    			try {
	    				Thread.sleep(10);
					} catch (InterruptedException e) {e.printStackTrace();}
	    		}
	    		BgOnlineAdapter.this.notifyDataSetChanged();
	    	}
	    	else{
	    		ProgressBar pro_bar = (ProgressBar)gridView.findViewWithTag(modelId+PROGRESS_BAR_TAG);
		    	if(pro_bar != null){
		    		try {
		    			// Non-numeric values are logged and ignored, and a bar not found in the
		    			// grid is skipped.
		    			pro_bar.setProgress(Integer.parseInt(scale));
		    		} catch (NumberFormatException e) {e.printStackTrace();}
		    	}
	    	}
	    	
	    }
	}  
	
	/**
	 * Holds a row's views and looks each one up only on first use, so rebinding a recycled row
	 * skips repeated findViewById calls.
	 */
	private class ModleViewCache {
		private View baseView;
		private ImageView selectBut;
		private ImageView downloadBut;
		private ImageView imageView;
		private ProgressBar opDownProBar;

		public ModleViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getSelectButton() {
			if (selectBut == null) {
				selectBut = (ImageView) baseView.findViewById(R.id.SelectBut);
			}
			return selectBut;
		}

		public ImageView getDownloadtButton() {
			if (downloadBut == null) {
				downloadBut = (ImageView) baseView.findViewById(R.id.downLoadBut);
			}
			return downloadBut;
		}
		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.itemImg);
			}
			return imageView;
		}
		
		public ProgressBar getProgressBar() {
			if (opDownProBar == null) {
				opDownProBar = (ProgressBar) baseView.findViewById(R.id.opDownProBar);
			}
			return opDownProBar;
		}
	}
}
