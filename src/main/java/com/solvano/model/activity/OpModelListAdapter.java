/*
 * Fills grid cells for model items and keeps each cell's download state current. getView loads the
 * icon in the background and shows one of three controls: a select button, a download button or a
 * progress bar. Which one depends on the item type, on whether the item's unzipped folder exists,
 * and on whether the download manager holds a record for it. A broadcast receiver moves progress
 * bars forward by tag and, when a download ends, drops its record and redraws the grid. Callers
 * must pair mRegisterReceiver with mUnRegisterReceiver, because both use the context passed to the
 * constructor.
 */
package com.solvano.model.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

public class OpModelListAdapter extends ArrayAdapter<BaseData> {  
	/**
	 * Each progress bar is tagged with the model id plus this suffix so the receiver can find it
	 * from the id alone, e.g. tid "12" gives "12@ProgressBar".
	 */
	private final String PROGRESS_BAR_TAG = "@ProgressBar";
	private GridView gridView = null;
	private AsyncImageLoader asyncImageLoader;
	private Context context =null;
	private ProessBarReceiver proessBarReceiver = null;
	
	public OpModelListAdapter(Activity a, List<BaseData> imageAndTexts,GridView gv,OpModelActivity activity) { 
		super(a, 0, imageAndTexts); 
		gridView = gv;
		asyncImageLoader = new AsyncImageLoader();
		context = a;
	}
	
	/**
	 * View holder stored as the cell's tag; each child view is looked up at most once per inflated
	 * cell and then reused when the cell is recycled.
	 */
	private class ModleViewCache{
 		private View baseView; 
 
 		private ImageView imageView; 
 		private ImageView selectBut; 
 		private ImageView downloadBut;
 		private ProgressBar opDownProBar;
 		public ModleViewCache(View base){ 
 			baseView = base; 
 		} 
 		public ImageView getSelectButton(){ 
 			if(selectBut == null){
 				selectBut = (ImageView)baseView.findViewById(R.id.SelectBut);
 			}
 			return selectBut; 
 		}
 		
 		public ImageView getDownloadtButton(){ 
 			if(downloadBut == null){
 				downloadBut = (ImageView)baseView.findViewById(R.id.downLoadBut);
 			}
 			return downloadBut; 
 		}
 		
 		public ImageView getImageView(){ 
 			if(imageView == null){ 
 				imageView = (ImageView)baseView.findViewById(R.id.itemImg); 
 			} 
 			return imageView; 
 		}
 		
 		public ProgressBar getProgressBar(){ 
 			if(opDownProBar == null){ 
 				opDownProBar = (ProgressBar)baseView.findViewById(R.id.opDownProBar); 
 			} 
 			return opDownProBar; 
 		} 
 	} 

