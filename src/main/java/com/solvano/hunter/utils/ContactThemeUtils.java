/*
 * Filters contacts by the pinyin spelling of their names, finds theme records by id, and builds
 * density-scaled preview icons for a theme list. loadPreviewImage first checks a shared map of
 * soft references keyed by icon URL. Type 1 themes then fall back to one of two bundled images,
 * each decoded once into a static field; other types go to an asynchronous loader whose callback
 * finds its view by tag. Icons built synchronously are cropped, scaled and rounded, while callback
 * icons are only cropped and scaled. Both kinds are cached under the same key.
 */
package com.solvano.hunter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.solvano.R;
import com.solvano.contact.Contact;
import com.solvano.hunter.android.deciveInfo;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.view.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactThemeUtils {
	/**
	 * Decoded at most once and kept for the life of the process, shared by every call.
	 */
	private static Bitmap bitmap_d1st = null;
	private static Bitmap bitmap_d2st = null;
	/**
	 * Entries are soft, so the collector may clear them under memory pressure, after which the
	 * icon is rebuilt.
	 */
	private static HashMap<String, SoftReference<Bitmap>> IconImageCache = new HashMap<String, SoftReference<Bitmap>>();
    private static String TAG = "列表图标加载";
  //图标异步加载显示
	private static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    
	//按姓名拼音前缀筛选联系人
	public static ArrayList<Contact> getList(ArrayList<Contact> list,String name,String mnane){
		ArrayList<Contact> mlist=new ArrayList<Contact>();
		if(list!=null)
		{
			for(int i=0;i<list.size();i++){
				if(list.get(i).getName()!=null&&!list.get(i).getName().equals("")){
					String mSpell = Utils.getSpell(list.get(i).getName().toString());
			
				   // A match requires the spelling to start with mnane; an empty mnane matches
				   // every contact with a non-empty name.
				   if(mSpell.indexOf(mnane)==0) 
					  mlist.add(list.get(i));	
				}
			}
		}
		return mlist;
	}
	
	
	
	public static ThemeListData getTLDById(String themeId) {
		ThemeListData tld = null;
		if (DataModel.getInstance().tlm != null)
		{
			// Linear scan where the first matching id wins; tld is reset on every miss, so no
			// match returns null.
			for (int j = 0; j < DataModel.getInstance().tlm.Count(); j++) 
			{
				tld = (ThemeListData) DataModel.getInstance().tlm.GetData(j);
				if (tld != null && tld.tid != null && tld.tid.equals(themeId)) 
				{
					break;
				}
					tld = null;
				
			}
		}
		return tld;
	}
	/**
	 * 主题列表中图标显示 ，从列表中取值，异步加载
	 * @param tld
	 * @param themeIconView
	 * @param context
	 */
	public static void loadPreviewImage(ThemeListData tld,ImageView themeIconView,Context context,final RelativeLayout mainLayout)
	{  
		String themeIconName = null; // 主题名称
		// Type 4 themes use their id as the icon name, all others their display name.
		if (tld.type == 4) 
		   {
			 themeIconName = tld.tid;
		}
		else {
			themeIconName = tld.tname;
		}
		String filepath = DataModel.getInstance().sdFilePath + mConfig.PATH_THEME_ICON;
		String imageUrl ;
		
		// Without an icon URL the theme id serves as cache key, loader URL and view tag.
		if(tld.iconurl==null)
			imageUrl=tld.tid;
		else
			imageUrl = tld.iconurl;
		Bitmap mBitmap =null;
		Log.i(TAG, "tld.tid = " + tld.tid);
		Log.i(TAG, "tld.type = " + tld.type);
		// The tag lets the callback find this view later; a reused row tagged with another theme's
		// URL no longer matches.
		themeIconView.setTag(imageUrl);
		boolean cachesucess = false;
		if (IconImageCache.containsKey(imageUrl)) {			
			Log.i(TAG, "缓存中存在此主题图标");
			SoftReference<Bitmap> softReference = IconImageCache.get(imageUrl);
			if (softReference != null) {
				Bitmap cachedBitmap = softReference.get();
				if (cachedBitmap != null) {
					Log.i(TAG, "缓存图标显示成功");
					themeIconView.setImageBitmap(cachedBitmap);
					cachesucess = true;
				}
			}		
		}
		if (!cachesucess)
		{
			if (tld.type == 1)
			{
				// Any type 1 theme whose id is not "default1" gets the second bundled image.
				if(tld.tid.equals("default1"))
				{
					Log.i(TAG, "默认主题一");
					if(bitmap_d1st == null)
					{
						Log.i(TAG, "解码默认主题一图片");
						bitmap_d1st = BitmapFactory.decodeResource(context.getResources(), R.drawable.d1_s_t);
					}
					mBitmap = bitmap_d1st;
				}
				else
				{
					Log.i(TAG, "默认主题二");
					if(bitmap_d2st == null)
					{
						Log.i(TAG, "解码默认主题二图片");
						bitmap_d2st = BitmapFactory.decodeResource(context.getResources(), R.drawable.d2_s_t);
					}
					mBitmap = bitmap_d2st;
				}
			}
			else{
				Log.i(TAG, "异步加载主题图标");
				themeIconView.setTag(imageUrl);
				// Whatever the loader returns immediately is processed below like a bundled image;
				// a bitmap that arrives later goes through the callback.
				mBitmap = asyncImageLoader.loadDrawable_onlineIcon(imageUrl,filepath,themeIconName,new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) 
					{
						ImageView imageViewByTag = null;
						if(imageUrl!=null){
						   imageViewByTag = (ImageView) mainLayout.findViewWithTag(imageUrl);
						}
						if (imageViewByTag != null && imageDrawable !=null && deciveInfo.densityDpi>0) 
						{
							int bw = imageDrawable.getWidth();
							// Trims 5 px on each side and takes a band as tall as the width,
							// centred vertically: a 100x140 image crops at x 5, y 20, 90 wide, 100
							// high. It is then scaled to 81x72 at 240 dpi, or 162x144 at 480 dpi.
							Bitmap tmpBmp = Bitmap.createBitmap(imageDrawable, 5, (int)((imageDrawable.getHeight() - bw)/2.0), bw - 10, bw, null, false);
							Bitmap themePreIcon = Bitmap.createScaledBitmap(tmpBmp, (int)(deciveInfo.densityDpi/240.0 * 81), (int)(deciveInfo.densityDpi/240.0 * 72), false);
							IconImageCache.put(imageUrl, new SoftReference<Bitmap>(themePreIcon));
							BmpUtils.recycleBmp(tmpBmp);
							imageViewByTag.setImageBitmap(themePreIcon);
						}
						// The loaded bitmap is recycled even when no view matched, since only the
						// scaled copy is kept.
						BmpUtils.recycleBmp(imageDrawable);
					}
	      });
		 }
		}
		
		// A missing bitmap or unknown density leaves the view unchanged.
		if(mBitmap !=null && deciveInfo.densityDpi>0)
		{
			
			Bitmap themePreIcon = null;
			Bitmap tmpBmp = null;
			int bw = mBitmap.getWidth();
			int bh = mBitmap.getHeight();
			if (tld.type == 1)
			{
				tmpBmp = Bitmap.createBitmap(mBitmap, 5, (int)((bh - bw)/2.0), bw - 10, bw, null, false);
				themePreIcon = Bitmap.createScaledBitmap(tmpBmp, (int)(deciveInfo.densityDpi/240.0 * 81), (int)(deciveInfo.densityDpi/240.0 * 72), false);   
			}
			else
			{
				tmpBmp = Bitmap.createBitmap(mBitmap, 5, (int)((bh - bw)/2.0), bw - 10, bw, null, false);
				themePreIcon = Bitmap.createScaledBitmap(tmpBmp, (int)(deciveInfo.densityDpi/240.0 * 81), (int)(deciveInfo.densityDpi/240.0 * 72), false);		
			}
			
			// The rounded copy, with a 10 px radius, is what gets cached and shown.
			Bitmap bmp = toRoundCorner(themePreIcon, 10);
			IconImageCache.put(imageUrl, new SoftReference<Bitmap>(bmp));
			themeIconView.setImageBitmap(bmp);
			// Only the crop is recycled; mBitmap may be a static bundled image that later calls
			// reuse.
			BmpUtils.recycleBmp(tmpBmp);
		
			int type = tld.type;
			Log.i(TAG, "显示主题图标成功");
		}
		else{
			Log.i(TAG, "主题图标显示失败");
		}	
	}
	
	/**
	 * Draws an opaque rounded rectangle, then SRC_IN keeps source pixels only inside it, leaving
	 * the corners transparent. The result is a new ARGB_8888 bitmap and the input is left intact.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	        .getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    Paint paint = new Paint();
	    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    RectF rectF = new RectF(rect);
	    float roundPx = pixels;
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    return output;
	}
	
}
