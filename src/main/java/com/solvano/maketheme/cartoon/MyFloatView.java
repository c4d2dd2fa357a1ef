/*
 * Draggable marker image shown as a window-manager overlay: each touch moves the view so its
 * centre follows the finger and drives a shared magnifier. Bounds checks keep the marker over the
 * photo, and subclasses can veto a move through isApply, which in the base class always refuses.
 * The magnifier, the status bar height and the layout params are static and are set by
 * setFloatAttr before touches arrive.
 */
package com.solvano.maketheme.cartoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

public class MyFloatView extends ImageView 
{
	WindowManager wm=(WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	int width;
	int height;
	/**
	 * Top-left of the view in screen pixels; a subclass must create it before any touch or
	 * setPointF.
	 */
	PointF selfposition;
	/**
	 * Positions shared by the three markers, which subclasses use to keep their relative order.
	 */
	static PointF leyeposition;
	static PointF reyeposition;
	static PointF meyeposition;
	//图片在屏幕中的偏移
	private  int ixoffset;
	private  int iyoffset;
	   
	public static Magnifier manifier;
	private static int yoffset; 

	DisplayMetrics metric;
	public MyFloatView(Context context,int ix,int iy) 
	{
		super(context);
		iyoffset = iy;
		ixoffset = ix;
		metric = new DisplayMetrics();	
		wm.getDefaultDisplay().getMetrics(metric);
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		//getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
		float x = event.getRawX();
		//1. getX()/getY()获取的是相对于该Veiw视图原点的的坐标
		//2. getRawX()/getRawY()获取的是相对于屏幕原点的坐标
		float y = event.getRawY() - yoffset;
		// Moves the view first, then feeds the magnifier for the same point.
		updateViewPosition((int)x, (int)y);	
		// 根据不同的手势做不同的反应
		switch (event.getAction()) 
		{

			case MotionEvent.ACTION_DOWN:
				// 手指按下
				Log.i("MotionEvent", "ACTION_DOWN X : " + x + "      Y : " + y);
				if (manifier != null)
				{
					manifier.refreshMagnifier((int)x, (int)y);
				}
				break;
			
			case MotionEvent.ACTION_MOVE:
				// 手指拖动
				Log.i("MotionEvent", "ACTION_MOVE X : " + x + "      Y : " + y);
	
				if (manifier != null)
				{
					manifier.refreshMagnifier((int)x, (int)y);
				}
				break;
				
			case MotionEvent.ACTION_UP:
				// 手指离开
				Log.i("MotionEvent", "ACTION_UP X : " + x + "      Y : " + y);
				if (manifier != null)
				{
					manifier.removeview();
				}
				
				break;
		}

		return false;
	}	
	
	void updateViewPosition(int ix,int iy)
	{
		
		int x = ix-width/2;
		int y = iy-height/2;
		if (x <=0) x = 0;
		if (y<=0)
			y = 0;
		// Stored before the bounds checks, so it holds the finger-derived spot even when the view
		// stays where it is.
		selfposition.x = x;
		selfposition.y = y;
		if (iyoffset>y ||ixoffset >x)//如果已经脱离图片，不能改变位置
			return;
		// Keeps 60 dp plus the marker height clear at the bottom; for example, density 1.5
		// reserves 90 px.
		int botheight = (int) (metric.density*60.0f);
		if ((metric.widthPixels-x)<ixoffset || (metric.heightPixels-botheight-height-y) < iyoffset)
			return;
		//如果不是对的，不能更新位置
		if (!isApply())
		{
			return;
		}
		
		// Every marker shares wmParams, so its x and y are overwritten on each move.
		wmParams.x = x;
		wmParams.y = y;
		wm.updateViewLayout(this, wmParams);
	}
	
	
	static WindowManager.LayoutParams wmParams;
	
	public static void setFloatAttr(Magnifier obj,int offheight,WindowManager.LayoutParams ALLwmParams)
	{
		manifier = obj;
		yoffset = offheight;
		wmParams = 	ALLwmParams;
	}
	
	public boolean isApply()
	{
		return false;
	}
	public void setimage(int Rsid)
	{
		Bitmap btmap = BitmapFactory.decodeResource(getResources(), Rsid);
		width = btmap.getWidth();	
		height = btmap.getHeight();
		setImageBitmap(btmap);
		
	}
	public void setPointF(PointF p)
	{
		selfposition.x = p.x ;
		selfposition.y = p.y ;
	}
	
	public PointF getSelfPosition()
	{
		PointF position;
		// Centre of the view: top-left plus half the image size.
		position = new PointF(selfposition.x + width/2, selfposition.y + height/2);
		return position;
	}	
}
