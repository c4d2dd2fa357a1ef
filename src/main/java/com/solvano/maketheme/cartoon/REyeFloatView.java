/*
 * Right-eye marker: it refuses moves that would put it at or below the mouth or at or left of the
 * left eye, and it records each accepted position in the shared static field that the other
 * markers compare against.
 */
package com.solvano.maketheme.cartoon;

import android.content.Context;
import android.graphics.PointF;

class REyeFloatView extends MyFloatView{
	
	public REyeFloatView(Context context,int ix,int iy) 
	{
		super(context,ix,iy);
		selfposition = new PointF();
	}   
	
	@Override
	public void setPointF(PointF p)
	{
		super.setPointF(p);
		if (reyeposition== null)
		{
			reyeposition = new PointF(p.x,p.y);
		}
		else
		{
			reyeposition.x = p.x;
			reyeposition.y = p.y;	
		}
	}
	
	@Override
	public boolean isApply()
	{
		if (meyeposition!= null)//如果嘴巴存在
		{
			if (selfposition.y >= meyeposition.y)//右眼比嘴巴的y低
			{
				if (manifier != null)
				{
					manifier.removeview();
				}
				return false;
			}
		}
	if (leyeposition != null)
	{
		if (selfposition.x <= leyeposition.x)//右眼在左眼的左边
		{
			if (manifier != null)
			{
				manifier.removeview();
			}
			return false;
		}
	}

	// Only accepted positions are recorded; a refused move also closes the magnifier.
	if (reyeposition== null)
	{
		reyeposition = new PointF(selfposition.x,selfposition.y);
	}
	else
	{
		reyeposition.x = selfposition.x;
		reyeposition.y = selfposition.y;	
	}
	return true;
	}

}
