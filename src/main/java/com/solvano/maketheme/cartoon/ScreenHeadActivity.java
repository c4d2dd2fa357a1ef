/*
 * Shows the user's face photo inside a screen frame while a scanning image slides down it for four
 * seconds, then swaps in a prebuilt cartoon head chosen by the stored sex and reveals the bottom
 * buttons. The face bitmap and the camera-or-gallery flag come from MyApplication. onCreate draws
 * the face with mergepic, and setanimation drives the sequence, with a background thread posting
 * two timed status messages to the handler. When the animation ends, the chosen head id is saved
 * back to MyApplication. The retry button and the back key both return to the camera or to a
 * gallery pick, whose result is loaded into MyApplication and sent on to MyDetectActivity.
 */
package com.solvano.maketheme.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.utils.LoadImageFile;
import com.umeng.analytics.MobclickAgent;

public class ScreenHeadActivity extends Activity{
	float bgheight;
	int bgwidth;
	Bitmap facemap;
	Handler handler;
	boolean iscamere;
	DisplayMetrics metric ;
	TextView tv;
	/**
	 * Request code for the gallery pick; onActivityResult matches it by its literal value 0x111.
	 */
	int FROMLOCAL=0x111;
	/**
	 * Set once the cartoon head is shown; until then the back key does nothing.
	 */
	boolean banimationend=false;
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screenlayout);
		facemap=((MyApplication)getApplication()).getBitmap();
		iscamere=((MyApplication)getApplication()).getcamere();
		// Without a face bitmap the frame view keeps its layout content and mergepic is not
		// called, which also leaves metric unset when setanimation runs.
		if(facemap !=null) {
			Bitmap screenpic=mergepic(); 
			ImageView img=(ImageView)findViewById(R.id.imageView1);
			img.setImageBitmap(screenpic);
		}
		tv=(TextView)findViewById(R.id.textView1);
		// Runs before metric is filled below, so setanimation sees metrics only if mergepic has
		// already created them.
		setanimation();
		
		Button themebt = (Button) findViewById(R.id.theme);
		View.OnClickListener themelisten = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(  com.solvano.maketheme.cartoon.ScreenHeadActivity.this ,com.solvano.maketheme.cartoon.MakeCtThemeActivity.class );
				startActivity( intent );
				finish();
				MobclickAgent.onEvent(ScreenHeadActivity.this, "nd21");
			}
		};
		themebt.setOnClickListener( themelisten );
		
		Button manualbt = (Button) findViewById(R.id.againcarmer);
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams)manualbt.getLayoutParams();
		// The margin grows with density and with width relative to a 480 px screen: density 1.5 at
		// 480 px wide gives 15 px, and density 2 at 720 px gives 30 px.
		lparams.rightMargin =(int) (10 * metric.density * ((float)metric.widthPixels/480f));
		manualbt.setLayoutParams(lparams);
		// Gallery users get the re-choose artwork instead of the default button background.
		if(!iscamere) manualbt.setBackgroundResource(R.drawable.rechoosebt_style);
		View.OnClickListener manuallisten = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = null;
				if(iscamere) {
					intent=new Intent(); 
					intent.setClass(ScreenHeadActivity.this,CT_CameraActivity.class);
					startActivity(intent);
				}
				else {
					intent = new Intent(Intent.ACTION_GET_CONTENT); 
					intent.setType("image/*"); 
					startActivityForResult(intent, FROMLOCAL); 
				}
				// Only the camera path finishes here; the gallery path must stay alive to receive
				// onActivityResult.
				if(iscamere) finish();
			}
		};
		manualbt.setOnClickListener( manuallisten );
	}
	/**
	 * Sizes the frame from the screenframe drawable, builds the vertical sweep of the scanning
	 * image and wires its start and end callbacks.
	 */
	private void setanimation(){
		bgheight=(float)(BitmapFactory.decodeResource( getResources(), R.drawable.screenframe, null )).getHeight();
		bgwidth=(BitmapFactory.decodeResource( getResources(), R.drawable.screenframe, null )).getWidth();
		ImageView iv=(ImageView)findViewById(R.id.imageView2);
		Animation animation ;
		// Null metrics, or a screen up to 480 px wide at density 1 or below, use fixed offsets: a
		// sweep at x 62 from y 152 to 298.
		if(metric == null ||(metric.density <= 1f && metric.widthPixels <= 480)) {
			animation = new TranslateAnimation(62f, 62f, 152f, 298f); 
		}
		else {
			// Both width cases scale x the same way and differ only in the base x, 80 at 720 px
			// and 86 otherwise; for example, density 2 on 720x1280 gives dscale 1.333, hscals 2.0,
			// x 160, vscals 1.6 and y from 406 to 824.
			float dscale=metric.density/1.5f;
			float hscals=(float)metric.widthPixels/480f;
			switch(metric.widthPixels){
				case 720: hscals*=dscale;break;
				default : hscals*=dscale;break;
			}
			int ifromx,itox;
			switch(metric.widthPixels){
			case 720:	ifromx=(int)(80.0f * hscals);break;
			default :   ifromx=(int)(86.0f * hscals);break;
			}
			itox=ifromx;
			float vscals=(float)metric.heightPixels/800.0f;
			int ifromy,itoy;
			ifromy=(int)(254.0f * vscals);
			itoy=(int)(515.0f * vscals); 
			// If the sweep is longer than the frame less a margin, screens 1280 or 960 px tall end
			// it 12 density pixels short of the frame bottom instead; other heights keep the long
			// sweep.
			if(itoy - ifromy > bgheight - 12.0f * dscale) {
				switch(metric.heightPixels){
				case 1280: itoy=(int)(ifromy + bgheight - 12.0f * metric.density);break;
				case 960: itoy=(int)(ifromy + bgheight - 12.0f * metric.density);break;
				default : break;
				} 
			}
			
			animation = new TranslateAnimation(ifromx, itox, ifromy, itoy); 
		}
		animation.setDuration(4000);  
		iv.setAnimation(animation); 
		animation.setAnimationListener( new Animation.AnimationListener(){

			// At the end the scanner hides, and the head id from Compound for the stored sex is
			// drawn into the frame, saved to MyApplication, and the bottom layout appears.
			public void onAnimationEnd(Animation animation) {
				ImageView iv=(ImageView)findViewById(R.id.imageView2);
	    		iv.setVisibility(View.INVISIBLE);
	    		boolean bboy=((MyApplication)getApplication()).getSex();
	    		Compound compnd=new Compound(bboy);
	    		int headrid=compnd.gethead();
	    		Bitmap headbmap=showkatonghead(headrid);
	    		ImageView img=(ImageView)findViewById(R.id.imageView1);
	    		img.setImageBitmap(headbmap);
	    		tv.setText("头像已完成");
	    		((MyApplication)getApplication()).setCurHeadId(headrid);
	    		RelativeLayout hidev=(RelativeLayout)findViewById(R.id.bottomLayout);
	    		hidev.setVisibility(View.VISIBLE);
	    		banimationend=true;
	    		
			}

			public void onAnimationRepeat(Animation animation) {
				
			}

			public void onAnimationStart(Animation animation) {
				banimationend=false;
				// onAnimationStart runs on the UI thread during drawing, after setanimation has
				// assigned handler; the status texts then arrive 800 ms and 2700 ms into the 4000
				// ms sweep.
				new Thread() {
		    		@Override
		    		public void run() {
		    		try {
		    		Thread.sleep(800);
		    		Message msg = new Message( );
		    		msg.what = 0x101;
		    		handler.sendMessage( msg );
		    		Thread.sleep(1900);
		    		msg = new Message( );
		    		msg.what = 0x102;
		    		handler.sendMessage( msg );
		    		}catch( InterruptedException e ) {
		    		e.printStackTrace( );
		    		}
		    		}
		    		}.start( );
			}
			
		});
		animation.start();
		// Runs on the UI thread, so the worker's messages can change the status text; other codes
		// are ignored.
		handler = new Handler() {
			public void handleMessage( Message msg ) {
			
				
				 switch( msg.what ) {
					 case 0x101:
					 		tv.setText("正在生成卡通形象");
					 		break;
					 case 0x102:
					 		tv.setText("正在完成细节优化");
					 		break;
					 default:
					 		break;
					 }
			}
				 
		 }; 	
		
	}
	/**
	 * Draws the head resource into a mutable copy of the frame, scaled by the head height over the
	 * frame height, times 1.3 for a boy, whose top 30 px are also cut off; for example, a 600 px
	 * head on a 400 px frame scales by 1.5, or by 1.95 for a boy.
	 */
	public Bitmap showkatonghead(int headrid){
		Bitmap bitmap=(BitmapFactory.decodeResource( getResources(), R.drawable.screenframe, null )).copy(Bitmap.Config.ARGB_8888, true);
		Bitmap headbmap=BitmapFactory.decodeResource( getResources(), headrid, null );
		Canvas c=new Canvas(bitmap);
	    Paint p = new Paint(); 
        p.setAntiAlias(true);
        int boytop=0,boybgtop=0;
        bgheight=bitmap.getHeight();
        float headheight=(float)headbmap.getHeight(); 
        float scals=headheight/bgheight;
        boolean bboy=((MyApplication)getApplication()).getSex();
        if(bboy){
        	scals=scals*1.3f;
        	boytop=30;
        	boybgtop=6;
        }
        int headwidth=headbmap.getWidth();
        bgwidth=bitmap.getWidth();  
        Matrix matrix = new Matrix(); 
        matrix.setScale(scals,scals); 
        //设置好缩放比例后，去调用api中的函数createBitmap()，创建一个新的图片。
        Bitmap scaleBitmap = Bitmap.createBitmap(headbmap, 0, boytop, headwidth, (int)headheight-boytop, matrix,true);
        // Only the top frame-height rows of the scaled head are copied; the destination is centred
        // horizontally, keeps the scaled width and spans from boybgtop to 10 px above the frame
        // bottom, so the rows are squeezed slightly to fit.
        Rect srcrect = new Rect(); 
        Rect dstrect = new Rect();
        srcrect.top=0; 
        srcrect.left=0; 
        srcrect.bottom=(int)bgheight;
        srcrect.right=scaleBitmap.getWidth(); 
        
        dstrect.top=boybgtop;
        dstrect.left=(bgwidth-scaleBitmap.getWidth())/2;
        dstrect.bottom=(int)bgheight-10;
        dstrect.right=bgwidth-dstrect.left; 
        c.drawBitmap(scaleBitmap, srcrect, dstrect, p);
		return bitmap;
	}
	/**
	 * Returns a mutable copy of the frame with facemap drawn at an offset of 6.66 density pixels,
	 * for example 9 px at density 1.5; it also fills metric if it is still null.
	 */
	public Bitmap mergepic(){
		Bitmap bitmap=(BitmapFactory.decodeResource( getResources(), R.drawable.screenframe, null )).copy(Bitmap.Config.ARGB_8888, true);
		Canvas c=new Canvas(bitmap);
	    Paint p = new Paint();   
        p.setAntiAlias(true);
		
        if(metric == null){
    		metric = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metric);
        }
        int adjust=(int)(6.66f * metric.density);
		c.drawBitmap(facemap, adjust, adjust, p);
		return bitmap;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the current face.
		if (resultCode == RESULT_CANCELED) {//取消选择
		 return;
		}
		switch (requestCode) {
		case 0x111://来自本地图片
		 if(data != null){
			 // A path that can't be resolved leaves the activity as it is.
			 String picfile=getRealPathFromURI(this, data.getData());
			 if ( picfile != null ){
					Bitmap oldbimap=((MyApplication)getApplication()).getBitmap();
					// The previous app bitmap is recycled before it is replaced by the newly
					// loaded image.
					if(oldbimap != null) oldbimap.recycle();
					((MyApplication)getApplication()).setBitmap(LoadImageFile.loadimage_EX( picfile, metric ));
					final Intent intent = new Intent(this, MyDetectActivity.class); 
					startActivity( intent );
					finish( ); 
				} 
		 }
		    break; 
		}
	}
	/**
	 * Resolves a content URI to a file path through the media DATA column; returns null if the
	 * query fails, the column is absent or no row comes back.
	 */
	public String getRealPathFromURI(Activity act, Uri contentUri)  
	 {  
	     String [] proj = { MediaStore.Images.Media.DATA };  
	     Cursor cursor = act.managedQuery( contentUri, proj,   
	     null, null, null);  
	     if (cursor == null) return null;
	     int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
	     if (column_index < 0 || !cursor.moveToFirst()) return null;
	     String photoUrl= cursor.getString(column_index);  
	     return photoUrl;  
	 }  
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back is never passed to the base class, so it never closes the activity here; once the
		// head is shown it reopens the camera or a gallery pick, and before that it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(banimationend){
				if(iscamere) {
					Intent intent = new Intent();
					intent.setClass(ScreenHeadActivity.this,CT_CameraActivity.class);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
					intent.setType("image/*"); 
					startActivityForResult(intent, FROMLOCAL);
				}
			}
			return false;

		}

		return super.onKeyUp(keyCode, event);

	}
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	public void onDestroy( ){
		super.onDestroy( );
		// Frees the face bitmap's pixels when the activity goes away.
		if(facemap != null) facemap.recycle();
		System.gc();
	}
}
