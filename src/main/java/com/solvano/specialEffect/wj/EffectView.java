/*
 * A custom View that animates one effect object chosen by SetType: rain (0), stars (1) or candle
 * (2). The constructor starts a background thread that posts a refresh message every 50 ms to a
 * main-thread Handler. That Handler invalidates the area given by the object's getShowRect, and
 * onDraw asks the object to draw. Call InitDeviceSize before SetType, because SetType copies the
 * size into the new object. EndRefThread ends the loop and drops the object and the handler.
 */
package com.solvano.specialEffect.wj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

public class EffectView extends View
{
	private volatile Handler refHandle=null;
	//type==0,Raining
	//type==1,Star
	//type==2,Candle
	private int type=0;
	private BaseObj objList=new BaseObj();
	private int decivewidth=480;
	private int deciveHeight=800;
	
	private volatile boolean isEnd=false;

	public EffectView(Context context) {
		super(context);
		refHandle=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg==null)
				{
					return;
				}
				if(msg.obj.toString()=="refresh")
				{
					if(objList!=null)
					{
						// y1 stays 0, so the invalidated area always reaches the top. For the
						// candle on 480x800, getShowRect is (26,570,166,710) and the call
						// invalidates (26,0,166,710). With no rect, all four values stay 0.
						int x1=0,y1=0,x2=0,y2=0;
						Rect sr=objList.getShowRect();
						if(sr!=null)
						{
							x1=sr.left;
							x2=sr.right;
							y2=sr.bottom;
						}
						postInvalidate(x1,y1,x2,y2);
						
					}
				}
			}
		};
		StartRefThread();
	}
	
	public void SetType(int type)
	{
		this.type=type;
		if(type==0)
		{
			BaseObj obj=new RainingObj();
			((RainingObj)obj).rainrect.left=0;
			((RainingObj)obj).rainrect.top=0;
			((RainingObj)obj).rainrect.right=decivewidth;
			((RainingObj)obj).rainrect.bottom=deciveHeight;
			objList=obj;
		}
		else if(type==1)
		{
			BaseObj obj=new StarObj();
			((StarObj)obj).decivewidth=decivewidth;
			((StarObj)obj).deciveHeight=deciveHeight;
			((StarObj)obj).size=60;
			((StarObj)obj).degree=0;
			((StarObj)obj).isflick=true;
			((StarObj)obj).isroate=true;
			((StarObj)obj).starrect.left=0;
			((StarObj)obj).starrect.top=0;
			((StarObj)obj).starrect.right=decivewidth;
			((StarObj)obj).starrect.bottom=deciveHeight;
			objList=obj;
		}
		else if(type==2)
		{
			// Placed at 20% of the width and 80% of the height, e.g. (96, 640) on 480x800.
			BaseObj obj=new CandleObj();
			((CandleObj)obj).pos.x=(int) (decivewidth*0.2);
			((CandleObj)obj).pos.y=(int) (deciveHeight*0.8);
			((CandleObj)obj).size=50;
			objList=obj;
		}
	}
	
	public void InitDeviceSize(int decivewidth,int deciveHeight)
	{
		this.decivewidth=decivewidth;
		this.deciveHeight=deciveHeight;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final Paint myPen=new Paint();
		myPen.setAntiAlias(true);
		Log.i("EffectView", "type="+type+"onDraw");
		if(objList!=null)
		{
			objList.draw(canvas, myPen);
		}
	}
	
	 public void StartRefThread()
    {
    	new Thread()
    	{
			public void run()
			{
				while(isEnd==false)
				{
					Message msg=new Message();
					msg.obj="refresh";
					// The field is read once into a local, so an EndRefThread that sets it to null
					// cannot take effect between the check and the send.
					Handler h=refHandle;
					if(h!=null)
					{
						h.sendMessage(msg);
					}
					try 
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			};
    	}.start();
    }
	  
	 public void EndRefThread()
    {
    	isEnd=true;
		objList=null;
		refHandle=null;
    }
	
}