	@Override 
	public View getView(final int position, View convertView, final ViewGroup parent) { 
		// The constructor always passes an Activity to super, so this cast holds.
		final Activity a = (Activity)getContext(); 
		View vi = convertView; 
		ModleViewCache imageAndTextCache = null; 
		if(convertView == null){
			vi = a.getLayoutInflater().inflate(R.layout.op_model_pitem, null); 
			imageAndTextCache = new ModleViewCache(vi); 
			vi.setTag(imageAndTextCache); 
		}
		else{ 
			imageAndTextCache = (ModleViewCache)vi.getTag(); 
		} 
		ModelListData imageAndText = (ModelListData)getItem(position); 
		Bitmap drawable = null;
		if(imageAndText != null){ 
			ImageView imageView = imageAndTextCache.getImageView(); 
			imageView.setVisibility(View.VISIBLE);
			String imageUrl;
			String opIconUrl = UrlUtils.getModelIconPath(imageAndText.getPart());
			// With no explicit icon URL the address is built from the part's icon path plus the
			// tid, e.g. path + "7".
			if(imageAndText.iconurl == null){
				imageUrl = opIconUrl + imageAndText.tid;
			}
			else{
				imageUrl = imageAndText.iconurl;
			}
			// For this tid the bundled icon is used, and the tag is cleared so no pending image
			// callback can match this view.
			if(imageAndText.tid != null && imageAndText.tid.equals("36")){
				imageView.setTag(null);
				imageView.setImageResource(R.drawable.op_model_def_icon);
			}
			else{
				// The URL tag lets the callback find the view later; if the cell has since been
				// recycled and re-tagged, findViewWithTag misses it and the old image is not
				// applied.
				imageView.setTag(imageUrl); 
				drawable = asyncImageLoader.loadDrawable_onlineIcon(imageUrl,opIconUrl,imageAndText.tid,new AsyncImageLoader.ImageCallback(){ 
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) { 
						ImageView imageViewByTag = (ImageView)gridView.findViewWithTag(imageUrl); 
						if(imageViewByTag != null && imageDrawable != null){ 
							imageViewByTag.setImageBitmap(imageDrawable); 
  
						} 
					} 
				}); 
				// A null result means the image is not ready yet; the placeholder shows until
				// imageLoaded replaces it.
				if(drawable == null){ 
					imageView.setImageResource(R.drawable.s_def); 
				}
				else{ 
					imageView.setImageBitmap(drawable); 
				}
			}
			// Recycled cells keep the previous item's controls and progress, so all three are
			// hidden and reset before one is chosen.
			imageAndTextCache.getDownloadtButton().setVisibility(View.GONE);
			imageAndTextCache.getSelectButton().setVisibility(View.GONE);
			imageAndTextCache.getProgressBar().setVisibility(View.GONE);
			imageAndTextCache.getProgressBar().setProgress(0);
			
			imageAndTextCache.getProgressBar().setTag(imageAndText.tid + PROGRESS_BAR_TAG);
			
			// Type 4 items get the select button without any check for an unzipped folder.
			if(imageAndText.getType() == 4){
				imageAndTextCache.getSelectButton().setVisibility(View.VISIBLE);
			}
			else{
				String unzipPath = UrlUtils.getModelUnZipPath(imageAndText.getPart());
				String finalUnZipPath = unzipPath+imageAndText.tid;
				if(!FileUtils.fileIsExists(finalUnZipPath)){
					// Blocks the calling thread in 5 ms steps while the manager flag is set, and
					// only then reads the download record.
					while(ModelDMMode.getInstance().getDownloadItemRuning){
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					ModelDMData dmData = ModelDMMode.getInstance().getDownloadItem(imageAndText.tid);
					// A record means a download is in progress, so the bar shows its current
					// scale; with no record the user is offered the download button.
					if(dmData != null){
						imageAndTextCache.getProgressBar().setVisibility(View.VISIBLE);
						imageAndTextCache.getProgressBar().setProgress(dmData.getProessScale());
					}
					else{
						imageAndTextCache.getDownloadtButton().setVisibility(View.VISIBLE);
					}
				}
				else{
					imageAndTextCache.getSelectButton().setVisibility(View.VISIBLE);
				}
			}
		}
		return vi;
	}
	
	private class ProessBarReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String mid = intent.getStringExtra("modelId");
			String scale = intent.getStringExtra("scale");
			
			// The scale extra is either "finish", "error" or a number string; any other value
			// reaches Integer.parseInt below and throws.
			if(scale.equals("finish")){
				// Retries removal every 10 ms until it succeeds, then redraws. getView then sees
				// no record, so the cell shows the select button if the folder now exists, or the
				// download button otherwise.
				while(!ModelDMMode.getInstance().deleteDownloadItem(mid)){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				notifyDataSetChanged();
			}
			else if(scale.equals("error")){
				while(!ModelDMMode.getInstance().deleteDownloadItem(mid)){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				notifyDataSetChanged();
			}
			else{
				// Only bars currently attached to the grid are found; off-screen items get their
				// progress from the record when next drawn.
				ProgressBar pgBar = (ProgressBar) gridView.findViewWithTag(mid+PROGRESS_BAR_TAG);
				if(pgBar != null){
					pgBar.setProgress(Integer.parseInt(scale));
				}
			}
		}
	}
	
	public void mRegisterReceiver(){
		proessBarReceiver = new ProessBarReceiver();
		IntentFilter filter =new IntentFilter(); 
		filter.addAction("modelDownloadProReceiver");
		context.registerReceiver(proessBarReceiver, filter);
	}
	
	/**
	 * Clearing the field makes a second call do nothing instead of unregistering twice.
	 */
	public void mUnRegisterReceiver(){
		if(proessBarReceiver != null){
			context.unregisterReceiver(proessBarReceiver);
			proessBarReceiver = null;
		}
	}
}
