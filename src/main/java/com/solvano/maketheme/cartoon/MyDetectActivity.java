/*
 * Shows the chosen photo, finds a face in it and crops a frame-sized piece around that face for
 * the cartoon flow. The photo comes from the application object. detect scales it down for
 * android.media.FaceDetector, and handleFace maps each hit back to full size, builds faceRect and
 * lets getfacepic cut the crop and draw it into a copy of the frame image. When no face is found,
 * createview builds three draggable markers for the eyes and mouth, and ManualSetting places them
 * over the centred photo; getfacepic then builds the face box from where the user left them. The
 * create button stores the crop and asks for a sex choice, and that result opens the next screen.
 */
package com.solvano.maketheme.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.solvano.R;
import com.solvano.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class MyDetectActivity extends Activity {

	/**
	 * Mutable ARGB_8888 copy of the frame drawable: handleFace draws the crop onto it, and
	 * getfacepic takes its crop size from it.
	 */
	Bitmap framebmp;
	REyeFloatView Reyeimage;
	MouseFloatView Mouseimage;
	LEyeFloatView Leyeimage;
	private Magnifier magnifier;
	DisplayMetrics metric;
	/**
	 * Face midpoint, in full-bitmap pixels after handleFace; ManualSetting adds the centring
	 * offsets in place, which turns it into screen pixels.
	 */
	PointF MmidPoint;
	/**
	 * True while faceRect comes from detection; false makes getfacepic rebuild faceRect from the
	 * marker positions, so the markers must exist by then.
	 */
	boolean bhaveface;
	Rect faceRect;
	
	private FloatingManage floating;
	private int statusBarHeight;		
	private Bitmap mBitmap;
	private ImageView mImageView;
	private ImageView mbackImageView;
	/**
	 * Starts as the downscale factor for detection and is then inverted so it maps detector
	 * coordinates back up.
	 */
	private float mScale = 1.0F;
	/**
	 * Eye distance in full-bitmap pixels; handleFace uses it as the half-width of the face box,
	 * and ManualSetting uses it as the spacing unit for the markers.
	 */
	float ihalfDistance = 0.0F;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mydetect);
		
		floating = new FloatingManage();
		
		metric = ((MyApplication)getApplication()).getDspMetrics();
		magnifier = new Magnifier(this,metric);
		
		Button btcreate = (Button) findViewById(R.id.katong);
		final Button btmanualset = (Button) findViewById(R.id.manualset);
		//更改手动设置按钮的位置
		DisplayMetrics newmetrics = ((MyApplication)getApplication()).getDspMetrics(); 
		// The application may not have metrics yet; in that case the display is measured here and
		// stored back.
		if (newmetrics == null)
		{
			newmetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(newmetrics);
			((MyApplication)getApplication()).setDspMetrics(newmetrics);
			metric = newmetrics;
		}
		RelativeLayout.LayoutParams lparams  = (RelativeLayout.LayoutParams)btmanualset.getLayoutParams();
		// The right margin scales with density and with screen width relative to 480 px: density
		// 1.5 on a 720 px screen gives 10*1.5*1.5 = 22 px.
		lparams.rightMargin = (int)(10*newmetrics.density*(newmetrics.widthPixels/480f));
		btmanualset.setLayoutParams(lparams);
		
		btcreate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Crops with whatever faceRect or marker positions are current, so the stored
				// bitmap follows the last detection or the user's dragging.
				Bitmap facebitmap = getfacepic();
				((MyApplication)getApplication()).setBitmap(facebitmap);
				Intent intent = new Intent(MyDetectActivity.this,Choosesex.class);
				// onActivityResult does not check request code 0x65; only RESULT_OK matters there.
				MyDetectActivity.this.startActivityForResult(intent, 0x65);

				MobclickAgent.onEvent(MyDetectActivity.this, "nd18"); 
			}
		});
		btmanualset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// createview must run before ManualSetting, because ManualSetting shows the
				// markers that createview builds.
				createview();
				ManualSetting();
				btmanualset.setVisibility(View.INVISIBLE);
			}
		});
		
		//得到缩放后的图片
		mImageView = (ImageView)findViewById(R.id.image);
		// Posted so it runs once the view is attached; GetStatusHeight needs a window frame, and
		// createview later hands the measured height to the markers.
		mImageView.post(new Runnable()
		{
			public void run()
			{
				GetStatusHeight();
				MyApplication myapp = (MyApplication)getApplication();
				Bitmap bmp = myapp.getBitmap();
				// Set before detect because handleFace crops through getfacepic, which reads this
				// flag.
				bhaveface = true;
				// On failure detect has already switched to manual placement, so only the button
				// is hidden here.
				if( !detect(bmp))
				{
					bhaveface = false;
					btmanualset.setVisibility(View.INVISIBLE);
				}
			}
		});		
		mbackImageView = (ImageView)findViewById(R.id.background);
	}
	private boolean detect(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		FaceDetector.Face mFaces[] = new FaceDetector.Face[3];
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        bitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;
        
        mBitmap = bitmap;
        // Copied mutable because handleFace draws into it with a Canvas.
        framebmp = BitmapFactory.decodeResource(getResources(), R.drawable.screenframe).copy(Bitmap.Config.ARGB_8888, true);

        boolean bret = true;
        
       if (mBitmap == null) 
       {  
    	   bret = false;
       }        
       else
       {
           int iwidth = mBitmap.getWidth();
           float scalenum;
           if (metric.widthPixels == 480)
        	   scalenum = 480.0f;
           else
        	   scalenum = 256.0f;
           // Detection width is capped at 480 px on 480-px-wide screens and 256 px otherwise.
           // Example: a 1024 px photo on a 720 px screen gives 256/1024 = 0.25, later inverted to
           // 4.
           if (iwidth> (int)scalenum)
           {
        	   mScale = scalenum/iwidth;
           }
           matrix.setScale(mScale, mScale);
           Bitmap faceBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
           // From here on, mScale maps detector coordinates back to the full bitmap, and
           // handleFace multiplies the midpoint and the eye distance by it.
           mScale = 1/mScale;

           if (faceBitmap != null) 
           {
        	// At most three faces, the array length, are reported.
        	FaceDetector detector = new FaceDetector(faceBitmap.getWidth(), faceBitmap.getHeight(), mFaces.length);

            int mNumFaces = detector.findFaces(faceBitmap, mFaces);
                if (mNumFaces > 0) 
               {
            	 // Each face overwrites MmidPoint and faceRect, so the last face reported decides
            	 // the crop.
            	 for (int i = 0; i < mNumFaces; i++) 					
            	  {                		               					
            		  handleFace(mFaces[i]); 					
            	  }
            	 faceBitmap.recycle();     	   
                 bret = true;
               }    
               else
                {
                	// No face found: fall back to manual marker placement.
                	createview();
                	ManualSetting();
                	bret = false;
                }
           }
          else
          {
                createview();
                ManualSetting();
                bret = false;
           }
    	}
        return bret;
		}
 

     
    private void handleFace(FaceDetector.Face f) 
    {
    	mbackImageView.setVisibility(View.VISIBLE);
    	MmidPoint = new PointF();
        f.getMidPoint(MmidPoint);
        MmidPoint.x *= mScale;
        MmidPoint.y *= mScale;
    	
        f.confidence();
        // Both the midpoint and the eye distance are multiplied by the inverted scale; for
        // example, a detector distance of 10 at scale 4 becomes 40.
        ihalfDistance = f.eyesDistance() * mScale;
    	
    	
         Canvas c = new Canvas(framebmp);
         Paint p = new Paint();
         p.setAntiAlias(true);

         Rect rect = new Rect();
         // The box spans one eye distance on each side of the midpoint, half a distance above it
         // and 1.8 below it: midpoint (200,150) with distance 40 gives left 160, top 130, right
         // 240, bottom 222.
         rect.left = (int)(MmidPoint.x-ihalfDistance);
         rect.top = (int)(MmidPoint.y - (0.5f)*ihalfDistance);
         rect.right = (int)(MmidPoint.x +ihalfDistance);
         rect.bottom = (int)(MmidPoint.y+1.8*ihalfDistance);
         
         faceRect = rect;
         
         // getfacepic uses faceRect here because bhaveface is still true.
         Bitmap facebitmap = getfacepic();
         ((MyApplication)getApplication()).setBitmap(facebitmap);
         
         // The crop is drawn 10 px in from the frame's top-left, and the frame then replaces the
         // photo in the view.
         c.drawBitmap(facebitmap, 10, 10, p);
         mImageView.setImageBitmap(framebmp);
    }

	public void ManualSetting() 
	{
    	mbackImageView.setVisibility(View.INVISIBLE);
    	mImageView.setImageBitmap(mBitmap);
    	PointF LeyePoint = new PointF();
        PointF ReyePoint = new PointF();
        PointF MeyePoint = new PointF();
     
        int iwidth = mBitmap.getWidth();
        int iheight = mBitmap.getHeight();

        DisplayMetrics metric = ((MyApplication)getApplication()).getDspMetrics();
       
        // Offsets are the gaps between screen and photo when the photo is centred, and getfacepic
        // subtracts them to get back to photo pixels: a 480x800 screen with a 400x600 photo gives
        // ixoffset 40 and iyoffset 100.
        iyoffset= (metric.heightPixels-iheight)/2;
        ixoffset = (metric.widthPixels-iwidth)/2;
        
        // Without a detected face, a default midpoint a quarter of the way down the centre line is
        // used, with half the photo width as the spacing.
        if (MmidPoint == null)
        {
        	MmidPoint = new PointF();
        	
        	MmidPoint.x = iwidth/2;
        	MmidPoint.y = iheight/4;
        	ihalfDistance = iwidth/2;
        	
        }
        // Added in place, so MmidPoint is in screen pixels from here on.
        MmidPoint.x += ixoffset;
    	MmidPoint.y += iyoffset;
        
        // The eyes sit half a spacing to each side of the midpoint, and the mouth sits 1.5
        // spacings below it.
        LeyePoint.x = MmidPoint.x - ihalfDistance/2;
        LeyePoint.y = MmidPoint.y;
        
        ReyePoint.x = MmidPoint.x + ihalfDistance/2;
        ReyePoint.y = MmidPoint.y;
        
        MeyePoint.x = MmidPoint.x;
        MeyePoint.y = MmidPoint.y + ihalfDistance*1.5f;
        
        // The mouth is pulled back inside the photo's right and bottom edges, which lie one offset
        // in from the screen edges.
        if (metric.widthPixels - MeyePoint.x < ixoffset)
        {
        	MeyePoint.x = metric.widthPixels - ixoffset;
        }
        if (metric.heightPixels- MeyePoint.y < iyoffset)
        {
        	MeyePoint.y = metric.heightPixels- iyoffset;
        }
        
        // transformXY turns centre points into top-left positions for the floating views.
        PointF Rpoint = transformXY(ReyePoint);
        floating.show(this,Rpoint,Reyeimage);
        PointF Lpoint = transformXY(LeyePoint);
        floating.show(this,Lpoint,Leyeimage);
       
        PointF Mpoint = transformXY(MeyePoint);
        floating.show(this,Mpoint,Mouseimage);
        Magnifier.setPicrec(mBitmap);
        magnifier.setoffset(ixoffset,iyoffset);
        
        RelativeLayout imaglayout = (RelativeLayout)findViewById(R.id.imagelayout);
        String colorstr = "#000000";
        imaglayout.setBackgroundColor(Color.parseColor(colorstr));
        
        // Switches getfacepic to the marker positions and drops any detected box.
        bhaveface = false;
        faceRect = null;
	}

	public Bitmap getfacepic()
	{
		int framewidth = framebmp.getWidth();
		int frameheight = framebmp.getHeight();
		
		DisplayMetrics metric = ((MyApplication)getApplication()).getDspMetrics();
		// 修改高度
		int adjusthegiht = (int) (metric.density*16);
		// 修改宽度
		int adjustwidth = (int) (metric.density*12.66f);
		if (bhaveface == false)
		{
			//用户操作
			faceRect = new Rect();
			// getSelfPosition gives marker centres in screen pixels.
			PointF mpf = Mouseimage.getSelfPosition();
			
			PointF leyepf = Leyeimage.getSelfPosition();
			PointF reyepf = Reyeimage.getSelfPosition();
			//脸中间点
			PointF midPoint = new PointF((leyepf.x+reyepf.x)/2,reyepf.y);
			float ihalfDistance = (reyepf.x-leyepf.x)/2;
			midPoint.x -= ixoffset;
			midPoint.y -= iyoffset;
			mpf.y -= iyoffset;
			faceRect.left = (int)(midPoint.x-ihalfDistance);
			faceRect.top = (int)(midPoint.y - (0.5f)*ihalfDistance);
			faceRect.right = (int)(midPoint.x +ihalfDistance);
			// The bottom lies below the mouth centre by a fifth of half the eye gap.
			faceRect.bottom = (int) (mpf.y + 0.2f*ihalfDistance);
			//人脸区域不超过相框的可用大小
			if (faceRect.width() > framewidth-adjustwidth)
			{
				faceRect.right = framewidth-adjustwidth + faceRect.left;
				
			}
			if (faceRect.height() > frameheight-adjusthegiht)
			{
				faceRect.bottom = frameheight-adjusthegiht + faceRect.top;
				
			}
			
		}
		// The crop is a window the size of the usable frame, centred on the face box and then
		// pushed back inside the photo.
		int imidx = faceRect.left + faceRect.width()/2;
		int imidy = faceRect.top + faceRect.height()/2;
		framewidth -= adjustwidth;
		frameheight -= adjusthegiht;
		int startx = imidx - framewidth/2;
		if (startx < 0)
			startx = 0;
		int starty = imidy - frameheight/2;
		if (starty < 0)
			starty = 0;
		// A window that overruns the right edge is shifted left, and one wider than the photo
		// takes the whole width. Example: a 282 px window centred at x 350 in a 400 px photo
		// starts at 209, overruns by 91 and moves to 118.
		if (framewidth + startx> mBitmap.getWidth())
		{
			if (framewidth > mBitmap.getWidth())
			{
				startx = 0;
				framewidth = mBitmap.getWidth();
				
			}
			else
			{
				int outlength = framewidth + startx - mBitmap.getWidth();
				startx -= outlength;
			}

			
		}
		// The same clamping is applied vertically.
		if (frameheight + starty > mBitmap.getHeight())
		{
			if (frameheight > mBitmap.getHeight())
			{
				starty = 0;
				frameheight = mBitmap.getHeight();
			}
			else
			{
				int outlength = frameheight + starty - mBitmap.getHeight();
				starty -= outlength;
			}

			
		}
		Bitmap bmp;
		bmp = Bitmap.createBitmap(mBitmap, startx,starty,framewidth, frameheight);
		
		return bmp;
	}

	public void createview()
	{
		//创建三个浮动view
		floating.setpubparams(this);
		// Uses the same centring offsets as ManualSetting, so each marker knows the photo edges it
		// must stay within.
		int iwidth = mBitmap.getWidth();
		int iheight = mBitmap.getHeight();
		
		DisplayMetrics metric = ((MyApplication)getApplication()).getDspMetrics();

		int yoffset= (metric.heightPixels-iheight)/2;
 		int xoffset = (metric.widthPixels-iwidth)/2;
		
		Reyeimage = new REyeFloatView(this,xoffset,yoffset);
		Mouseimage = new MouseFloatView(this,xoffset,yoffset);
		Leyeimage = new LEyeFloatView(this,xoffset,yoffset);
       
        Leyeimage.setimage(R.drawable.eye);
        Reyeimage.setimage(R.drawable.eye);
        Mouseimage.setimage(R.drawable.mouse);
        
        // Static state shared by every marker: the magnifier, the status bar height used for touch
        // y, and the window layout params.
        MyFloatView.setFloatAttr(magnifier,statusBarHeight,FloatingManage.params);
	}

	public PointF transformXY(PointF Oldpoint)
	{
		// Only the eye drawable's size is used, for the mouth as well; for example, a 40x30 icon
		// moves (100,200) to (80,185).
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eye);
		int eyewidth = bitmap.getWidth();
		int eyeheight = bitmap.getHeight();
		
		PointF newPoint = new PointF();
		//变换原点
		newPoint.x = Oldpoint.x - eyewidth/2;
		newPoint.y = Oldpoint.y - eyeheight/2;
		bitmap.recycle();	
		return newPoint;
		
	}

	@Override
	protected void onResume()
	{
		//复制完图片后，返回时设置浮动按钮的原来位置
		super.onResume();
		// Manual mode only: shows again the markers that onPause removed, at their last stored
		// positions.
		if (bhaveface == false)
		{
			if (Mouseimage !=null && Leyeimage !=null && Reyeimage !=null)
			{
				PointF mousepf = Mouseimage.getSelfPosition();
				PointF leyepf = Leyeimage.getSelfPosition();
				PointF reyepf = Reyeimage.getSelfPosition();
				
				floating.show(this, reyepf, Reyeimage);
				floating.show(this, leyepf, Leyeimage);
				floating.show(this, mousepf, Mouseimage);
			}
		}

	}
	protected void onPause()
	{
		super.onPause();
		// Removes the floating markers while the activity is not in front.
		floating.close(this);
	}	
	
	private void GetStatusHeight()
	{
		Rect rect = new Rect();
		mImageView.getWindowVisibleDisplayFrame(rect);
		// The top of the visible frame is the status bar height, which the markers subtract from
		// raw touch y.
		statusBarHeight = rect.top;
	}
	
	private int ixoffset;
	private int iyoffset;
     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only RESULT_OK is handled, and in that case data must carry extras with the sex flag.
        switch (resultCode) 
        {
            case RESULT_OK:
                boolean bboy = data.getExtras().getBoolean("sex");
                ((MyApplication)getApplication()).setSex(bboy);
                Intent intent = new Intent(this,ScreenHeadActivity.class);
                startActivity(intent);
                finish();
                break;
             default:break;
        }
    }
	
	public String getRealPathFromURI(Activity act , Uri contentUri) 
	{
	    String[] proj = {MediaStore.Images.ImageColumns.DATA};
	    // Returns the file path held in the DATA column of the first row of the content URI query.
	    Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
	    cursor.moveToFirst();
	    String photoUrl = cursor.getString(column_index);
	    return photoUrl;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			
			boolean iscamere = ((MyApplication)getApplication()).getcamere();
			//如果是由相机返回的话。相机返回主程序activity，不需要销毁图片
			if (iscamere)
			{
				return false;
			}
			// Otherwise the shared photo is recycled before the main screen is started; CLEAR_TOP
			// removes activities above an existing MainActivity.
			Bitmap  bitmap  = ((MyApplication)getApplication()).getBitmap();
			if (bitmap != null)
			bitmap.recycle();
			Intent intent = new Intent();
			intent.setClass(MyDetectActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Recycles the photo that detect kept in mBitmap.
		if (mBitmap != null)
		mBitmap.recycle();
		 System.gc();
	}
	
}
