/*
 * Shows a square crop of a shared source bitmap near a touch point in its own overlay window, with
 * a frame image drawn half-transparent over it. setPicrec must supply the source before
 * refreshMagnifier is called. setoffset gives the screen offset of that bitmap, which is
 * subtracted from touch points and added back to the window position. The window goes beside or
 * above the cropped area, and removeview takes it off screen.
 */
package com.solvano.maketheme.cartoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.android.solvano.R;

public class Magnifier{
	
	public WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private WindowManager wm;
	private Context MaContext;
	private ImageView MyImageV;
    /**
     * Static, so every Magnifier crops the same bitmap set through setPicrec.
     */
    private static Bitmap ResPic ;
    private Bitmap frameBitmap ;
    private float Radius ;
    private Canvas canvas;
    private int Length ;
    private int xoffset ;
    private int yoffset ;
    Matrix mx ;
    
	Magnifier(Context context ,DisplayMetrics metric){
		MaContext = context;
        
		mx = new Matrix(); 
		setViewParams();
		setSufInit();
		// Side of the crop and window in pixels: 100 up to density 1.5, otherwise scaled, so
		// density 3 gives 3/1.5*100 = 200.
		if(metric.density > 1.5f){
			Length =  (int) (metric.density/1.5f * 100);
		}else{
			Length =  100;
		}
		Radius = Length/2;
	}

	
	public void refreshMagnifier(int px,int py){
		
		int x = px ;
		int y = py ;
		x = x - xoffset;
		y = y - yoffset;
		
		// With Length 100 and zero offsets, a touch at (300, 80) gives left 250 and top 30; top is
		// under 100 and left over 100, so the window goes to (150, 30). A touch at (300, 400)
		// gives top 350, so the window goes to (250, 250), above the crop.
		int left = (int)(x - (Radius));
        int top = (int)(y - (Radius));
        if(left <= 0){
        	left = 0; 
        }
        if (top <= 0){
        	top = 0 ;
        }
        if(setMagnifierPic(left, top)){
        		if(top < Length){
        			if(left > Length){
        				params.x = left - Length;
        				params.y = top;
        			}
        			else{
        				params.x = left + Length;
        				params.y = top;
        			}
        		}else{
        			params.x = left;
        			params.y = top - Length;      		
        	}
			params.x = params.x + xoffset;
			params.y = params.y + yoffset;
	        showView();		
        }

	}
	
	 /**
	  * The crop is capped at Length and shrinks near the right or bottom edge; a start at or past
	  * an edge gives no crop, and the caller then leaves the window as it was.
	  */
	 private boolean setMagnifierPic(int px,int py ){

		 boolean result = true;
		 
		 int width ;
		 if (ResPic.getWidth()-px > Length){
			 width = Length ;
		 } else {
			 width = ResPic.getWidth() - px;
		 }
		 int height;
		 if (ResPic.getHeight()-py > Length){
			 height = Length;
		 } else {
			 height = ResPic.getHeight()-py;
		 }
		 if (width <= 0 || height <= 0){
			 result = false;
		 } else {

			Bitmap rectbitmap = Bitmap.createBitmap(ResPic, px,py,width, height, mx, true);
			if(rectbitmap == null){
				 result = false;
			} else {
			 canvas  = new Canvas(rectbitmap);
	         Paint p = new Paint();
	         p.setAntiAlias(true);
	         p.setAlpha(128);		
			 canvas.drawBitmap(frameBitmap,mx,p);		
			 MyImageV.setImageBitmap(rectbitmap);		 
			}
		 }

		 return result;
	 }
	 
	private void showView(){
		if(MyImageV.isShown()){
			wm.updateViewLayout(MyImageV, params);
		}else{
			wm.addView(MyImageV, params);
		}
	}
	
	public void removeview(){
		if(MyImageV.isShown()){
			wm.removeView(MyImageV);
		}

	}

	private void setSufInit(){
		MyImageV =new ImageView(MaContext);
		frameBitmap = BitmapFactory.decodeResource(MaContext.getResources(), R.drawable.framepic);
	}
	
	private void setViewParams(){
		wm=(WindowManager)MaContext.getSystemService(Context.WINDOW_SERVICE);

		params.type = LayoutParams.TYPE_PRIORITY_PHONE;
		params.flags=LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_NOT_FOCUSABLE; 
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 1f;
		params.gravity = Gravity.LEFT | Gravity.TOP;
	}

	public static void setPicrec(Bitmap bgpic){
		ResPic = bgpic;
	}
	
	public void setoffset(int ixoffset, int iyoffset){
		yoffset = iyoffset;
		xoffset = ixoffset;
		
	}
	

}
