/*
 * Keeps the inherited leyeposition in step with this view: setting a point copies it there, and
 * isApply copies selfposition only when it lies above meyeposition and left of reyeposition,
 * skipping each check while that point is null. Otherwise isApply removes manifier's view and
 * returns false.
 */
package com.solvano.maketheme.cartoon;

import android.content.Context;
import android.graphics.PointF;

class LEyeFloatView extends MyFloatView {
	
	public LEyeFloatView(Context context, int ix, int iy) {
		super(context, ix, iy);
		
		selfposition =  new PointF();
		
	}
	
	public void setPointF(PointF p){
		super.setPointF(p);
		if(leyeposition == null){
			leyeposition = new PointF(p.x,p.y) ;
    	} else {
    		leyeposition.x = p.x ;
    		leyeposition.y = p.y ;
    	}
	}
	
	public boolean isApply(){
		boolean applied = false;
	
		if(selfposition != null){		
			if((meyeposition == null || selfposition.y < meyeposition.y) && 
					(reyeposition == null || selfposition.x < reyeposition.x))
			{
				
		    	if(leyeposition == null){
		    		leyeposition = new PointF(selfposition.x,selfposition.y) ;
		    	} else {
		    		leyeposition.x = selfposition.x ;
		    		leyeposition.y = selfposition.y ;
		    	}
		    	
		    	applied = true;
		    } else {
		    	if(null != manifier){
		    		manifier.removeview();
		    	}
			}
		}
		
		return applied;
	}

}
